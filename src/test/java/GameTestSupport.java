import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts KOBMIDlet in the headless emulator, as the handset does, and presses its keys. */
public abstract class GameTestSupport {
    static final int LEFT_SOFT = GameCanvas.softKeyLeft, RIGHT_SOFT = GameCanvas.softKeyRight, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;

    /** The game of this test class's JVM; the emulator runs one MIDlet, so each class starts it once. */
    protected static GameCanvas game;

    protected GameCanvas start() {
        if (game != null) {
            return game;
        }
        Headless.main(new String[] {"--resizableDevice", "128", "128", "--rms", "memory", "--appclassloader", "system", "KOBMIDlet"});
        waitFor("the canvas is shown", () -> MIDletBridge.getCurrentMIDlet() instanceof KOBMIDlet
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas);
        game = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        return game;
    }

    /** A second canvas of the running MIDlet, as a new start of the game builds it. */
    protected GameCanvas newCanvas() {
        return new GameCanvas((KOBMIDlet) MIDletBridge.getCurrentMIDlet());
    }

    protected void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting until " + what);
            }
            sleep(10);
        }
    }

    protected void waitForScreen(int screen) {
        waitFor("screen " + screen + " (now " + game.screenState + ")", () -> game.screenState == screen);
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses a key through the emulator's event queue and lets it go after a tap's length. */
    protected void press(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        sleep(100);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        sleep(100);
    }

    /** Holds a key down until the condition holds, as a player keeps a direction pressed. */
    protected void hold(int code, String what, BooleanSupplier condition) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        try {
            waitFor(what, condition);
        } finally {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        }
        sleep(120);
    }

    /** From the start to the main menu, unless the game is there already. */
    protected void toMainMenu() {
        start();
        if (game.screenState != GameCanvas.mainMenuScreen) {
            waitForScreen(GameCanvas.titleScreen);
            press(LEFT_SOFT);
            waitForScreen(GameCanvas.mainMenuScreen);
        }
    }

    /** From the main menu through New Game to the first level, and waits for play. */
    protected void toLevel1() {
        choose(0);
        waitForScreen(GameCanvas.levelSelectScreen);
        press(SELECT);
        waitForScreen(GameCanvas.gameScreen);
        sleep(200);
    }

    /** Pauses play and leaves through the pause menu's Main Menu. */
    protected void pauseToMainMenu() {
        press(LEFT_SOFT);
        waitForScreen(GameCanvas.pauseMenuScreen);
        press(DOWN);
        press(DOWN);
        press(LEFT_SOFT);
        waitForScreen(GameCanvas.mainMenuScreen);
    }

    /** Reads record 1 of a record store of the running MIDlet. */
    protected static byte[] record(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            return rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }

    /** Taps multi-tap keys quickly, early in a second, so that no pause between them commits a letter. */
    protected void typeWithinASecond(int... codes) {
        waitFor("a new second", () -> System.currentTimeMillis() % 1000 < 50);
        for (int code : codes) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
            sleep(40);
        }
    }

    /** Moves the main menu's cursor down to the row and selects it. */
    protected void choose(int row) {
        while (GameCanvas.menuSelection / 15 - 1 != row) {
            press(DOWN);
        }
        press(SELECT);
    }
}
