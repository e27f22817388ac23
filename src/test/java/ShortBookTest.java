import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 3 with a text book shorter than one 1,024-byte chunk: 99 short lines, then "end" with no line end. */
public class ShortBookTest {
    @Test
    public void theWholeShortBookIsPaginatedAndShown() throws Exception {
        ReaderCanvas reader = Phone.open("memory");
        PagedTextReader book = PagedTextReader.getInstance();
        Phone.key(Canvas.RIGHT);
        assertEquals(0, reader.loadState);
        assertEquals("1\r\n", book.readLine(0));
        assertEquals("end", book.readLine(99)); // 100 line starts fill the first array, then the end is added
        int[] screen = Phone.snapshot();
        boolean text = false;
        for (int i = 0; i < ReaderCanvas.screenWidth * 20; i++) {
            text |= screen[i] == 0;
        }
        assertTrue(text); // black glyphs in the first row
    }
}
