/*
 * MIDlet entry point: the constructor publishes the instance in app for other classes, and each
 * startApp call creates a new opening splash canvas and shows it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class eREAD extends MIDlet {
    static MIDlet app = null;
    static SplashCanvas splashCanvas = null;

    public eREAD() {
        // set the global application reference
        eREAD.app = this;
    }

    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseApp() {
    }

    protected void startApp() {
        // display the splash Canvas
        splashCanvas = new SplashCanvas(true);
        Display.getDisplay(this).setCurrent(splashCanvas);
    }

}
