/*
 * Starts the game and checks that the splash screen's loading count passes 5 before the title
 * screen shows with its tune playing.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameTestSupport {

    @Test
    public void splashFillsThenTitleShowsWithItsTune() {
        start();
        assertEquals(GameCanvas.splashScreen, game.screenState);
        waitFor("the bar fills", () -> game.loadingStep > 5);
        waitForScreen(GameCanvas.titleScreen);
        assertNotNull("title tune plays with sound on", GameCanvas.titleSound);
    }
}
