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
    public static final int STATE_IDLE = 0;
    public static final int STATE_WALK = 1;
    public static final int STATE_JUMP = 2;
    public static final int STATE_HIT = 4;
    public static final int STATE_FALL = 5;
    public static final int STATE_DIE = 6;
    public static final int STATE_SLIDE = 7;
    public static final int STATE_EXIT = 8;
    public static final int PHASE_FIRST = 1;
    public static final int PHASE_SECOND = 2;
    public static int animState;
    protected Image spriteImage;
    protected Image altImage;
    protected Image bodyImage;
    public int frameWidth;
    public final int frameHeight;
    int offsetX;
    int offsetY;
    public int facing;
    public boolean visible;
    public boolean animating;
    public static boolean onJumpPad;
    public static boolean hidden;
    public boolean ridingPlatform;
    public static int frameIndex;
    static int waitTimer;
    GameCanvas owner;
   

    public AnimatedSprite(int cX, int cY, Image image, int frames, int s, GameCanvas parent) {
        // Constructing any sprite resets the shared animation state for all instances.
        AnimatedSprite.waitTimer = 0;
        this.owner = parent;
        this.spriteImage = image;
        AnimatedSprite.animState = 0;
        this.offsetX = cX;
        this.offsetY = cY;
        // Each frame is an equal slice of the strip; for example, a 350 px strip with 10 frames
        // gives 35 px frames.
        this.frameWidth = this.spriteImage.getWidth() / frames;
        this.frameHeight = this.spriteImage.getHeight();
        this.facing = 1;
        this.visible = true;
        AnimatedSprite.onJumpPad = false;
        this.ridingPlatform = false;
    }

    public void draw(Graphics g, int player) {
        if (!this.visible) {
            return;
        }
        // Any exception drops the rest of this draw silently. The last clip set here stays on g
        // for the caller.
        try{
        final DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        int spriteRenderX = 0;
        int spriteRenderY = 0;
        int clearLayerH;
        // The sprite is drawn 5 px below offsetY.
        int clearLayerTop = offsetY+5;
        int clearLayerX;
        int clearLayerW;
        // When the sprite hangs past the left edge, the clip starts at 0 and is narrowed by the
        // overhang.
        if (this.offsetX > 0) {
            clearLayerX = this.offsetX;
            clearLayerW = this.frameWidth;
        }
        else {
            clearLayerX = 0;
            clearLayerW = this.offsetX + this.frameWidth;
        }
        int clearLayerY;
        if (clearLayerTop > 0) {
            clearLayerY = clearLayerTop;
            // The clip height is cut so its bottom stays above designWidth - 2.
            if (clearLayerY + this.frameHeight < GameCanvas.designWidth-2) {
                clearLayerH = this.frameHeight;
            }
            else {
                clearLayerH = GameCanvas.designWidth - 2 - clearLayerY;
            }
        }
        else {
            clearLayerH = clearLayerTop + this.frameHeight;
            clearLayerY = 0;
        }
        if (this.animating) {
            int spriteOffsetX = 0;
                int spriteOffsetY = 0;                
                switch (AnimatedSprite.animState) {
                    case 0: {
                        // On level 6, characters 0 and 2 are raised 3 px while one of them stands
                        // on the first railing and a ladder climb has finished.
                        if((GameCanvas.currentLevel==6)&&((this.owner.activeCharacter==0)||(this.owner.activeCharacter==2))&&this.owner.onFirstPlatform&&this.owner.climbFinished){    
                            if (this.facing==1) {
                                g.setClip(clearLayerX+spriteOffsetX, clearLayerY+spriteOffsetY-3, clearLayerW, clearLayerH);
                                g.drawImage(this.spriteImage, this.offsetX+spriteOffsetX, clearLayerTop+spriteOffsetY-3, Graphics.TOP|Graphics.LEFT);
                            }else {
                                // Idle facing left uses frame 10. Value 8192 is the Nokia
                                // DirectGraphics horizontal flip constant, used for every
                                // left-facing draw.
                                AnimatedSprite.frameIndex = 10;
                                g.setClip(clearLayerX+spriteOffsetX, clearLayerY+spriteOffsetY-3, clearLayerW, clearLayerH);
                                dg.drawImage(this.spriteImage, this.offsetX+spriteOffsetX-AnimatedSprite.frameIndex * this.frameWidth, clearLayerTop+spriteOffsetY-3, Graphics.TOP|Graphics.LEFT, 8192);
                            }
                        }else if (this.facing==1) {
                            g.setClip(clearLayerX+spriteOffsetX, clearLayerY+spriteOffsetY, clearLayerW, clearLayerH);
                            g.drawImage(this.spriteImage, this.offsetX+spriteOffsetX, clearLayerTop+spriteOffsetY, Graphics.TOP|Graphics.LEFT);
                        }else {
                            AnimatedSprite.frameIndex = 10;
                            g.setClip(clearLayerX+spriteOffsetX, clearLayerY+spriteOffsetY, clearLayerW, clearLayerH);
                            dg.drawImage(this.spriteImage, this.offsetX+spriteOffsetX-AnimatedSprite.frameIndex * this.frameWidth, clearLayerTop+spriteOffsetY, Graphics.TOP|Graphics.LEFT, 8192);
                        }
                        break;
                    }
                    case 1: {
                        if((GameCanvas.currentLevel==6)&&((this.owner.activeCharacter==0)||(this.owner.activeCharacter==2))&&this.owner.onFirstPlatform&&this.owner.climbFinished){
                            if (this.facing==1) {
                            // Walking right cycles frames 1, 2, 3, 4, then back to 1. Any other
                            // value restarts at 1.
                            if (AnimatedSprite.frameIndex >= 1 && AnimatedSprite.frameIndex <= 3) {
                                ++AnimatedSprite.frameIndex;
                            }
                            else {
                                AnimatedSprite.frameIndex = 1;
                            }
                            g.setClip(clearLayerX+spriteOffsetX, clearLayerY+spriteOffsetY-3, clearLayerW, clearLayerH);
                            g.drawImage(this.spriteImage, this.offsetX+spriteOffsetX - AnimatedSprite.frameIndex * this.frameWidth, clearLayerTop+spriteOffsetY-3, Graphics.TOP|Graphics.LEFT);
                            }else {
                            // Walking left cycles frames 6, 7, 8, 9, then back to 6.
                            if (AnimatedSprite.frameIndex >= 6 && AnimatedSprite.frameIndex <= 8) {
                                ++AnimatedSprite.frameIndex;
                            }
                            else {
                                AnimatedSprite.frameIndex = 6;
                            }
                            g.setClip(clearLayerX+spriteOffsetX, clearLayerY+spriteOffsetY-3, clearLayerW, clearLayerH);
                            dg.drawImage(this.spriteImage, this.offsetX+spriteOffsetX - AnimatedSprite.frameIndex * this.frameWidth, clearLayerTop+spriteOffsetY-3, Graphics.TOP|Graphics.LEFT, 8192);
                            }
                        }else if (this.facing==1) {
                            if (AnimatedSprite.frameIndex >= 1 && AnimatedSprite.frameIndex <= 3) {
                                ++AnimatedSprite.frameIndex;
                            }
                            else {
                                AnimatedSprite.frameIndex = 1;
                            }
                            g.setClip(clearLayerX+spriteOffsetX, clearLayerY+spriteOffsetY, clearLayerW, clearLayerH);
                            g.drawImage(this.spriteImage, this.offsetX+spriteOffsetX - AnimatedSprite.frameIndex * this.frameWidth, clearLayerTop+spriteOffsetY, Graphics.TOP|Graphics.LEFT);
                            } else {
                            if (AnimatedSprite.frameIndex >= 6 && AnimatedSprite.frameIndex <= 8) {
                                ++AnimatedSprite.frameIndex;
                            }
                            else {
                                AnimatedSprite.frameIndex = 6;
                            }
                            g.setClip(clearLayerX+spriteOffsetX, clearLayerY+spriteOffsetY, clearLayerW, clearLayerH);
                            dg.drawImage(this.spriteImage, this.offsetX+spriteOffsetX - AnimatedSprite.frameIndex * this.frameWidth, clearLayerTop+spriteOffsetY, Graphics.TOP|Graphics.LEFT, 8192);
                        }
                        break;
                    }
                    case 2: {
                        // The jump plays frames 7, 8, 9, 10. Frame 10 falls outside the range, so
                        // the next call restarts at 7. While jumpRequested is set, the current
                        // frame is held.
                        if (AnimatedSprite.frameIndex < 7 || AnimatedSprite.frameIndex > 9) {
                            AnimatedSprite.frameIndex = 7;
                        }
                        else if (!this.owner.jumpRequested) {
                            ++AnimatedSprite.frameIndex;
                        }
                        g.setClip(clearLayerX+spriteOffsetX, clearLayerY+spriteOffsetY, clearLayerW, clearLayerH);
                        g.drawImage(this.spriteImage, this.offsetX+spriteOffsetX - AnimatedSprite.frameIndex * this.frameWidth, clearLayerTop+spriteOffsetY, Graphics.TOP|Graphics.LEFT);
                        break;
                    }
                    case 4: {
                        // The hit state always shows frame 5 in both directions.
                        AnimatedSprite.frameIndex = 5;
                        if (this.facing==1) {
                            g.setClip(clearLayerX+spriteOffsetX, clearLayerY+spriteOffsetY, clearLayerW, clearLayerH);
                            g.drawImage(this.spriteImage, this.offsetX+spriteOffsetX - AnimatedSprite.frameIndex * this.frameWidth, clearLayerTop+spriteOffsetY, Graphics.TOP|Graphics.LEFT);
                        }else {
                            AnimatedSprite.frameIndex = 5;
                            g.setClip(clearLayerX+spriteOffsetX, clearLayerY+spriteOffsetY, clearLayerW, clearLayerH);
                            dg.drawImage(this.spriteImage, this.offsetX+spriteOffsetX - AnimatedSprite.frameIndex * this.frameWidth, clearLayerTop+spriteOffsetY, Graphics.TOP|Graphics.LEFT, 8192);
                        }
                        break;
                    }
                    case 5: {
                        // The fall state shows frame 6 facing right and frame 4 facing left.
                        AnimatedSprite.frameIndex = 6;
                        if (this.facing==1) {
                            g.setClip(clearLayerX+spriteOffsetX, clearLayerY+spriteOffsetY, clearLayerW, clearLayerH);
                            g.drawImage(this.spriteImage, this.offsetX+spriteOffsetX - AnimatedSprite.frameIndex * this.frameWidth, clearLayerTop+spriteOffsetY, Graphics.TOP|Graphics.LEFT);
                        }else {
                            AnimatedSprite.frameIndex = 4;
                            g.setClip(clearLayerX+spriteOffsetX, clearLayerY+spriteOffsetY, clearLayerW, clearLayerH);
                            dg.drawImage(this.spriteImage, this.offsetX+spriteOffsetX - AnimatedSprite.frameIndex * this.frameWidth, clearLayerTop+spriteOffsetY, Graphics.TOP|Graphics.LEFT, 8192);
                        }
                        break;
                    }
                    case 6: {
                        if (this.facing==1) {
                            // The die state counts down facing right. Reaching frame 1 sets
                            // hatLaunched. Below 1 without hatOut it returns to idle, and
                            // with hatOut plus hatLaunched it holds frame 0.
                            if (AnimatedSprite.frameIndex < 1 && !this.owner.hatOut) {
                                AnimatedSprite.animState = 0;
                            }
                            else if (this.owner.hatOut && this.owner.hatLaunched) {
                                AnimatedSprite.frameIndex = 0;
                            }
                            else {
                                --AnimatedSprite.frameIndex;
                                if (AnimatedSprite.frameIndex == 1) {
                                    this.owner.hatLaunched = true;
                                }
                            }
                            // The die frames come from bodyImage on a fixed 36x41 grid, drawn 4 px
                            // lower, not from the constructor's strip.
                            g.setClip(clearLayerX+spriteOffsetX, clearLayerY+spriteOffsetY+4, 36, 41);
                            dg.drawImage(bodyImage, this.offsetX+spriteOffsetX - AnimatedSprite.frameIndex * 36, clearLayerTop+spriteOffsetY+4, Graphics.TOP|Graphics.LEFT, 8192);
                        }else {
                            // Facing left it counts up instead. Frame 2 sets hatLaunched, and
                            // frame 3 is held.
                            if (AnimatedSprite.frameIndex > 2 && !this.owner.hatOut) {
                                AnimatedSprite.animState = 0;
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
                            g.setClip(clearLayerX+spriteOffsetX, clearLayerY+spriteOffsetY+4, 36, 41);
                            g.drawImage(bodyImage, this.offsetX+spriteOffsetX - AnimatedSprite.frameIndex * 36, clearLayerTop+spriteOffsetY+4, Graphics.TOP|Graphics.LEFT);
                        }
                        break;
                    }
                    case 7: {    
                        // Idle is restored once the pad is released, but this call still draws the
                        // slide frame.
                        if (!this.owner.singing) {
                            AnimatedSprite.animState = 0;
                        }
                        if (this.facing==1) {
                            // The slide uses a 39x30 bodyImage window 15 px lower. Facing right it
                            // is also moved 15 px left.
                            g.setClip(clearLayerX+spriteOffsetX-15, clearLayerY+spriteOffsetY+15, 39, 30);
                            g.drawImage(bodyImage, this.offsetX+spriteOffsetX-15, clearLayerTop+spriteOffsetY+15, Graphics.TOP|Graphics.LEFT);
                        }else {
                            g.setClip(clearLayerX+spriteOffsetX, clearLayerY+spriteOffsetY+15, 39, 30);
                            dg.drawImage(bodyImage, this.offsetX+spriteOffsetX, clearLayerTop+spriteOffsetY+15, Graphics.TOP|Graphics.LEFT, 8192);
                        }
                        break;
                    }
                    case 8: {
                        // The sprite rises 4, 8 then 12 px over three calls. The fourth call, at
                        // 12, ends the exit.
                        if (AnimatedSprite.waitTimer < 10) {
                            AnimatedSprite.waitTimer+=4;
                        }
                        else {
                            if (this.facing==1) {
                                AnimatedSprite.frameIndex = 2;                                
                            }else {
                                AnimatedSprite.frameIndex = 0;
                            }
                            // Ending the exit locks actions and pauses the drawing thread for 200
                            // ms. It then switches to the fall state with the lift reset to 0.
                            this.owner.actionLocked = true;
                            try {
                                Thread.sleep(200);
                            }
                            catch (Exception ex) {}
                            AnimatedSprite.animState = 5;
                            AnimatedSprite.waitTimer = 0;
                        } 
                        if (this.facing==1) {
                        // The exit frames are 35x41 slices of bodyImage, shifted up by the current
                        // lift.
                        g.setClip(clearLayerX+spriteOffsetX, clearLayerY+spriteOffsetY-AnimatedSprite.waitTimer, 35, 41);
                            g.drawImage(bodyImage, this.offsetX+spriteOffsetX - AnimatedSprite.frameIndex * 35, clearLayerTop+spriteOffsetY-AnimatedSprite.waitTimer, Graphics.TOP|Graphics.LEFT);
                        }else {
                        g.setClip(clearLayerX+spriteOffsetX, clearLayerY+spriteOffsetY-AnimatedSprite.waitTimer, 35, 41);
                            dg.drawImage(bodyImage, this.offsetX+spriteOffsetX - AnimatedSprite.frameIndex * 35, clearLayerTop+spriteOffsetY-AnimatedSprite.waitTimer, Graphics.TOP|Graphics.LEFT, 8192);
                        }
                        break;
                    }
                }
            
        }
        else {
            // When not animating, the sprite is offset by the player position minus the saved
            // position of slot 0, 1 or 2, plus 5 px right. Any other player value leaves the
            // offset at 0. The unshifted strip start, frame 0, is shown.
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
            if((GameCanvas.currentLevel==6)&&((player==0)||player==2)&&this.owner.onFirstPlatform&&this.owner.climbFinished){
                if (this.facing==1) {
                    g.setClip(clearLayerX+spriteRenderX+5, clearLayerY+spriteRenderY-3, clearLayerW, clearLayerH);
                    g.drawImage(this.spriteImage, this.offsetX+spriteRenderX+5, clearLayerTop+spriteRenderY-3, Graphics.TOP|Graphics.LEFT);
                } else {
                    g.setClip(clearLayerX+spriteRenderX+5, clearLayerY+spriteRenderY-3, clearLayerW, clearLayerH);
                    dg.drawImage(this.spriteImage, this.offsetX+spriteRenderX+5, clearLayerTop+spriteRenderY-3, Graphics.TOP|Graphics.LEFT, 8192);
                }
            }else if (this.facing==1){
                g.setClip(clearLayerX+spriteRenderX+5, clearLayerY+spriteRenderY, clearLayerW, clearLayerH);
                g.drawImage(this.spriteImage, this.offsetX+spriteRenderX+5, clearLayerTop+spriteRenderY, Graphics.TOP|Graphics.LEFT);
            } else {                
                g.setClip(clearLayerX+spriteRenderX+5, clearLayerY+spriteRenderY, clearLayerW, clearLayerH);
                dg.drawImage(this.spriteImage, this.offsetX+spriteRenderX+5, clearLayerTop+spriteRenderY, Graphics.TOP|Graphics.LEFT, 8192);
                }
            }
        }catch(Exception e){}
    }
}
