/*
 * Runs a three-character puzzle platformer on a Nokia full-screen canvas, together with its menus,
 * per-level timer and two saved record stores. The constructor starts a thread whose run loop
 * sleeps 50 ms, replays any held key through tick and onGameKey, then repaints. paint dispatches
 * on screenState, and paintGame carries most of the game logic: gravity, jumps, ladder snapping,
 * ground and hat collisions, girl contact, and the HUD. One character moves at a time through the
 * static playerX/playerY displacement. switchCharacter saves that displacement for the character
 * being left and restores it for the next one, and deliverCharacter counts down arrivals at the
 * girl until the level is complete. A level is built in a fixed order: loadGameImages and
 * loadLevelImages, then createObstacles, createCharacters and startLevel. Settings are saved in
 * one text record and best times in one binary record.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * FullCanvas is the Nokia full-screen canvas. It has no command bar, so the soft keys reach
 * keyPressed as the raw codes -6 and -7 declared below. Runnable lets the canvas itself drive the
 * game loop in run.
 */
public class GameCanvas extends FullCanvas implements Runnable {
   public static final int bgColorBrown = 13238147;
   public static final int bgColorRed = 16711648;
   public static final int maxColorChannel = 255;
   public static final int colorCream = 16773520;
   public static final int colorGold = 16761478;
   public static final int hudKeyCode = 83;
   /**
    * These two flags decide which page arrows the about and instructions screens draw. keyPressed
    * updates them as pages change, so the first page shows only the right arrow and the last page
    * only the left one.
    */
   boolean arrowShown = true;
   boolean leftArrowShown = false;
   /**
    * These are the values stored in screenState. paint chooses what to draw by them and keyPressed
    * routes keys by them, so a new screen needs a case in both switches.
    */
   public static final byte splashScreen = 0;
   public static final byte titleScreen = 1;
   public static final byte mainMenuScreen = 2;
   public static final byte levelSelectScreen = 3;
   public static final byte gameScreen = 4;
   public static final byte instructionsScreen = 5;
   public static final byte aboutScreen = 6;
   public static final byte settingsScreen = 7;
   public static final byte bestTimesScreen = 8;
   public static final byte quitScreen = 9;
   public static final byte outOfTimeScreen = 10;
   public static final byte levelCompleteScreen = 11;
   public static final byte superDuperScreen = 12;
   public static final byte unusedScreen13 = 13;
   public static final byte cutSceneScreen = 14;
   public static final byte enterNameScreen = 15;
   public static final byte bestTimesResultScreen = 16;
   public static final byte unusedScreen17 = 17;
   public static final byte pauseMenuScreen = 18;
   public static final byte stuckScreen = 19;
   /**
    * The loop thread reads this in run and paint. Key events change it, and so does game logic
    * running inside paint (cut-scene, level complete, stuck), so a change shows on the next 50 ms
    * pass.
    */
   public int screenState;
   /**
    * loadSound reads into this scratch buffer for both the title and level-over sounds. Only what
    * one read call fills is kept, so at most 1000 bytes of a sound resource are used.
    */
   byte[] soundBuffer = new byte[1000];
   /**
    * These are the raw codes of the two soft keys. In play the left one pauses. On most other
    * screens the right one goes back or confirms, and on menus the left one selects.
    */
   static final int softKeyLeft = -6;
   static final int softKeyRight = -7;
   public static int frameCount;
   public static int elapsedTicks;
   /**
    * This picks the frame of the 24 px wide clock strip that drawHud shows. It cycles 0 to 3
    * during the last ten seconds and stays at 1 before that.
    */
   public static int clockFrame;
   /**
    * The constructor starts this thread once. The loop in run has no exit, so the thread stays
    * alive for the rest of the application.
    */
   public Thread gameThread;
   private KOBMIDlet midlet;
   /**
    * This counts the characters not yet delivered to the girl. startLevel sets it to 3, and
    * deliverCharacter opens the level-complete screen when it reaches 0.
    */
   public int charactersLeft;
   /**
    * This is the index into characters of the one that the keys move. The action key makes 0 sing,
    * 1 throw the hat and 2 kick, matching the icon drawHud shows for it.
    */
   public int activeCharacter;
   private final int leftSlot = 0;
   private final int middleSlot = 1;
   private final int rightSlot = 2;
   /**
    * The array always holds three sprites, indexed 0, 1 and 2. Only the active one has its
    * 11-frame strip loaded; the others hold still images, as createCharacters and switchCharacter
    * arrange.
    */
   AnimatedSprite[] characters;
   /**
    * createObstacles builds this layout for the current level. checkGround, the side probes, the
    * hat checks and drawObstacles all scan it from index 0 upward, so where two obstacles overlap
    * the lower index is found first.
    */
   Sprite[] obstacles;
   /**
    * This is the time of the last game frame or tick. drawLevelCompleteScreen measures the finish
    * with it, and after play ends nothing updates it, so the finishing time stays fixed.
    */
   private long nowMillis;
   /**
    * startLevel sets this, and resumeGame moves it forward by the length of each pause. As a
    * result, now minus this value counts play time only.
    */
   private long levelStartMillis;
   /**
    * This holds the whole seconds played at completion. keyPressed compares it with bestTimes and
    * stores it there when a name is saved.
    */
   private int secondsElapsed;
   /**
    * paintGame recomputes this every game frame from levelTimeLimits and drawHud prints it. At 10
    * or less the clock icon starts cycling.
    */
   long secondsRemaining;
   boolean menuRedrawNeeded;
   boolean nameEntryPending;
   /**
    * These level images are shared. loadLevelImages replaces the railing, platform and ladder
    * images per level, and createObstacles passes them, with the sizes of the others, into each
    * Sprite.
    */
   public static Image railingImage;
   public static Image movingPlatformImage;
   public static Image hatImage;
   public static Image cursorImage;
   public static Image ladderImage;
   public static Image girlImage;
   public static Image jumpPadImage;
   public static Image switchImage;
   public static Image mirrorImage;
   public static Image villanImage;
   public static Image arrowImage;
   /**
    * These are menu, HUD and still images. loadMenuImages fills most of them in batches during the
    * splash screen, and releaseSplashImages later drops the logo and the title board.
    */
   private static Image clockImage;
   private static Image singIconImage;
   private static Image hatIconImage;
   private static Image kickIconImage;
   private static Image notesImage;
   private static Image spareImage;
   private static Image takeboardImage;
   private static Image iglogoImage;
   private static Image extraImage;
   private static Image midStillImage;
   private static Image yngStillImage;
   private static Image oldStillImage;
   /**
    * This is the active character's displacement from its start in design pixels. playerX grows
    * toward the left and playerY grows upward: a jump step adds 7 and a fall step subtracts 7.
    * switchCharacter exchanges it with the saved youngX, middleX or oldX pair.
    */
   static int playerX;
   static int playerY;
   /**
    * The level layouts and cut-scene positions are written in this coordinate space; the
    * constructor sets both sizes to 320.
    */
   static int designWidth;
   static int designHeight;
   /**
    * This counts the rounds completed through level 6 and is saved with the settings. The
    * constructor takes 2 s per round off every level's time limit.
    */
   static int difficultyLevel;
   /**
    * This is the top-left of the view in design space. paintGame translates by its negative, and
    * clampCamera keeps both values at 0 or more.
    */
   public int cameraX;
   public int cameraY;
   private long pauseStartMillis;
   /**
    * These are Nokia Sound objects built from .ott resources by loadSound. The title sound is
    * stopped when the title screen is left, and the level-over sound when the level-complete
    * screen is confirmed.
    */
   static Sound levelOverSound;
   static Sound titleSound;
   /**
    * These drive the singing-note effect. notesOffset is the drift in pixels (0 to 32 in steps of
    * 4), notesFrame picks one of two 16 px frames, and notesActive switches the effect on.
    */
   int notesOffset;
   int notesFrame;
   boolean notesActive;
   /**
    * This is the number of name and time pairs that loadBestTimes and saveBestTimes read and write
    * per record.
    */
   protected static final int recordCount = 7;
   /**
    * This names the record store holding a single record of best names and times; record 1 is the
    * one both methods read and replace.
    */
   static String scoresStoreName = "scors11";
   /**
    * Both arrays are indexed by level minus one. A time of -1 marks an empty slot, which the
    * best-times screen does not list.
    */
   protected String[] bestNames;
   protected int[] bestTimes;
   private static Random random = new Random();
   /**
    * Levels are numbered 1 to 6. tick and paintGame use this value directly as the index into
    * levelTimeLimits, while bestNames and bestTimes use currentLevel - 1.
    */
   public static int currentLevel;
   /**
    * These are captured once from the canvas. Menus and the HUD lay out against them, while levels
    * use the 320 by 320 design space.
    */
   private final int screenWidth;
   private final int screenHeight;
   public Font leftFont;
   public Font rightFont;
   public Font titleFont;
   /**
    * drawMainMenu rewrites entry 4 on every paint to append the sound state.
    */
   private String[] menuItems;
   private String[] pauseMenuItems;
   /**
    * These are time limits in milliseconds, read at index currentLevel. For example, level 3 reads
    * 100000, which is 100 s. The constructor lowers them once by 2000 ms for each difficulty
    * round.
    */
   public static final long[] levelTimeLimits = new long[]{120000L, 120000L, 110000L, 100000L, 90000L, 90000L, 70000L};
   /**
    * This copy is never changed. The constructor subtracts from it rather than from the live
    * table, so the reduction depends only on difficultyLevel.
    */
   public static final long[] defaultTimeLimits = new long[]{120000L, 120000L, 110000L, 100000L, 90000L, 90000L, 70000L};
   /**
    * This tracks splash progress from 0 to 19 and advances once per paint. loadMenuImages loads a
    * batch of images when it equals 0, 2, 4 or 8.
    */
   int loadingStep;
   /**
    * This holds the key currently held in play: the raw number key or a Canvas game action. tick
    * hands it to onGameKey on every loop pass until keyReleased writes -456, keyRepeated writes
    * -999, or an action sets it to 0.
    */
   int gameAction;
   /**
    * airborne means no ground was found while not jumping. jumping marks a jump counted by
    * climbStep. onPlatform means the feet rest on a railing, moving platform or jump pad.
    */
   boolean airborne;
   boolean jumping;
   boolean onFirstPlatform;
   /**
    * This is static and set by the first hat hit on a switch, so the cut-scene plays once per
    * attempt. startLevel and the stuck-screen restart clear it.
    */
   static boolean switchTriggered;
   boolean reachedGirl;
   boolean girlOnLeft;
   /**
    * updateCharacterPosition sets onLadder on each frame the active character is inside its ladder
    * band. leavingLadder runs the climb-off rise in paintGame.
    */
   boolean onLadder;
   boolean leavingLadder;
   /**
    * This is set only near the top of a ladder and holds for one frame at a time. While it is set
    * the action key does nothing.
    */
   boolean canJump;
   boolean pausedInCutScene;
   boolean pauseActive;
   /**
    * startLevel and resumeGame set this, and pauseGame and stopLevelTimer clear it. pauseGame
    * records a pause start only while it is set.
    */
   boolean clockRunning;
   /**
    * This is the screen y of the moving platform during the cut-scene. resetTransitionY sets its
    * start value and drawCutScene moves it 4 px per frame.
    */
   int transitionY;
   int spareCounter;
   int aboutPage;
   /**
    * This is the letter still cycling under multi-tap entry; a space means no letter is pending.
    */
   char pendingChar;
   long lastKeyTime;
   /**
    * The value 999 means no key yet, so the first number key does not reset keyPressCount.
    */
   int lastKey;
   int keyPressCount;
   /**
    * The letter is taken from index 3 * (key - 2) + presses. Keys 8 and 9 add 1 because key 7
    * holds four letters, P to S.
    */
   String alphabet;
   String enteredName;
   boolean charCommitted;
   int tipScrollX;
   /**
    * This is the result of the previous checkGround call. paintGame reads it for gravity before
    * computing the new value, so a fall begins one frame after the ground is lost.
    */
   int hitIndex;
   boolean onPlatform;
   boolean climbFinished;
   /**
    * This frame counter is shared by the ladder climb-off (6 frames) and the jump rise (8 frames).
    * Both reset it to 0 when they end, which works because they never run at once.
    */
   int climbStep;
   Image levelArt1;
   Image levelArt2;
   Image levelArt3;
   Image levelArt4;
   Image levelArt5;
   Image levelArt6;
   Image levelArt7;
   Image levelArt8;
   Image levelArt9;
   Image levelArt10;
   Image levelArt11;
   /**
    * These hold the saved displacement of each idle character. They are written when control
    * leaves a character and copied back into playerX/playerY when it returns, and the cut-scene
    * draws idle characters from them.
    */
   int middleX;
   int middleY;
   int youngX;
   int youngY;
   int oldX;
   int oldY;
   /**
    * This is the tip banner's height, which grows 4 px per frame up to 12. switchCharacter resets
    * it to 0 so the banner slides in again.
    */
   int tipHeight;
   /**
    * These flags record whether characters 0 and 1 have already been selected. Their tip shows
    * only the first time switchCharacter hands them control.
    */
   boolean youngSelected;
   boolean middleSelected;
   boolean showTip;
   /**
    * Tip codes are 1 kick, 2 hat, 3 sing and 4 none. drawTipBanner shows text only when the code
    * matches the active character.
    */
   int tipIndex;
   /**
    * This is the y of the first level name. drawLevelSelect recomputes it from unlockedLevels so
    * the list stays centred.
    */
   int listTop;
   /**
    * drawNameEntry, drawPauseMenu and Actor.draw each toggle this on every call. The menus use it
    * to flash or flip the cursor, and the hat uses it to alternate its drawing.
    */
   boolean blink;
   int spareValue1;
   int spareValue2;
   /**
    * This field is shared by two screens. On the main menu it holds 15 to 100 in steps of 15, and
    * the row is value / 15 - 1. On the instructions screen it is the page number, 0 to 5.
    */
   static int menuSelection = 25;
   static String settingsStoreName = "GameSettings";
   /**
    * A value of 1 means sound is on and 0 means off; both settings toggles flip it and save it at
    * once.
    */
   int soundSetting;
   /**
    * This is the number of levels offered on the level-select screen, 1 to 6. It is raised after a
    * completed level, reset to 1 after level 6, and saved with the settings.
    */
   int unlockedLevels;
   /**
    * updateHat moves the hat only while this is set. The throw clears it when the hat is created.
    */
   boolean hatLaunched;
   /**
    * This counts the frames the hat has flown; after 10 moves updateHat removes it.
    */
   int hatTicks;
   /**
    * This is set while a hat is in the air. During that time walking, jumping and character
    * switching are refused.
    */
   public boolean hatOut;
   boolean actionLocked;
   boolean singing;
   boolean villainKicked;
   /**
    * This row index is shared by level select (0 to unlockedLevels - 1) and the pause menu (0 to
    * 4). pauseGame and the New Game entry reset it to 0.
    */
   static int menuCursor = 0;
   boolean jumpRequested;
   /**
    * This is the one hat in flight, or null. The action key creates it for character 1, and it is
    * cleared when it hits an obstacle or after its tenth move.
    */
   Actor thrownHat;

   /**
    * Settings are read before the time limits are adjusted, because difficultyLevel comes from the
    * stored record. Best times are loaded last.
    */
   public GameCanvas(KOBMIDlet midlet) {
      this.secondsRemaining = 0L;
      this.menuItems = new String[]{"New Game", "Instructions", "Best Times", "About", "Sound", "Exit"};
      this.pauseMenuItems = new String[]{"Resume", "Restart Level", "Main Menu", "Sound", "Quit"};
      this.loadingStep = 0;
      this.gameAction = 0;
      this.pausedInCutScene = false;
      this.pendingChar = ' ';
      this.lastKey = 999;
      this.keyPressCount = 0;
      this.alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
      this.enteredName = "";
      this.tipScrollX = 180;
      this.levelArt11 = null;
      this.listTop = 25;
      this.soundSetting = 1;
      // This starting value of 2 is replaced by loadSettings with the stored count, or with 1 when
      // no record exists. It survives only if reading the store throws.
      this.unlockedLevels = 2;
      this.jumpRequested = false;
      this.midlet = midlet;
      this.screenWidth = this.getWidth();
      this.screenHeight = this.getHeight();
      // All three fields hold the same font.
      this.leftFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      this.rightFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      this.titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      // The loop starts repainting at once, so the splash begins while the rest of the constructor
      // still runs.
      if (this.gameThread == null || !this.gameThread.isAlive()) {
         // The thread starts painting at once. Before the constructor sets screenState, the field
         // still holds its default 0, the splash screen, which loads its own images, so nothing
         // unbuilt is drawn.
         this.gameThread = new Thread(this);
         this.gameThread.setPriority(Thread.NORM_PRIORITY);
         this.gameThread.start();
      }

      this.loadSettings();
      // each completed round takes two seconds off every level's time limit
      if (difficultyLevel > 0) {
         // Example: difficulty 3 on index 2 gives 110 * 1000 - 3 * 2000 = 104000 ms, or 104 s.
         // This runs only at construction, so a difficulty raised during play changes the limits
         // on the next start.
         for(int level = 0; level < 7; ++level) {
            long seconds = defaultTimeLimits[level] / 1000L;
            if (difficultyLevel > 0) {
               levelTimeLimits[level] = seconds * 1000L - difficultyLevel * 2000L;
            }
         }
      }

      // This array stays empty until createCharacters replaces it when a level is built.
      this.characters = new AnimatedSprite[3];
      designWidth = 320;
      designHeight = 320;
      this.screenState = splashScreen;
      currentLevel = 1;
      this.loadBestTimes();
   }

   // loads the menu artwork step by step while the splash progress bar fills
   private void loadMenuImages() {
      try {
         // Only the batch matching loadingStep loads on this call, so each image is created on one
         // splash frame. Steps 6 and 10 load nothing. A failing image skips the rest of its batch,
         // but later steps still load their own.
         if (this.loadingStep == 0) {
            iglogoImage = Image.createImage("/iglogo.png");
            cursorImage = Image.createImage("/hat1.png");
            hatIconImage = Image.createImage("/HT.png");
            kickIconImage = Image.createImage("/VK.png");
            singIconImage = Image.createImage("/GB.png");
         }

         if (this.loadingStep == 2) {
            hatImage = Image.createImage("/hat.png");
            arrowImage = Image.createImage("/arrow.png");
         }

         if (this.loadingStep == 4) {
            notesImage = Image.createImage("/notes.png");
            takeboardImage = Image.createImage("/takeboard.png");
         }

         if (this.loadingStep == 6) {
         }

         if (this.loadingStep == 8) {
            midStillImage = Image.createImage("/mid_still.png");
            oldStillImage = Image.createImage("/old_still.png");
            yngStillImage = Image.createImage("/yng_still.png");
         }

         if (this.loadingStep == 10) {
         }
      } catch (Exception e) {
      }

   }

   /**
    * Dropping the logo and title board lets the collector reclaim them before level art loads. The
    * cursor and ability icons stay loaded for the menus and HUD.
    */
   public void releaseSplashImages() {
      iglogoImage = null;
      takeboardImage = null;
      System.gc();
   }

   /**
    * This loads the images every level shares. It must run before createObstacles, which reads
    * their sizes. If one fails, its field and the ones after it stay null.
    */
   public void loadGameImages() {
      try {
         clockImage = Image.createImage("/clock.png");
         girlImage = Image.createImage("/girl.png");
         villanImage = Image.createImage("/villan.png");
         jumpPadImage = Image.createImage("/jumppad.png");
         mirrorImage = Image.createImage("/mirror.png");
         switchImage = Image.createImage("/switch.png");
      } catch (Exception e) {
      }

   }

   /**
    * run calls this on the loop thread before each repaint while screenState is gameScreen. The
    * held key is replayed first, so this pass's movement happens before the time check.
    */
   public final void tick(long now) {
      switch(this.screenState) {
      case gameScreen:
         if (this.gameAction != 0) {
            this.onGameKey(this.gameAction);
         }

         this.nowMillis = now;
         // Example: on level 2 the limit is 120000 ms, so 120 s of play after levelStartMillis the
         // difference reaches 0 and the out-of-time screen opens.
         if (levelTimeLimits[currentLevel] - (this.nowMillis - this.levelStartMillis) <= 0L) {
            playerX = 0;
            playerY = 0;
            this.screenState = outOfTimeScreen;
         }
         break;
      case levelCompleteScreen:
         // The millisecond difference is cast and divided, so 45678 ms becomes 45 s. This case
         // runs only when tick is entered with that state.
         this.secondsElapsed = (int)(this.nowMillis - this.levelStartMillis) / 1000;
         this.stopLevelTimer();
         break;
      default:
         break;
      }

      // The camera is clamped on every call, whatever the state.
      this.clampCamera();
   }

   /**
    * Only the low side is limited. The view never starts left of or above the design origin, but
    * nothing bounds it on the right or bottom.
    */
   public final void clampCamera() {
      if (this.cameraX < 0) {
         this.cameraX = 0;
      }

      if (this.cameraY < 0) {
         this.cameraY = 0;
      }

   }

   /**
    * Clearing clockRunning means a later pauseGame records no pause start. The displayed time
    * comes from timestamps, so this does not freeze it.
    */
   public final void stopLevelTimer() {
      this.clockRunning = false;
   }

   // returns the index of the obstacle the active character stands on, or -1
   public int checkGround() {
      // This flag is recomputed on every call, and only the level 6 checks below can set it.
      this.onFirstPlatform = false;
      // The ground probe is narrower than the frame and starts a few pixels in, so a character may
      // hang over an edge by that margin before falling. Example: character 1 with a 30 px frame
      // probes from offsetX + 5 with width 18, up to offsetX + 23.
      int probeX = this.characters[this.activeCharacter].offsetX + 5;
      int probeWidth;
      if (this.activeCharacter == 2 && currentLevel != 2) {
         probeX = this.characters[this.activeCharacter].offsetX + 8;
         probeWidth = this.characters[this.activeCharacter].frameWidth - 17;
      } else if (this.activeCharacter == 2 && currentLevel == 2) {
         probeX = this.characters[this.activeCharacter].offsetX + 10;
         probeWidth = this.characters[this.activeCharacter].frameWidth - 17;
      } else if (this.activeCharacter == 0 && currentLevel == 2) {
         probeX = this.characters[this.activeCharacter].offsetX + 7;
         probeWidth = this.characters[this.activeCharacter].frameWidth - 12;
      } else if (this.activeCharacter == 1) {
         probeWidth = this.characters[this.activeCharacter].frameWidth - 12;
      } else {
         probeWidth = this.characters[this.activeCharacter].frameWidth - 12;
      }

      // With no obstacles built yet, the flags are left as they were and -1 is returned.
      if (this.obstacles != null) {
         this.airborne = false;
         // These level 6 checks test characters 0 and 2 whichever character is active, using the
         // active character's probe width. That way riding platform 2 or standing on railing 0 is
         // tracked for them while another character moves.
         if (this.obstacles[2].intersects(this.characters[0].offsetX, this.characters[0].offsetY, probeWidth, this.characters[0].frameHeight + 6) && this.obstacles[2].active && currentLevel == 6) {
            this.characters[0].ridingPlatform = true;
         }

         if (this.obstacles[0].intersects(this.characters[0].offsetX, this.characters[0].offsetY, probeWidth, this.characters[0].frameHeight + 6) && this.obstacles[0].active && currentLevel == 6) {
            this.onFirstPlatform = true;
         }

         if (this.obstacles[0].intersects(this.characters[2].offsetX, this.characters[2].offsetY, probeWidth, this.characters[2].frameHeight + 6) && this.obstacles[0].active && currentLevel == 6) {
            this.onFirstPlatform = true;
         }

         // The probe runs from 14 px below the sprite top to 7 px below its feet. Example: offsetY
         // 100 and frameHeight 40 give a 33 px box from y 114 to 147, so ground up to 7 px under
         // the feet counts as standing.
         for(int index = 0; index < this.obstacles.length; ++index) {
            if (this.obstacles[index].intersects(probeX, this.characters[this.activeCharacter].offsetY + 14, probeWidth, this.characters[this.activeCharacter].frameHeight + 7 - 14) && this.obstacles[index].active) {
               // Overlapping a switch, villain, girl or mirror reports no ground.
               if (this.obstacles[index].type == Sprite.TYPE_SWITCH) {
                  return -1;
               }

               if (this.obstacles[index].type == Sprite.TYPE_VILLAIN) {
                  return -1;
               }

               if (this.obstacles[index].type == Sprite.TYPE_GIRL) {
                  return -1;
               }

               if (this.obstacles[index].type == Sprite.TYPE_MIRROR) {
                  return -1;
               }

               // Standing on a jump pad sets onJumpPad, which onGameKey requires before UP starts
               // a jump. Type 14 is the image-less strip under each layout; landing on it
               // opens the stuck screen.
               if (this.obstacles[index].type == Sprite.TYPE_JUMP_PAD) {
                  this.characters[this.activeCharacter].onJumpPad = true;
               } else if (this.obstacles[index].type == 14) {
                  this.screenState = stuckScreen;
               }

               // ridingPlatform marks a character riding the moving platform. drawCutScene draws
               // marked characters on the platform during the switch cut-scene, then places them
               // at its new height and clears the mark. Stepping onto a railing clears it as well.
               // Level 6 is marked through obstacles[2] above instead.
               if (this.obstacles[index].type == Sprite.TYPE_RAILING) {
                  this.characters[this.activeCharacter].ridingPlatform = false;
               }

               if (this.obstacles[index].type == Sprite.TYPE_PLATFORM && currentLevel != 6) {
                  this.characters[this.activeCharacter].ridingPlatform = true;
               }

               if (currentLevel == 5 && index == 0 && (this.activeCharacter == 2 || this.activeCharacter == 0)) {
                  this.characters[this.activeCharacter].ridingPlatform = true;
               }

               if (this.obstacles[index].type == Sprite.TYPE_PLATFORM || this.obstacles[index].type == Sprite.TYPE_RAILING || this.obstacles[index].type == Sprite.TYPE_JUMP_PAD) {
                  this.onPlatform = true;
               }

               this.airborne = false;
               // The first active obstacle the probe touches decides the result. Where railings
               // overlap, the order set in createObstacles therefore decides which index is
               // returned.
               return index;
            }

            // This runs for each obstacle the probe misses before a hit. A miss clears onPlatform
            // and, unless jumping, sets airborne; a later hit in the same call sets airborne back
            // to false.
            this.onPlatform = false;
            if (!this.jumping) {
               this.airborne = true;
            }
         }
      }

      // -1 means nothing to stand on, and paintGame then lets the character fall 7 px per frame.
      return -1;
   }

   /**
    * paintGame calls this every frame after checkHatHitLeft. A hit counts only while the active
    * character faces right (facing 1), and the hat box used is 5 px narrower than its image.
    */
   public void checkHatHitRight() {
      if (this.thrownHat != null && this.thrownHat.visible) {
         for(byte index = 0; index < this.obstacles.length; ++index) {
            if (this.obstacles[index].intersects(this.thrownHat.posX, this.thrownHat.posY, this.thrownHat.frameWidth - 5, this.thrownHat.frameHeight) && this.characters[this.activeCharacter].facing == 1) {
               if (this.obstacles[index].type == Sprite.TYPE_SWITCH && !switchTriggered) {
                  // Only the first hit on the switch counts; switchTriggered is cleared by
                  // startLevel and the stuck-screen restart. cutSceneScreen plays the platform
                  // cut-scene in drawCutScene. Any other obstacle touched while the thrower
                  // faces the hat's way also consumes the hat.
                  switchTriggered = true;
                  this.resetTransitionY();
                  this.screenState = cutSceneScreen;
                  this.thrownHat.visible = false;
                  this.thrownHat = null;
                  this.hatOut = false;
                  return;
               }

               this.thrownHat.visible = false;
               this.hatOut = false;
               this.thrownHat = null;
               return;
            }
         }
      }

   }

   /**
    * This is the facing-left counterpart (facing 2). It asks each obstacle's overlapsLeftPart with
    * the hat box moved 5 px right and made 5 px taller. Whichever check hits first consumes the
    * hat, so the other finds thrownHat null.
    */
   public void checkHatHitLeft() {
      if (this.thrownHat != null && this.thrownHat.visible) {
         for(byte index = 0; index < this.obstacles.length; ++index) {
            if (this.obstacles[index].overlapsLeftPart(this.thrownHat.posX + 5, this.thrownHat.posY, this.thrownHat.frameWidth, this.thrownHat.frameHeight + 5) && this.characters[this.activeCharacter].facing == 2) {
               if (this.obstacles[index].type == Sprite.TYPE_SWITCH && !switchTriggered) {
                  this.resetTransitionY();
                  this.screenState = cutSceneScreen;
                  switchTriggered = true;
                  this.thrownHat.visible = false;
                  this.thrownHat = null;
                  this.hatOut = false;
                  return;
               }

               this.thrownHat.visible = false;
               this.hatOut = false;
               this.thrownHat = null;
               return;
            }
         }
      }

   }

   /**
    * This probes a 5 px strip just past the front of the active character: right of its frame when
    * facing right, or 10 to 5 px left of it when facing left and on the ground. The first active
    * obstacle in the strip that is not the girl ends the scan. Reaching the girl sets reachedGirl
    * and records which side she is on; delivery happens in stepLeft and stepRight.
    */
   public void checkGirlContact() {
      this.reachedGirl = false;

      for(int index = 0; index < this.obstacles.length; ++index) {
         if (this.characters[this.activeCharacter].facing == 1) {
            if (this.obstacles[index].intersects(this.characters[this.activeCharacter].offsetX + this.characters[this.activeCharacter].frameWidth, this.characters[this.activeCharacter].offsetY, 5, this.characters[this.activeCharacter].frameHeight) && this.obstacles[index].active) {
               if (this.obstacles[index].type != Sprite.TYPE_GIRL) {
                  return;
               }

               this.reachedGirl = true;
               this.girlOnLeft = false;
            }
         } else if (this.obstacles[index].intersects(this.characters[this.activeCharacter].offsetX - 10, this.characters[this.activeCharacter].offsetY, 5, this.characters[this.activeCharacter].frameHeight) && this.obstacles[index].active && !this.airborne) {
            if (this.obstacles[index].type != Sprite.TYPE_GIRL) {
               return;
            }

            this.reachedGirl = true;
            this.girlOnLeft = true;
         }
      }

   }

   /**
    * This probe serves the sing and kick actions when facing left. It tests a 5 px wide strip from
    * offsetX (offsetX + 5 for characters 0 and 2) down the full frame height, and only on the
    * ground. It returns the first active obstacle hit, or -1 for none or for a switch.
    */
   public int findObstacleLeft() {
      // Looking left always clears the jump-pad flag; checkGround sets it again on the next frame
      // if the pad is still underfoot.
      this.characters[this.activeCharacter].onJumpPad = false;
      int probeX = this.characters[this.activeCharacter].offsetX;
      if (this.activeCharacter == 2 || this.activeCharacter == 0) {
         probeX = this.characters[this.activeCharacter].offsetX + 5;
      }

      for(int index = 0; index < this.obstacles.length; ++index) {
         if (this.obstacles[index].intersects(probeX, this.characters[this.activeCharacter].offsetY, 5, this.characters[this.activeCharacter].frameHeight) && this.obstacles[index].active && !this.airborne) {
            if (this.obstacles[index].type == Sprite.TYPE_SWITCH) {
               return -1;
            }

            // Touching a jump pad lifts the character 7 px and carries it 7 px further left, so
            // pushing into a pad steps up onto it.
            if (this.obstacles[index].type == Sprite.TYPE_JUMP_PAD) {
               playerY += 7;
               playerX += 7;
            }

            return index;
         }

         // Every obstacle passed without a hit clears onLadder and hidden. updateCharacterPosition
         // sets onLadder again on the next frame while the character is still inside its ladder
         // band.
         this.onLadder = false;
         this.characters[this.activeCharacter].hidden = false;
      }

      return -1;
   }

   /**
    * This is the facing-right probe for the actions. The 5 px strip starts half a frame plus 5 px
    * right of offsetX; a 30 px frame, for example, probes offsetX + 20 to offsetX + 25. Unlike the
    * left probe, it also tests while airborne and leaves onJumpPad alone.
    */
   public int findObstacleRight() {
      this.reachedGirl = false;
      int probeOffset = this.characters[this.activeCharacter].frameWidth / 2 + 5;
      if ((this.activeCharacter == 1 || this.activeCharacter == 0) && currentLevel == 1) {
         probeOffset = this.characters[this.activeCharacter].frameWidth / 2 + 5;
      }

      if ((this.activeCharacter == 1 || this.activeCharacter == 0) && currentLevel == 3) {
         probeOffset = this.characters[this.activeCharacter].frameWidth / 2 + 5;
      }

      for(int index = 0; index < this.obstacles.length; ++index) {
         if (this.obstacles[index].intersects(this.characters[this.activeCharacter].offsetX + probeOffset, this.characters[this.activeCharacter].offsetY, 5, this.characters[this.activeCharacter].frameHeight) && this.obstacles[index].active) {
            if (this.obstacles[index].type == Sprite.TYPE_SWITCH) {
               return -1;
            }

            // This mirrors the left nudge: a pad ahead lifts the character 7 px and moves it 7 px
            // further right.
            if (this.obstacles[index].type == Sprite.TYPE_JUMP_PAD) {
               playerY += 7;
               playerX -= 7;
            }

            if (this.obstacles[index].type == Sprite.TYPE_MIRROR && this.activeCharacter == 1) {
               this.hatOut = false;
            }

            return index;
         }

         this.onLadder = false;
         this.characters[this.activeCharacter].hidden = false;
      }

      return -1;
   }

   /**
    * This uses the same probe as findObstacleLeft but serves walking: onGameKey moves only when it
    * returns -1. Walking into the girl delivers the character through deliverCharacter, and the
    * girl's index is still returned.
    */
   public int stepLeft() {
      this.characters[this.activeCharacter].onJumpPad = false;
      int probeX = this.characters[this.activeCharacter].offsetX;
      if (this.activeCharacter == 2 || this.activeCharacter == 0) {
         probeX = this.characters[this.activeCharacter].offsetX + 5;
      }

      for(int index = 0; index < this.obstacles.length; ++index) {
         if (this.obstacles[index].intersects(probeX, this.characters[this.activeCharacter].offsetY, 5, this.characters[this.activeCharacter].frameHeight) && this.obstacles[index].active && !this.airborne) {
            if (this.obstacles[index].type == Sprite.TYPE_SWITCH) {
               return -1;
            }

            if (this.obstacles[index].type == Sprite.TYPE_JUMP_PAD) {
               playerY += 7;
               playerX += 7;
            }

            // The girl's index is still returned after delivery, so onGameKey treats her as
            // blocking and does not add a free step this time.
            if (this.obstacles[index].type == Sprite.TYPE_GIRL) {
               this.reachedGirl = true;
               if (this.soundSetting == 1) {
               }

               // deliverCharacter can switch control to another character, or end the level,
               // before this method returns.
               this.deliverCharacter();
            }

            return index;
         }

         this.onLadder = false;
         this.characters[this.activeCharacter].hidden = false;
      }

      return -1;
   }

   /**
    * This is the walking counterpart of findObstacleRight. It also delivers the character on
    * touching the girl. Bumping a mirror with character 1 clears hatOut.
    */
   public int stepRight() {
      this.reachedGirl = false;
      int probeOffset = this.characters[this.activeCharacter].frameWidth / 2 + 5;
      if ((this.activeCharacter == 1 || this.activeCharacter == 0) && currentLevel == 1) {
         probeOffset = this.characters[this.activeCharacter].frameWidth / 2 + 5;
      }

      if ((this.activeCharacter == 1 || this.activeCharacter == 0) && currentLevel == 3) {
         probeOffset = this.characters[this.activeCharacter].frameWidth / 2 + 5;
      }

      for(int index = 0; index < this.obstacles.length; ++index) {
         if (this.obstacles[index].intersects(this.characters[this.activeCharacter].offsetX + probeOffset, this.characters[this.activeCharacter].offsetY, 5, this.characters[this.activeCharacter].frameHeight) && this.obstacles[index].active) {
            if (this.obstacles[index].type == Sprite.TYPE_SWITCH) {
               return -1;
            }

            if (this.obstacles[index].type == Sprite.TYPE_JUMP_PAD) {
               playerY += 7;
               playerX -= 7;
            }

            if (this.obstacles[index].type == Sprite.TYPE_MIRROR && this.activeCharacter == 1) {
               this.hatOut = false;
            }

            if (this.obstacles[index].type == Sprite.TYPE_GIRL) {
               this.reachedGirl = true;
               if (this.soundSetting == 1) {
               }

               // The delivery path is the same as in stepLeft. Afterwards activeCharacter may
               // already name the next character, and onGameKey's idle assignment then lands on
               // the shared animation state.
               this.deliverCharacter();
            }

            return index;
         }

         this.onLadder = false;
         this.characters[this.activeCharacter].hidden = false;
      }

      return -1;
   }

   /**
    * This acts only after pauseGame has recorded a pause, and it shifts the level clock by the
    * pause length. Example: started at 10000, paused at 40000 and resumed at 55000, the start
    * moves to 25000, so the 30 s played before the pause still count.
    */
   public final void resumeGame() {
      try {
         if (this.pauseActive) {
            long pausedFor = System.currentTimeMillis() - this.pauseStartMillis;
            this.pauseActive = false;
            this.levelStartMillis += pausedFor;
            // The held key is cleared so a key pressed on the pause menu is not replayed in play.
            this.gameAction = 0;
            this.clockRunning = true;
            // If the pause interrupted the switch cut-scene, resuming returns to it;
            // otherwise play continues.
            if (this.pausedInCutScene) {
               this.pausedInCutScene = false;
               this.screenState = cutSceneScreen;
            } else {
               this.screenState = gameScreen;
            }
         }
      } catch (Exception e) {
      }

   }

   /**
    * This is called when the active character walks into the girl (stepLeft and stepRight). The
    * character is hidden and its images are dropped, and charactersLeft counts the characters
    * still to deliver. startLevel sets it to 3, so the third arrival reaches 0 and
    * opens the level-complete screen. Earlier arrivals block the calling thread for 300 ms and
    * then pass control to the next visible character.
    */
   public void deliverCharacter() {
      this.characters[this.activeCharacter].visible = false;
      // Dropping the three images frees their memory. The sprite stays in the array, and
      // switchCharacter skips it because visible is now false.
      this.characters[this.activeCharacter].spriteImage = null;
      this.characters[this.activeCharacter].altImage = null;
      this.characters[this.activeCharacter].bodyImage = null;
      System.gc();
      --this.charactersLeft;
      this.reachedGirl = false;
      if (this.charactersLeft <= 0) {
         if (this.soundSetting == 1) {
            try {
               // The level-over sound is loaded fresh into the shared buffer, and play(1) asks for
               // a single playback. keyPressed stops and drops it when the level-complete screen
               // is confirmed.
               levelOverSound = this.loadSound("/levelover.ott", this.soundBuffer);
               levelOverSound.play(1);
            } catch (Exception e) {
            }
         }

         this.screenState = levelCompleteScreen;
      } else {
         try {
            // This sleep runs on whichever thread called stepLeft or stepRight. In the shown path
            // that is the loop thread through tick, so no frame is painted during the 300 ms.
            Thread.sleep(300L);
         } catch (Exception e) {
         }

         this.switchCharacter();
      }

   }

   // snaps the active character onto the level's ladder and handles climbing on and off it
   public void updateCharacterPosition() {
      // canJump is cleared first and set again only inside a ladder band, so it never outlives the
      // frame that set it.
      this.canJump = false;
      // On each level, each character has its own ladder, described by a band about 10 px wide in
      // playerX and a range in playerY. Inside the range the character snaps to the band centre
      // and is on the ladder, and the upper part of the range also sets canJump. Just above the
      // top, with onLadder set, the climb-off starts. Below the bottom the character leaves the
      // ladder and playerY is set to a fixed value near the bottom.
      if (currentLevel == 2) {
         // Example, level 2, character 0: playerX -33 and playerY 30 snap playerX to -31, set
         // onLadder and, since 30 > 20, canJump. Climbing to playerY 48 with onLadder set starts
         // leavingLadder. Dropping below 0 ends the climb and sets playerY to -7.
         if (playerX >= -36 && playerX <= -26 && playerY >= 0 && playerY <= 45 && this.activeCharacter == 0) {
            playerX = -31;
            this.onLadder = true;
            if (playerY > 20) {
               this.canJump = true;
            }
         } else if (playerX >= -36 && playerX <= -26 && playerY > 45 && playerY < 55 && this.activeCharacter == 0 && this.onLadder) {
            this.leavingLadder = true;
            this.onLadder = false;
            this.characters[this.activeCharacter].hidden = false;
            this.canJump = true;
         } else if (playerX >= -36 && playerX <= -26 && playerY < 0 && this.activeCharacter == 0 && this.onLadder) {
            this.onLadder = false;
            this.characters[this.activeCharacter].hidden = false;
            playerY = -7;
            this.canJump = false;
         }

         // Character 1's ladder on level 2 spans playerX 5 to 15 and playerY -84 to -36, with
         // canJump from -63 upward; a fall below -84 clamps playerY to -84.
         if (playerX <= 15 && playerX >= 5 && playerY >= -84 && playerY <= -36 && this.activeCharacter == 1) {
            playerX = 10;
            if (playerY > -64) {
               this.canJump = true;
            }

            this.onLadder = true;
         } else if (playerX <= 15 && playerX >= 5 && playerY > -36 && playerY < -26 && this.activeCharacter == 1 && this.onLadder) {
            this.leavingLadder = true;
            this.onLadder = false;
            this.characters[this.activeCharacter].hidden = false;
            this.canJump = true;
         } else if (playerX <= 15 && playerX >= 5 && playerY < -84 && this.activeCharacter == 1 && this.onLadder) {
            this.onLadder = false;
            this.characters[this.activeCharacter].hidden = false;
            playerY = -84;
            this.canJump = false;
         }

         if (playerX >= -131 && playerX <= -121 && playerY >= -56 && playerY <= -6 && this.activeCharacter == 2) {
            playerX = -126;
            if (playerY > -36) {
               this.canJump = true;
            }

            this.onLadder = true;
         } else if (playerX >= -131 && playerX <= -121 && playerY > -6 && playerY < 6 && this.activeCharacter == 2) {
            this.leavingLadder = true;
            this.onLadder = false;
            this.characters[this.activeCharacter].hidden = false;
         } else if (playerX >= -131 && playerX <= -121 && playerY <= -56 && this.activeCharacter == 2 && this.onLadder) {
            this.onLadder = false;
            this.characters[this.activeCharacter].hidden = false;
            this.canJump = false;
            playerY = -56;
         }
      } else if (currentLevel == 3) {
         // Level 3: character 1's band is 11 to 18, because its lower bound is exclusive, and it
         // snaps to 14. Character 2's band is only -40 to -35 and snaps to its right edge, -35.
         if (playerX >= -87 && playerX <= -77 && playerY >= 0 && playerY <= 35 && this.activeCharacter == 0) {
            playerX = -82;
            this.onLadder = true;
            if (playerY > 20) {
               this.canJump = true;
            }
         } else if (playerX >= -87 && playerX <= -77 && playerY > 35 && playerY < 45 && this.activeCharacter == 0 && this.onLadder) {
            this.leavingLadder = true;
            this.onLadder = false;
            this.characters[this.activeCharacter].hidden = false;
            this.canJump = true;
         } else if (playerX >= -87 && playerX <= -77 && playerY < 0 && this.activeCharacter == 0 && this.onLadder) {
            this.onLadder = false;
            this.characters[this.activeCharacter].hidden = false;
            playerY = 0;
            this.canJump = false;
         }

         if (playerX <= 18 && playerX > 10 && playerY >= -77 && playerY <= -36 && this.activeCharacter == 1) {
            if (playerY > -57) {
               this.canJump = true;
            }

            playerX = 14;
            this.onLadder = true;
         } else if (playerX <= 18 && playerX > 10 && playerY > -36 && playerY < -26 && this.activeCharacter == 1 && this.onLadder) {
            this.leavingLadder = true;
            this.onLadder = false;
            this.characters[this.activeCharacter].hidden = false;
            this.canJump = true;
         } else if (playerX <= 18 && playerX > 10 && playerY < -77 && this.activeCharacter == 1 && this.onLadder) {
            this.onLadder = false;
            this.characters[this.activeCharacter].hidden = false;
            playerY = -77;
            this.canJump = false;
         }

         if (playerX >= -40 && playerX <= -35 && playerY >= 0 && playerY <= 40 && this.activeCharacter == 2) {
            playerX = -35;
            if (playerY > 20) {
               this.canJump = true;
            }

            this.onLadder = true;
         } else if (playerX >= -40 && playerX <= -35 && playerY > 40 && playerY < 50 && this.activeCharacter == 2) {
            this.leavingLadder = true;
            this.onLadder = false;
            this.characters[this.activeCharacter].hidden = false;
            this.canJump = true;
         } else if (playerX >= -40 && playerX <= -35 && playerY <= 0 && this.activeCharacter == 2 && this.onLadder) {
            this.onLadder = false;
            this.characters[this.activeCharacter].hidden = false;
            playerY = 0;
            this.canJump = false;
         }
      } else if (currentLevel == 4) {
         // Level 4: characters 0 and 2 share the band 107 to 117 and the snap x 112, but climb
         // different ranges: -56 to 30 for character 0 and 0 to 80 for character 2.
         if (playerX >= 107 && playerX <= 117 && playerY >= -56 && playerY <= 30 && this.activeCharacter == 0) {
            playerX = 112;
            this.onLadder = true;
            if (playerY > -36) {
               this.canJump = true;
            }
         } else if (playerX >= 107 && playerX <= 117 && playerY > 30 && playerY < 40 && this.activeCharacter == 0 && this.onLadder) {
            this.leavingLadder = true;
            this.onLadder = false;
            this.characters[this.activeCharacter].hidden = false;
            this.canJump = true;
         } else if (playerX >= 107 && playerX <= 117 && playerY < -56 && this.activeCharacter == 0 && this.onLadder) {
            this.onLadder = false;
            this.characters[this.activeCharacter].hidden = false;
            playerY = -56;
            this.canJump = false;
         }

         if (playerX <= -93 && playerX > -105 && playerY >= 49 && playerY <= 139 && this.activeCharacter == 1) {
            if (playerY > 69) {
               this.canJump = true;
            }

            playerX = -98;
            this.onLadder = true;
         } else if (playerX <= -93 && playerX > -105 && playerY > 139 && playerY < 149 && this.activeCharacter == 1 && this.onLadder) {
            this.leavingLadder = true;
            this.onLadder = false;
            this.characters[this.activeCharacter].hidden = false;
            this.canJump = true;
         } else if (playerX <= -93 && playerX > -105 && playerY <= 49 && this.activeCharacter == 1 && this.onLadder) {
            this.onLadder = false;
            this.characters[this.activeCharacter].hidden = false;
            playerY = 49;
            this.canJump = false;
         }

         if (playerX >= 107 && playerX <= 117 && playerY >= 0 && playerY <= 80 && this.activeCharacter == 2) {
            playerX = 112;
            if (playerY > 20) {
               this.canJump = true;
            }

            this.onLadder = true;
         } else if (playerX >= 107 && playerX <= 117 && playerY > 80 && playerY < 90 && this.activeCharacter == 2) {
            this.leavingLadder = true;
            this.onLadder = false;
            this.characters[this.activeCharacter].hidden = false;
            this.canJump = true;
         } else if (playerX >= 107 && playerX <= 117 && playerY <= 0 && this.activeCharacter == 2 && this.onLadder) {
            this.onLadder = false;
            this.characters[this.activeCharacter].hidden = false;
            this.canJump = false;
            playerY = 0;
         }
      } else if (currentLevel == 5) {
         // Level 5: character 1's ladder range ends at 10, so its climb-off branch, written for 0
         // to 20, only takes effect for playerY 11 to 19.
         if (playerX >= 58 && playerX <= 68 && playerY >= 0 && playerY <= 50 && this.activeCharacter == 0) {
            playerX = 63;
            this.onLadder = true;
            if (playerY > 20) {
               this.canJump = true;
            }
         } else if (playerX >= 58 && playerX <= 68 && playerY > 50 && playerY < 60 && this.activeCharacter == 0 && this.onLadder) {
            this.leavingLadder = true;
            this.onLadder = false;
            this.characters[this.activeCharacter].hidden = false;
            this.canJump = true;
         } else if (playerX >= 58 && playerX <= 68 && playerY < 0 && this.activeCharacter == 0 && this.onLadder) {
            this.onLadder = false;
            this.characters[this.activeCharacter].hidden = false;
            playerY = 0;
            this.canJump = false;
         }

         if (playerX <= -133 && playerX > -143 && playerY >= -42 && playerY <= 10 && this.activeCharacter == 1) {
            if (playerY > -22) {
               this.canJump = true;
            }

            playerX = -138;
            this.onLadder = true;
         } else if (playerX <= -133 && playerX > -143 && playerY > 0 && playerY < 20 && this.activeCharacter == 1 && this.onLadder) {
            this.leavingLadder = true;
            this.onLadder = false;
            this.characters[this.activeCharacter].hidden = false;
            this.canJump = true;
         } else if (playerX <= -133 && playerX > -143 && playerY <= -42 && this.activeCharacter == 1 && this.onLadder) {
            this.onLadder = false;
            this.characters[this.activeCharacter].hidden = false;
            playerY = -42;
            this.canJump = false;
         }

         if (playerX >= -33 && playerX <= -23 && playerY >= -91 && playerY <= -41 && this.activeCharacter == 2) {
            playerX = -28;
            if (playerY > -71) {
               this.canJump = true;
            }

            this.onLadder = true;
         } else if (playerX >= -33 && playerX <= -23 && playerY > -41 && playerY < -31 && this.activeCharacter == 2) {
            this.leavingLadder = true;
            this.onLadder = false;
            this.characters[this.activeCharacter].hidden = false;
            this.canJump = true;
         } else if (playerX >= -33 && playerX <= -23 && playerY <= -91 && this.activeCharacter == 2 && this.onLadder) {
            this.onLadder = false;
            this.characters[this.activeCharacter].hidden = false;
            playerY = -91;
            this.canJump = false;
         }
      } else if (currentLevel == 6) {
         // Level 6 also clears climbFinished when character 0 or 2 enters its ladder; paintGame
         // sets it again whenever a climb-off runs.
         if (playerX >= 128 && playerX <= 138 && playerY >= 0 && playerY <= 60 && this.activeCharacter == 0) {
            this.climbFinished = false;
            if (playerY > 20) {
               this.canJump = true;
            }

            playerX = 133;
            this.onLadder = true;
         } else if (playerX >= 128 && playerX <= 138 && playerY > 60 && playerY < 70 && this.activeCharacter == 0 && this.onLadder) {
            this.leavingLadder = true;
            this.onLadder = false;
            this.characters[this.activeCharacter].hidden = false;
            this.canJump = true;
         } else if (playerX >= 128 && playerX <= 138 && playerY < 0 && this.activeCharacter == 0 && this.onLadder) {
            this.onLadder = false;
            this.characters[this.activeCharacter].hidden = false;
            this.canJump = false;
            playerY = 0;
         }

         if (playerX <= -32 && playerX > -42 && playerY >= -182 && playerY <= -112 && this.activeCharacter == 1) {
            if (playerY > -162) {
               this.canJump = true;
            }

            playerX = -37;
            this.onLadder = true;
         } else if (playerX <= -32 && playerX > -42 && playerY > -112 && playerY < -102 && this.activeCharacter == 1 && this.onLadder) {
            this.leavingLadder = true;
            this.onLadder = false;
            this.characters[this.activeCharacter].hidden = false;
            this.canJump = true;
         } else if (playerX <= -32 && playerX > -42 && playerY <= -182 && this.activeCharacter == 1 && this.onLadder) {
            this.onLadder = false;
            this.characters[this.activeCharacter].hidden = false;
            playerY = -182;
            this.canJump = false;
         }

         if (playerX >= -61 && playerX <= -51 && playerY >= 0 && playerY <= 60 && this.activeCharacter == 2) {
            this.climbFinished = false;
            if (playerY > 20) {
               this.canJump = true;
            }

            playerX = -56;
            this.onLadder = true;
         } else if (playerX >= -61 && playerX <= -51 && playerY > 60 && playerY < 70 && this.activeCharacter == 2) {
            this.leavingLadder = true;
            this.onLadder = false;
            this.characters[this.activeCharacter].hidden = false;
            this.canJump = true;
         } else if (playerX >= -61 && playerX <= -51 && playerY <= 0 && this.activeCharacter == 2 && this.onLadder) {
            this.onLadder = false;
            this.characters[this.activeCharacter].hidden = false;
            this.canJump = false;
            playerY = 0;
         }
      }

   }

   /**
    * Level layouts in the 320 x 320 design space. The type value in each Sprite matches its image:
    * 1 railing, 2 ladder, 3 moving platform, 5 mirror, 7 girl, 8 switch, 9 jump pad, 10 villain,
    * 14 the image-less strip under the layout. Items placed at y minus their image height stand on
    * the railing at y. Array positions are used elsewhere (drawCutScene moves specific indices,
    * and checkGround uses level 6's 0 and 2 and level 5's 0), so reordering breaks those. A failed
    * image access throws, the exception is swallowed, and the remaining slots stay null.
    */
   private void createObstacles() {
      try {
         this.obstacles = null;
         switch(currentLevel) {
         case 1:
            this.obstacles = new Sprite[10];
            // Level 1: obstacles[0] is the moving platform that the switch cut-scene lifts to y
            // 156. The type-14 strip at y 255 spans the full 320 px width.
            this.obstacles[0] = new Sprite(27, 240, 31, 6, 3, movingPlatformImage, this);
            this.obstacles[1] = new Sprite(100, 210, 120, 12, 1, railingImage, this);
            this.obstacles[2] = new Sprite(226, 246, 80, 12, 1, railingImage, this);
            this.obstacles[3] = new Sprite(60, 156, 64, 12, 1, railingImage, this);
            this.obstacles[4] = new Sprite(126, 202, jumpPadImage.getWidth(), 7, 9, jumpPadImage, this);
            // The girl is placed at 246 minus her image height, so she stands on railing
            // obstacles[2], whose top is y 246.
            this.obstacles[5] = new Sprite(272, 246 - girlImage.getHeight(), 37, girlImage.getHeight(), 7, girlImage, this);
            this.obstacles[6] = new Sprite(74, 182, switchImage.getWidth(), switchImage.getHeight(), 8, switchImage, this);
            this.obstacles[7] = new Sprite(0, 255, 320, 40, 14, null, this);
            this.obstacles[8] = new Sprite(200, 210 - mirrorImage.getHeight(), 23, mirrorImage.getHeight(), 5, mirrorImage, this);
            this.obstacles[9] = new Sprite(80, 156 - villanImage.getHeight(), 21, villanImage.getHeight(), 10, villanImage, this);
            break;
         case 2:
            this.obstacles = new Sprite[12];
            // Level 2: the platform at index 3 is moved to y 48 by the cut-scene, level with
            // railing 4, on which the girl stands.
            this.obstacles[0] = new Sprite(8, 168, 72, 12, 1, railingImage, this);
            this.obstacles[1] = new Sprite(80, 226, 112, 12, 1, railingImage, this);
            this.obstacles[2] = new Sprite(135, 142, 104, 12, 1, railingImage, this);
            this.obstacles[3] = new Sprite(240, 142, 31, 12, 3, movingPlatformImage, this);
            this.obstacles[4] = new Sprite(151, 48, 88, 12, 1, railingImage, this);
            this.obstacles[5] = new Sprite(81, 217, jumpPadImage.getWidth(), jumpPadImage.getHeight(), 9, jumpPadImage, this);
            this.obstacles[6] = new Sprite(140, 150, 14, 81, 2, ladderImage, this);
            this.obstacles[7] = new Sprite(151, 48 - girlImage.getHeight(), 28, girlImage.getHeight(), 7, girlImage, this);
            this.obstacles[8] = new Sprite(300, 116, switchImage.getWidth(), switchImage.getHeight(), 8, switchImage, this);
            this.obstacles[9] = new Sprite(-100, 260, 380, 40, 14, null, this);
            this.obstacles[10] = new Sprite(36, 168 - mirrorImage.getHeight(), 23, mirrorImage.getHeight(), 5, mirrorImage, this);
            this.obstacles[11] = new Sprite(190, 142 - villanImage.getHeight(), 21, villanImage.getHeight(), 10, villanImage, this);
            break;
         case 3:
            this.obstacles = new Sprite[11];
            // Level 3 fills its slots out of order: index 2 is the jump pad, 3 the platform and 4
            // a railing. The cut-scene lowers platform 3 and villain 10 to y 240, the height of
            // railing 1.
            this.obstacles[0] = new Sprite(214, 122, 64, 12, 1, railingImage, this);
            this.obstacles[1] = new Sprite(76, 240, 96, 12, 1, railingImage, this);
            this.obstacles[4] = new Sprite(93, 165, 120, 12, 1, railingImage, this);
            this.obstacles[3] = new Sprite(60, 90, 32, 12, 3, movingPlatformImage, this);
            this.obstacles[2] = new Sprite(185, 157, jumpPadImage.getWidth(), jumpPadImage.getHeight(), 9, jumpPadImage, this);
            this.obstacles[5] = new Sprite(140, 171, 14, 72, 2, ladderImage, this);
            this.obstacles[6] = new Sprite(252, 122 - girlImage.getHeight(), 23, girlImage.getHeight(), 7, girlImage, this);
            this.obstacles[7] = new Sprite(150, 99, switchImage.getWidth(), switchImage.getHeight(), 8, switchImage, this);
            this.obstacles[8] = new Sprite(0, 320, 280, 40, 14, null, this);
            this.obstacles[9] = new Sprite(120, 240 - mirrorImage.getHeight(), 23, mirrorImage.getHeight(), 5, mirrorImage, this);
            this.obstacles[10] = new Sprite(70, 90 - villanImage.getHeight(), 21, villanImage.getHeight(), 10, villanImage, this);
            break;
         case 4:
            this.obstacles = new Sprite[13];
            // Level 4: the platform at index 2 is drawn with the railing image and rises to y 217
            // in the cut-scene, level with railing 1; index 11 is a second upper railing.
            this.obstacles[0] = new Sprite(12, 268, 104, 12, 1, railingImage, this);
            this.obstacles[1] = new Sprite(112, 217, 112, 12, 1, railingImage, this);
            this.obstacles[2] = new Sprite(224, 266, 59, 12, 3, movingPlatformImage, this);
            this.obstacles[3] = new Sprite(224, 162, 80, 12, 1, railingImage, this);
            this.obstacles[4] = new Sprite(54, 100, 104, 12, 1, railingImage, this);
            this.obstacles[5] = new Sprite(88, 268 - jumpPadImage.getHeight(), 24, 7, 9, jumpPadImage, this);
            this.obstacles[6] = new Sprite(45, 268 - mirrorImage.getHeight(), 23, mirrorImage.getHeight(), 5, mirrorImage, this);
            this.obstacles[7] = new Sprite(128, 109, 14, 108, 2, ladderImage, this);
            this.obstacles[8] = new Sprite(58, 100 - girlImage.getHeight(), 28, girlImage.getHeight(), 7, girlImage, this);
            this.obstacles[9] = new Sprite(202, 74, switchImage.getWidth(), switchImage.getHeight(), 8, switchImage, this);
            this.obstacles[10] = new Sprite(0, 280, 320, 40, 14, null, this);
            this.obstacles[11] = new Sprite(224, 82, 80, 12, 1, railingImage, this);
            this.obstacles[12] = new Sprite(88, 100 - villanImage.getHeight(), 21, villanImage.getHeight(), 10, villanImage, this);
            break;
         case 5:
            this.obstacles = new Sprite[12];
            // Level 5: checkGround treats standing on railing 0 as riding for characters 0 and 2.
            // Platform 1 rises to y 207 in the cut-scene, the height of that railing. Slots 8 and
            // 9 are written out of order.
            this.obstacles[0] = new Sprite(18, 207, 56, 12, 1, railingImage, this);
            this.obstacles[1] = new Sprite(75, 243, 31, 12, 3, movingPlatformImage, this);
            this.obstacles[2] = new Sprite(107, 153, 88, 12, 1, railingImage, this);
            this.obstacles[3] = new Sprite(178, 103, 112, 12, 1, railingImage, this);
            this.obstacles[4] = new Sprite(232, 194, 104, 12, 1, railingImage, this);
            this.obstacles[5] = new Sprite(150, 145, jumpPadImage.getWidth(), jumpPadImage.getHeight(), 9, jumpPadImage, this);
            this.obstacles[6] = new Sprite(54, 207 - mirrorImage.getHeight(), 28, mirrorImage.getHeight(), 5, mirrorImage, this);
            this.obstacles[7] = new Sprite(196, 170, switchImage.getWidth(), switchImage.getHeight(), 8, switchImage, this);
            this.obstacles[9] = new Sprite(272, 194 - villanImage.getHeight(), 21, villanImage.getHeight(), 10, villanImage, this);
            this.obstacles[8] = new Sprite(250, 112, 14, 81, 2, ladderImage, this);
            this.obstacles[10] = new Sprite(0, 260, 350, 40, 14, null, this);
            this.obstacles[11] = new Sprite(24, 207 - girlImage.getHeight(), 28, girlImage.getHeight(), 7, girlImage, this);
            break;
         case 6:
            this.obstacles = new Sprite[12];
            // Level 6: checkGround reads railing 0 and platform 2 by index. The cut-scene lowers
            // the platform to y 240, the height of railing 1.
            this.obstacles[0] = new Sprite(24, 146, 200, 12, 1, railingImage, this);
            this.obstacles[1] = new Sprite(40, 240, 184, 12, 1, railingImage, this);
            this.obstacles[2] = new Sprite(226, 146, movingPlatformImage.getWidth(), 12, 3, movingPlatformImage, this);
            this.obstacles[3] = new Sprite(24, 61, 72, 12, 1, railingImage, this);
            this.obstacles[4] = new Sprite(168, 89, 64, 12, 1, railingImage, this);
            this.obstacles[5] = new Sprite(140, 138, jumpPadImage.getWidth(), jumpPadImage.getHeight(), 9, jumpPadImage, this);
            this.obstacles[6] = new Sprite(66, 240 - mirrorImage.getHeight(), 28, mirrorImage.getHeight(), 5, mirrorImage, this);
            this.obstacles[7] = new Sprite(110, 154, ladderImage.getWidth(), 90, 2, ladderImage, this);
            this.obstacles[8] = new Sprite(280, 65, switchImage.getWidth(), switchImage.getHeight(), 8, switchImage, this);
            this.obstacles[9] = new Sprite(0, 240, 320, 40, 14, null, this);
            this.obstacles[10] = new Sprite(38, 146 - girlImage.getHeight(), 28, girlImage.getHeight(), 7, girlImage, this);
            this.obstacles[11] = new Sprite(69, 146 - villanImage.getHeight(), 21, villanImage.getHeight(), 10, villanImage, this);
            break;
         default:
            break;
         }
      } catch (Exception e) {
      }
   }

   /**
    * This builds the three sprites for currentLevel. The character startLevel makes active gets an
    * 11-frame strip and animating set, and the others get a single still image, matching what
    * switchCharacter loads later. bodyImage holds the action strip (kick, throw or sing) and
    * altImage the still. Each character starts 4 or 5 px above its railing; for example, level 1's
    * character 2 is at y 210 - height - 4 over railing 1 at y 210.
    */
   private void createCharacters() {
      // The old array is released before new images load, so the previous level's strips can be
      // collected first.
      this.characters = null;
      this.characters = new AnimatedSprite[3];

      try {
         switch(currentLevel) {
         case 1: {
            Image image = Image.createImage("/kkold.png");
            this.characters[2] = new AnimatedSprite(180, 210 - image.getHeight() - 4, image, 11, 0, this);
            this.characters[2].spriteImage = image;
            this.characters[2].bodyImage = Image.createImage("/kk_kick.png");
            this.characters[2].altImage = oldStillImage;
            this.characters[2].facing = 1;
            this.characters[2].animState = 0;
            this.characters[2].animating = true;
            this.characters[1] = new AnimatedSprite(56, 156 - midStillImage.getHeight() - 4, midStillImage, 1, 0, this);
            this.characters[1].facing = 1;
            this.characters[1].spriteImage = midStillImage;
            this.characters[1].altImage = midStillImage;
            this.characters[1].bodyImage = Image.createImage("/kk _throw.png");
            this.characters[1].animState = 0;
            this.characters[0] = new AnimatedSprite(38, 240 - yngStillImage.getHeight() - 4, yngStillImage, 1, 0, this);
            this.characters[0].facing = 1;
            this.characters[0].spriteImage = yngStillImage;
            this.characters[0].bodyImage = Image.createImage("/sing.png");
            this.characters[0].altImage = yngStillImage;
            this.characters[0].animState = 0;
            break;
         }
         case 2: {
            this.characters[1] = new AnimatedSprite(140, 142 - midStillImage.getHeight() - 5, midStillImage, 1, 0, this);
            this.characters[1].facing = 1;
            this.characters[1].animState = 0;
            this.characters[1].spriteImage = midStillImage;
            this.characters[1].altImage = midStillImage;
            this.characters[1].bodyImage = Image.createImage("/kk _throw.png");
            this.characters[1].animState = 0;
            this.characters[2] = new AnimatedSprite(6, 168 - oldStillImage.getHeight() - 4, oldStillImage, 1, 0, this);
            this.characters[2].facing = 1;
            this.characters[2].animState = 0;
            this.characters[2].spriteImage = oldStillImage;
            this.characters[2].altImage = oldStillImage;
            this.characters[2].bodyImage = Image.createImage("/kk_kick.png");
            this.characters[2].animState = 0;
            Image image = Image.createImage("/kkyng.png");
            this.characters[0] = new AnimatedSprite(104, 226 - image.getHeight() - 5, image, 11, 0, this);
            this.characters[0].spriteImage = image;
            this.characters[0].altImage = yngStillImage;
            this.characters[0].facing = 1;
            this.characters[0].bodyImage = Image.createImage("/sing.png");
            this.characters[0].animState = 0;
            this.characters[0].animating = true;
            break;
         }
         case 3: {
            Image image = Image.createImage("/kkmiddle.png");
            this.characters[1] = new AnimatedSprite(150, 165 - image.getHeight() - 4, image, 11, 0, this);
            this.characters[1].spriteImage = image;
            this.characters[1].altImage = midStillImage;
            this.characters[1].bodyImage = Image.createImage("/kk _throw.png");
            this.characters[1].facing = 1;
            this.characters[1].animState = 0;
            this.characters[1].animating = true;
            this.characters[2] = new AnimatedSprite(96, 240 - oldStillImage.getHeight() - 4, oldStillImage, 1, 0, this);
            this.characters[2].facing = 1;
            this.characters[2].animState = 0;
            this.characters[2].spriteImage = oldStillImage;
            this.characters[2].altImage = oldStillImage;
            this.characters[2].bodyImage = Image.createImage("/kk_kick.png");
            this.characters[2].animState = 0;
            this.characters[0] = new AnimatedSprite(54, 90 - yngStillImage.getHeight() - 5, yngStillImage, 1, 0, this);
            this.characters[0].facing = 1;
            this.characters[0].animState = 0;
            this.characters[0].spriteImage = yngStillImage;
            this.characters[0].altImage = yngStillImage;
            this.characters[0].bodyImage = Image.createImage("/sing.png");
            this.characters[0].animState = 0;
            System.gc();
            break;
         }
         case 4: {
            this.characters[1] = new AnimatedSprite(22, 268 - midStillImage.getHeight() - 5, midStillImage, 1, 0, this);
            this.characters[1].facing = 1;
            this.characters[1].animState = 0;
            this.characters[1].spriteImage = midStillImage;
            this.characters[1].altImage = midStillImage;
            this.characters[1].bodyImage = Image.createImage("/kk _throw.png");
            this.characters[1].animState = 0;
            this.characters[2] = new AnimatedSprite(234, 266 - oldStillImage.getHeight() - 5, oldStillImage, 1, 0, this);
            this.characters[2].facing = 1;
            this.characters[2].animState = 0;
            this.characters[2].spriteImage = oldStillImage;
            this.characters[2].altImage = oldStillImage;
            this.characters[2].bodyImage = Image.createImage("/kk_kick.png");
            this.characters[2].animState = 0;
            Image image = Image.createImage("/kkyng.png");
            this.characters[0] = new AnimatedSprite(234, 162 - image.getHeight() - 5, image, 11, 0, this);
            this.characters[0].spriteImage = image;
            this.characters[0].facing = 1;
            this.characters[0].bodyImage = Image.createImage("/sing.png");
            this.characters[0].altImage = yngStillImage;
            this.characters[0].animState = 0;
            this.characters[0].animating = true;
            break;
         }
         case 5: {
            this.characters[1] = new AnimatedSprite(107, 153 - midStillImage.getHeight() - 4, midStillImage, 1, 0, this);
            this.characters[1].facing = 1;
            this.characters[1].animState = 0;
            this.characters[1].spriteImage = midStillImage;
            this.characters[1].altImage = midStillImage;
            this.characters[1].bodyImage = Image.createImage("/kk _throw.png");
            this.characters[1].animState = 0;
            Image image = Image.createImage("/kkold.png");
            this.characters[2] = new AnimatedSprite(215, 103 - image.getHeight() - 4, image, 11, 0, this);
            this.characters[2].spriteImage = image;
            this.characters[2].altImage = oldStillImage;
            this.characters[2].facing = 1;
            this.characters[2].bodyImage = Image.createImage("/kk_kick.png");
            this.characters[2].animState = 0;
            this.characters[2].animating = true;
            this.characters[0] = new AnimatedSprite(310, 194 - yngStillImage.getHeight() - 5, yngStillImage, 1, 0, this);
            this.characters[0].facing = 1;
            this.characters[0].animState = 0;
            this.characters[0].spriteImage = yngStillImage;
            this.characters[0].altImage = yngStillImage;
            this.characters[0].bodyImage = Image.createImage("/sing.png");
            this.characters[0].animState = 0;
            break;
         }
         case 6: {
            Image image = Image.createImage("/kkmiddle.png");
            this.characters[1] = new AnimatedSprite(70, 61 - image.getHeight() - 4, image, 11, 0, this);
            this.characters[1].spriteImage = image;
            this.characters[1].altImage = midStillImage;
            this.characters[1].bodyImage = Image.createImage("/kk _throw.png");
            this.characters[1].facing = 1;
            this.characters[1].animState = 0;
            this.characters[1].animating = true;
            this.characters[2] = new AnimatedSprite(46, 240 - oldStillImage.getHeight() - 4, oldStillImage, 1, 0, this);
            this.characters[2].facing = 1;
            this.characters[2].animState = 0;
            this.characters[2].spriteImage = oldStillImage;
            this.characters[2].altImage = oldStillImage;
            this.characters[2].bodyImage = Image.createImage("/kk_kick.png");
            this.characters[2].animState = 0;
            this.characters[0] = new AnimatedSprite(236, 146 - yngStillImage.getHeight() - 5, yngStillImage, 1, 0, this);
            this.characters[0].facing = 1;
            this.characters[0].animState = 0;
            this.characters[0].spriteImage = yngStillImage;
            this.characters[0].altImage = yngStillImage;
            this.characters[0].bodyImage = Image.createImage("/sing.png");
            this.characters[0].animState = 0;
            System.gc();
            break;
         }
         default:
            break;
         }
      } catch (Exception e) {
      }
   }

   /**
    * This runs when the canvas loses the display. Play or the cut-scene is paused through
    * pauseGame, which switches to the pause menu, and the repaint is serviced at once.
    */
   public void hideNotify() {
      // Losing the display during play or during the cut-scene pauses the clock. pausedInCutScene
      // makes the later resume return to the cut-scene.
      if (this.screenState == gameScreen) {
         this.pauseGame();
         this.repaint();
         this.serviceRepaints();
      }

      if (this.screenState == cutSceneScreen) {
         this.pausedInCutScene = true;
         this.pauseGame();
         this.repaint();
         this.serviceRepaints();
      }

   }

   /**
    * When the canvas returns to the display in play or in the cut-scene, the pause menu is shown.
    * Unlike hideNotify, this does not call pauseGame, so no pause start is recorded here.
    */
   public void showNotify() {
      if (this.screenState == gameScreen || this.screenState == cutSceneScreen) {
         this.screenState = pauseMenuScreen;
         this.repaint();
         this.serviceRepaints();
      }

   }

   public final void pauseGame() {
      try {
         // startLevel and resumeGame set clockRunning.
         // pauseStartMillis is recorded only on the first of repeated pause calls, so hideNotify
         // followed by the pause key keeps the original start. Settings and best times are written
         // on every call.
         if (this.clockRunning && !this.pauseActive) {
            this.pauseActive = true;
            this.clockRunning = false;
            this.pauseStartMillis = System.currentTimeMillis();
         }

         this.saveSettings();
         this.saveBestTimes();
         // The pause menu shares the static menuCursor, so resetting it makes the menu open on
         // Resume.
         menuCursor = 0;
         this.screenState = pauseMenuScreen;
      } catch (Exception e) {
      }

   }

   /**
    * This resets per-attempt state. Every shown caller runs createObstacles and createCharacters
    * first, which is required because centerCamera reads the new active character. The starting
    * character matches the one createCharacters gave an animated strip: 2 on levels 1 and 5, 0 on
    * levels 2 and 4, and 1 on levels 3 and 6.
    */
   public void startLevel() {
      this.pauseActive = false;
      this.gameAction = 0;
      this.clockRunning = true;
      this.hitIndex = 0;
      switchTriggered = false;
      this.actionLocked = false;
      this.singing = false;
      frameCount = 0;
      this.showTip = true;
      playerX = 0;
      playerY = 0;
      this.cameraX = 0;
      this.cameraY = 0;
      this.tipScrollX = 180;
      this.middleX = 0;
      this.middleY = 0;
      this.oldX = 0;
      this.oldY = 0;
      this.youngX = 0;
      this.youngY = 0;
      this.tipIndex = 1;
      this.middleSelected = false;
      this.youngSelected = false;
      this.climbFinished = false;
      this.jumping = false;
      this.leavingLadder = false;
      this.hatOut = false;
      if (this.thrownHat != null) {
         this.thrownHat.visible = false;
      }

      if (currentLevel == 1 && currentLevel == 3) {
         Sprite.swayPhase = 3;
      } else {
         Sprite.swayPhase = 0;
      }

      this.singing = false;
      this.notesOffset = 0;
      this.notesFrame = 0;
      this.notesActive = false;
      elapsedTicks = 0;
      if (currentLevel != 1 && currentLevel != 5) {
         if (currentLevel != 4 && currentLevel != 2) {
            this.activeCharacter = 1;
         } else {
            this.activeCharacter = 0;
         }
      } else {
         this.activeCharacter = 2;
      }

      this.charactersLeft = 3;
      this.centerCamera(this.characters[this.activeCharacter]);
      // The clock starts only after every reset, so setup time is not counted against the limit.
      this.levelStartMillis = System.currentTimeMillis();
      this.screenState = gameScreen;
   }

   public final void paint(Graphics graphics) {
      graphics.setColor(0);
      // Every screen draws over this black fill. quitScreen has no screen and quits from inside
      // paint.
      graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      // Play and the cut-scene advance inside their draw methods, so game logic moves once per
      // painted frame, normally every 50 ms plus paint time from run.
      switch(this.screenState) {
      case splashScreen:
         this.drawSplashScreen(graphics);
         break;
      case titleScreen:
         this.drawTitleScreen(graphics);
         break;
      case mainMenuScreen:
         this.drawMainMenu(graphics);
         break;
      case levelSelectScreen:
         this.drawLevelSelect(graphics);
         break;
      case gameScreen:
         this.paintGame(graphics);
         break;
      case instructionsScreen:
         this.drawInstructionsScreen(graphics);
         break;
      case aboutScreen:
         this.drawAboutScreen(graphics);
         break;
      case bestTimesScreen:
      case bestTimesResultScreen:
         this.drawBestTimesScreen(graphics);
         break;
      case quitScreen:
         this.midlet.quit();
         break;
      case outOfTimeScreen:
         this.drawOutOfTimeScreen(graphics);
         break;
      case levelCompleteScreen:
         this.drawLevelCompleteScreen(graphics);
         break;
      case superDuperScreen:
         this.drawSuperDuperScreen(graphics);
         break;
      case cutSceneScreen:
         this.drawCutScene(graphics);
         this.drawPauseLabel(graphics);
         break;
      case enterNameScreen:
         this.drawNameEntry(graphics);
         break;
      case pauseMenuScreen:
         this.drawPauseMenu(graphics);
         break;
      case stuckScreen:
         this.drawStuckScreen(graphics);
         break;
      default:
         break;
      }

   }

   /**
    * This covers the bottom 15 px during the cut-scene with a black strip and the Pause label. The
    * left soft key pauses there through keyPressed. The anchor is BOTTOM | LEFT.
    */
   private void drawPauseLabel(Graphics graphics) {
      graphics.setFont(this.titleFont);
      graphics.setColor(0);
      graphics.setClip(0, this.screenHeight - 15, this.screenWidth, 15);
      graphics.fillRect(0, this.screenHeight - 15, this.screenWidth, 15);
      graphics.setColor(16777215);
      graphics.drawString("Pause", 4, this.screenHeight - 4, 0x20 | 4);
   }

   /**
    * This draws an image into a box in one of seven ways chosen by mode. Mode 0 repeats one 8 px
    * column slice across the width, and mode 1 stacks 14 by 9 px tiles down the height. Modes 3
    * and 5 draw the image clipped to the box. Mode 2 shows half the width starting 15 px into the
    * image, mode 4 the first fifth, and mode 6 the third taken from two thirds in. The clip is
    * left set for the next draw call to replace.
    */
   private void drawTiledImage(int mode, Image image, int x, int y, int width, int height, Graphics graphics) {
      DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
      switch(mode) {
      case 0:
         // Example: width 64 gives 8 tiles. Each clip is 8 px wide and the image is drawn 8 px to
         // its left, so image columns 8 to 15 fill every tile. A width that is not a multiple of 8
         // loses the remainder.
         for(int tile = 0; tile < width / 8; ++tile) {
            graphics.setClip(x + tile * 8, y, 8, height);
            graphics.drawImage(image, x - 8 + tile * 8, y, 20);
         }
         break;
      case 1:
         // Example: height 45 gives 5 tiles of 9 px, each 14 px wide and each showing the top 9 px
         // of the image.
         for(int tile = 0; tile < height / 9; ++tile) {
            graphics.setClip(x, y + tile * 9, 14, 9);
            graphics.drawImage(image, x, y + tile * 9, 20);
         }
         break;
      case 2:
         graphics.setClip(x, y, width / 2, height);
         graphics.drawImage(image, x - 15, y, 20);
         break;
      case 3:
         graphics.setClip(x, y, width, height);
         graphics.drawImage(image, x, y, 20);
         break;
      case 4:
         graphics.setClip(x, y, width / 5, height);
         graphics.drawImage(image, x, y, 20);
         break;
      case 5:
         graphics.setClip(x, y, width, height);
         graphics.drawImage(image, x, y, 20);
         break;
      case 6:
         if (currentLevel != 2 && currentLevel != 5) {
            graphics.setClip(x, y, width / 3, height);
            graphics.drawImage(image, x - 2 * width / 3, y, 20);
            break;
         }

         graphics.setClip(x, y, width / 3, height);
         // On levels 2 and 5 the same slice is drawn with 8192, DirectGraphics.FLIP_HORIZONTAL, so
         // the image is mirrored.
         directGraphics.drawImage(image, x - 2 * width / 3, y, 20, 8192);
         break;
      default:
         break;
      }

   }

   /**
    * Start height of the moving platform in each level's switch cut-scene. drawCutScene steps it
    * 4 px per frame to that level's stop height; level 1, for example, goes from 180 to 92 in 22
    * frames.
    */
   private void resetTransitionY() {
      switch(currentLevel) {
      case 1:
         this.transitionY = 180;
         break;
      case 2:
         this.transitionY = 158;
         break;
      case 3:
         this.transitionY = 20;
         break;
      case 4:
         this.transitionY = 140;
         break;
      case 5:
         this.transitionY = 166;
         break;
      case 6:
         this.transitionY = 50;
         break;
      default:
         break;
      }

   }

   // animates the moving platform after the switch was hit, then returns to the game
   private void drawCutScene(Graphics graphics) {
      // Positions here are fixed per-level screen values, not read from the obstacle array. Only
      // character 1 throws the hat, so the cut-scene starts with it active; where it is drawn, its
      // place comes from playerX/playerY. Idle characters are offset by their saved youngX/oldX
      // and youngY/oldY values, and a character marked ridingPlatform is drawn at transitionY.
      DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
      switch(currentLevel) {
      case 1:
         // Level 1: the platform rises from 180 by 4 px per frame while transitionY is above 92,
         // carrying character 0 and character 2 if it rides. That is 22 moving frames.
         graphics.setColor(91, 0, 183);
         graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         this.drawTiledImage(0, railingImage, 53, 92, 64, 6, graphics);
         this.drawTiledImage(0, railingImage, 116, 148, 104, 6, graphics);
         this.drawTiledImage(3, movingPlatformImage, 20, this.transitionY, 32, 6, graphics);
         this.drawTiledImage(5, jumpPadImage, 126, 148 - jumpPadImage.getHeight(), jumpPadImage.getWidth(), jumpPadImage.getHeight(), graphics);
         this.drawTiledImage(2, switchImage, 80, 108, switchImage.getWidth(), switchImage.getHeight(), graphics);
         if (this.characters[0].facing == 1) {
            graphics.setClip(38 - this.youngX, this.transitionY - this.characters[0].frameHeight, this.characters[0].frameWidth, this.characters[0].frameHeight);
            graphics.drawImage(this.characters[0].spriteImage, 38 - this.youngX, this.transitionY - this.characters[0].frameHeight, 20);
         } else {
            graphics.setClip(38 - this.youngX, this.transitionY - this.characters[0].frameHeight, this.characters[0].frameWidth, this.characters[0].frameHeight);
            directGraphics.drawImage(this.characters[0].spriteImage, 38 - this.youngX, this.transitionY - this.characters[0].frameHeight, 20, 8192);
         }

         if (this.characters[1].facing == 1) {
            graphics.setClip(66 - playerX, 46 - this.characters[1].frameHeight - playerY, this.characters[1].frameWidth, this.characters[1].frameHeight);
            graphics.drawImage(this.characters[1].spriteImage, 66 - playerX, 46 - this.characters[1].frameHeight - playerY, 20);
         } else {
            graphics.setClip(66 - playerX, 46 - this.characters[1].frameHeight - playerY, this.characters[1].frameWidth, this.characters[1].frameHeight);
            directGraphics.drawImage(this.characters[1].spriteImage, 66 - playerX, 46 - this.characters[1].frameHeight - playerY, 20, 8192);
         }

         if (this.characters[2].ridingPlatform) {
            if (this.characters[2].facing == 1) {
               graphics.setClip(184 - this.oldX, this.transitionY - this.characters[2].frameHeight, this.characters[2].frameWidth, this.characters[2].frameHeight);
               graphics.drawImage(this.characters[2].spriteImage, 184 - this.oldX, this.transitionY - this.characters[2].frameHeight, 20);
            } else {
               graphics.setClip(184 - this.oldX, this.transitionY - this.characters[2].frameHeight, this.characters[2].frameWidth, this.characters[2].frameHeight);
               directGraphics.drawImage(this.characters[2].spriteImage, 184 - this.oldX, this.transitionY - this.characters[2].frameHeight, 20, 8192);
            }
         } else if (this.characters[2].facing == 1) {
            graphics.setClip(172 - this.oldX, 147 - this.characters[2].frameHeight - this.oldY, this.characters[2].frameWidth, this.characters[0].frameHeight);
            graphics.drawImage(this.characters[2].spriteImage, 172 - this.oldX, 147 - this.characters[2].frameHeight - this.oldY, 20);
         } else {
            graphics.setClip(172 - this.oldX, 147 - this.characters[2].frameHeight - this.oldY, this.characters[2].frameWidth, this.characters[0].frameHeight);
            directGraphics.drawImage(this.characters[2].spriteImage, 172 - this.oldX, 147 - this.characters[2].frameHeight - this.oldY, 20, 8192);
         }

         if (this.transitionY > 92) {
            this.transitionY -= 4;
            break;
         }

         // At the stop height the design-space layout is updated: platform 0 moves to y 156, its
         // riders are placed on it, and play resumes on the next loop pass.
         this.obstacles[0].posY = 156;
         this.characters[0].offsetY = 156 - this.characters[0].frameHeight - 5;
         if (this.characters[2].ridingPlatform) {
            this.characters[2].offsetY = 156 - this.characters[2].frameHeight - 33;
            this.characters[2].ridingPlatform = false;
         }

         this.screenState = gameScreen;
         break;
      case 2:
         // Level 2: each of the three characters may ride. Riders are drawn at transitionY and the
         // others at their own spot while the platform rises from 158 to 58 over 25 frames.
         graphics.setColor(0, 0, 136);
         graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         this.drawTiledImage(0, railingImage, 0, 58, 80, 12, graphics);
         this.drawTiledImage(0, railingImage, 5, 158, 104, 12, graphics);
         this.drawTiledImage(1, ladderImage, 10, 170, 14, 45, graphics);
         this.drawTiledImage(3, movingPlatformImage, 80, this.transitionY, 32, 12, graphics);
         this.drawTiledImage(6, girlImage, 9, 58 - girlImage.getHeight(), girlImage.getWidth(), girlImage.getHeight(), graphics);
         if (this.characters[2].ridingPlatform) {
            if (this.characters[2].facing == 1) {
               graphics.setClip(-148 - this.oldX, this.transitionY - this.characters[2].frameHeight, this.characters[2].frameWidth, this.characters[2].frameHeight);
               graphics.drawImage(this.characters[2].spriteImage, -148 - this.oldX, this.transitionY - this.characters[2].frameHeight, 20);
            } else {
               graphics.setClip(-148 - this.oldX, this.transitionY - this.characters[2].frameHeight, this.characters[2].frameWidth, this.characters[2].frameHeight);
               directGraphics.drawImage(this.characters[2].spriteImage, -148 - this.oldX, this.transitionY - this.characters[2].frameHeight, 20, 8192);
            }
         } else if (this.characters[2].facing == 1) {
            graphics.setClip(-148 - this.oldX, 186 - this.characters[2].frameHeight - this.oldY, this.characters[2].frameWidth, this.characters[2].frameHeight);
            graphics.drawImage(this.characters[2].spriteImage, -148 - this.oldX, 186 - this.characters[2].frameHeight - this.oldY, 20);
         } else {
            graphics.setClip(-148 - this.oldX, 186 - this.characters[2].frameHeight - this.oldY, this.characters[2].frameWidth, this.characters[2].frameHeight);
            directGraphics.drawImage(this.characters[2].spriteImage, -148 - this.oldX, 186 - this.characters[2].frameHeight - this.oldY, 20, 8192);
         }

         if (this.characters[0].ridingPlatform) {
            if (this.characters[0].facing == 1) {
               graphics.setClip(-54 - this.youngX, this.transitionY - this.characters[0].frameHeight, this.characters[0].frameWidth, this.characters[0].frameHeight);
               graphics.drawImage(this.characters[0].spriteImage, -54 - this.youngX, this.transitionY - this.characters[0].frameHeight, 20);
            } else {
               graphics.setClip(-54 - this.youngX, this.transitionY - this.characters[0].frameHeight, this.characters[0].frameWidth, this.characters[0].frameHeight);
               directGraphics.drawImage(this.characters[0].spriteImage, -54 - this.youngX, this.transitionY - this.characters[0].frameHeight, 20, 8192);
            }
         } else if (this.characters[0].facing == 1) {
            graphics.setClip(-54 - this.youngX, 242 - this.characters[0].frameHeight - this.youngY, this.characters[0].frameWidth, this.characters[0].frameHeight);
            graphics.drawImage(this.characters[0].spriteImage, -54 - this.youngX, 242 - this.characters[0].frameHeight - this.youngY, 20);
         } else {
            graphics.setClip(-54 - this.youngX, 242 - this.characters[0].frameHeight - this.youngY, this.characters[0].frameWidth, this.characters[0].frameHeight);
            directGraphics.drawImage(this.characters[0].spriteImage, -54 - this.youngX, 242 - this.characters[0].frameHeight - this.youngY, 20, 8192);
         }

         if (this.characters[1].ridingPlatform) {
            if (this.characters[1].facing == 1) {
               graphics.setClip(-18 - playerX, this.transitionY - this.characters[1].frameHeight, this.characters[1].frameWidth, this.characters[1].frameHeight);
               graphics.drawImage(this.characters[1].spriteImage, -18 - playerX, this.transitionY - this.characters[1].frameHeight, 20);
            } else {
               graphics.setClip(-18 - playerX, this.transitionY - this.characters[1].frameHeight, this.characters[1].frameWidth, this.characters[1].frameHeight);
               directGraphics.drawImage(this.characters[1].spriteImage, -18 - playerX, this.transitionY - this.characters[1].frameHeight, 20, 8192);
            }
         } else if (this.characters[1].facing == 1) {
            graphics.setClip(12 - playerX - 30, 158 - this.characters[1].frameHeight - playerY, this.characters[1].frameWidth, this.characters[1].frameHeight);
            graphics.drawImage(this.characters[1].spriteImage, 12 - playerX - 30, 158 - this.characters[1].frameHeight - playerY, 20);
         } else {
            graphics.setClip(12 - playerX - 30, 158 - this.characters[1].frameHeight - playerY, this.characters[1].frameWidth, this.characters[1].frameHeight);
            directGraphics.drawImage(this.characters[1].spriteImage, 12 - playerX - 30, 158 - this.characters[1].frameHeight - playerY, 20, 8192);
         }

         if (this.transitionY > 58) {
            this.transitionY -= 4;
            break;
         }

         // Platform 3 moves to y 48, the girl's railing, and each rider is placed relative to its
         // new y.
         this.obstacles[3].posY = 48;
         if (this.characters[2].ridingPlatform) {
            this.characters[2].offsetY = this.obstacles[3].posY - 26;
         }

         if (this.characters[0].ridingPlatform) {
            this.characters[0].offsetY = this.obstacles[3].posY + 32;
            this.characters[0].ridingPlatform = false;
         }

         if (this.characters[1].ridingPlatform) {
            this.characters[1].offsetY = this.obstacles[3].posY - this.characters[1].frameHeight - 5;
            this.characters[1].ridingPlatform = false;
         }

         // The camera is recentred on the active character, whose offset may have changed with the
         // platform.
         this.centerCamera(this.characters[this.activeCharacter]);
         this.screenState = gameScreen;
         break;
      case 3:
         // Level 3: the platform moves down from 20 to 128 over 27 frames, carrying character 0
         // and the villain, whose 6-frame strip is clipped to its first frame.
         graphics.setColor(94, 47, 119);
         graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         this.drawTiledImage(0, railingImage, 96, 166, 80, 12, graphics);
         this.drawTiledImage(3, movingPlatformImage, 60, this.transitionY, 32, 12, graphics);
         if (this.characters[0].facing == 1) {
            graphics.setClip(60, this.transitionY - this.characters[0].frameHeight, this.characters[0].frameWidth, this.characters[0].frameHeight);
            graphics.drawImage(this.characters[0].spriteImage, 60, this.transitionY - this.characters[0].frameHeight, 20);
         } else {
            graphics.setClip(60, this.transitionY - this.characters[0].frameHeight, this.characters[0].frameWidth, this.characters[0].frameHeight);
            directGraphics.drawImage(this.characters[0].spriteImage, 60, this.transitionY - this.characters[0].frameHeight, 20, 8192);
         }

         graphics.setClip(76, this.transitionY - villanImage.getHeight(), villanImage.getWidth() / 6, villanImage.getHeight());
         graphics.drawImage(villanImage, 76, this.transitionY - villanImage.getHeight(), 20);
         if (this.transitionY < 128) {
            this.transitionY += 4;
            break;
         }

         // Afterwards platform 3 and villain 10 sit on railing 1 at y 240, and character 0 stands
         // there too.
         this.obstacles[3].posY = 240;
         this.obstacles[10].posY = 240 - villanImage.getHeight();
         this.characters[0].offsetY = 240 - this.characters[0].frameHeight - 4;
         this.screenState = gameScreen;
         break;
      case 4:
         // Level 4: character 2 always rides, and character 0 rides when marked; the platform
         // rises from 140 to 48 over 23 frames.
         graphics.setColor(129, 69, 3);
         graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         this.drawTiledImage(0, railingImage, 0, 40, 72, 13, graphics);
         this.drawTiledImage(3, movingPlatformImage, 72, this.transitionY, movingPlatformImage.getWidth(), movingPlatformImage.getHeight(), graphics);
         if (this.characters[2].facing == 1) {
            graphics.setClip(82 - this.oldX, this.transitionY - this.characters[2].frameHeight, this.characters[2].frameWidth, this.characters[2].frameHeight);
            graphics.drawImage(this.characters[2].spriteImage, 82 - this.oldX, this.transitionY - this.characters[2].frameHeight, 20);
         } else {
            graphics.setClip(82 - this.oldX, this.transitionY - this.characters[2].frameHeight, this.characters[2].frameWidth, this.characters[2].frameHeight);
            directGraphics.drawImage(this.characters[2].spriteImage, 82 - this.oldX, this.transitionY - this.characters[2].frameHeight, 20, 8192);
         }

         if (this.characters[0].ridingPlatform) {
            if (this.characters[0].facing == 1) {
               graphics.setClip(82 - this.youngX, this.transitionY - this.characters[0].frameHeight, this.characters[0].frameWidth, this.characters[0].frameHeight);
               graphics.drawImage(this.characters[0].spriteImage, 82 - this.youngX, this.transitionY - this.characters[0].frameHeight, 20);
            } else {
               graphics.setClip(82 - this.youngX, this.transitionY - this.characters[0].frameHeight, this.characters[0].frameWidth, this.characters[0].frameHeight);
               directGraphics.drawImage(this.characters[0].spriteImage, 82 - this.youngX, this.transitionY - this.characters[0].frameHeight, 20, 8192);
            }
         } else if (this.characters[0].facing == 1) {
            graphics.setClip(82 - this.youngX, 54 - this.characters[0].frameHeight - this.youngY, this.characters[0].frameWidth, this.characters[0].frameHeight);
            graphics.drawImage(this.characters[0].spriteImage, 82 - this.youngX, 54 - this.characters[0].frameHeight - this.youngY, 20);
         } else {
            graphics.setClip(82 - this.youngX, 54 - this.characters[0].frameHeight - this.youngY, this.characters[0].frameWidth, this.characters[0].frameHeight);
            directGraphics.drawImage(this.characters[0].spriteImage, 82 - this.youngX, 54 - this.characters[0].frameHeight - this.youngY, 20, 8192);
         }

         if (this.transitionY > 48) {
            this.transitionY -= 4;
            break;
         }

         // Platform 2 ends level with railing 1 at y 217, and character 2 is placed on it.
         this.obstacles[2].posY = 217;
         this.characters[2].offsetY = 217 - this.characters[2].frameHeight - 4;
         if (this.characters[0].ridingPlatform) {
            this.characters[0].offsetY = 217 - this.characters[0].frameHeight - 102 + 42;
            this.youngY = -56;
         }

         this.screenState = gameScreen;
         break;
      case 5:
         // Level 5: the platform rises from 166 while above 112. Because 54 is not a multiple of
         // 4, its last drawn position is 110, after 14 steps.
         graphics.setColor(132, 15, 115);
         graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         this.drawTiledImage(0, railingImage, 0, 110, 72, 12, graphics);
         this.drawTiledImage(0, railingImage, 73, 56, 80, 12, graphics);
         this.drawTiledImage(3, movingPlatformImage, 72, this.transitionY, movingPlatformImage.getWidth(), movingPlatformImage.getHeight(), graphics);
         this.drawTiledImage(6, girlImage, 0, 110 - girlImage.getHeight(), girlImage.getWidth(), girlImage.getHeight(), graphics);
         this.drawTiledImage(4, mirrorImage, 30, 110 - mirrorImage.getHeight(), mirrorImage.getWidth(), mirrorImage.getHeight(), graphics);
         this.drawTiledImage(5, jumpPadImage, 115, 56 - jumpPadImage.getHeight(), jumpPadImage.getWidth(), jumpPadImage.getHeight(), graphics);
         if (this.characters[2].ridingPlatform) {
            if (this.characters[2].facing == 1) {
               graphics.setClip(214 - this.oldX, this.transitionY - this.characters[2].frameHeight, this.characters[2].frameWidth, this.characters[0].frameHeight);
               graphics.drawImage(this.characters[2].spriteImage, 214 - this.oldX, this.transitionY - this.characters[2].frameHeight, 20);
            } else {
               graphics.setClip(214 - this.oldX, this.transitionY - this.characters[2].frameHeight, this.characters[2].frameWidth, this.characters[0].frameHeight);
               directGraphics.drawImage(this.characters[2].spriteImage, 214 - this.oldX, this.transitionY - this.characters[2].frameHeight, 20, 8192);
            }
         } else if (this.characters[2].facing == 1) {
            graphics.setClip(188 - this.oldX, 6 - this.characters[2].frameHeight - this.oldY, this.characters[2].frameWidth, this.characters[0].frameHeight);
            graphics.drawImage(this.characters[2].spriteImage, 188 - this.oldX, 6 - this.characters[2].frameHeight - this.oldY, 20);
         } else {
            graphics.setClip(188 - this.oldX, 6 - this.characters[2].frameHeight - this.oldY, this.characters[2].frameWidth, this.characters[0].frameHeight);
            directGraphics.drawImage(this.characters[2].spriteImage, 188 - this.oldX, 6 - this.characters[2].frameHeight - this.oldY, 20, 8192);
         }

         if (this.characters[0].ridingPlatform) {
            if (this.characters[0].facing == 1) {
               graphics.setClip(308 - this.youngX, this.transitionY - this.characters[0].frameHeight, this.characters[0].frameWidth, this.characters[0].frameHeight);
               graphics.drawImage(this.characters[0].spriteImage, 308 - this.youngX, this.transitionY - this.characters[0].frameHeight, 20);
            } else {
               graphics.setClip(308 - this.youngX, this.transitionY - this.characters[0].frameHeight, this.characters[0].frameWidth, this.characters[0].frameHeight);
               directGraphics.drawImage(this.characters[0].spriteImage, 308 - this.youngX, this.transitionY - this.characters[0].frameHeight, 20, 8192);
            }
         } else if (this.characters[0].facing == 1) {
            graphics.setClip(282 - this.youngX, 100 - this.characters[0].frameHeight - this.youngY, this.characters[0].frameWidth, this.characters[0].frameHeight);
            graphics.drawImage(this.characters[0].spriteImage, 282 - this.youngX, 100 - this.characters[0].frameHeight - this.youngY, 20);
         } else {
            graphics.setClip(282 - this.youngX, 100 - this.characters[0].frameHeight - this.youngY, this.characters[0].frameWidth, this.characters[0].frameHeight);
            directGraphics.drawImage(this.characters[0].spriteImage, 282 - this.youngX, 100 - this.characters[0].frameHeight - this.youngY, 20, 8192);
         }

         if (this.transitionY > 112) {
            this.transitionY -= 4;
            break;
         }

         // Platform 1 ends at y 207, the height of railing 0, and each rider is placed from a
         // fixed height of 214.
         this.obstacles[1].posY = 207;
         if (this.characters[0].ridingPlatform) {
            this.characters[0].offsetY = 214 - this.characters[0].frameHeight - 60;
         }

         if (this.characters[2].ridingPlatform) {
            this.characters[2].offsetY = 214 - this.characters[2].frameHeight - 152;
         }

         this.screenState = gameScreen;
         break;
      case 6:
         // Level 6: the platform moves down from 50 while below 108. Its last drawn position is
         // 110, after 15 steps.
         graphics.setColor(129, 69, 3);
         graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         this.drawTiledImage(0, railingImage, 0, 40, 40, 12, graphics);
         this.drawTiledImage(3, movingPlatformImage, 40, this.transitionY, movingPlatformImage.getWidth(), 12, graphics);
         this.drawTiledImage(0, railingImage, 0, 110, 40, 12, graphics);
         if (this.characters[0].ridingPlatform) {
            if (this.characters[0].facing == 1) {
               graphics.setClip(48 - this.youngX, this.transitionY - this.characters[0].frameHeight, this.characters[0].frameWidth, this.characters[0].frameHeight);
               graphics.drawImage(this.characters[0].spriteImage, 48 - this.youngX, this.transitionY - this.characters[0].frameHeight, 20);
            } else {
               graphics.setClip(48 - this.youngX, this.transitionY - this.characters[0].frameHeight, this.characters[0].frameWidth, this.characters[0].frameHeight);
               directGraphics.drawImage(this.characters[0].spriteImage, 48 - this.youngX, this.transitionY - this.characters[0].frameHeight, 20, 8192);
            }
         } else if (this.characters[0].facing == 1) {
            graphics.setClip(48 - this.youngX, 40 - this.characters[0].frameHeight - this.youngY, this.characters[0].frameWidth, this.characters[0].frameHeight);
            graphics.drawImage(this.characters[0].spriteImage, 48 - this.youngX, 40 - this.characters[0].frameHeight - this.youngY, 20);
         } else {
            graphics.setClip(48 - this.youngX, 40 - this.characters[0].frameHeight - this.youngY, this.characters[0].frameWidth, this.characters[0].frameHeight);
            directGraphics.drawImage(this.characters[0].spriteImage, 48 - this.youngX, 40 - this.characters[0].frameHeight - this.youngY, 20, 8192);
         }

         if (this.transitionY < 108) {
            this.transitionY += 4;
            break;
         }

         // Platform 2 ends level with railing 1 at y 240. Setting screenState before placing the
         // rider makes no difference, since both happen in this frame.
         this.obstacles[2].posY = 240;
         this.screenState = gameScreen;
         if (this.characters[0].ridingPlatform) {
            this.characters[0].offsetY = 240 - this.characters[0].frameHeight - 5;
         }
         break;
      default:
         break;
      }

   }

   /**
    * This shows two pages chosen by aboutPage, switched by the left and right keys in keyPressed.
    * The left arrow is drawn with 16384, DirectGraphics.FLIP_VERTICAL.
    */
   private void drawAboutScreen(Graphics graphics) {
      DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(255, 7, 41);
      graphics.drawRect(2, 2, this.screenWidth - 4, this.screenHeight - 4);
      graphics.setFont(this.titleFont);
      graphics.setColor(255, 206, 0);
      graphics.drawString("ABOUT", this.screenWidth / 2, 7, 17);
      if (this.aboutPage == 0) {
         graphics.drawString("King of Bollywood ", this.screenWidth / 2, this.screenHeight / 5, 17);
         graphics.drawString("Gaon Ki Gori 1.2.6", this.screenWidth / 2, this.screenHeight / 5 + 15, 17);
         graphics.drawString("09/2004", this.screenWidth / 2, this.screenHeight / 5 + 30, 17);
         graphics.drawString("Acme Studio", this.screenWidth / 2, this.screenHeight / 5 + 45, 17);
         graphics.drawString("\u00a9 Acme Studio 2004", this.screenWidth / 2, this.screenHeight / 5 + 60, 17);
         graphics.drawString("All Rights Reserved.", this.screenWidth / 2, this.screenHeight / 5 + 75, 17);
      } else {
         graphics.drawString("support", this.screenWidth / 2, this.screenHeight / 3, 17);
         graphics.drawString("@studio.example", this.screenWidth / 2, this.screenHeight / 3 + 15, 17);
         graphics.drawString("www.studio.example", this.screenWidth / 2, this.screenHeight / 3 + 30, 17);
      }

      if (this.leftArrowShown) {
         directGraphics.drawImage(arrowImage, this.screenWidth / 2 - 4, 120, 20, 16384);
      }

      if (this.arrowShown) {
         graphics.drawImage(arrowImage, this.screenWidth / 2 + 4, 120, 20);
      }

      graphics.setColor(16777215);
      graphics.drawString("Back", this.screenWidth - 3, this.screenHeight - 4, 8 | 0x20);
   }

   /**
    * Each level with a stored time gets a row, one every 12 px from y 45; a slot holding -1 is
    * skipped. When all seven slots hold -1, a single no-entry line is shown. The same drawing
    * serves bestTimesResultScreen after a name is saved.
    */
   private void drawBestTimesScreen(Graphics graphics) {
      int rowY = 45;
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(255, 7, 41);
      graphics.drawRect(2, 2, this.screenWidth - 4, this.screenHeight - 4);
      graphics.setFont(this.titleFont);
      graphics.setColor(255, 206, 0);
      graphics.drawString("BEST TIMES", this.screenWidth / 2, this.screenHeight / 8, 17);
      graphics.setColor(255, 206, 0);
      graphics.setFont(this.titleFont);
      boolean hasEntry = false;

      for(int level = 0; level < 7; ++level) {
         if (this.bestTimes[level] != -1) {
            hasEntry = true;
         }
      }

      if (hasEntry) {
         graphics.drawString("Level", 10, 30, 20);
         graphics.drawString("Name", 50, 30, 20);
         graphics.drawString("Time", 90, 30, 20);

         for(int level = 0; level < 6; ++level) {
            if (this.bestTimes[level] != -1) {
               graphics.drawString("" + (level + 1), 15, rowY, 20);
               graphics.drawString(this.bestNames[level], 60, rowY, 17);
               graphics.drawString("" + this.bestTimes[level], 100, rowY, 20);
               rowY += 12;
            }
         }
      } else {
         graphics.drawString("No entry", this.screenWidth / 2, 40, 17);
      }

      graphics.setColor(255, 255, 255);
      graphics.setFont(this.rightFont);
      graphics.drawString("Ok", this.screenWidth - 4, this.screenHeight - 4, 8 | 0x20);
   }

   /**
    * This draws page menuSelection, from 0 to 5, which keyPressed changes with the left and right
    * keys. The text area is clipped to 128 by 128 from y 17. Pages 2 to 4 pair an ability icon,
    * boxed, with its description.
    */
   private void drawInstructionsScreen(Graphics graphics) {
      DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(255, 7, 41);
      graphics.drawRect(2, 2, this.screenWidth - 4, this.screenHeight - 4);
      graphics.setFont(this.titleFont);
      graphics.setColor(255, 206, 0);
      graphics.drawString("INSTRUCTIONS", this.screenWidth / 2, 10, 17);
      int top = 25;
      int lineHeight = 11;
      graphics.setClip(0, 17, 128, 128);
      graphics.setColor(255, 206, 0);
      if (menuSelection == 0) {
         graphics.drawString("The aim is to get all ", this.screenWidth / 2, top + 1 * lineHeight, 17);
         graphics.drawString("three KKs to the end ", this.screenWidth / 2, top + 2 * lineHeight, 17);
         graphics.drawString("of the level in time ", this.screenWidth / 2, top + 3 * lineHeight, 17);
         graphics.drawString("for a kiss from the ", this.screenWidth / 2, top + 4 * lineHeight, 17);
         graphics.drawString("sexy heroine!!", this.screenWidth / 2, top + 5 * lineHeight, 17);
         graphics.drawString("", this.screenWidth / 2, top + 6 * lineHeight, 17);
         graphics.drawString("Take control of each ", this.screenWidth / 2, top + 7 * lineHeight, 17);
      } else if (menuSelection == 1) {
         graphics.drawString("character and use their ", this.screenWidth / 2, top + 1 * lineHeight, 17);
         graphics.drawString("special abilities to ", this.screenWidth / 2, top + 2 * lineHeight, 17);
         graphics.drawString("complete each level.", this.screenWidth / 2, top + 3 * lineHeight, 17);
         graphics.drawString("Be careful not to get", this.screenWidth / 2, top + 4 * lineHeight, 17);
         graphics.drawString("into a situation where", this.screenWidth / 2, top + 5 * lineHeight, 17);
         graphics.drawString("you have to restart", this.screenWidth / 2, top + 6 * lineHeight, 17);
         graphics.drawString("the level.", this.screenWidth / 2, top + 7 * lineHeight, 17);
      } else if (menuSelection == 2) {
         graphics.drawString("Character Abilities:", this.screenWidth / 2, top, 17);
         graphics.drawImage(kickIconImage, 5, top + 2 * lineHeight + 1, 20);
         graphics.drawRect(5, top + 2 * lineHeight, kickIconImage.getWidth(), kickIconImage.getHeight() + 2);
         graphics.drawString("Performs a Matrix ", 26, top + 2 * lineHeight, 20);
         graphics.drawString("style kick, to defeat", 26, top + 3 * lineHeight, 20);
         graphics.drawString("villains blocking", 26, top + 4 * lineHeight, 20);
         graphics.drawString("the way.", 26, top + 5 * lineHeight, 20);
      } else if (menuSelection == 3) {
         graphics.drawString("Character Abilities:", this.screenWidth / 2, top, 17);
         graphics.drawImage(hatIconImage, 5, top + 2 * lineHeight + 1, 20);
         graphics.drawRect(5, top + 2 * lineHeight, hatIconImage.getWidth(), hatIconImage.getHeight() + 2);
         graphics.drawString("Throws hat to", 26, top + 2 * lineHeight, 20);
         graphics.drawString("trigger switches", 26, top + 3 * lineHeight, 20);
         graphics.drawString("that activate", 26, top + 4 * lineHeight, 20);
         graphics.drawString("moving platforms.", 26, top + 5 * lineHeight, 20);
      } else if (menuSelection == 4) {
         graphics.drawString("Character Abilities:", this.screenWidth / 2, top, 17);
         graphics.drawImage(singIconImage, 5, top + 2 * lineHeight + 1, 20);
         graphics.drawRect(5, top + 2 * lineHeight, singIconImage.getWidth(), singIconImage.getHeight() + 2);
         graphics.drawString("Sings badly enough", 26, top + 2 * lineHeight, 20);
         graphics.drawString("to shatter glass", 26, top + 3 * lineHeight, 20);
         graphics.drawString("obstacles.", 26, top + 4 * lineHeight, 20);
      } else if (menuSelection == 5) {
         graphics.drawString("2/UP - Climb or Jump", this.screenWidth / 2, top + 1 * lineHeight - 8, 17);
         graphics.drawString("when on jump-pad", this.screenWidth / 2, top + 2 * lineHeight - 8, 17);
         graphics.drawString("4/LEFT - Move Left", this.screenWidth / 2, top + 3 * lineHeight - 8, 17);
         graphics.drawString("6/RIGHT - Move Right", this.screenWidth / 2, top + 4 * lineHeight - 8, 17);
         graphics.drawString("5 - Perform action", this.screenWidth / 2, top + 5 * lineHeight - 8, 17);
         graphics.drawString("7/9 - Switch", this.screenWidth / 2, top + 6 * lineHeight - 8, 17);
         graphics.drawString("Left Soft-key - Pause", this.screenWidth / 2, top + 7 * lineHeight - 8, 17);
         graphics.drawString("Right Soft-key - Switch", this.screenWidth / 2, top + 8 * lineHeight - 8, 17);
      }

      graphics.setColor(255, 255, 255);
      graphics.setFont(this.rightFont);
      graphics.drawString("Back", this.screenWidth - 5, this.screenHeight - 4, 8 | 0x20);
      if (this.leftArrowShown) {
         directGraphics.drawImage(arrowImage, this.screenWidth / 2 - 4, 120, 20, 16384);
      }

      if (this.arrowShown) {
         graphics.drawImage(arrowImage, this.screenWidth / 2 + 4, 120, 20);
      }

   }

   /**
    * This is shown after level 6 is completed. Confirming it releases the level and returns to the
    * main menu.
    */
   private void drawSuperDuperScreen(Graphics graphics) {
      graphics.setColor(0);
      graphics.setFont(this.titleFont);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(255, 7, 41);
      graphics.drawRect(2, 2, this.screenWidth - 4, this.screenHeight - 4);
      graphics.setColor(255, 206, 0);
      graphics.drawString("Super Duper Hit!", this.screenWidth / 2, this.screenHeight / 2, 17);
      graphics.setColor(255, 255, 255);
      graphics.drawString("Ok", this.screenWidth - 3, this.screenHeight - 4, 8 | 0x20);
   }

   /**
    * secondsElapsed is recomputed on each paint from the last nowMillis. paintGame no longer runs,
    * so nowMillis is frozen and the shown number stays fixed; keyPressed then compares it with the
    * stored best.
    */
   private void drawLevelCompleteScreen(Graphics graphics) {
      this.secondsElapsed = (int)(this.nowMillis - this.levelStartMillis) / 1000;
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(255, 7, 41);
      graphics.drawRect(2, 2, this.screenWidth - 4, this.screenHeight - 4);
      graphics.drawRect(2, 2, this.screenWidth - 4, this.screenHeight - 4);
      graphics.setFont(this.titleFont);
      graphics.setColor(255, 206, 0);
      graphics.drawString("Level Complete", this.screenWidth / 2, this.screenHeight / 3, 17);
      graphics.drawString("Seconds : " + this.secondsElapsed, this.screenWidth / 2, this.screenHeight - 50, 17);
      graphics.setColor(255, 255, 255);
      graphics.drawString("Ok", this.screenWidth - 3, this.screenHeight - 4, 8 | 0x20);
   }

   /**
    * Each paint loads one batch of images and lengthens the bar by 5 px. Example: step 10 draws a
    * 50 px bar, and step 19 draws 95 px inside the 96 px frame. On that frame the title sound
    * starts and the title screen follows, after twenty frames in all.
    */
   private void drawSplashScreen(Graphics graphics) {
      this.loadMenuImages();
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      graphics.drawImage(iglogoImage, this.screenWidth / 2, this.screenHeight / 2, 1 | 2);
      graphics.setColor(255, 0, 0);
      graphics.fillRect(15, 110, this.loadingStep * 5, 5);
      graphics.setColor(255, 255, 0);
      graphics.drawRect(14, 109, 96, 6);
      if (this.loadingStep < 19) {
         ++this.loadingStep;
      } else {
         if (this.soundSetting == 1) {
            try {
               titleSound = this.loadSound("/title.ott", this.soundBuffer);
               // play(0) asks the Nokia Sound API to loop the sound, which is why keyPressed stops
               // it when the title screen is left.
               titleSound.play(0);
            } catch (Exception e) {
            }
         }

         this.screenState = titleScreen;
         // loadingStep returns to 0, so a later call to loadMenuImages, as the Instructions entry
         // makes, reloads the first batch.
         this.loadingStep = 0;
      }

   }

   /**
    * This screen appears when checkGround finds the character on the type-14 strip under the
    * layout. The left soft key rebuilds and restarts the level.
    */
   public void drawStuckScreen(Graphics graphics) {
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(255, 206, 0);
      graphics.setColor(255, 7, 41);
      graphics.drawRect(2, 2, this.screenWidth - 4, this.screenHeight - 4);
      graphics.setColor(255, 207, 0);
      graphics.setFont(this.titleFont);
      graphics.drawString("You're stuck!", this.screenWidth / 2, this.screenHeight / 2, 17);
      graphics.setColor(255, 255, 255);
      graphics.drawString(" Restart", 3, this.screenHeight - 5, 4 | 0x20);
   }

   /**
    * The right soft key on this screen rebuilds the same level with its images, which are still
    * loaded, and restarts the clock.
    */
   private void drawOutOfTimeScreen(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(255, 0, 0);
      graphics.drawRect(2, 2, this.screenWidth - 4, this.screenHeight - 4);
      graphics.setColor(255, 206, 0);
      graphics.setFont(this.titleFont);
      graphics.drawString("Out Of Time", this.screenWidth / 2, this.screenHeight / 6, 17);
      graphics.drawString("Sorry, but you ran", this.screenWidth / 2, this.screenHeight / 3, 17);
      graphics.drawString("out of time.", this.screenWidth / 2, this.screenHeight / 3 + 10, 17);
      graphics.drawString("Get ready to ", this.screenWidth / 2, this.screenHeight / 3 + 25, 17);
      graphics.drawString("try again!", this.screenWidth / 2, this.screenHeight / 3 + 35, 17);
      graphics.setColor(255, 255, 255);
      graphics.drawString("Ok", this.screenWidth - 4, this.screenHeight - 4, 8 | 0x20);
   }

   /**
    * The title board drawn here is dropped when the left soft key leads to the main menu.
    */
   private void drawTitleScreen(Graphics graphics) {
      graphics.setColor(255, 0, 41);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      graphics.drawImage(takeboardImage, 0, 0, 20);
      graphics.setFont(this.rightFont);
      graphics.setColor(255, 255, 255);
      graphics.drawString("Select", 2, this.screenHeight - 4, 4 | 0x20);
   }

   /**
    * Example: a sprite at offsetX 150 with a 30 px frame on a 128 px wide screen gives cameraX =
    * 150 + 15 - 64 = 101.
    */
   private final void centerCamera(AnimatedSprite sprite) {
      this.cameraX = sprite.offsetX + (sprite.frameWidth >> 1) - (this.screenWidth >> 1);
      this.cameraY = sprite.offsetY + (sprite.frameHeight >> 1) - (this.screenHeight >> 1);
      this.clampCamera();
   }

   /**
    * paintGame has already translated by the camera, so every position here adds cameraX/cameraY
    * to stay fixed on screen.
    */
   private void drawHud(Graphics graphics) {
      graphics.setFont(this.titleFont);
      graphics.setColor(16777215);
      graphics.setColor(255, 255, 255);
      graphics.setClip(this.cameraX + 25, this.cameraY + 18, 40, 15);
      // Integer division in paintGame means a final 900 ms shows as 0.
      graphics.drawString(" :" + Long.toString(this.secondsRemaining), this.cameraX + 25, this.cameraY + 18, 20);
      graphics.setClip(this.cameraX, this.cameraY + 10, 24, 20);
      // The clip shows one 24 px frame, and drawing the strip clockFrame * 24 px to the left
      // selects which frame.
      graphics.drawImage(clockImage, this.cameraX - clockFrame * 24, this.cameraY + 10, 20);
      // the clock only animates during the last ten seconds
      if (this.secondsRemaining <= 10L) {
         // In the last ten seconds the frame cycles 0, 1, 2, 3, moving one step per paint.
         if (clockFrame > 2) {
            clockFrame = 0;
         } else {
            ++clockFrame;
         }
      } else {
         clockFrame = 1;
      }

      if (this.showTip && currentLevel == 1) {
         this.drawTipBanner(graphics);
      }

      graphics.setColor(0);
      graphics.setClip(0 + this.cameraX, this.cameraY + this.screenHeight - 15, this.screenWidth, 15);
      graphics.fillRect(0 + this.cameraX, this.cameraY + this.screenHeight - 15, this.screenWidth, 15);
      graphics.setColor(255, 255, 255);
      // The icon names the active character's action: the hat for 1, the kick for 2 and the
      // singing for 0.
      if (this.activeCharacter == 1) {
         graphics.drawImage(hatIconImage, this.screenWidth / 2 - 4 + this.cameraX, this.cameraY + this.screenHeight - 14, 20);
      } else if (this.activeCharacter == 2) {
         graphics.drawImage(kickIconImage, this.screenWidth / 2 - 4 + this.cameraX, this.cameraY + this.screenHeight - 14, 20);
      } else {
         graphics.drawImage(singIconImage, this.screenWidth / 2 - 4 + this.cameraX, this.cameraY + this.screenHeight - 14, 20);
      }

      graphics.setColor(16777215);
      graphics.drawRect(this.screenWidth / 2 - 6 + this.cameraX, this.cameraY + this.screenHeight - 15, 16, 14);
      graphics.setColor(255, 255, 255);
      graphics.drawString("Pause", 1 + this.cameraX, this.screenHeight + this.cameraY - 3, 0x20 | 4);
      // The Switch label follows some of the conditions keyPressed checks before switchCharacter.
      // That check also requires no hat in flight and no notes playing.
      if (this.onPlatform && !this.jumping && !this.leavingLadder && !this.onLadder) {
         graphics.drawString("Switch", this.screenWidth + this.cameraX - 1, this.screenHeight + this.cameraY - 3, 0x20 | 8);
      }

   }

   /**
    * This slides a black strip down 4 px per frame to 12 px over the top of the view, then shows
    * the tip that matches the active character; tipIndex 4 shows nothing. Only the singing tip
    * uses tipScrollX, which moves 4 px left per frame and wraps from below -80 back to 130.
    */
   public void drawTipBanner(Graphics graphics) {
      if (this.tipScrollX >= -80) {
         this.tipScrollX -= 4;
      } else {
         this.tipScrollX = 130;
      }

      if (this.tipIndex == 4) {
         return;
      }

      if (this.tipHeight < 12) {
         this.tipHeight += 4;
      }

      graphics.setColor(0);
      graphics.setClip(this.cameraX, this.cameraY, this.getWidth(), this.tipHeight + 2);
      graphics.fillRect(this.cameraX, this.cameraY, this.getWidth(), this.tipHeight + 2);
      graphics.setColor(16777215);
      graphics.setFont(this.titleFont);
      if (this.tipHeight >= 12) {
         if (this.activeCharacter == 2 && this.tipIndex == 1) {
            graphics.drawString("He can kick the villain.", this.screenWidth / 2 + this.cameraX, this.cameraY + 2, 17);
         } else if (this.activeCharacter == 1 && this.tipIndex == 2) {
            graphics.drawString("He can throw his hat.", this.screenWidth / 2 + this.cameraX, this.cameraY + 2, 17);
         } else if (this.activeCharacter == 0 && this.tipIndex == 3) {
            graphics.drawString("He can shatter glass walls.", this.tipScrollX + this.cameraX, this.cameraY + 2, 17);
         }
      }

   }

   /**
    * This advances one game frame and draws it, and the order matters. Gravity uses the previous
    * frame's hitIndex; the climb-off and jump rise then move playerY before checkGround finds new
    * ground. The hat, ladder snap and hat hits come next, then obstacles, girl contact and
    * characters are drawn, and the HUD goes on top.
    */
   private void paintGame(Graphics graphics) {
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      // The translate amount subtracts the current translation, so after this call the world point
      // (cameraX, cameraY) lands at the screen's top-left.
      graphics.translate(0 - this.cameraX - graphics.getTranslateX(), 0 - this.cameraY - graphics.getTranslateY());
      if (currentLevel == 1) {
         graphics.setColor(91, 0, 183);
      } else if (currentLevel == 2) {
         graphics.setColor(0, 0, 136);
      } else if (currentLevel == 3) {
         graphics.setColor(94, 47, 119);
      } else if (currentLevel == 4) {
         graphics.setColor(129, 69, 3);
      } else if (currentLevel == 5) {
         graphics.setColor(132, 15, 115);
      } else if (currentLevel == 6) {
         graphics.setColor(129, 69, 3);
      }

      graphics.fillRect(0 + this.cameraX, 0 + this.cameraY, this.screenWidth, this.screenHeight);
      this.nowMillis = System.currentTimeMillis();
      // Integer division truncates, so 61500 ms left shows as 61.
      this.secondsRemaining = (levelTimeLimits[currentLevel] - (this.nowMillis - this.levelStartMillis)) / 1000L;
      // nothing underfoot: fall
      if (this.hitIndex == -1 && !this.jumping && !this.onLadder && !this.leavingLadder) {
         // A fall step is 7 px per frame, the same size as a jump's rise step.
         playerY -= 7;
         if (this.airborne) {
            this.characters[this.activeCharacter].animState = AnimatedSprite.STATE_FALL;
         }

         this.jumping = false;
         this.characters[this.activeCharacter].onJumpPad = false;
      } else if (this.characters[this.activeCharacter].animState == AnimatedSprite.STATE_FALL && !this.jumping && !this.onLadder) {
         this.characters[this.activeCharacter].animState = AnimatedSprite.STATE_IDLE;
      }

      // animState, frameIndex and waitTimer are read through the class name elsewhere, so they
      // are static fields of AnimatedSprite. Writing characters[n].animState changes the one value
      // shared by all three characters. Code that seems to set one character's state sets
      // everyone's.
      if (this.characters[this.activeCharacter].animState == AnimatedSprite.STATE_IDLE && !this.villainKicked) {
         // An idle character with no kicked villain releases the action lock and the shared wait
         // timer, so the next action key can act.
         this.actionLocked = false;
         AnimatedSprite.waitTimer = 0;
      }

      // The climb-off lifts 7 px for 6 frames, 42 px in all. Gravity stays off while leavingLadder
      // is set, and the final frame leaves the character in the rising state.
      if (this.leavingLadder) {
         this.airborne = false;
         this.climbFinished = true;
         if (this.climbStep < 6) {
            this.characters[this.activeCharacter].animState = AnimatedSprite.STATE_RISE;
            playerY += 7;
            ++this.climbStep;
         } else {
            this.climbStep = 0;
            this.jumping = false;
            this.leavingLadder = false;
            this.characters[this.activeCharacter].animState = AnimatedSprite.STATE_RISE;
            this.canJump = false;
         }
      }

      // A jump rises 7 px for 8 frames (56 px) and then switches to the falling state.
      // checkGround then takes over until the feet meet something.
      if (this.jumping && !this.onLadder) {
         this.airborne = false;
         if (this.climbStep < 8) {
            this.characters[this.activeCharacter].animState = AnimatedSprite.STATE_RISE;
            playerY += 7;
            ++this.climbStep;
         } else {
            this.climbStep = 0;
            this.jumping = false;
            this.characters[this.activeCharacter].animState = AnimatedSprite.STATE_FALL;
         }
      }

      // The result is kept in hitIndex for the next frame's gravity check.
      this.hitIndex = this.checkGround();
      if (this.thrownHat != null && this.thrownHat.visible) {
         this.thrownHat.draw(graphics);
      }

      // The hat is drawn before it moves, and the hit tests use its new spot, so the drawing lags
      // the tests by one frame.
      this.updateHat();
      this.updateCharacterPosition();
      this.checkHatHitLeft();
      this.checkHatHitRight();
      this.drawObstacles(graphics);
      this.checkGirlContact();
      // Characters are drawn as 1, 2, 0, so character 0 ends up on top of the others.
      this.characters[1].draw(graphics, 1);
      this.characters[2].draw(graphics, 2);
      this.characters[0].draw(graphics, 0);
      // A jump cancels any note effect in progress.
      if (this.jumping) {
         this.notesActive = false;
         this.notesOffset = 0;
      }

      // notesImage holds two 16 px frames, which notesFrame alternates. The notes drift 4 px
      // per frame up and away from the facing side until the offset passes 32 px.
      if (this.activeCharacter == 0 && this.notesActive) {
         if (this.characters[this.activeCharacter].facing == 2) {
            // The clip is one 16 by 11 frame, and shifting the image left by notesFrame * 16
            // selects which frame shows; the notes drift away from the facing side.
            graphics.setClip(this.characters[this.activeCharacter].offsetX - 30 - this.notesOffset, this.characters[this.activeCharacter].offsetY + 25 - this.notesOffset, 16, 11);
            graphics.drawImage(notesImage, this.characters[this.activeCharacter].offsetX - this.notesOffset - this.notesFrame * 16 - 30, this.characters[this.activeCharacter].offsetY + 25 - this.notesOffset, 20);
         } else {
            graphics.setClip(this.characters[this.activeCharacter].offsetX + 25 + this.notesOffset, this.characters[this.activeCharacter].offsetY + 25 - this.notesOffset, 16, 11);
            graphics.drawImage(notesImage, this.characters[this.activeCharacter].offsetX + 25 + this.notesOffset - this.notesFrame * 16, this.characters[this.activeCharacter].offsetY + 25 - this.notesOffset, 20);
         }

         if (this.notesFrame == 1) {
            this.notesFrame = 0;
         } else {
            this.notesFrame = 1;
         }

         if (this.notesOffset < 32) {
            this.notesOffset += 4;
         } else {
            this.notesOffset = 0;
            this.notesActive = false;
         }
      }

      this.drawHud(graphics);
   }

   /**
    * This drops the per-level art and the level tile images, and runs the collector after each
    * half.
    */
   private void releaseLevelImages() {
      this.levelArt1 = null;
      this.levelArt2 = null;
      this.levelArt3 = null;
      this.levelArt4 = null;
      this.levelArt5 = null;
      this.levelArt6 = null;
      System.gc();
      this.levelArt7 = null;
      this.levelArt8 = null;
      this.levelArt9 = null;
      this.levelArt10 = null;
      this.levelArt11 = null;
      railingImage = null;
      movingPlatformImage = null;
      ladderImage = null;
      System.gc();
   }

   /**
    * This loads the tile images for currentLevel, and must run before createObstacles reads their
    * sizes. Level 5 reuses level 2's art and level 6 reuses level 4's, and levels 4 and 6 draw the
    * moving platform with the railing image. A failure only prints a message and leaves the old or
    * null images in place.
    */
   private void loadLevelImages() {
      try {
         switch(currentLevel) {
         case 1:
            railingImage = Image.createImage("/bg1/railing.png");
            movingPlatformImage = Image.createImage("/bg1/mv.png");
            break;
         case 2:
            railingImage = Image.createImage("/bg2/railing.png");
            ladderImage = Image.createImage("/bg2/ladder.png");
            movingPlatformImage = Image.createImage("/bg2/mv.png");
            break;
         case 3:
            railingImage = Image.createImage("/bg3/railing.png");
            ladderImage = Image.createImage("/bg3/ladder.png");
            movingPlatformImage = Image.createImage("/bg3/mv.png");
            break;
         case 4:
            railingImage = Image.createImage("/bg4/railing.png");
            ladderImage = Image.createImage("/bg4/ladder.png");
            movingPlatformImage = Image.createImage("/bg4/railing.png");
            break;
         case 5:
            railingImage = Image.createImage("/bg2/railing.png");
            ladderImage = Image.createImage("/bg2/ladder.png");
            movingPlatformImage = Image.createImage("/bg2/mv.png");
            break;
         case 6:
            railingImage = Image.createImage("/bg4/railing.png");
            ladderImage = Image.createImage("/bg4/ladder.png");
            movingPlatformImage = Image.createImage("/bg4/railing.png");
            break;
         default:
            break;
         }
      } catch (Exception e) {
         System.out.println("unable to load bg images");
      }

   }

   /**
    * This fills the camera view with a solid colour chosen per level; levels 1 and 5 share one
    * colour, and levels 4 and 6 share another.
    */
   private void drawBackground(Graphics graphics) {
      try {
         switch(currentLevel) {
         case 1:
            graphics.setColor(102, 0, 0);
            graphics.fillRect(0 + this.cameraX, 0 + this.cameraY, this.screenWidth, this.screenHeight);
            break;
         case 2:
            graphics.setColor(0, 0, 136);
            graphics.fillRect(0 + this.cameraX, 0 + this.cameraY, this.screenWidth, this.screenHeight);
            break;
         case 3:
            graphics.setColor(94, 47, 119);
            graphics.fillRect(0 + this.cameraX, 0 + this.cameraY, this.screenWidth, this.screenHeight);
            break;
         case 4:
            graphics.setColor(129, 69, 3);
            graphics.fillRect(0 + this.cameraX, 0 + this.cameraY, this.screenWidth, this.screenHeight);
            break;
         case 5:
            graphics.setColor(102, 0, 0);
            graphics.fillRect(0 + this.cameraX, 0 + this.cameraY, this.screenWidth, this.screenHeight);
            break;
         case 6:
            graphics.setColor(129, 69, 3);
            graphics.fillRect(0 + this.cameraX, 0 + this.cameraY, this.screenWidth, this.screenHeight);
            break;
         default:
            break;
         }
      } catch (Exception e) {
      }

   }

   // stores the current position and hands control to the next character still in play
   private void switchCharacter() {
      // Setting hitIndex to 0 keeps the new character from falling on its first frame, before
      // checkGround has run for it.
      this.hitIndex = 0;
      this.jumping = false;
      this.onLadder = false;
      this.characters[this.activeCharacter].animState = AnimatedSprite.STATE_IDLE;
      AnimatedSprite.waitTimer = 0;
      this.actionLocked = false;

      try {
         int next = this.activeCharacter;

         // Each pass saves playerX/playerY into the slot of the character being left and moves 1
         // to 2 to 0 to 1, skipping delivered characters; a skipped character's slot also receives
         // the position. Three steps return to the start, so the loop stops at the latest on the
         // starting character, which keyPressed only switches while it is still visible.
         do {
            if (next == 1) {
               this.middleX = playerX;
               this.middleY = playerY;
               next = 2;
            } else if (next == 2) {
               this.oldX = playerX;
               this.oldY = playerY;
               next = 0;
            } else {
               this.youngX = playerX;
               this.youngY = playerY;
               next = 1;
            }
         } while(!this.characters[next].visible);

         // tipIndex 4 hides the banner unless character 0 or 1 is getting control for the first
         // time.
         this.tipIndex = 4;
         this.activeCharacter = next;
         this.characters[1].animating = false;
         this.characters[2].animating = false;
         this.characters[0].animating = false;
         this.characters[this.activeCharacter].onJumpPad = false;
         switch(this.activeCharacter) {
         case 0:
            if (!this.youngSelected) {
               this.tipIndex = 3;
            }

            // The other characters' still images are restored before the 11-frame strip loads, so
            // only one strip is referenced.
            playerX = this.youngX;
            playerY = this.youngY;
            this.characters[1].spriteImage = midStillImage;
            this.characters[2].spriteImage = oldStillImage;
            System.gc();
            this.characters[0].spriteImage = Image.createImage("/kkyng.png");
            // The strip holds 11 frames side by side, so one frame is a eleventh of its width.
            this.characters[0].frameWidth = this.characters[0].spriteImage.getWidth() / 11;
            this.characters[0].animState = AnimatedSprite.STATE_IDLE;
            this.characters[0].animating = true;
            this.youngSelected = true;
            break;
         case 1:
            this.characters[0].spriteImage = yngStillImage;
            this.characters[2].spriteImage = oldStillImage;
            if (!this.middleSelected) {
               this.tipIndex = 2;
            }

            playerX = this.middleX;
            playerY = this.middleY;
            this.characters[1].spriteImage = Image.createImage("/kkmiddle.png");
            this.characters[1].frameWidth = this.characters[1].spriteImage.getWidth() / 11;
            this.characters[1].animState = AnimatedSprite.STATE_IDLE;
            this.characters[1].animating = true;
            this.middleSelected = true;
            break;
         case 2:
            playerX = this.oldX;
            playerY = this.oldY;
            this.characters[0].spriteImage = yngStillImage;
            this.characters[1].spriteImage = midStillImage;
            System.gc();
            this.characters[2].spriteImage = Image.createImage("/kkold.png");
            this.characters[2].frameWidth = this.characters[2].spriteImage.getWidth() / 11;
            this.characters[2].animState = AnimatedSprite.STATE_IDLE;
            this.characters[2].animating = true;
            break;
         default:
            break;
         }

         System.gc();
         this.showTip = true;
         this.tipHeight = 0;
         // The camera jumps to the new character, and the held key is cleared below so it does not
         // carry over to it.
         this.centerCamera(this.characters[next]);
         this.gameAction = 0;
      } catch (Exception e) {
      }

   }

   /**
    * Obstacles are painted in array order. A null slot throws, the catch swallows it, and nothing
    * after that slot is drawn in this frame.
    */
   private void drawObstacles(Graphics graphics) {
      try {
         for(byte index = 0; index < this.obstacles.length; ++index) {
            this.obstacles[index].paint(graphics);
         }
      } catch (Exception e) {
      }

   }

   /**
    * This lists the first unlockedLevels level names, with listTop moving up as the list grows to
    * keep it centred. menuCursor chooses the magenta row and the hat cursor's y, listTop +
    * menuCursor * 15 + 1. A count outside 1 to 6 draws no names.
    */
   private void drawLevelSelect(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      if (this.unlockedLevels == 1) {
         this.listTop = this.screenHeight / 2;
      } else if (this.unlockedLevels == 2) {
         this.listTop = this.screenHeight / 2 - 15;
      } else if (this.unlockedLevels == 3) {
         this.listTop = this.screenHeight / 2 - 40;
      } else if (this.unlockedLevels == 4) {
         this.listTop = this.screenHeight / 2 - 40;
      } else if (this.unlockedLevels == 5) {
         this.listTop = this.screenHeight / 2 - 40;
      } else if (this.unlockedLevels == 6) {
         this.listTop = this.screenHeight / 2 - 50;
      }

      graphics.setColor(255, 7, 41);
      graphics.drawRect(2, 2, this.screenWidth - 4, this.screenHeight - 4);
      graphics.setFont(this.titleFont);
      graphics.setColor(255, 206, 0);
      if (this.unlockedLevels == 1) {
         if (menuCursor == 0) {
            graphics.setColor(255, 0, 255);
         } else {
            graphics.setColor(255, 206, 0);
         }

         graphics.drawString("Filmistan", this.screenWidth / 2, this.listTop, 17);
      } else if (this.unlockedLevels == 2) {
         if (menuCursor == 0) {
            graphics.setColor(255, 0, 255);
         } else {
            graphics.setColor(255, 206, 0);
         }

         graphics.drawString("Filmistan", 40, this.listTop, 20);
         if (menuCursor == 1) {
            graphics.setColor(255, 0, 255);
         } else {
            graphics.setColor(255, 206, 0);
         }

         graphics.drawString("R. K. Studio", 40, this.listTop + 15, 20);
      } else if (this.unlockedLevels == 3) {
         if (menuCursor == 0) {
            graphics.setColor(255, 0, 255);
         } else {
            graphics.setColor(255, 206, 0);
         }

         graphics.drawString("Filmistan", 40, this.listTop, 20);
         if (menuCursor == 1) {
            graphics.setColor(255, 0, 255);
         } else {
            graphics.setColor(255, 206, 0);
         }

         graphics.drawString("R. K. Studio", 40, this.listTop + 15, 20);
         if (menuCursor == 2) {
            graphics.setColor(255, 0, 255);
         } else {
            graphics.setColor(255, 206, 0);
         }

         graphics.drawString("Film City", 40, this.listTop + 30, 20);
      } else if (this.unlockedLevels == 4) {
         if (menuCursor == 0) {
            graphics.setColor(255, 0, 255);
         } else {
            graphics.setColor(255, 206, 0);
         }

         graphics.drawString("Filmistan", 35, this.listTop, 20);
         if (menuCursor == 1) {
            graphics.setColor(255, 0, 255);
         } else {
            graphics.setColor(255, 206, 0);
         }

         graphics.drawString("R. K. Studio", 35, this.listTop + 15, 20);
         if (menuCursor == 2) {
            graphics.setColor(255, 0, 255);
         } else {
            graphics.setColor(255, 206, 0);
         }

         graphics.drawString("Film City", 35, this.listTop + 30, 20);
         if (menuCursor == 3) {
            graphics.setColor(255, 0, 255);
         } else {
            graphics.setColor(255, 206, 0);
         }

         graphics.drawString("Mehboob Studio", 35, this.listTop + 45, 20);
      } else if (this.unlockedLevels == 5) {
         if (menuCursor == 0) {
            graphics.setColor(255, 0, 255);
         } else {
            graphics.setColor(255, 206, 0);
         }

         graphics.drawString("Filmistan", 35, this.listTop, 20);
         if (menuCursor == 1) {
            graphics.setColor(255, 0, 255);
         } else {
            graphics.setColor(255, 206, 0);
         }

         graphics.drawString("R. K. Studio", 35, this.listTop + 15, 20);
         if (menuCursor == 2) {
            graphics.setColor(255, 0, 255);
         } else {
            graphics.setColor(255, 206, 0);
         }

         graphics.drawString("Film City", 35, this.listTop + 30, 20);
         if (menuCursor == 3) {
            graphics.setColor(255, 0, 255);
         } else {
            graphics.setColor(255, 206, 0);
         }

         graphics.drawString("Mehboob Studio", 35, this.listTop + 45, 20);
         if (menuCursor == 4) {
            graphics.setColor(255, 0, 255);
         } else {
            graphics.setColor(255, 206, 0);
         }

         graphics.drawString("Famous Studio", 35, this.listTop + 60, 20);
      } else if (this.unlockedLevels == 6) {
         if (menuCursor == 0) {
            graphics.setColor(255, 0, 255);
         } else {
            graphics.setColor(255, 206, 0);
         }

         graphics.drawString("Filmistan", 35, this.listTop, 20);
         if (menuCursor == 1) {
            graphics.setColor(255, 0, 255);
         } else {
            graphics.setColor(255, 206, 0);
         }

         graphics.drawString("R. K. Studio", 35, this.listTop + 15, 20);
         if (menuCursor == 2) {
            graphics.setColor(255, 0, 255);
         } else {
            graphics.setColor(255, 206, 0);
         }

         graphics.drawString("Film City", 35, this.listTop + 30, 20);
         if (menuCursor == 3) {
            graphics.setColor(255, 0, 255);
         } else {
            graphics.setColor(255, 206, 0);
         }

         graphics.drawString("Mehboob Studio", 35, this.listTop + 45, 20);
         if (menuCursor == 4) {
            graphics.setColor(255, 0, 255);
         } else {
            graphics.setColor(255, 206, 0);
         }

         graphics.drawString("Famous Studio", 35, this.listTop + 60, 20);
         if (menuCursor == 5) {
            graphics.setColor(255, 0, 255);
         } else {
            graphics.setColor(255, 206, 0);
         }

         graphics.drawString("Kamalistan Studio", 35, this.listTop + 75, 20);
      }

      // With four or more names the list starts 5 px further left, so the cursor moves left with
      // it.
      if (this.unlockedLevels < 4) {
         graphics.drawImage(cursorImage, this.screenWidth / 4 - 10, this.listTop + menuCursor * 15 + 1, 20);
      } else {
         graphics.drawImage(cursorImage, this.screenWidth / 4 - 10 - 5, this.listTop + menuCursor * 15 + 1, 20);
      }

      graphics.setColor(255, 255, 255);
      graphics.drawString("Select", 5, this.screenHeight - 4, 4 | 0x20);
      graphics.setColor(255, 255, 255);
      graphics.setFont(this.rightFont);
      graphics.drawString("Back", this.screenWidth - 3, this.screenHeight - 4, 8 | 0x20);
   }

   /**
    * A name holds up to five letters. The pending multi-tap letter is shown after the committed
    * text, and the cursor bar blinks under the next free position.
    */
   private void drawNameEntry(Graphics graphics) {
      this.blink = !this.blink;
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      graphics.setColor(255, 7, 41);
      graphics.drawRect(2, 2, this.screenWidth - 4, this.screenHeight - 4);
      graphics.setColor(255, 206, 0);
      graphics.setFont(this.titleFont);
      graphics.drawString("Best time for Level " + currentLevel, this.screenWidth / 2, 10, 17);
      graphics.drawString("Enter your name ", this.screenWidth / 2, 25, 17);
      graphics.drawRect(5, 40, this.screenWidth - 10, 15);
      if (this.enteredName.length() < 5) {
         graphics.drawString(this.enteredName + this.pendingChar, 10, 44, 20);
      } else {
         graphics.drawString(this.enteredName, 10, 44, 20);
      }

      graphics.drawString("Press * to clear text", this.screenWidth / 2, 80, 17);
      int cursorX = 10 + this.titleFont.stringWidth(this.enteredName);
      if (this.enteredName.length() == 0 && this.blink) {
         graphics.fillRect(10, 51, 8, 2);
      } else if (this.enteredName.length() < 5 && this.blink) {
         graphics.fillRect(cursorX, 51, 8, 2);
      }

      graphics.setColor(255, 255, 255);
      graphics.drawString("Save", this.screenWidth - 4, this.screenHeight - 5, 0x20 | 8);
      graphics.drawString("Skip", 5, this.screenHeight - 5, 0x20 | 4);
      // a pending multi-tap letter is committed after about a second without key presses
      if (System.currentTimeMillis() / 1000L - this.lastKeyTime / 1000L == 1L && this.pendingChar != ' ' && this.enteredName.length() < 5) {
         // Example: the last key was pressed at 3400 ms, so the letter commits on the first paint
         // where now / 1000 equals 4. That is any time from 4000 to 4999 ms, a delay of 0.6 to 1.6
         // s.
         this.charCommitted = true;
         this.enteredName = this.enteredName + this.pendingChar;
         this.lastKey = 999;
         this.pendingChar = ' ';
         this.lastKeyTime = System.currentTimeMillis();
         this.keyPressCount = 0;
      } else if (this.enteredName.length() >= 5 || this.enteredName.length() <= 0 && this.pendingChar == ' ') {
         this.charCommitted = true;
      }

   }

   /**
    * This draws five rows 18 px apart from y 25. The highlighted row is magenta, and the cursor
    * alternates between plain and horizontally flipped on each paint.
    */
   private void drawPauseMenu(Graphics graphics) {
      DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
      this.blink = !this.blink;
      int lineHeight = 18;
      graphics.setFont(this.titleFont);
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(255, 7, 41);
      graphics.drawRect(2, 2, this.screenWidth - 4, this.screenHeight - 4);
      int firstRow = 0;
      if (menuCursor == 0) {
         graphics.setColor(255, 0, 255);
      } else {
         graphics.setColor(255, 206, 0);
      }

      graphics.drawString(this.pauseMenuItems[0], 40, 25 + firstRow * lineHeight, 20);
      if (menuCursor == 1) {
         graphics.setColor(255, 0, 255);
      } else {
         graphics.setColor(255, 206, 0);
      }

      graphics.drawString(this.pauseMenuItems[1], 40, 25 + (firstRow + 1) * lineHeight, 20);
      if (menuCursor == 2) {
         graphics.setColor(255, 0, 255);
      } else {
         graphics.setColor(255, 206, 0);
      }

      graphics.drawString(this.pauseMenuItems[2], 40, 25 + (firstRow + 2) * lineHeight, 20);
      if (menuCursor == 3) {
         graphics.setColor(255, 0, 255);
      } else {
         graphics.setColor(255, 206, 0);
      }

      // The sound row shows the current setting, so choosing it on the pause menu updates the
      // label on the next paint.
      graphics.drawString(this.pauseMenuItems[3] + (this.soundSetting == 1 ? " On" : " Off"), 40, 25 + (firstRow + 3) * lineHeight, 20);
      if (menuCursor == 4) {
         graphics.setColor(255, 0, 255);
      } else {
         graphics.setColor(255, 206, 0);
      }

      graphics.drawString(this.pauseMenuItems[4], 40, 25 + (firstRow + 4) * lineHeight, 20);
      if (this.blink) {
         graphics.drawImage(cursorImage, 20, 25 + 18 * menuCursor, 20);
      } else {
         directGraphics.drawImage(cursorImage, 20, 25 + 18 * menuCursor, 20, 8192);
      }

      graphics.setColor(255, 255, 255);
      graphics.drawString("Select", 5, this.screenHeight - 4, 4 | 0x20);
   }

   private void drawMainMenu(Graphics graphics) {
      // Entry 4 is reset before the suffix is appended, so the label does not grow by one On or
      // Off per paint.
      this.menuItems[4] = "Sound";
      DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
      graphics.setFont(this.titleFont);
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(255, 7, 41);
      graphics.drawRect(2, 2, this.screenWidth - 4, this.screenHeight - 4);
      int lineHeight = 15;
      graphics.setColor(255, 206, 0);
      graphics.drawString("MAIN MENU", this.screenWidth / 2, 8, 17);
      this.menuItems[4] = this.menuItems[4] + (this.soundSetting == 1 ? " On" : " Off");

      for(int item = 0; item < 6; ++item) {
         graphics.drawString(this.menuItems[item], 40, 25 + item * lineHeight, 20);
      }

      // the selection is kept as 25, 40, ... 90
      int selected = menuSelection / 15 - 1;
      if (selected < 0) {
         selected = 0;
      }

      graphics.setColor(255, 0, 255);
      if (this.blink) {
         graphics.drawImage(cursorImage, 20, 25 + selected * lineHeight, 20);
      } else {
         directGraphics.drawImage(cursorImage, 20, 25 + selected * lineHeight, 20, 8192);
      }

      // The selected row is drawn again in the highlight colour over the yellow list.
      graphics.drawString(this.menuItems[selected], 40, 25 + selected * 15, 20);
      graphics.setColor(255, 255, 255);
      graphics.drawString("Select", 5, this.screenHeight - 5, 4 | 0x20);
   }

   // settings record format: "sound;difficulty:unlockedLevels"
   public void loadSettings() {
      try {
         RecordStore store = RecordStore.openRecordStore(settingsStoreName, true);
         // Example: the record "1;2:4" gives sound on, difficulty 2 and four unlocked levels.
         if (store.getNumRecords() == 1) {
            byte[] record = store.getRecord(1);
            String text = new String(record);
            int semicolon = text.lastIndexOf(';');
            int colon = text.lastIndexOf(':');
            this.soundSetting = Integer.parseInt(text.substring(0, semicolon));
            difficultyLevel = Integer.parseInt(text.substring(semicolon + 1, colon));
            this.unlockedLevels = Integer.parseInt(text.substring(colon + 1));
         } else {
            // With no record yet, the defaults are sound on, no completed rounds and only the
            // first level listed.
            this.soundSetting = 1;
            difficultyLevel = 0;
            this.unlockedLevels = 1;
         }

         // A malformed record throws during parsing, before the store is closed, and the fields
         // already parsed keep their new values.
         store.closeRecordStore();
      } catch (Exception e) {
      }

   }

   public void saveSettings() {
      try {
         RecordStore store = RecordStore.openRecordStore(settingsStoreName, true);
         // The record uses the same "sound;difficulty:unlockedLevels" format that loadSettings
         // parses.
         byte[] bytes = ("" + this.soundSetting + ";" + difficultyLevel + ":" + this.unlockedLevels).getBytes();
         // Only one record is kept: the first save adds it and later saves overwrite record 1.
         if (store.getNumRecords() == 0) {
            store.addRecord(bytes, 0, bytes.length);
         } else {
            store.setRecord(1, bytes, 0, bytes.length);
         }

         store.closeRecordStore();
      } catch (Exception e) {
      }

   }

   /**
    * Each pass sleeps 50 ms, advances play through tick, then paints synchronously, so a frame
    * lasts the sleep plus the paint time.
    */
   public final void run() {
      while(true) {
         try {
            Thread.sleep(50L);
         } catch (Exception e) {
         }

         if (this.screenState == gameScreen) {
            this.tick(System.currentTimeMillis());
         }

         this.repaint();
         this.serviceRepaints();
      }
   }

   /**
    * While hatLaunched is set, the hat moves 5 px per frame: right for direction 2 and left for
    * direction 1. It moves on ticks 1 to 10, 50 px in all, and is removed on tick 11.
    */
   public void updateHat() {
      if (this.thrownHat != null && this.hatLaunched) {
         ++this.hatTicks;
         this.thrownHat.visible = true;
         if (this.hatTicks > 10) {
            this.thrownHat.visible = false;
            this.hatOut = false;
            this.thrownHat = null;
            this.hatTicks = 0;
         } else if (this.thrownHat.direction == 2) {
            this.thrownHat.posX += 5;
         } else if (this.thrownHat.direction == 1) {
            this.thrownHat.posX -= 5;
         }
      }

   }

   /**
    * tick calls this once per loop pass for the held key. The cases pair a Canvas game action with
    * a number key: UP/2, LEFT/4, RIGHT/6, DOWN/8 and FIRE/5. Early returns leave gameAction
    * unchanged, so the same key is tried again on the next pass.
    */
   public void onGameKey(int key) {
      if (this.leavingLadder) {
         return;
      }

      switch(key) {
      case 1:
      case 50:
         if (this.leavingLadder) {
            return;
         }

         this.showTip = false;
         // On a ladder, UP climbs 7 px and sets STATE_CLIMB. keyReleased keeps that state, and
         // while it is set LEFT and RIGHT are ignored.
         if (this.onLadder) {
            this.jumpRequested = false;
            this.characters[this.activeCharacter].animState = AnimatedSprite.STATE_CLIMB;
            this.characters[this.activeCharacter].hidden = true;
            this.jumping = false;
            this.characters[this.activeCharacter].onJumpPad = false;
            playerY += 7;
            break;
         }

         // A jump needs the pad flag (onJumpPad, set by checkGround), ground under the feet
         // and no hat in flight.
         if (this.characters[this.activeCharacter].onJumpPad && this.onPlatform && !this.hatOut) {
            this.jumping = true;
            this.airborne = false;
            this.characters[this.activeCharacter].onJumpPad = false;
         }
         break;
      case 2:
      case 52:
         if (this.characters[this.activeCharacter].animState == AnimatedSprite.STATE_CLIMB) {
            return;
         }

         if (this.leavingLadder) {
            return;
         }

         if (this.singing) {
            return;
         }

         if (!this.actionLocked) {
            this.villainKicked = false;
         }

         // Walking needs ground under the feet or a jump in progress; a falling character cannot
         // steer.
         if (!this.onPlatform && !this.jumping) {
            return;
         }

         this.showTip = false;
         // hatOut stays set while a hat is out and blocks walking.
         if (!this.hatOut) {
            this.characters[this.activeCharacter].animState = AnimatedSprite.STATE_WALK;
            this.characters[this.activeCharacter].facing = 2;
            // playerX grows when moving left and shrinks when moving right; drawing subtracts it,
            // as drawCutScene shows. A free step is 7 px, or 4 px during a jump.
            if (this.stepLeft() == -1 && !this.airborne) {
               if (this.jumping) {
                  playerX += 4;
                  break;
               }

               playerX += 7;
               break;
            }

            // An obstacle blocked the step, so the character stands still.
            this.characters[this.activeCharacter].animState = AnimatedSprite.STATE_IDLE;
         }
         break;
      case 5:
      case 54:
         if (this.characters[this.activeCharacter].animState == AnimatedSprite.STATE_CLIMB) {
            return;
         }

         if (this.leavingLadder) {
            return;
         }

         if (this.singing) {
            return;
         }

         if (!this.actionLocked) {
            this.villainKicked = false;
         }

         if (!this.onPlatform && !this.jumping) {
            return;
         }

         this.showTip = false;
         if (!this.hatOut) {
            this.characters[this.activeCharacter].animState = AnimatedSprite.STATE_WALK;
            this.characters[this.activeCharacter].facing = 1;
            if (this.stepRight() == -1 && !this.airborne) {
               // Level 2 uses a 3 px air step to the right instead of 4.
               if (this.jumping && currentLevel != 2) {
                  playerX -= 4;
                  break;
               }

               if (currentLevel == 2 && this.jumping) {
                  playerX -= 3;
                  break;
               }

               playerX -= 7;
               break;
            }

            this.characters[this.activeCharacter].animState = AnimatedSprite.STATE_IDLE;
         }
         break;
      case 6:
      case 56:
         if (this.leavingLadder) {
            return;
         }

         // On a ladder with no platform underfoot, DOWN climbs 7 px down per pass; on the ground
         // it only updates jumpRequested and the idle state.
         this.showTip = false;
         if (this.onPlatform && this.canJump) {
            this.jumpRequested = true;
         }

         if (this.onPlatform && !this.canJump) {
            this.jumpRequested = true;
            this.characters[this.activeCharacter].animState = AnimatedSprite.STATE_IDLE;
         } else {
            this.jumpRequested = false;
         }

         if (this.onLadder && !this.onPlatform) {
            playerY -= 7;
            this.characters[this.activeCharacter].animState = AnimatedSprite.STATE_CLIMB;
         }
         break;
      case 8:
      case 53:
         // Near the top of a ladder no action runs, for any character.
         if (this.canJump) {
            return;
         }

         if (this.activeCharacter == 1) {
            // the middle character throws his hat
            if (this.jumping || this.airborne) {
               return;
            }

            // Only one hat exists at a time. It starts 10 px left of the sprite or 30 px right of
            // it, 20 px down. hatOut stays set until the hat is gone, which freezes
            // walking and jumping.
            if (this.thrownHat == null) {
               this.hatLaunched = false;
               if (this.characters[this.activeCharacter].facing == 2) {
                  this.thrownHat = new Actor(this.characters[this.activeCharacter].offsetX - 10, this.characters[this.activeCharacter].offsetY + 20, hatImage);
                  this.thrownHat.direction = 1;
                  AnimatedSprite.frameIndex = 0;
               } else {
                  this.thrownHat = new Actor(this.characters[this.activeCharacter].offsetX + 30, this.characters[this.activeCharacter].offsetY + 20, hatImage);
                  this.thrownHat.direction = 2;
                  AnimatedSprite.frameIndex = 3;
               }

               this.hatOut = true;
               this.hatTicks = 0;
               this.characters[1].animState = AnimatedSprite.STATE_THROW;
            }
         } else if (this.activeCharacter == 0 && this.onPlatform) {
            // the young character sings to shatter mirrors
            this.characters[this.activeCharacter].animState = AnimatedSprite.STATE_SING;
            this.notesActive = true;
            int hit;
            if (this.characters[this.activeCharacter].facing == 1) {
               // Singing probes the facing side. A miss returns early with notesActive still set,
               // so the notes play anyway.
               hit = this.findObstacleRight();
            } else {
               hit = this.findObstacleLeft();
            }

            if (hit == -1) {
               return;
            }

            this.notesOffset = 0;
            // Only an active mirror starts real singing. While singing is set, walking is refused
            // in onGameKey.
            if (this.obstacles[hit].type == Sprite.TYPE_MIRROR && this.obstacles[hit].active) {
               this.characters[this.activeCharacter].animState = AnimatedSprite.STATE_SING;
               this.singing = true;
               this.notesActive = true;
            }
         } else if (this.activeCharacter == 2 && this.onPlatform && AnimatedSprite.animState == AnimatedSprite.STATE_IDLE && AnimatedSprite.waitTimer == 0) {
            // the old character kicks the villain
            if (this.villainKicked) {
               return;
            }

            this.villainKicked = false;
            if (this.actionLocked) {
               return;
            }

            int facing = this.characters[this.activeCharacter].facing;
            int hit;
            if (facing == 1) {
               hit = this.findObstacleRight();
            } else {
               hit = this.findObstacleLeft();
            }

            this.characters[this.activeCharacter].frameIndex = 1;
            // A mirror ahead stops the kick before its animation starts. Any other case plays the
            // kick. Only an active villain sets villainKicked, and while it is set
            // keyPressed ignores every key.
            if (hit != -1 && this.obstacles[hit].type == Sprite.TYPE_MIRROR) {
               return;
            }

            this.characters[this.activeCharacter].animState = AnimatedSprite.STATE_KICK;
            if (hit == -1) {
               return;
            }

            if (!this.obstacles[hit].active) {
               return;
            }

            if (this.obstacles[hit].type == Sprite.TYPE_VILLAIN && this.obstacles[hit].active) {
               this.villainKicked = true;
            }
         }

         // Clearing gameAction here makes a completed action run once per key press rather than on
         // every pass.
         this.gameAction = 0;
         break;
      default:
         break;
      }
   }

   /**
    * A repeat event for a held fire key (8 or 53) turns gameAction into -999. No case in onGameKey
    * matches that value, so holding the key does not repeat the action.
    */
   protected void keyRepeated(int keyCode) {
      if (this.screenState == gameScreen) {
         if (this.gameAction == 8 || this.gameAction == 53) {
            this.gameAction = -999;
         }

         if (this.gameAction == -1) {
            this.gameAction = -999;
         }
      }

   }

   /**
    * Keys are routed by screenState. In play most keys are only recorded for tick, while pause and
    * character switching act at once.
    */
   protected void keyPressed(int keyCode) {
      if (keyCode == -10) {
         return;
      }

      if (this.villainKicked) {
         return;
      }

      switch(this.screenState) {
      case titleScreen:
         if (keyCode == softKeyLeft) {
            this.pausedInCutScene = false;

            try {
               takeboardImage = null;
            } catch (Exception e) {
            }

            System.gc();
            if (this.soundSetting == 1) {
               // The title sound exists here when sound was on at the end of the splash; it is
               // stopped and released before the main menu opens.
               titleSound.stop();
               titleSound = null;
               System.gc();
            }

            this.screenState = mainMenuScreen;
         }
         break;
      case mainMenuScreen:
         // The left soft key or -5 selects. Number key 2 or raw code -1 moves up, and 8 or -2
         // moves down.
         if (keyCode != softKeyLeft && keyCode != -5) {
            if (keyCode != 50 && keyCode != -1) {
               if (keyCode != 56 && keyCode != -2) {
                  break;
               }

               // Down goes 25, 40, 55, 70, 85, 100, then wraps to 25. Up wraps from 25 to 90, then
               // goes 75, 60, 45, 30, 15. Either way, value / 15 - 1 gives rows 0 to 5; for
               // example 70 gives 3 and 75 gives 4.
               if (menuSelection >= 90) {
                  menuSelection = 25;
               } else {
                  menuSelection += 15;
               }

               this.menuRedrawNeeded = true;
               return;
            }

            if (menuSelection <= 25) {
               menuSelection = 90;
            } else {
               menuSelection -= 15;
            }

            this.menuRedrawNeeded = true;
            return;
         }

         // value / 15 gives 1 to 6 for the six rows. For example, 55 and 60 both give 3 and 4
         // respectively, leading to Best Times and About.
         switch(menuSelection / 15) {
         case 1:
            this.releaseSplashImages();
            System.gc();
            this.screenState = levelSelectScreen;
            menuCursor = 0;
            break;
         case 2:
            // The instructions screen reuses menuSelection as its page number, starting at 0;
            // going back sets it to 25 again.
            menuSelection = 0;
            this.loadMenuImages();
            this.arrowShown = true;
            this.leftArrowShown = false;
            this.screenState = instructionsScreen;
            break;
         case 3:
            this.screenState = bestTimesScreen;
            break;
         case 4:
            this.screenState = aboutScreen;
            this.aboutPage = 0;
            this.arrowShown = true;
            this.leftArrowShown = false;
            break;
         case 5:
            // The toggle is saved at once, so it survives a quit from the menu.
            this.soundSetting = this.soundSetting == 1 ? 0 : 1;
            this.saveSettings();
            break;
         case 6:
            this.midlet.quit();
            break;
         default:
            break;
         }
         break;
      case levelSelectScreen:
         if (keyCode != softKeyLeft && keyCode != -5) {
            if (keyCode == softKeyRight) {
               this.screenState = mainMenuScreen;
               menuSelection = 25;
               break;
            }

            // -1 moves up and -2 moves down through the unlocked rows, wrapping at both ends.
            if (keyCode == -1) {
               this.menuRedrawNeeded = true;
               if (menuCursor == 0) {
                  menuCursor = this.unlockedLevels - 1;
                  break;
               }

               --menuCursor;
               break;
            }

            if (keyCode == -2) {
               this.menuRedrawNeeded = true;
               if (menuCursor == this.unlockedLevels - 1) {
                  menuCursor = 0;
                  break;
               }

               ++menuCursor;
            }
            break;
         }

         // Row n starts level n + 1. Shared and level images load before createObstacles and
         // createCharacters, which read their sizes, and startLevel comes last.
         if (menuCursor == 0) {
            currentLevel = 1;
         } else if (menuCursor == 1) {
            currentLevel = 2;
         } else if (menuCursor == 2) {
            currentLevel = 3;
         } else if (menuCursor == 3) {
            currentLevel = 4;
         } else if (menuCursor == 4) {
            currentLevel = 5;
         } else if (menuCursor == 5) {
            currentLevel = 6;
         }

         this.releaseSplashImages();
         System.gc();
         this.loadGameImages();
         this.loadLevelImages();
         this.createObstacles();
         this.createCharacters();
         this.startLevel();
         break;
      case gameScreen:
         // * and # are ignored. The left soft key pauses at once, and the right soft key, 7 and 9
         // switch characters when allowed. Other number keys are stored raw and the remaining keys
         // as game actions, which both match onGameKey's cases.
         if (keyCode != 42 && keyCode != 35) {
            if (keyCode == softKeyLeft) {
               this.pauseGame();
               break;
            }

            if (keyCode != softKeyRight && keyCode != 57 && keyCode != 55) {
               if (keyCode != 50 && keyCode != 53 && keyCode != 56 && keyCode != 52 && keyCode != 54 && keyCode != 49) {
                  this.gameAction = this.getGameAction(keyCode);
                  break;
               }

               this.gameAction = keyCode;
               break;
            }

            // Switching waits until the active character stands on ground, not climbing or
            // jumping, with no hat out and no notes playing.
            if (!this.jumping && !this.onLadder && !this.leavingLadder && this.onPlatform && !this.hatOut && !this.notesActive) {
               this.switchCharacter();
            }
            break;
         }

         return;
      case instructionsScreen:
         if (keyCode == softKeyRight) {
            this.screenState = mainMenuScreen;
            menuSelection = 25;
            break;
         }

         // Left and right page through instructions pages 0 to 5, and the arrows follow.
         if (keyCode == -1) {
            if (menuSelection > 0) {
               --menuSelection;
               this.arrowShown = true;
               if (menuSelection == 0) {
                  this.leftArrowShown = false;
               }
            }
            break;
         }

         if (keyCode == -2 && menuSelection < 5) {
            ++menuSelection;
            this.leftArrowShown = true;
            if (menuSelection == 5) {
               this.arrowShown = false;
            }
         }
         break;
      case aboutScreen:
         if (keyCode == softKeyRight) {
            this.screenState = mainMenuScreen;
            menuSelection = 25;
            break;
         }

         if (keyCode == -1) {
            if (this.aboutPage == 1) {
               this.aboutPage = 0;
            }

            this.leftArrowShown = false;
            this.arrowShown = true;
            break;
         }

         if (keyCode == -2) {
            if (this.aboutPage == 0) {
               this.aboutPage = 1;
            }

            this.leftArrowShown = true;
            this.arrowShown = false;
         }
         break;
      case settingsScreen:
         if (keyCode == softKeyRight) {
            this.screenState = mainMenuScreen;
            menuSelection = 25;
            break;
         }

         if (keyCode != softKeyLeft && keyCode != 53) {
            break;
         }

         this.soundSetting = this.soundSetting == 1 ? 0 : 1;
         this.saveSettings();
         break;
      case bestTimesScreen:
         if (keyCode == softKeyRight) {
            this.screenState = mainMenuScreen;
            menuSelection = 25;
         }
         break;
      case outOfTimeScreen:
         // The restart reuses the level images, which are still loaded from the first start.
         if (keyCode == softKeyRight) {
            this.createObstacles();
            this.createCharacters();
            this.startLevel();
            this.screenState = gameScreen;
         }
         break;
      case levelCompleteScreen:
         if (keyCode == softKeyRight) {
            if (this.soundSetting == 1) {
               levelOverSound.stop();
               levelOverSound = null;
            }

            // A time counts as a new best when no positive best is stored or it is lower. Example:
            // with 40 stored, finishing in 52 goes on to the next level, while finishing in 38, or
            // having -1 stored, opens name entry.
            if (this.secondsElapsed >= this.bestTimes[currentLevel - 1] && this.bestTimes[currentLevel - 1] > 0) {
               if (currentLevel < 6) {
                  ++currentLevel;
                  // This chain raises unlockedLevels to currentLevel when it is lower and leaves a
                  // higher value alone. Example: finishing level 2 with 2 unlocked makes 3; with 5
                  // unlocked it stays 5.
                  if (currentLevel == 1 && this.unlockedLevels <= 1) {
                     this.unlockedLevels = 1;
                  } else if (currentLevel == 2 && this.unlockedLevels <= 2) {
                     this.unlockedLevels = 2;
                  } else if (currentLevel == 3 && this.unlockedLevels <= 3) {
                     this.unlockedLevels = 3;
                  } else if (currentLevel == 4 && this.unlockedLevels <= 4) {
                     this.unlockedLevels = 4;
                  } else if (currentLevel == 5 && this.unlockedLevels <= 5) {
                     this.unlockedLevels = 5;
                  } else if (currentLevel == 6 && this.unlockedLevels <= 6) {
                     this.unlockedLevels = 6;
                  }

                  this.saveSettings();
                  this.loadLevelImages();
                  this.createObstacles();
                  this.createCharacters();
                  this.startLevel();
                  this.screenState = gameScreen;
                  break;
               }

               // After level 6 the stored settings are reloaded, difficultyLevel goes up by one
               // and the list shrinks back to level 1. The shorter time limits take effect only
               // when the constructor next runs.
               this.loadSettings();
               ++difficultyLevel;
               this.unlockedLevels = 1;
               this.saveSettings();
               this.screenState = superDuperScreen;
               break;
            }

            // Name entry starts with an empty name and no pending letter.
            this.nameEntryPending = true;
            this.enteredName = "";
            this.pendingChar = ' ';
            this.screenState = enterNameScreen;
         }
         break;
      case superDuperScreen:
         if (keyCode == softKeyRight) {
            this.obstacles = null;
            this.characters = null;
            System.gc();
            menuSelection = 25;
            this.screenState = mainMenuScreen;
         }
         break;
      case cutSceneScreen:
         if (keyCode == softKeyLeft) {
            this.pausedInCutScene = true;
            this.pauseGame();
         }
         break;
      case enterNameScreen:
         // The left soft key skips saving and continues exactly as the level-complete path does.
         if (keyCode == softKeyLeft) {
            this.enteredName = "";
            if (currentLevel < 6) {
               ++currentLevel;
               if (currentLevel == 1 && this.unlockedLevels <= 1) {
                  this.unlockedLevels = 1;
               } else if (currentLevel == 2 && this.unlockedLevels <= 2) {
                  this.unlockedLevels = 2;
               } else if (currentLevel == 3 && this.unlockedLevels <= 3) {
                  this.unlockedLevels = 3;
               } else if (currentLevel == 4 && this.unlockedLevels <= 4) {
                  this.unlockedLevels = 4;
               } else if (currentLevel == 5 && this.unlockedLevels <= 5) {
                  this.unlockedLevels = 5;
               } else if (currentLevel == 6 && this.unlockedLevels <= 6) {
                  this.unlockedLevels = 6;
               }

               this.saveSettings();
               this.obstacles = null;
               this.loadLevelImages();
               this.createObstacles();
               this.createCharacters();
               this.startLevel();
               break;
            }

            this.loadSettings();
            ++difficultyLevel;
            this.unlockedLevels = 1;
            this.saveSettings();
            this.screenState = superDuperScreen;
            break;
         }

         if (keyCode == softKeyRight) {
            // Saving appends the pending letter, which is a space when none is pending.
            this.enteredName = this.enteredName + this.pendingChar;
            this.charCommitted = false;
            this.bestNames[currentLevel - 1] = this.enteredName;
            this.bestTimes[currentLevel - 1] = this.secondsElapsed;
            this.saveBestTimes();
            this.screenState = bestTimesResultScreen;
            break;
         }

         // * deletes. With a pending letter, it commits that letter and then removes it; otherwise
         // it removes the last committed one. Example: "AB" with C pending ends as "AB", and "AB"
         // alone becomes "A".
         if (keyCode == 42) {
            if (this.enteredName.length() > 0) {
               if (this.enteredName.length() <= 5) {
                  if (this.pendingChar != ' ') {
                     this.enteredName = this.enteredName + this.pendingChar;
                  }

                  this.pendingChar = ' ';
                  this.enteredName = this.enteredName.substring(0, this.enteredName.length() - 1);
               }

               this.keyPressCount = 0;
               break;
            }

            this.enteredName = "";
            this.pendingChar = ' ';
            break;
         }

         // multi-tap text entry on keys 2 to 9
         if (keyCode >= 50 && keyCode <= 57) {
            if (this.enteredName.length() >= 5) {
               return;
            }

            // A key other than the last one starts again at its first letter.
            if (this.lastKey != keyCode && this.lastKey != 999) {
               this.keyPressCount = 0;
            }
            this.lastKey = keyCode;

            // Keys other than 7 and 9 cycle three letters (count 0 to 2), and 7 and 9 cycle four.
            // Example: pressing 2 four times gives A, B, C, A.
            if (keyCode != 55 && keyCode != 57) {
               if (this.keyPressCount > 2) {
                  this.keyPressCount = 0;
               }

               if (keyCode == 56) {
                  this.pendingChar = this.alphabet.charAt(3 * (keyCode - 50) + this.keyPressCount + 1);
               } else {
                  this.pendingChar = this.alphabet.charAt(3 * (keyCode - 50) + this.keyPressCount);
               }
            }

            if (keyCode == 55 || keyCode == 57) {
               if (this.keyPressCount > 3) {
                  this.keyPressCount = 0;
               }

               if (keyCode == 57) {
                  this.pendingChar = this.alphabet.charAt(3 * (keyCode - 50) + this.keyPressCount + 1);
               } else {
                  this.pendingChar = this.alphabet.charAt(3 * (keyCode - 50) + this.keyPressCount);
               }
            }

            ++this.keyPressCount;
            this.lastKeyTime = System.currentTimeMillis();
         }
         break;
      case bestTimesResultScreen:
         if (keyCode == softKeyRight) {
            // This takes the same path to the next level, or to the next round after level 6, as
            // the skip key on name entry.
            if (currentLevel < 6) {
               ++currentLevel;
               if (currentLevel == 1 && this.unlockedLevels <= 1) {
                  this.unlockedLevels = 1;
               } else if (currentLevel == 2 && this.unlockedLevels <= 2) {
                  this.unlockedLevels = 2;
               } else if (currentLevel == 3 && this.unlockedLevels <= 3) {
                  this.unlockedLevels = 3;
               } else if (currentLevel == 4 && this.unlockedLevels <= 4) {
                  this.unlockedLevels = 4;
               } else if (currentLevel == 5 && this.unlockedLevels <= 5) {
                  this.unlockedLevels = 5;
               } else if (currentLevel == 6 && this.unlockedLevels <= 6) {
                  this.unlockedLevels = 6;
               }

               this.saveSettings();
               this.loadLevelImages();
               this.createObstacles();
               this.createCharacters();
               this.startLevel();
               this.screenState = gameScreen;
            } else {
               ++difficultyLevel;
               this.unlockedLevels = 1;
               this.saveSettings();
               this.screenState = superDuperScreen;
            }
         }

         // menuSelection is reset on any key here, so the main menu opens on its first row later.
         menuSelection = 25;
         break;
      case pauseMenuScreen:
         switch(keyCode) {
         // The left soft key or 5 selects. Raw codes -2 and -1 move the cursor down and up through
         // the five rows, with wrap.
         case softKeyLeft:
         case 53:
            switch(menuCursor) {
            case 0:
               this.resumeGame();
               break;
            case 1:
               // Restart rebuilds the layout and characters, and clears the pause flags so
               // resumeGame has nothing left to undo.
               this.createObstacles();
               this.createCharacters();
               this.startLevel();
               this.screenState = gameScreen;
               this.pauseActive = false;
               this.pausedInCutScene = false;
               break;
            case 2:
               menuSelection = 25;
               // Dropping the obstacles means the next start rebuilds the level from scratch.
               this.obstacles = null;
               System.gc();
               this.screenState = mainMenuScreen;
               break;
            case 3:
               // The stored record is reloaded before the toggle, so difficulty and unlocks are
               // written back as they are stored.
               this.loadSettings();
               this.soundSetting = this.soundSetting == 1 ? 0 : 1;
               this.saveSettings();
               break;
            case 4:
               this.midlet.quit();
               break;
            default:
               break;
            }
            break;
         case -2:
            if (menuCursor >= 4) {
               menuCursor = 0;
               break;
            }

            ++menuCursor;
            break;
         case -1:
            if (menuCursor <= 0) {
               menuCursor = 4;
               break;
            }

            --menuCursor;
            break;
         default:
            break;
         }
         break;
      case stuckScreen:
         if (keyCode == softKeyLeft) {
            // The switch flag is cleared first, so the rebuilt level's switch can trigger its
            // cut-scene again.
            switchTriggered = false;
            System.gc();
            this.createObstacles();
            this.createCharacters();
            this.startLevel();
            this.screenState = gameScreen;
            this.pausedInCutScene = false;
         }
         break;
      default:
         break;
      }
   }

   protected void keyReleased(int keyCode) {
      // -456 matches no case in onGameKey, which ends the per-tick repeat. Throw, climb, kick and
      // sing keep their animation on release; every other state returns to idle.
      this.gameAction = -456;
      if (this.screenState == gameScreen) {
         if (this.characters[this.activeCharacter].animState != AnimatedSprite.STATE_THROW && this.characters[this.activeCharacter].animState != AnimatedSprite.STATE_CLIMB && this.characters[this.activeCharacter].animState != AnimatedSprite.STATE_KICK && this.characters[this.activeCharacter].animState != AnimatedSprite.STATE_SING) {
            this.characters[this.activeCharacter].animState = AnimatedSprite.STATE_IDLE;
         }

         // Releasing a key during a climb sets jumpRequested; the climb state itself is kept.
         if (this.characters[this.activeCharacter].animState == AnimatedSprite.STATE_CLIMB) {
            this.jumpRequested = true;
         }
      }

   }

   /**
    * The record holds seven pairs, each a writeUTF name followed by a writeInt time in seconds, in
    * level order. An empty store fills the arrays with "***" and -1 without writing them;
    * saveBestTimes writes them later. A read failure leaves the remaining names null and their
    * times 0.
    */
   private void loadBestTimes() {
      RecordStore store = null;
      ByteArrayInputStream byteStream = null;
      DataInputStream dataStream = null;
      this.bestNames = new String[7];
      this.bestTimes = new int[7];

      try {
         store = RecordStore.openRecordStore(scoresStoreName, true);
         if (store.getNumRecords() > 0) {
            byte[] record = store.getRecord(1);
            if (record != null) {
               byteStream = new ByteArrayInputStream(record);
               dataStream = new DataInputStream(byteStream);

               for(int level = 0; level < 7; ++level) {
                  this.bestNames[level] = dataStream.readUTF();
                  this.bestTimes[level] = dataStream.readInt();
               }
            }
         } else {
            for(int level = 0; level < 7; ++level) {
               this.bestNames[level] = "***";
               this.bestTimes[level] = -1;
            }
         }
      } catch (Exception e) {
      } finally {
         if (store != null) {
            try {
               store.closeRecordStore();
            } catch (Exception e) {
            }
         }

         if (dataStream != null) {
            try {
               dataStream.close();
            } catch (Exception e) {
            }
         }

         if (byteStream != null) {
            try {
               byteStream.close();
            } catch (Exception e) {
            }
         }

      }
   }

   /**
    * The pairs are serialised in level order, skipping any null name, and kept in record 1, which
    * is added on the first save.
    */
   public void saveBestTimes() {
      RecordStore store = null;
      ByteArrayOutputStream byteStream = null;
      DataOutputStream dataStream = null;

      try {
         byteStream = new ByteArrayOutputStream();
         dataStream = new DataOutputStream(byteStream);

         for(int level = 0; level < 7; ++level) {
            if (this.bestNames[level] != null) {
               dataStream.writeUTF(this.bestNames[level]);
               dataStream.writeInt(this.bestTimes[level]);
            }
         }

         dataStream.flush();
         byte[] bytes = byteStream.toByteArray();
         store = RecordStore.openRecordStore(scoresStoreName, true);
         if (store.getNumRecords() > 0) {
            store.setRecord(1, bytes, 0, bytes.length);
         } else {
            store.addRecord(bytes, 0, bytes.length);
         }
      } catch (Exception e) {
      } finally {
         if (store != null) {
            try {
               store.closeRecordStore();
            } catch (Exception e) {
            }
         }

         if (dataStream != null) {
            try {
               dataStream.close();
            } catch (Exception e) {
            }
         }

         if (byteStream != null) {
            try {
               byteStream.close();
            } catch (Exception e) {
            }
         }

      }
   }

   /**
    * The resource is read with a single read call into the shared buffer, at most 1000 bytes, and
    * exactly the bytes read are copied out. An empty stream makes read return -1 and the array
    * allocation throw, which both callers catch. Format 1 is Sound.FORMAT_TONE, the tone format of
    * the .ott files.
    */
   public Sound loadSound(String path, byte[] buffer) throws Exception {
      DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(path));
      byte[] data = new byte[stream.read(buffer)];
      System.arraycopy(buffer, 0, data, 0, data.length);
      Sound sound = new Sound(data, 1);
      stream.close();
      return sound;
   }

   /**
    * This is the thrown hat. It keeps a position, a size taken from its image, a flight direction
    * (1 left, 2 right, 0 before launch) and visibility; updateHat moves it and paintGame draws it.
    */
   class Actor {
      public int posX;
      public int posY;
      public int frameWidth;
      public int frameHeight;
      public int direction;
      public Image image;
      public boolean visible;

      Actor(int posX, int posY, Image image) {
         this.posX = posX;
         this.posY = posY;
         this.frameWidth = image.getWidth();
         this.frameHeight = image.getHeight();
         this.direction = 0;
         this.image = image;
      }

      public void draw(Graphics graphics) {
         DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
         // blink is toggled before the visibility check, so an invisible hat still flips the
         // shared blink flag.
         GameCanvas.this.blink = !GameCanvas.this.blink;
         if (!this.visible) {
            return;
         }

         // the hat alternates between normal and mirrored drawing to look like it spins
         if (GameCanvas.this.blink) {
            graphics.setClip(this.posX, this.posY, this.frameWidth, this.frameHeight);
            graphics.drawImage(this.image, this.posX, this.posY, 20);
         } else {
            graphics.setClip(this.posX, this.posY, this.frameWidth, this.frameHeight);
            // This branch draws hatImage with FLIP_HORIZONTAL. Every Actor created in onGameKey is
            // built with hatImage, so both branches show the same picture, one of them mirrored.
            directGraphics.drawImage(GameCanvas.hatImage, this.posX, this.posY, 20, 8192);
         }

      }
   }
}
