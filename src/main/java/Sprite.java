/*
 * Draws and hit-tests fixed level elements, each placed at posX/posY plus the GameCanvas offset
 * playerX/playerY, which is added to every drawn and tested position. paint chooses a drawing mode
 * by type: clipped single images, repeated tiles, or strips of frames selected by shifting the
 * image left under a narrow clip. The villain, mirror and girl cases read and advance counters and
 * flags on the shared GameCanvas, and the villain and mirror cases clear them and set active to
 * false when their animation ends. Any exception during paint is swallowed, so that frame's
 * drawing just stops.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

	int posX;
	int posY;
	int type;
	int width;
	int height;

	Image image;
	boolean active;

	GameCanvas game;

	static int sharedCounter;

	/**
	 * Frame index 0 to 2 for the girl's 37-px strip, kept static so every girl sprite shares it.
	 */
	static int swayPhase;

	public static final int TYPE_RAILING = 1;
	public static final int TYPE_LADDER = 2;
	public static final int TYPE_PLATFORM = 3;
	public static final int TYPE_BAR = 4;
	public static final int TYPE_MIRROR = 5;
	public static final int TYPE_GIRL = 7;
	public static final int TYPE_SWITCH = 8;
	public static final int TYPE_JUMP_PAD = 9;
	public static final int TYPE_VILLAIN = 10;

	/**
	 * Vertical climb per tick for the villain's kick animation, grown while painting.
	 */
	int offsetStep = 0;

	/**
	 * Per-instance paint counter that paces swayPhase changes.
	 */
	int tick;

	Sprite(int x, int y, int w, int h, int t, Image img, GameCanvas parent) {
		posX = x;
		posY = y;
		type = t;
		width = w;
		height = h;
		image = img;
		game = parent;

		// Sprites start visible; paint and the collision tests ignore nothing until a case clears
		// this.
		active = true;
		offsetStep = 0;
	}

	public void paint(Graphics g) {
		if (!active) {
			return;
		}

		try {
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);

			switch (type) {
			// The clip covers half the width, so one half of the image shows. Levels 2, 4 and 6
			// draw it mirrored. switchTriggered swaps which case takes the extra 15 px shift.
			case TYPE_SWITCH:

				if (game.switchTriggered) {
					if (!(game.currentLevel == 2 || game.currentLevel == 4 || game.currentLevel == 6)) {
						g.setClip(posX + game.playerX,
								posY + game.playerY - 12, width / 2, height);
						g.drawImage(image, posX + game.playerX - 15,
								posY + game.playerY - 12, Graphics.LEFT
										| Graphics.TOP);
					} else {
						g.setClip(posX + game.playerX,
								posY + game.playerY - 12, width / 2, height);
						dg.drawImage(image, posX + game.playerX,
								posY + game.playerY - 12, Graphics.LEFT
										| Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
					}
				} else if (!(game.currentLevel == 2 || game.currentLevel == 4
						|| game.currentLevel == 6)) {
					g.setClip(posX + game.playerX,
							posY + game.playerY - 12, width / 2, height);
					g.drawImage(image, posX + game.playerX,
							posY + game.playerY - 12, Graphics.LEFT
									| Graphics.TOP);
				} else {
					g.setClip(posX + game.playerX,
							posY + game.playerY - 12, width / 2, height);
					dg.drawImage(image, posX + game.playerX - 15,
							posY + game.playerY - 12, Graphics.LEFT
									| Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
				}

				break;

			case TYPE_RAILING:
				// Only whole 8-px columns are drawn: width 30 gives 3 columns, or 24 px.
				int numCols = width / 8;

				for (int i = 0; i < numCols; i++) {
					g.setClip(posX + i * 8 + game.playerX, posY + game.playerY,
							8, height);
					// The image sits 8 px left of each clip, so every column shows the image's
					// slice from x 8 to 16.
					g.drawImage(image, posX - 8 + i * 8 + game.playerX, posY
							+ game.playerY, Graphics.LEFT | Graphics.TOP);
				}
				break;

			case TYPE_LADDER:
				// Repeats the top 9x14 px of the image per row; height 40 gives 4 rows, 36 px.
				int numRows = height / 9;

				for (int i = 0; i < numRows; i++) {
					g.setClip(posX + game.playerX, posY + i * 9 + game.playerY,
							14, 9);
					g.drawImage(image, posX + game.playerX,
							posY + i * 9 + game.playerY, Graphics.LEFT
									| Graphics.TOP);
				}
				break;

			case TYPE_PLATFORM:
				g.setClip(posX + game.playerX, posY + game.playerY, width,
						height);
				g.drawImage(image, posX + game.playerX, posY + game.playerY,
						Graphics.LEFT | Graphics.TOP);
				break;

			case TYPE_VILLAIN:
				if (active) {

					// Starts at 0 and grows 4, 8, 12, 16 over four paints, then stops at 16.
					if (offsetStep <= 12) {
						offsetStep += 4;
					}

					if (game.currentLevel != 2) {
						// Kick animation: each paint moves the image 21 px left and
						// elapsedTicks*offsetStep up; after elapsedTicks passes 4 the villain
						// disappears and both flags are cleared.
						if (game.actionLocked && game.villainKicked) {
							if (game.elapsedTicks <= 4) {
								game.elapsedTicks++;
							} else {
								active = false;
								game.actionLocked = false;
								game.villainKicked = false;
							}

							g.setClip(posX + game.playerX, posY + game.playerY
									- game.elapsedTicks * offsetStep, width,
									height);
							g
									.drawImage(
											image,
											posX + game.playerX - game.elapsedTicks * 21,
											posY
													+ game.playerY
													- game.elapsedTicks
													* offsetStep,
											Graphics.LEFT | Graphics.TOP);

						} else {

							if (active) {
								g.setClip(posX + game.playerX, posY
										+ game.playerY, width, height);
								g.drawImage(image, posX + game.playerX, posY
										+ game.playerY, Graphics.LEFT
										| Graphics.TOP);
							}
						}
					} else {

						if (game.actionLocked && game.villainKicked) {
							// On level 2 the count is advanced after drawing, and the frame at
							// elapsedTicks 0 is skipped.
							if (game.elapsedTicks != 0) {
								g.setClip(posX + game.playerX, posY
										+ game.playerY - game.elapsedTicks
										* offsetStep, width, height);
								g
										.drawImage(
												image,
												posX + game.playerX - game.elapsedTicks
														* 21,
												posY
														+ game.playerY
														- game.elapsedTicks
														* offsetStep,
												Graphics.LEFT | Graphics.TOP);
							}

							if (game.elapsedTicks <= 4) {
								game.elapsedTicks++;
							} else {
								active = false;
								game.actionLocked = false;
								game.villainKicked = false;
							}
						} else {

							if (active) {
								g.setClip(posX + game.playerX, posY
										+ game.playerY, width, height);
								// Level 2 draws the villain mirrored, shifted 84 px left under the
								// same clip.
								dg
										.drawImage(image, posX + game.playerX
												- 84, posY
												+ game.playerY, Graphics.LEFT
												| Graphics.TOP,
												DirectGraphics.FLIP_HORIZONTAL);
							}
						}
					}
				}
				break;

			case TYPE_JUMP_PAD:
				g.setClip(posX + game.playerX, posY + game.playerY, width,
						height);
				g.drawImage(image, posX + game.playerX, posY + game.playerY,
						Graphics.LEFT | Graphics.TOP);

				break;

			case TYPE_MIRROR:
				// Each singing paint shows 23-px frame frameCount; frame 5 is drawn, then the
				// mirror deactivates and frameCount resets to 0.
				if (game.singing) {
					g.setClip(posX + game.playerX, posY + game.playerY, 23,
							height);
					g.drawImage(image, posX + game.playerX - 23
							* game.frameCount, posY + game.playerY,
							Graphics.LEFT | Graphics.TOP);

					if (game.frameCount <= 4) {
						game.frameCount++;
					} else {
						active = false;
						game.frameCount = 0;
						game.singing = false;
					}
				} else {
					// Not singing: holds whatever frame frameCount points at without advancing it.
					g.setClip(posX + game.playerX, posY + game.playerY, 23,
							height);
					g.drawImage(image, posX + game.playerX - 23
							* game.frameCount, posY + game.playerY,
							Graphics.LEFT | Graphics.TOP);
				}
				break;

			case TYPE_GIRL:
				if (game.reachedGirl) {
					tick++;

					if (!game.girlOnLeft) {
						// Every fourth paint steps the shared phase 0, 1, 2, 0 for the unflipped
						// sway.
						if (tick == 4) {
							if (swayPhase < 2)
								swayPhase++;
							else
								swayPhase = 0;
							tick = 0;
						}

						g.setClip(posX + game.playerX, posY + game.playerY, 37,
								height);
						g.drawImage(image, posX + game.playerX - swayPhase
								* 37, posY + game.playerY, Graphics.LEFT
								| Graphics.TOP);
					} else {
						// Mirrored sway: from 2 it goes to 1, and from 1 or 0 back to 2, so it
						// alternates between frames 2 and 1.
						if (tick == 4) {
							if (swayPhase > 1)
								swayPhase--;
							else
								swayPhase = 2;
							tick = 0;
						}

						g.setClip(posX + game.playerX, posY + game.playerY, 37,
								height);
						dg.drawImage(image, posX + game.playerX
								- swayPhase * 37, posY + game.playerY,
								Graphics.LEFT | Graphics.TOP,
								DirectGraphics.FLIP_HORIZONTAL);
					}
				} else {

					// Before the girl is reached, levels 1 and 3 show frame 0 unflipped; other
					// levels draw mirrored, shifted 74 px, two 37-px frames.
					if (game.currentLevel == 1 || game.currentLevel == 3) {
						g.setClip(posX + game.playerX, posY + game.playerY, 37,
								height);
						g.drawImage(image, posX + game.playerX, posY
								+ game.playerY, Graphics.LEFT | Graphics.TOP);
					} else {
						g.setClip(posX + game.playerX, posY + game.playerY, 37,
								height);
						dg.drawImage(image, posX + game.playerX - 74,
								posY + game.playerY, Graphics.LEFT
										| Graphics.TOP,
								DirectGraphics.FLIP_HORIZONTAL);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * True when the given rectangle overlaps the sprite horizontally and straddles its top edge
	 * line: its bottom is below that line and its top above it. The sprite's height is not used.
	 */
	public boolean intersects(int x, int y, int w, int h) {
		return x + w > posX + game.playerX && x < posX + game.playerX + width
				&& y + h > posY + game.playerY && y < posY + game.playerY;
	}

	/**
	 * Same top-edge test, but horizontally the rectangle must straddle the vertical line a quarter
	 * of the way across the sprite; for width 40 that line is 10 px in.
	 */
	public boolean overlapsLeftPart(int x, int y, int w, int h) {
		return x < posX + game.playerX + width / 4
				&& x + w > posX + game.playerX + width / 4
				&& y + h > posY + game.playerY && y < posY + game.playerY;
	}
}
