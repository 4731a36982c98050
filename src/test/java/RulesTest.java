/*
 * Checks the settings and best-times records, multi-tap name entry and one case of sprite drawing,
 * in name order on one running game. The record tests build a new canvas after writing, so what
 * gets checked is the constructor's reading. Static fields such as difficultyLevel are reset first
 * to show that their values come from the store.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The records, the name entry and the sprite drawing that the jobs rest on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest extends GameTestSupport {

    @Test
    public void a_settingsRecordIsReadBackAndCutsTheTimeLimits() throws Exception {
        toMainMenu();
        game.soundSetting = 0;
        GameCanvas.difficultyLevel = 2;
        game.unlockedLevels = 5;
        game.saveSettings();
        // Sound 0, difficulty 2 and five unlocked levels give the text 0;2:5.
        assertEquals("0;2:5", new String(record(GameCanvas.settingsStoreName)));
        GameCanvas.difficultyLevel = 0;
        GameCanvas fresh = newCanvas();
        assertEquals(0, fresh.soundSetting);
        assertEquals(2, GameCanvas.difficultyLevel);
        assertEquals(5, fresh.unlockedLevels);
        // Reading difficulty 2 back also sets the time limits, giving 106000 ms for level 2.
        assertEquals("level 2's limit", 106000, GameCanvas.levelTimeLimits[2]);
    }

    @Test
    public void b_aSettingsRecordThatFailsToParseKeepsWhatCameBefore() throws Exception {
        RecordStore store = RecordStore.openRecordStore(GameCanvas.settingsStoreName, true);
        byte[] bad = "1;x:6".getBytes();
        // Overwrites record 1, which a_ created, with a difficulty that is not a number.
        store.setRecord(1, bad, 0, bad.length);
        store.closeRecordStore();
        GameCanvas fresh = newCanvas();
        // The sound field before the bad part is kept as 1, while the unlocked count stays at the
        // constructor's 2 rather than the record's 6.
        assertEquals("parsed before the failure", 1, fresh.soundSetting);
        assertEquals("the constructor's count stays", 2, fresh.unlockedLevels);
    }

    @Test
    public void c_bestTimesRecordIsWrittenAndReadBack() {
        game.bestNames[2] = "RAJ";
        game.bestTimes[2] = 42;
        game.saveBestTimes();
        GameCanvas fresh = newCanvas();
        assertEquals("RAJ", fresh.bestNames[2]);
        assertEquals(42, fresh.bestTimes[2]);
        // A level with no entry reads back as *** and -1.
        assertEquals("***", fresh.bestNames[0]);
        assertEquals(-1, fresh.bestTimes[0]);
    }

    @Test
    public void d_multiTapLettersWithFourOnSevenAndNine() {
        game.enteredName = "";
        // Setting the screen by hand sends the keys to name entry without playing a level.
        game.screenState = GameCanvas.enterNameScreen;
        typeWithinASecond(55, 55, 55, 55);
        assertEquals("7 holds P to S", 'S', game.pendingChar);
        waitFor("S is taken", () -> game.enteredName.equals("S"));
        // Five taps on 7 go P, Q, R, S and back to P.
        typeWithinASecond(55, 55, 55, 55, 55);
        assertEquals("and wraps after four", 'P', game.pendingChar);
        waitFor("P is taken", () -> game.enteredName.equals("SP"));
        typeWithinASecond(56);
        assertEquals("8 starts at T", 'T', game.pendingChar);
        waitFor("T is taken", () -> game.enteredName.equals("SPT"));
        typeWithinASecond(57, 57, 57, 57);
        assertEquals("9 holds W to Z", 'Z', game.pendingChar);
        waitFor("Z is taken", () -> game.enteredName.equals("SPTZ"));
        typeWithinASecond(50, 50, 50, 50);
        assertEquals("2 wraps after three", 'A', game.pendingChar);
        waitFor("A is taken", () -> game.enteredName.equals("SPTZA"));
        // With five letters taken, a sixth key is ignored and nothing is pending.
        typeWithinASecond(51);
        assertEquals("no more than five letters", "SPTZA", game.enteredName);
        assertEquals(' ', game.pendingChar);
        game.enteredName = "";
        // After one tap on 2, two taps on 3 start from the 3 key's first letter, D, and give E.
        typeWithinASecond(50, 51, 51);
        assertEquals("another key starts at its first letter", 'E', game.pendingChar);
    }

    @Test
    public void e_aWalkerPastTheLeftEdgeShowsItsOwnFrame() {
        Image strip = Image.createImage(40, 10);
        Graphics g = strip.getGraphics();
        int[] colours = {0xff0000, 0x00ff00, 0x0000ff, 0xffff00};
        for (int frame = 0; frame < 4; frame++) {
            g.setColor(colours[frame]);
            g.fillRect(frame * 10, 0, 10, 10);
        }
        // The strip holds four 10 px frames of distinct colours, so a sampled pixel's colour names
        // the frame drawn.
        AnimatedSprite walker = new AnimatedSprite(-4, 0, Image.createImage(strip), 4, 0, game);
        walker.animating = true;
        AnimatedSprite.animState = AnimatedSprite.STATE_WALK;
        AnimatedSprite.frameIndex = 1;
        Image screen = Image.createImage(20, 20);
        walker.draw(screen.getGraphics(), 0);
        int[] pixel = new int[1];
        // Reads the pixel at x 0, y 10; masking with 0xffffff drops the alpha byte before
        // comparing with the third frame's colour.
        screen.getRGB(pixel, 0, 1, 0, 10, 1, 1);
        assertEquals("frame 2 of the strip", colours[2], pixel[0] & 0xffffff);
    }
}
