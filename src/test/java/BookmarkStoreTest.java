import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** BookmarkStore's five slots, its rebuild after a removal, and the 书签 entries that follow them. */
public class BookmarkStoreTest {
    @Test
    public void fiveFillTheStoreAndARemovalKeepsTheRestInOrder() throws Exception {
        ReaderCanvas reader = Phone.open("memory");
        Phone.key(Canvas.RIGHT);
        for (int i = 0; i < 6; i++) {
            BookmarkStore.addBookmark(i * 100, "mark " + i);
        }
        assertEquals(5, RecordStore.openRecordStore("markDB", false).getNumRecords());

        Phone.focus(2, 0); // the column opens with the focus on 添加, disabled with five
        Phone.key(Canvas.FIRE); // runs nothing: the menu stays open
        assertTrue(reader.menuOpen);
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.UP); // 添加 is skipped: the focus wraps to 删除
        assertTrue(Phone.focused(1, 4));
        Phone.key(Canvas.FIRE);
        List list = (List) Phone.screen();
        assertEquals(5, list.size());
        assertEquals("mark 4", list.getString(0)); // the newest record is listed first
        Phone.pick(1);

        list = (List) Phone.screen();
        assertArrayEquals(new String[] {"mark 4", "mark 2", "mark 1", "mark 0"},
                new String[] {list.getString(0), list.getString(1), list.getString(2), list.getString(3)});
        assertEquals(4, list.size());
        assertEquals(4, RecordStore.openRecordStore("markDB", false).getNumRecords());
        assertArrayEquals(new int[] {400, 200, 100, 0}, new int[] {BookmarkStore.pages[0], BookmarkStore.pages[1],
                BookmarkStore.pages[2], BookmarkStore.pages[3]});
    }
}
