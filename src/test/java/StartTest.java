import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 1: the opening splash, then on a key the reader with its settings store and the book. */
public class StartTest {
    @Test
    public void splashHandsOverToTheReaderOnAKey() throws Exception {
        Phone.start("memory");
        assertTrue(Phone.shows(0x3366cc, Phone.pixel(10, 10))); // /logo1.jpg

        Phone.key(Canvas.FIRE);

        assertTrue(Phone.screen() instanceof ReaderCanvas);
        assertNull(eREAD.splashCanvas);
        assertEquals(1, ReaderCanvas.getInstance().mode);
        assertEquals(1, RecordStore.openRecordStore("eReadDB", false).getNumRecords());
        // the first run has no saved position, so the book opens on its cover
        assertEquals(-1, ReaderCanvas.getInstance().loadState);
        assertTrue(Phone.shows(0xcc4444, Phone.pixel(10, 10)));
    }
}
