import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 5: the menu column, its sub-menus, keys and pointer, and the cover under it. */
public class MenuTest {
    @Test
    public void keysAndPointerMoveTheFocusAndRunEntries() throws Exception {
        Phone.start("memory");
        Phone.tap(20, 20); // a tap passes the splash too
        ReaderCanvas reader = ReaderCanvas.getInstance();
        Phone.key(Canvas.RIGHT);

        Phone.key(Canvas.FIRE);
        assertTrue(reader.menuOpen);
        assertTrue(Phone.focused(0, 0));
        Phone.key(Canvas.DOWN);
        assertTrue(Phone.focused(0, 1));
        Phone.key(Canvas.RIGHT); // 跳页 opens its column beside its row
        assertTrue(Phone.focused(1, 1));
        Phone.key(Canvas.LEFT);
        assertTrue(Phone.focused(0, 1));
        Phone.key(Canvas.UP);
        Phone.key(Canvas.UP); // wraps from the first entry to the last
        assertTrue(Phone.focused(0, 5));
        Phone.key(Canvas.FIRE); // 返回
        assertFalse(reader.menuOpen);

        Phone.key(Canvas.FIRE);
        int[] bookmarks = Phone.menuCell(0, 2);
        Phone.press(bookmarks[0] + 5, bookmarks[1] + 5);
        assertTrue(Phone.focused(0, 2));
        Phone.release(bookmarks[0] + 5, bookmarks[1] + 5);
        assertTrue(Phone.focused(1, 2));
        Phone.release(ReaderCanvas.screenWidth - 2, 2); // outside: back to the root
        assertTrue(Phone.focused(0, 2));
        Phone.key(Canvas.LEFT);
        assertFalse(reader.menuOpen);

        // on the cover, with no bookmark, every 书签 entry is disabled and the focus skips it
        Phone.key(Canvas.LEFT);
        Phone.key(Canvas.FIRE);
        assertTrue(Phone.shows(0xcc4444, Phone.pixel(1, 1)));
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.DOWN);
        assertTrue(Phone.focused(0, 3));
    }
}
