import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 2: a jar without a book (the build's classes-without-book) shows the cover and the error line. */
public class OpenFailureTest {
    @Test
    public void coverWithErrorLineThenAnyKeyLeaves() throws Exception {
        ReaderCanvas reader = Phone.open("memory");
        assertEquals(-1, reader.mode);
        assertEquals(-1, reader.loadState);
        assertTrue(Phone.shows(0xcc4444, Phone.pixel(1, 1)));
        int[] screen = Phone.snapshot();
        boolean red = false;
        for (int i = screen.length / 2; i < screen.length / 2 + 20 * ReaderCanvas.screenWidth; i++) {
            red |= screen[i] == 0xff0000; // 打开文件失败! below the middle
        }
        assertTrue(red);

        Phone.key(Canvas.DOWN);
        assertTrue(Phone.screen() instanceof SplashCanvas);
        assertEquals(-1, RecordSettings.lastPosition);
        assertTrue(Phone.waitDestroyed());
    }
}
