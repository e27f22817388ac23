import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the eREAD MIDlet in MicroEmulator inside this JVM, without a display, and
 * uses it as a person would, through the emulator's key, pointer and command events.
 */
final class Phone {
    private static final int[] keyCodes = new int[16];

    /** Starts the MIDlet; the opening splash is then current. */
    static void start(String rms) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "eREAD"});
        while (eREAD.splashCanvas == null || !(screen() instanceof SplashCanvas)) {
            Thread.sleep(20);
        }
        for (int action : new int[] {Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE}) {
            keyCodes[action] = eREAD.splashCanvas.getKeyCode(action);
        }
    }

    /** Starts the MIDlet and passes the splash with a key, leaving the reader current. */
    static ReaderCanvas open(String rms) throws Exception {
        start(rms);
        key(Canvas.FIRE);
        return ReaderCanvas.getInstance();
    }

    /** Run by CloseResumeTest as the next start, in a JVM of its own: prints where the reader opened. */
    public static void main(String[] args) throws Exception {
        ReaderCanvas reader = open(args[0]);
        System.out.println("reader " + reader.loadState + " " + PagedTextReader.getInstance().getCurrentOffset() + " "
                + RecordSettings.language + " " + RecordSettings.lineSpacing + " " + RecordSettings.background);
        System.exit(0);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(eREAD.app).getDisplayAccess();
    }

    static Displayable screen() {
        return display().getCurrent();
    }

    /** Presses and releases the key of a game action (Canvas.UP, Canvas.FIRE, ...). */
    static void key(int action) throws Exception {
        display().keyPressed(keyCodes[action]);
        display().keyReleased(keyCodes[action]);
        settle();
    }

    static void press(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        settle();
    }

    static void release(int x, int y) throws Exception {
        display().pointerReleased(x, y);
        settle();
    }

    static void tap(int x, int y) throws Exception {
        press(x, y);
        release(x, y);
    }

    /** Runs the command with this label on the current screen, as its soft key would. */
    static void command(String label) throws Exception {
        Displayable d = screen();
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        for (Object c : (Vector) m.invoke(d)) {
            if (((Command) c).getLabel().equals(label)) {
                display().commandAction((Command) c, d);
                settle();
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** Picks entry index of the current list with FIRE. */
    static void pick(int index) throws Exception {
        ((List) screen()).setSelectedIndex(index, true);
        key(Canvas.FIRE);
    }

    /** The colour of one pixel of the current screen as it is painted now. */
    static int pixel(int x, int y) throws Exception {
        return snapshot()[y * ReaderCanvas.screenWidth + x];
    }

    /** The current screen as it is painted now, row by row, as 0xRRGGBB. */
    static int[] snapshot() throws Exception {
        final int width = ReaderCanvas.screenWidth;
        final int height = ReaderCanvas.screenHeight;
        final int[] rgb = new int[width * height];
        run(new Runnable() {
            public void run() {
                Image image = Image.createImage(width, height);
                display().paint(image.getGraphics());
                image.getRGB(rgb, 0, width, 0, 0, width, height);
            }
        });
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] &= 0xffffff;
        }
        return rgb;
    }

    /** Opens the menu and runs a root entry, or with sub at 0 or more an entry of its column. */
    static void menu(int root, int sub) throws Exception {
        focus(root, sub);
        key(Canvas.FIRE);
    }

    /** Opens the menu and moves the focus down the root and, with sub at 0 or more, into its column. */
    static void focus(int root, int sub) throws Exception {
        key(Canvas.FIRE);
        for (int i = 0; i < root; i++) {
            key(Canvas.DOWN);
        }
        if (sub >= 0) {
            key(Canvas.RIGHT);
            for (int i = 0; i < sub; i++) {
                key(Canvas.DOWN);
            }
        }
    }

    /** The top left corner of a menu cell: column 0 is the root, rows count from its top. */
    static int[] menuCell(int column, int row) {
        int height = ReaderCanvas.menuFont.getHeight() + 4;
        int width = Math.min((ReaderCanvas.screenWidth - 4) / 2, ReaderCanvas.menuFont.charWidth('\u4e2d') * 5);
        return new int[] {2 + column * width, ReaderCanvas.screenHeight - 6 * height - 2 + row * height, width, height};
    }

    /** Whether the menu cell shows the green focus frame. */
    static boolean focused(int column, int row) throws Exception {
        int[] cell = menuCell(column, row);
        return pixel(cell[0] + cell[2] / 2, cell[1] + 2) == 0x91de2e;
    }

    /** Whether a pixel shows a placeholder's colour, give or take the JPEG's rounding. */
    static boolean shows(int colour, int rgb) {
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((colour >> shift & 0xff) - (rgb >> shift & 0xff)) > 8) {
                return false;
            }
        }
        return true;
    }

    /** Waits until the events queued so far, and those they queue, have run. */
    static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            run(null);
        }
    }

    private static void run(final Runnable task) throws Exception {
        final Object done = new Object();
        final boolean[] ran = new boolean[1];
        Display.getDisplay(eREAD.app).callSerially(new Runnable() {
            public void run() {
                try {
                    if (task != null) {
                        task.run();
                    }
                } finally {
                    synchronized (done) {
                        ran[0] = true;
                        done.notifyAll();
                    }
                }
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 10000;
            while (!ran[0] && System.currentTimeMillis() < end) {
                done.wait(100);
            }
        }
    }

    /** Waits, at most 10 s, until the MIDlet has been destroyed and the launcher took over. */
    static boolean waitDestroyed() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (MIDletBridge.getCurrentMIDlet() == eREAD.app && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return MIDletBridge.getCurrentMIDlet() != eREAD.app;
    }
}
