/*
 * Checks the title screen and every main menu row in one running game, in name order, so each test
 * begins on the main menu the last one returned to. The cursor is read from menuSelection, where
 * row r is stored so that menuSelection / 15 - 1 gives r. The instructions reuse the same field as
 * their page number.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Jobs 2 to 8 of the main menu, in one run of the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest extends GameTestSupport {

    @Test
    public void job2_titleLeadsToMainMenuAndStopsTheTune() {
        start();
        waitForScreen(GameCanvas.titleScreen);
        assertNotNull(GameCanvas.titleSound);
        press(DOWN);
        assertEquals("only the left soft key leaves the title", GameCanvas.titleScreen, game.screenState);
        press(LEFT_SOFT);
        waitForScreen(GameCanvas.mainMenuScreen);
        assertNull("the title tune is stopped", GameCanvas.titleSound);
    }

    @Test
    public void job3_cursorMovesAndWraps() {
        // 25 / 15 - 1 is 0, the New Game row, where the menu starts.
        assertEquals(25, GameCanvas.menuSelection);
        press(UP);
        assertEquals("up from New Game wraps to Exit", 5, GameCanvas.menuSelection / 15 - 1);
        // 56 is the 8 key's code, which moves down like DOWN; from Exit it wraps back to New Game.
        press(56);
        assertEquals("8 moves down and wraps to New Game", 25, GameCanvas.menuSelection);
        for (int i = 0; i < 5; i++) {
            press(DOWN);
        }
        assertEquals(5, GameCanvas.menuSelection / 15 - 1);
        press(DOWN);
        assertEquals(25, GameCanvas.menuSelection);
        press(DOWN);
        // 50 is the 2 key, which moves up like UP, from row 1 back to row 0.
        press(50);
        assertEquals("2 moves up", 25, GameCanvas.menuSelection);
    }

    @Test
    public void job4_instructionsPageThroughSixPages() {
        choose(1);
        waitForScreen(GameCanvas.instructionsScreen);
        assertFalse(game.leftArrowShown);
        // Page numbers run 0 to 5 in menuSelection, and DOWN on the last page stays at 5.
        for (int page = 1; page <= 5; page++) {
            press(DOWN);
            assertEquals(page, GameCanvas.menuSelection);
        }
        press(DOWN);
        assertEquals("six pages", 5, GameCanvas.menuSelection);
        assertFalse(game.arrowShown);
        assertTrue(game.leftArrowShown);
        press(UP);
        assertEquals(4, GameCanvas.menuSelection);
        assertTrue(game.arrowShown);
        press(RIGHT_SOFT);
        waitForScreen(GameCanvas.mainMenuScreen);
        // Leaving the instructions puts the cursor back on New Game.
        assertEquals(25, GameCanvas.menuSelection);
    }

    @Test
    public void job5_bestTimesShowNoEntryOnAFreshStore() {
        choose(2);
        waitForScreen(GameCanvas.bestTimesScreen);
        for (int level = 0; level < 7; level++) {
            assertEquals(-1, game.bestTimes[level]);
        }
        press(RIGHT_SOFT);
        waitForScreen(GameCanvas.mainMenuScreen);
    }

    @Test
    public void job6_aboutHasTwoPages() {
        choose(3);
        waitForScreen(GameCanvas.aboutScreen);
        assertEquals(0, game.aboutPage);
        press(DOWN);
        assertEquals(1, game.aboutPage);
        press(DOWN);
        assertEquals(1, game.aboutPage);
        press(UP);
        assertEquals(0, game.aboutPage);
        press(RIGHT_SOFT);
        waitForScreen(GameCanvas.mainMenuScreen);
    }

    @Test
    public void job7_soundFlipsAndIsKeptInGameSettings() {
        assertEquals(1, game.soundSetting);
        choose(4);
        // Choosing Sound flips the setting and stays on the main menu with the cursor still on row
        // 4, so a plain SELECT below flips it back on.
        waitFor("sound off", () -> game.soundSetting == 0);
        assertEquals(GameCanvas.mainMenuScreen, game.screenState);
        KOBMIDlet midlet = (KOBMIDlet) MIDletBridge.getCurrentMIDlet();
        assertEquals("a new canvas reads the setting back", 0, new GameCanvas(midlet).soundSetting);
        press(SELECT);
        waitFor("sound on", () -> game.soundSetting == 1);
    }

    @Test
    public void job8_exitEndsTheMidlet() {
        // Kept before Exit, so that the check afterwards can ask for this MIDlet's context.
        KOBMIDlet midlet = (KOBMIDlet) MIDletBridge.getCurrentMIDlet();
        choose(5);
        waitFor("the MIDlet is destroyed", () -> MIDletBridge.getMIDletContext(midlet) == null);
    }
}
