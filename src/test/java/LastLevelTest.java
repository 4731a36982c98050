/*
 * Plays level 6 with key presses, moving each of the three characters in turn, and checks that
 * finishing it raises the difficulty by one. The test unlocks six levels by hand so that the level
 * select offers the last one. After the name screen it checks the difficulty, the unlocked count
 * and the settings record. It then builds a new canvas to show that these values are read back and
 * shorten the time limits.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 20: the last level played through with keys, its ladders included. */
public class LastLevelTest extends GameTestSupport {

    /**
     * Holds UP until the game flags the step off the ladder's top, waits for that flag to clear,
     * then pauses before the caller's next key. Both the old and the young character climb with
     * it.
     */
    private void climbTheLadder() {
        hold(UP, "climbing off at the top", () -> game.leavingLadder);
        waitFor("standing on the floor above", () -> !game.leavingLadder);
        sleep(300);
    }

    @Test
    public void completingLevel6RaisesTheDifficulty() throws Exception {
        toMainMenu();
        game.unlockedLevels = 6;
        choose(0);
        waitForScreen(GameCanvas.levelSelectScreen);
        // With six rows unlocked, UP from the first row wraps to the sixth, which is level 6.
        press(UP);
        press(SELECT);
        waitForScreen(GameCanvas.gameScreen);
        assertEquals(6, GameCanvas.currentLevel);
        sleep(200);
        // the middle one drops to the jump pad, jumps onto the right railing and hits the switch
        for (int i = 0; i < 9; i++) {
            press(RIGHT);
        }
        hold(UP, "jumping", () -> game.jumping);
        hold(RIGHT, "the jump ends", () -> !game.jumping);
        waitFor("on the right railing", () -> game.hitIndex == 4);
        // Moving right lowers playerX, so holding until it is at most -140 carries the character
        // toward the railing's right end.
        hold(RIGHT, "near its end", () -> GameCanvas.playerX <= -140);
        press(SELECT);
        waitForScreen(GameCanvas.cutSceneScreen);
        waitForScreen(GameCanvas.gameScreen);
        // the young one rides the platform down and sings the mirror away
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        hold(LEFT, "at the mirror", () -> GameCanvas.playerX >= 154);
        press(SELECT);
        waitFor("the mirror is gone", () -> !game.obstacles[6].active && !game.notesActive);
        // the old one climbs the ladder, kicks the villain and reaches the girl
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        assertEquals(2, game.activeCharacter);
        hold(RIGHT, "on the ladder", () -> game.onLadder);
        assertEquals("snapped to the ladder", -56, GameCanvas.playerX);
        climbTheLadder();
        assertEquals("on the upper floor", 0, game.hitIndex);
        hold(LEFT, "at the villain", () -> GameCanvas.playerX >= -35);
        press(SELECT);
        waitFor("the villain is gone", () -> !game.obstacles[11].active && !game.villainKicked);
        hold(LEFT, "the old one reaches the girl", () -> game.charactersLeft == 2);
        waitFor("the young one", () -> game.activeCharacter == 0 && game.gameAction == 0);
        hold(RIGHT, "on the ladder", () -> game.onLadder);
        climbTheLadder();
        hold(LEFT, "the young one reaches the girl", () -> game.charactersLeft == 1);
        waitFor("the middle one", () -> game.activeCharacter == 1 && game.gameAction == 0);
        hold(LEFT, "the middle one reaches the girl", () -> game.charactersLeft == 0);
        waitForScreen(GameCanvas.levelCompleteScreen);

        press(RIGHT_SOFT);
        waitForScreen(GameCanvas.enterNameScreen);
        press(LEFT_SOFT);
        waitForScreen(GameCanvas.superDuperScreen);
        assertEquals(1, GameCanvas.difficultyLevel);
        assertEquals("only level 1 stays unlocked", 1, game.unlockedLevels);
        // The settings record reads sound;difficulty:unlocked, so 1;1:1 is sound on, difficulty 1
        // and one unlocked level.
        assertEquals("1;1:1", new String(record(GameCanvas.settingsStoreName)));
        press(RIGHT_SOFT);
        waitForScreen(GameCanvas.mainMenuScreen);
        GameCanvas.difficultyLevel = 0; // as in a new run of the handset's VM
        newCanvas();
        assertEquals("read back on the next start", 1, GameCanvas.difficultyLevel);
        assertEquals("the next start takes 2 s off", 118000, GameCanvas.levelTimeLimits[1]);
        assertEquals(68000, GameCanvas.levelTimeLimits[6]);
    }
}
