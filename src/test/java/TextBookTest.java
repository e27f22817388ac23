import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 3: paging the text book with the arrow keys and taps, and the cover before page one. */
public class TextBookTest {
    @Test
    public void arrowsAndTapsPageThroughTheText() throws Exception {
        Phone.start("memory");
        // left alone, the splash hands over by itself after about 2 s
        while (!(Phone.screen() instanceof ReaderCanvas)) {
            Thread.sleep(100);
        }
        Phone.settle();
        ReaderCanvas reader = ReaderCanvas.getInstance();
        PagedTextReader book = PagedTextReader.getInstance();
        assertEquals(-1, reader.loadState);

        Phone.key(Canvas.RIGHT);
        assertEquals(0, reader.loadState);
        int first = book.getCurrentOffset();
        assertEquals(10, first); // right after the header "6366\0"
        assertEquals(0, book.getScrollPercent());
        assertTrue(Phone.shows(0xf5ebd7, Phone.pixel(1, 1))); // /bg2.jpg, the default background

        Phone.key(Canvas.RIGHT);
        int second = book.getCurrentOffset();
        assertTrue(second > first);
        Phone.key(Canvas.DOWN);
        int nextLine = book.getCurrentOffset();
        assertTrue(nextLine > second && nextLine - second <= 2 * 20);
        Phone.key(Canvas.UP);
        assertEquals(second, book.getCurrentOffset());
        Phone.key(Canvas.LEFT);
        assertEquals(first, book.getCurrentOffset());

        Phone.key(Canvas.LEFT);
        assertEquals(-1, reader.loadState);
        Phone.key(Canvas.DOWN);
        assertEquals(0, reader.loadState);
        assertEquals(first, book.getCurrentOffset());

        Phone.tap(50, 50);
        assertEquals(second, book.getCurrentOffset());
    }
}
