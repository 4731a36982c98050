/*
 * Drives the level select, the stuck and out-of-time screens and the pause menu in one running
 * game. The tests run in name order, so each starts from the screen the last one left. As these
 * presses reach them, the pause menu's rows are resume at 0, restart at 1, main menu at 2, sound
 * at 3 and quit at 4, and UP from row 0 wraps to 4.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Jobs 9 and 16 to 18: level select, stuck, out of time and pause, in one run of the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelScreensTest extends GameTestSupport {

    @Test
    public void job09_levelSelectListsTheUnlockedLevels() {
        toMainMenu();
        choose(0);
        waitForScreen(GameCanvas.levelSelectScreen);
        assertEquals("one level on a fresh store", 1, game.unlockedLevels);
        // With one unlocked level the list has a single row, so DOWN leaves the cursor at 0.
        press(DOWN);
        assertEquals(0, GameCanvas.menuCursor);
        press(RIGHT_SOFT);
        waitForScreen(GameCanvas.mainMenuScreen);
        // Raising the count by hand gives three rows without playing levels 1 and 2.
        game.unlockedLevels = 3;
        choose(0);
        waitForScreen(GameCanvas.levelSelectScreen);
        press(UP);
        assertEquals("up wraps to the last row", 2, GameCanvas.menuCursor);
        press(DOWN);
        assertEquals("down wraps to the first", 0, GameCanvas.menuCursor);
        press(DOWN);
        press(DOWN);
        press(SELECT);
        waitForScreen(GameCanvas.gameScreen);
        assertEquals(3, GameCanvas.currentLevel);
        assertEquals("level 3 starts with the middle character", 1, game.activeCharacter);
        pauseToMainMenu();
    }

    @Test
    public void job16_fallingOntoTheStripUnderTheLevelIsStuck() {
        toLevel1();
        hold(LEFT, "stuck", () -> game.screenState == GameCanvas.stuckScreen);
        // A negative playerY shows the character fell rather than being stopped.
        assertTrue("he fell", GameCanvas.playerY < 0);
        // The right soft key is expected to do nothing on the stuck screen; only the left one
        // restarts.
        press(RIGHT_SOFT);
        assertEquals(GameCanvas.stuckScreen, game.screenState);
        press(LEFT_SOFT);
        waitForScreen(GameCanvas.gameScreen);
        assertEquals("the level restarts", 0, GameCanvas.playerX);
        assertEquals(0, GameCanvas.playerY);
        assertEquals(2, game.activeCharacter);
    }

    @Test
    public void job17_outOfTimeRetriesTheLevel() {
        // One step first, so the retry's playerX of 0 shows a real restart.
        press(LEFT);
        // A 1.5 s limit lets the running clock run out. The usual 120000 ms is put back before the
        // retry, so the new clock starts near 120 s.
        GameCanvas.levelTimeLimits[1] = 1500;
        waitForScreen(GameCanvas.outOfTimeScreen);
        press(LEFT_SOFT);
        assertEquals(GameCanvas.outOfTimeScreen, game.screenState);
        GameCanvas.levelTimeLimits[1] = 120000;
        press(RIGHT_SOFT);
        waitForScreen(GameCanvas.gameScreen);
        waitFor("a fresh clock", () -> game.secondsRemaining >= 118);
        assertEquals(0, GameCanvas.playerX);
    }

    @Test
    public void job18a_pauseAndResumeWithoutCountingThePause() {
        // The check allows one second for the key presses around the 2.5 s pause, which must not
        // be taken off the clock.
        long before = game.secondsRemaining;
        press(LEFT_SOFT);
        waitForScreen(GameCanvas.pauseMenuScreen);
        press(UP);
        assertEquals("the cursor wraps", 4, GameCanvas.menuCursor);
        press(DOWN);
        sleep(2500);
        press(53);
        waitForScreen(GameCanvas.gameScreen);
        sleep(200);
        assertTrue("paused time does not count", game.secondsRemaining >= before - 1);
    }

    @Test
    public void job18b_theHandsetHidingTheGamePausesIt() {
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        // Showing another Displayable hides the canvas, as an incoming call would, and the game
        // must go to its pause menu. Showing the canvas again must leave it paused.
        display.setCurrent(new Form("Incoming call"));
        waitForScreen(GameCanvas.pauseMenuScreen);
        display.setCurrent(game);
        sleep(300);
        assertEquals(GameCanvas.pauseMenuScreen, game.screenState);
        press(LEFT_SOFT);
        waitForScreen(GameCanvas.gameScreen);
    }

    @Test
    public void job18c_restartLevelFromThePauseMenu() {
        press(LEFT);
        press(LEFT);
        press(LEFT_SOFT);
        waitForScreen(GameCanvas.pauseMenuScreen);
        press(DOWN);
        press(LEFT_SOFT);
        waitForScreen(GameCanvas.gameScreen);
        assertEquals(0, GameCanvas.playerX);
    }

    @Test
    public void job18d_soundAndMainMenuFromThePauseMenu() throws Exception {
        press(LEFT_SOFT);
        waitForScreen(GameCanvas.pauseMenuScreen);
        press(UP);
        press(UP);
        press(LEFT_SOFT);
        assertEquals("sound flips", 0, game.soundSetting);
        // The record reads sound 0, difficulty 0 and the three levels unlocked in job09.
        assertEquals("0;0:3", new String(record(GameCanvas.settingsStoreName)));
        press(UP);
        press(LEFT_SOFT);
        waitForScreen(GameCanvas.mainMenuScreen);
    }

    @Test
    public void job18e_quitFromThePauseMenu() {
        toLevel1();
        press(LEFT_SOFT);
        waitForScreen(GameCanvas.pauseMenuScreen);
        press(UP);
        KOBMIDlet midlet = (KOBMIDlet) MIDletBridge.getCurrentMIDlet();
        press(LEFT_SOFT);
        waitFor("the MIDlet is destroyed", () -> MIDletBridge.getMIDletContext(midlet) == null);
    }
}
