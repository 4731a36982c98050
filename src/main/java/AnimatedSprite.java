/*
 * Renders one character sprite per draw call, either by stepping a shared animation state machine
 * or, when not animating, as a still image offset to a chosen character's position. The
 * constructor sizes a frame from the strip and resets the shared static state. draw then clamps a
 * clip rectangle to the top-left edges and a lower bound. In animating mode it reads and writes
 * flags on the owning GameCanvas (jumpRequested, hatOut, hatLaunched, singing, actionLocked), so
 * each call both draws and moves the animation one step. The animation advances only as fast as
 * draw is called.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws one frame from a horizontal strip by shifting the image left and clipping to a one-frame
 * window. animState, frameIndex, waitTimer and onJumpPad are static, so every instance shares one
 * animation state.
 */
public class AnimatedSprite {
    /**
     * State codes stored in animState; no constant uses the value 3.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_WALK = 1;
    public static final int STATE_CLIMB = 2;
    public static final int STATE_RISE = 4;
    public static final int STATE_FALL = 5;
    public static final int STATE_THROW = 6;
    public static final int STATE_SING = 7;
    public static final int STATE_KICK = 8;
    public static final int PHASE_FIRST = 1;
    public static final int PHASE_SECOND = 2;
    /**
     * Any value without a case in draw's switch draws nothing while animating, because the switch
     * has no default branch.
     */
    public static int animState;
    protected Image spriteImage;
    protected Image altImage;
    protected Image bodyImage;
    /**
     * Integer width of one frame, so any leftover pixels from an uneven division are never shown.
     */
    public int frameWidth;
    public final int frameHeight;
    /**
     * Screen position of the frame window's left edge; draw adds 5 to offsetY to get the top edge.
     */
    int offsetX;
    int offsetY;
    /**
     * Only the value 1 counts as facing right; every other value takes the left-facing branches.
     */
    public int facing;
    public boolean visible;
    public boolean animating;
    public static boolean onJumpPad;
    public static boolean hidden;
    public boolean ridingPlatform;
    public static int frameIndex;
    /**
     * In the kick state this is the upward lift in pixels, not a timer count.
     */
    static int waitTimer;
    GameCanvas owner;
   

    /**
     * Because the shared statics are reset here, building any instance restarts the animation
     * state seen by all instances. frames must be non-zero or the division throws
     * ArithmeticException.
     */
    public AnimatedSprite(int cX, int cY, Image image, int frames, int s, GameCanvas parent) {
        AnimatedSprite.waitTimer = 0;
        this.owner = parent;
        this.spriteImage = image;
        AnimatedSprite.animState = STATE_IDLE;
        this.offsetX = cX;
        this.offsetY = cY;
        // Example: a 220 px wide strip with 11 frames gives frameWidth 20.
        this.frameWidth = this.spriteImage.getWidth() / frames;
        this.frameHeight = this.spriteImage.getHeight();
        this.facing = 1;
        this.visible = true;
        AnimatedSprite.onJumpPad = false;
        this.ridingPlatform = false;
    }

    /**
     * player is read only in the non-animating branch, where it picks which character's
     * coordinates the sprite is drawn relative to.
     */
    public void draw(Graphics g, int player) {
        if (!this.visible) {
            return;
        }
        // Any exception thrown while drawing is swallowed. Nothing is drawn for that call, but
        // state changes made before the exception are kept.
        try{
        final DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        int spriteRenderX = 0;
        int spriteRenderY = 0;
        int clipH;
        int drawY = offsetY+5;
        int clipX;
        int clipW;
        // When the sprite starts left of the screen, the clip begins at 0 and narrows by the
        // hidden part. Example: offsetX -8 with frameWidth 20 gives clipX 0 and clipW 12. offsetX
        // 0 takes this branch too, but it gives the same result as the first branch.
        if (this.offsetX > 0) {
            clipX = this.offsetX;
            clipW = this.frameWidth;
        }
        else {
            clipX = 0;
            clipW = this.offsetX + this.frameWidth;
        }
        int clipY;
        if (drawY > 0) {
            clipY = drawY;
            // GameCanvas.designWidth - 2 serves as the lower clip limit. Example: with a limit of
            // 238, clipY 200 and frameHeight 41 overrun it, so clipH becomes 38.
            if (clipY + this.frameHeight < GameCanvas.designWidth-2) {
                clipH = this.frameHeight;
            }
            else {
                clipH = GameCanvas.designWidth - 2 - clipY;
            }
        }
        else {
            // For a sprite above the top edge, the clip starts at 0 and loses the hidden rows.
            // Example: drawY -10 with frameHeight 41 gives clipH 31.
            clipH = drawY + this.frameHeight;
            clipY = 0;
        }
        // Most cases change frameIndex or animState before drawing. Because both are static, the
        // next call, whichever instance makes it, continues from the new values.
        if (this.animating) {
                switch (AnimatedSprite.animState) {
                    case STATE_IDLE: {
                        // On level 6, characters 0 and 2 are raised 3 px while one of them stands
                        // on the first railing and a ladder climb has finished.
                        if((GameCanvas.currentLevel==6)&&((this.owner.activeCharacter==0)||(this.owner.activeCharacter==2))&&this.owner.onFirstPlatform&&this.owner.climbFinished){    
                            // Facing right with no shift, the image's left edge sits at offsetX,
                            // so the clip window shows frame 0.
                            if (this.facing==1) {
                                g.setClip(clipX, clipY-3, clipW, clipH);
                                g.drawImage(this.spriteImage, this.offsetX, drawY-3, Graphics.TOP|Graphics.LEFT);
                            }else {
                                // Idle facing left uses frame 10. Every left-facing draw is
                                // flipped horizontally.
                                AnimatedSprite.frameIndex = 10;
                                g.setClip(clipX, clipY-3, clipW, clipH);
                                dg.drawImage(this.spriteImage, this.offsetX-AnimatedSprite.frameIndex * this.frameWidth, drawY-3, Graphics.TOP|Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                            }
                        }else if (this.facing==1) {
                            g.setClip(clipX, clipY, clipW, clipH);
                            g.drawImage(this.spriteImage, this.offsetX, drawY, Graphics.TOP|Graphics.LEFT);
                        }else {
                            AnimatedSprite.frameIndex = 10;
                            g.setClip(clipX, clipY, clipW, clipH);
                            dg.drawImage(this.spriteImage, this.offsetX-AnimatedSprite.frameIndex * this.frameWidth, drawY, Graphics.TOP|Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                        }
                        break;
                    }
                    case STATE_WALK: {
                        // Same walk cycle as below, drawn 3 px higher under the level 6 railing
                        // condition.
                        if((GameCanvas.currentLevel==6)&&((this.owner.activeCharacter==0)||(this.owner.activeCharacter==2))&&this.owner.onFirstPlatform&&this.owner.climbFinished){
                            if (this.facing==1) {
                            if (AnimatedSprite.frameIndex >= 1 && AnimatedSprite.frameIndex <= 3) {
                                ++AnimatedSprite.frameIndex;
                            }
                            else {
                                AnimatedSprite.frameIndex = 1;
                            }
                            g.setClip(clipX, clipY-3, clipW, clipH);
                            g.drawImage(this.spriteImage, this.offsetX - AnimatedSprite.frameIndex * this.frameWidth, drawY-3, Graphics.TOP|Graphics.LEFT);
                            }else {
                            if (AnimatedSprite.frameIndex >= 6 && AnimatedSprite.frameIndex <= 8) {
                                ++AnimatedSprite.frameIndex;
                            }
                            else {
                                AnimatedSprite.frameIndex = 6;
                            }
                            g.setClip(clipX, clipY-3, clipW, clipH);
                            dg.drawImage(this.spriteImage, this.offsetX - AnimatedSprite.frameIndex * this.frameWidth, drawY-3, Graphics.TOP|Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                            }
                        }else if (this.facing==1) {
                            // Facing right the walk loops 1, 2, 3, 4. At 4 the value leaves the 1
                            // to 3 range and resets to 1. Any other starting value also jumps to
                            // 1.
                            if (AnimatedSprite.frameIndex >= 1 && AnimatedSprite.frameIndex <= 3) {
                                ++AnimatedSprite.frameIndex;
                            }
                            else {
                                AnimatedSprite.frameIndex = 1;
                            }
                            g.setClip(clipX, clipY, clipW, clipH);
                            g.drawImage(this.spriteImage, this.offsetX - AnimatedSprite.frameIndex * this.frameWidth, drawY, Graphics.TOP|Graphics.LEFT);
                            } else {
                            // Facing left the walk loops 6, 7, 8, 9 by the same rule, using the
                            // flipped draw.
                            if (AnimatedSprite.frameIndex >= 6 && AnimatedSprite.frameIndex <= 8) {
                                ++AnimatedSprite.frameIndex;
                            }
                            else {
                                AnimatedSprite.frameIndex = 6;
                            }
                            g.setClip(clipX, clipY, clipW, clipH);
                            dg.drawImage(this.spriteImage, this.offsetX - AnimatedSprite.frameIndex * this.frameWidth, drawY, Graphics.TOP|Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                        }
                        break;
                    }
                    case STATE_CLIMB: {
                        // The climb plays frames 7, 8, 9, 10. Frame 10 falls outside the range, so
                        // the next call restarts at 7. While jumpRequested is set, the current
                        // frame is held.
                        if (AnimatedSprite.frameIndex < 7 || AnimatedSprite.frameIndex > 9) {
                            AnimatedSprite.frameIndex = 7;
                        }
                        else if (!this.owner.jumpRequested) {
                            ++AnimatedSprite.frameIndex;
                        }
                        // The climb ignores facing and always draws unflipped.
                        g.setClip(clipX, clipY, clipW, clipH);
                        g.drawImage(this.spriteImage, this.offsetX - AnimatedSprite.frameIndex * this.frameWidth, drawY, Graphics.TOP|Graphics.LEFT);
                        break;
                    }
                    case STATE_RISE: {
                        // The rise state always shows frame 5 in both directions.
                        AnimatedSprite.frameIndex = 5;
                        if (this.facing==1) {
                            g.setClip(clipX, clipY, clipW, clipH);
                            g.drawImage(this.spriteImage, this.offsetX - AnimatedSprite.frameIndex * this.frameWidth, drawY, Graphics.TOP|Graphics.LEFT);
                        }else {
                            AnimatedSprite.frameIndex = 5;
                            g.setClip(clipX, clipY, clipW, clipH);
                            dg.drawImage(this.spriteImage, this.offsetX - AnimatedSprite.frameIndex * this.frameWidth, drawY, Graphics.TOP|Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                        }
                        break;
                    }
                    case STATE_FALL: {
                        // The fall state shows frame 6 facing right and frame 4 facing left.
                        AnimatedSprite.frameIndex = 6;
                        if (this.facing==1) {
                            g.setClip(clipX, clipY, clipW, clipH);
                            g.drawImage(this.spriteImage, this.offsetX - AnimatedSprite.frameIndex * this.frameWidth, drawY, Graphics.TOP|Graphics.LEFT);
                        }else {
                            AnimatedSprite.frameIndex = 4;
                            g.setClip(clipX, clipY, clipW, clipH);
                            dg.drawImage(this.spriteImage, this.offsetX - AnimatedSprite.frameIndex * this.frameWidth, drawY, Graphics.TOP|Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                        }
                        break;
                    }
                    case STATE_THROW: {
                        if (this.facing==1) {
                            // The throw state counts down facing right. Reaching frame 1 sets
                            // hatLaunched. Below 1 without hatOut it returns to idle, and
                            // with hatOut plus hatLaunched it holds frame 0.
                            if (AnimatedSprite.frameIndex < 1 && !this.owner.hatOut) {
                                AnimatedSprite.animState = STATE_IDLE;
                            }
                            else if (this.owner.hatOut && this.owner.hatLaunched) {
                                AnimatedSprite.frameIndex = 0;
                            }
                            else {
                                // Example facing right from frame 3 with hatOut clear: calls show
                                // 2, then 1 (setting hatLaunched), then 0. The next call switches
                                // to idle but still draws frame 0 in this pass.
                                --AnimatedSprite.frameIndex;
                                if (AnimatedSprite.frameIndex == 1) {
                                    this.owner.hatLaunched = true;
                                }
                            }
                            // The throw frames come from bodyImage on a fixed 36x41 grid, drawn 4
                            // px lower, not from the constructor's strip.
                            g.setClip(clipX, clipY+4, 36, 41);
                            // Facing right the throw is drawn flipped and facing left unflipped,
                            // the reverse of the other states.
                            dg.drawImage(bodyImage, this.offsetX - AnimatedSprite.frameIndex * 36, drawY+4, Graphics.TOP|Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                        }else {
                            // Facing left it counts up instead. Frame 2 sets hatLaunched, and
                            // frame 3 is held.
                            if (AnimatedSprite.frameIndex > 2 && !this.owner.hatOut) {
                                AnimatedSprite.animState = STATE_IDLE;
                            }
                            else if (this.owner.hatOut && this.owner.hatLaunched) {
                                AnimatedSprite.frameIndex = 3;
                            }
                            else {
                                ++AnimatedSprite.frameIndex;
                                if (AnimatedSprite.frameIndex == 2) {
                                    this.owner.hatLaunched = true;
                                }
                            }
                            g.setClip(clipX, clipY+4, 36, 41);
                            g.drawImage(bodyImage, this.offsetX - AnimatedSprite.frameIndex * 36, drawY+4, Graphics.TOP|Graphics.LEFT);
                        }
                        break;
                    }
                    case STATE_SING: {    
                        // Idle is restored once singing ends, but this call still draws the sing
                        // frame.
                        if (!this.owner.singing) {
                            AnimatedSprite.animState = STATE_IDLE;
                        }
                        if (this.facing==1) {
                            // The sing frame uses a 39x30 bodyImage window 15 px lower. Facing
                            // right it is also moved 15 px left.
                            g.setClip(clipX-15, clipY+15, 39, 30);
                            g.drawImage(bodyImage, this.offsetX-15, drawY+15, Graphics.TOP|Graphics.LEFT);
                        }else {
                            // Facing left the sing window keeps offsetX, with no 15 px shift.
                            g.setClip(clipX, clipY+15, 39, 30);
                            dg.drawImage(bodyImage, this.offsetX, drawY+15, Graphics.TOP|Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                        }
                        break;
                    }
                    case STATE_KICK: {
                        // The sprite rises 4, 8 then 12 px over three calls. The fourth call, at
                        // 12, ends the kick.
                        if (AnimatedSprite.waitTimer < 10) {
                            AnimatedSprite.waitTimer+=4;
                        }
                        else {
                            if (this.facing==1) {
                                AnimatedSprite.frameIndex = 2;                                
                            }else {
                                AnimatedSprite.frameIndex = 0;
                            }
                            // Ending the kick locks actions and pauses the drawing thread for 200
                            // ms. It then switches to the fall state with the lift reset to 0.
                            this.owner.actionLocked = true;
                            // The sleep blocks whichever thread called draw, and any interruption
                            // is ignored.
                            try {
                                Thread.sleep(200);
                            }
                            catch (Exception ex) {}
                            AnimatedSprite.animState = STATE_FALL;
                            AnimatedSprite.waitTimer = 0;
                        } 
                        // When the kick has just ended, waitTimer is already back to 0, so this
                        // last kick frame is drawn with no lift.
                        if (this.facing==1) {
                        // The kick frames are 35x41 slices of bodyImage, shifted up by the current
                        // lift.
                        g.setClip(clipX, clipY-AnimatedSprite.waitTimer, 35, 41);
                            g.drawImage(bodyImage, this.offsetX - AnimatedSprite.frameIndex * 35, drawY-AnimatedSprite.waitTimer, Graphics.TOP|Graphics.LEFT);
                        }else {
                        g.setClip(clipX, clipY-AnimatedSprite.waitTimer, 35, 41);
                            dg.drawImage(bodyImage, this.offsetX - AnimatedSprite.frameIndex * 35, drawY-AnimatedSprite.waitTimer, Graphics.TOP|Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                        }
                        break;
                    }
                }
            
        }
        else {
            // The still sprite is shifted by the gap between GameCanvas.playerX/playerY and the
            // chosen character's stored position. Example: playerX 100 with youngX 80 shifts it 20
            // px right, plus a fixed 5 px. A player value outside 0 to 2 leaves the shift at 0.
            if (player == 0) {
                spriteRenderX = -this.owner.youngX + GameCanvas.playerX;
                spriteRenderY = -this.owner.youngY + GameCanvas.playerY;
            }else if (player == 1) {
                spriteRenderX = -this.owner.middleX + GameCanvas.playerX;
                spriteRenderY = -this.owner.middleY + GameCanvas.playerY;
            }else if (player == 2) {
                spriteRenderX = -this.owner.oldX + GameCanvas.playerX;
                spriteRenderY = -this.owner.oldY + GameCanvas.playerY;
            }
            // Unlike the animating branch, this level 6 check tests the player argument, not the
            // owner's activeCharacter.
            if((GameCanvas.currentLevel==6)&&((player==0)||player==2)&&this.owner.onFirstPlatform&&this.owner.climbFinished){
                if (this.facing==1) {
                    g.setClip(clipX+spriteRenderX+5, clipY+spriteRenderY-3, clipW, clipH);
                    g.drawImage(this.spriteImage, this.offsetX+spriteRenderX+5, drawY+spriteRenderY-3, Graphics.TOP|Graphics.LEFT);
                } else {
                    g.setClip(clipX+spriteRenderX+5, clipY+spriteRenderY-3, clipW, clipH);
                    dg.drawImage(this.spriteImage, this.offsetX+spriteRenderX+5, drawY+spriteRenderY-3, Graphics.TOP|Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                }
            }else if (this.facing==1){
                g.setClip(clipX+spriteRenderX+5, clipY+spriteRenderY, clipW, clipH);
                g.drawImage(this.spriteImage, this.offsetX+spriteRenderX+5, drawY+spriteRenderY, Graphics.TOP|Graphics.LEFT);
            } else {                
                g.setClip(clipX+spriteRenderX+5, clipY+spriteRenderY, clipW, clipH);
                dg.drawImage(this.spriteImage, this.offsetX+spriteRenderX+5, drawY+spriteRenderY, Graphics.TOP|Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                }
            }
        }catch(Exception e){}
    }
}
