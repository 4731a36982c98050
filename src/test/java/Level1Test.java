/*
 * Plays level 1 from the main menu through to a saved best time, one step per test. The methods
 * run in name order and share the one static game, so each test starts where the previous one left
 * the characters. job19b replays the whole chain after pausing to the main menu. Positions are
 * read from fields of the canvas; playerX grows as a character moves left and falls as it moves
 * right.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Level 1 played through with keys: jobs 10 to 15, then 19 with a new best time. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Level1Test extends GameTestSupport {

    @Test
    public void job10_walkOntoThePadAndJumpToTheUpperRailing() {
        toMainMenu();
        toLevel1();
        for (int i = 0; i < game.obstacles.length; i++) {
            assertNotNull("obstacle " + i, game.obstacles[i]);
        }
        assertEquals("the old character starts", 2, game.activeCharacter);
        assertTrue(game.secondsRemaining > 110 && game.secondsRemaining <= 120);
        assertTrue("level 1 shows tips", game.showTip);
        press(LEFT);
        // One tap moves one step, so after a single LEFT playerX must be a positive multiple of 7,
        // such as 7.
        assertTrue("steps of 7 px", GameCanvas.playerX > 0 && GameCanvas.playerX % 7 == 0);
        hold(LEFT, "on the jump pad", () -> GameCanvas.playerX >= 70);
        assertEquals(4, game.hitIndex);
        assertTrue("the pad lets him jump", AnimatedSprite.onJumpPad);
        hold(UP, "jumping", () -> game.jumping);
        hold(LEFT, "the jump ends", () -> !game.jumping);
        waitFor("landed on the upper railing", () -> game.hitIndex == 3);
        assertEquals(56, GameCanvas.playerY);
    }

    @Test
    public void job12_kickTheVillainAway() {
        // Holds LEFT until playerX is at least 84. From there the villain stops the walk, which
        // the unchanged playerX after one more LEFT shows.
        hold(LEFT, "at the villain", () -> GameCanvas.playerX >= 84);
        int blocked = GameCanvas.playerX;
        press(LEFT);
        assertEquals("the villain blocks the way", blocked, GameCanvas.playerX);
        press(SELECT);
        assertTrue(game.villainKicked);
        waitFor("the villain vanishes", () -> !game.obstacles[9].active && !game.villainKicked);
        press(LEFT);
        assertTrue("the way is free", GameCanvas.playerX > blocked);
    }

    @Test
    public void job13a_switchToTheMiddleCharacter() {
        int oldX = GameCanvas.playerX;
        press(RIGHT_SOFT);
        assertEquals("control passes to the young one", 0, game.activeCharacter);
        assertEquals(oldX, game.oldX);
        // 57 is the MIDP code of the 9 key, which here switches characters like the right soft
        // key, from index 0 to 1.
        press(57);
        assertEquals("then to the middle one", 1, game.activeCharacter);
        assertTrue(game.characters[1].animating);
        assertFalse(game.characters[2].animating);
    }

    @Test
    public void job13b_throwTheHatAtTheSwitch() {
        // The middle one walks right until he drops onto the jump pad, hit index 4; one LEFT tap
        // then turns him to facing 2 while he stays on the pad.
        hold(RIGHT, "down on the pad", () -> game.hitIndex == 4);
        press(LEFT);
        assertEquals(2, game.characters[1].facing);
        assertEquals("still on the pad", 4, game.hitIndex);
        press(SELECT);
        waitForScreen(GameCanvas.cutSceneScreen);
        assertTrue(GameCanvas.switchTriggered);
        waitForScreen(GameCanvas.gameScreen);
        // The switch cut scene raises platform 0, which the test expects at posY 156, with the
        // young one's offsetY at 110.
        assertEquals("the platform moved up", 156, game.obstacles[0].posY);
        assertEquals("its rider with it", 110, game.characters[0].offsetY);
    }

    @Test
    public void job14_singTheMirrorAway() {
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        assertEquals(0, game.activeCharacter);
        hold(RIGHT, "at the mirror", () -> GameCanvas.playerX <= -140);
        int blocked = GameCanvas.playerX;
        press(RIGHT);
        assertEquals("the mirror blocks the way", blocked, GameCanvas.playerX);
        press(SELECT);
        waitFor("the mirror shatters and vanishes", () -> !game.obstacles[8].active && !game.singing);
        press(RIGHT);
        assertTrue("the way is free", GameCanvas.playerX < blocked);
    }

    @Test
    public void job15_deliverAllThreeToTheGirl() {
        hold(RIGHT, "the young one reaches the girl", () -> game.charactersLeft == 2);
        assertFalse(game.characters[0].visible);
        waitFor("control passes on to the middle one", () -> game.activeCharacter == 1 && game.gameAction == 0);
        hold(RIGHT, "the middle one reaches the girl", () -> game.charactersLeft == 1);
        waitFor("then to the old one", () -> game.activeCharacter == 2 && game.gameAction == 0);
        hold(RIGHT, "the old one reaches the girl", () -> game.screenState == GameCanvas.levelCompleteScreen);
        assertNotNull("the level-over tune", GameCanvas.levelOverSound);
    }

    @Test
    public void job19_newBestTimeIsEnteredAndSaved() throws Exception {
        press(RIGHT_SOFT);
        waitForScreen(GameCanvas.enterNameScreen);
        // Key 2 (code 50) tapped twice shows B as the pending letter. After a pause it is
        // committed, and * (code 42) then deletes it.
        typeWithinASecond(50, 50);
        assertEquals('B', game.pendingChar);
        waitFor("the letter is taken", () -> game.enteredName.equals("B"));
        press(42);
        assertEquals("* deletes", "", game.enteredName);
        typeWithinASecond(53);
        assertEquals('J', game.pendingChar);
        // The right soft key commits the pending J and ends entry, so the new best name for level
        // 1, index 0, is J after trimming.
        press(RIGHT_SOFT);
        waitForScreen(GameCanvas.bestTimesResultScreen);
        assertEquals("J", game.bestNames[0].trim());
        // The scores record is read as a UTF name followed by an int time for level 1, matching
        // the entry in memory.
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(record(GameCanvas.scoresStoreName)));
        assertEquals("saved in the store", game.bestNames[0], saved.readUTF());
        assertEquals(game.bestTimes[0], saved.readInt());
        assertTrue(game.bestTimes[0] > 0);
        press(RIGHT_SOFT);
        waitForScreen(GameCanvas.gameScreen);
        assertEquals("the next level starts", 2, GameCanvas.currentLevel);
        // Read as sound;difficulty:unlocked, the record shows that finishing level 1 raised the
        // unlocked count to 2.
        assertEquals("and is unlocked", "1;0:2", new String(record(GameCanvas.settingsStoreName)));
    }

    @Test
    public void job19b_aTimeNoBetterGoesStraightOnAndKeepsTheUnlockedCount() throws Exception {
        pauseToMainMenu();
        // A stored best of 1 makes this run's time no better, so the right soft key below goes
        // straight on to level 2 instead of to name entry; four unlocked levels must survive that
        // finish.
        game.bestTimes[0] = 1;
        game.unlockedLevels = 4;
        job10_walkOntoThePadAndJumpToTheUpperRailing();
        job12_kickTheVillainAway();
        job13a_switchToTheMiddleCharacter();
        job13b_throwTheHatAtTheSwitch();
        job14_singTheMirrorAway();
        job15_deliverAllThreeToTheGirl();
        press(RIGHT_SOFT);
        waitForScreen(GameCanvas.gameScreen);
        assertEquals("straight to the next level", 2, GameCanvas.currentLevel);
        assertEquals("the unlocked count is not lowered", "1;0:4", new String(record(GameCanvas.settingsStoreName)));
    }
}
