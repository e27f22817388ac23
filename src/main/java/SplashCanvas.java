/*
 * Shows a full-screen logo and, after a key press, a touch or a timeout, hands over to the reader
 * screen or quits. The constructor starts a thread running run(), which counts 200 ms ticks; keys,
 * touches and the timeout all go through keyPressed, which is synchronized and clears running so
 * the handover happens once. The opening flag picks both the logo and the handover: when true the
 * reader canvas gets the recorded screen size, loads its resources and becomes current; when false
 * the MIDlet is destroyed.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas
        extends Canvas
        implements Runnable {
    // true while the splash is showing
    private boolean running = true;
    /**
     * Counts completed 200 ms sleeps in run(); the handover fires once it passes 10, about 2.2
     * seconds after the thread starts.
     */
    private int ticks=0;
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private boolean opening = false;

    public SplashCanvas(boolean opening)
    {
        super();
        this.opening = opening;
        this.setFullScreenMode(true);
        try {
            Thread.sleep(200L);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        SplashCanvas.updateSize(this.getWidth(), this.getHeight());
        new Thread(this).start();
    }

    final protected void sizeChanged(int width, int height)
    {
        SplashCanvas.updateSize(width, height);
    }

    // Width follows the latest value; height only ever grows.
    private static void updateSize(int width, int height)
    {
        screenWidth=width;
        if (height > screenHeight)
            screenHeight=height;
    }

    final protected void paint(Graphics g)
    {
        this.setFullScreenMode(true);
        Image img = null;
        Image logo = null;
        try
        {
            if (opening)
                logo = Image.createImage("/logo1.jpg");
            else
                logo = Image.createImage("/logo2.jpg");
        if (logo != null)
        {
            // A logo that already matches the canvas size is drawn as is; otherwise it is rescaled
            // on every paint.
            if (this.getWidth()==logo.getWidth() && this.getHeight() == logo.getHeight())
                img = logo;
            else
                img = ImageScaler.scaleImage(logo,this.getWidth(),this.getHeight());
        }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (img != null)
        {
            g.drawImage(img, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    final protected synchronized void keyPressed(int keyCode)
    {
        // Clearing running ends the run() loop at its next check; the handover runs only once,
        // whichever of a key, a touch and the timeout comes first.
        if (!running)
            return;
        running = false;
        if (opening)
        {
            // The reader canvas receives the size kept by updateSize, so its height is the largest
            // height seen so far.
            ReaderCanvas.screenWidth = screenWidth;
            ReaderCanvas.screenHeight = screenHeight;
            ReaderCanvas.getInstance().loadResources();
            ReaderCanvas.getInstance().repaint();
            Display.getDisplay(eREAD.app).setCurrent(ReaderCanvas.getInstance());
        }
        else
            eREAD.app.notifyDestroyed();
    }

    final protected void pointerPressed(int x, int y)
    {
        // A touch anywhere counts as a key press; the coordinates are ignored.
        keyPressed(0);
    }

    public final void run()
    {
        SplashCanvas.updateSize(this.getWidth(), this.getHeight());
        while (running)
        {
            try
            {
                Thread.sleep(200L);
                ticks++;
            }
            catch (Exception e){
                e.printStackTrace();
            }
            // The timeout path runs the same handover as keyPressed.
            if (ticks > 10)
                keyPressed(0);
        }
    }
}
