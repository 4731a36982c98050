/*
 * Creates one GameCanvas given this MIDlet and shows it when the app starts. quit clears the
 * display before notifying the platform that the MIDlet is destroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class KOBMIDlet extends MIDlet
{
    Display display;
    GameCanvas screen;
    
    public KOBMIDlet()
    {
        display = Display.getDisplay(this);
        screen = new GameCanvas(this);
    }
    
    public void pauseApp()
    {
    }    

    public void startApp()
    {
        display.setCurrent(screen);
    }

    public void destroyApp(boolean unconditional)
    {
        display.setCurrent(null);
    }
    
    public void quit()
    {
        destroyApp(true);
        notifyDestroyed();
    }
}
