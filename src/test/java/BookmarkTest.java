/*
 * Follows one bookmark through its life with the Phone helper. The test pages forward twice, adds
 * the page through the menu and views it from a list to jump back. It then deletes the bookmark
 * and checks that the emptied column skips its view and delete entries. After each change, the
 * count in markDB is read from the record store itself.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 7: 书签 adds the page, lists it to jump there, and deletes it, kept in markDB. */
public class BookmarkTest {
    @Test
    public void addViewAndDeleteABookmark() throws Exception {
        ReaderCanvas reader = Phone.open("memory");
        PagedTextReader book = PagedTextReader.getInstance();
        Phone.key(Canvas.RIGHT);
        Phone.key(Canvas.RIGHT);
        int page = book.getCurrentOffset();
        String line = book.getLineText(15);

        Phone.menu(2, 0); // 添加
        assertSame(reader, Phone.screen());
        assertEquals(1, RecordStore.openRecordStore("markDB", false).getNumRecords());
        // The title is rebuilt from the same page: the percent in brackets, two spaces, then the
        // line, e.g. " [12%]  text".
        String title = " [" + book.getScrollPercent() + "%]  " + line;
        assertEquals(title, BookmarkStore.titles[0]);

        // Paging back first means the pick below must move the offset forward again for the check
        // on the next line to hold.
        Phone.key(Canvas.LEFT);
        Phone.menu(2, 1); // 查看
        List list = (List) Phone.screen();
        assertEquals(1, list.size());
        assertEquals(title, list.getString(0));
        Phone.pick(0);
        assertSame(reader, Phone.screen());
        assertEquals(page, book.getCurrentOffset());

        Phone.menu(2, 2); // 删除
        assertEquals("\u5220\u9664\u4e66\u7b7e", Phone.screen().getTitle());
        Phone.pick(0);
        assertSame(reader, Phone.screen());
        assertEquals(0, RecordStore.openRecordStore("markDB", false).getNumRecords());

        // with none left, 查看 and 删除 are skipped
        Phone.focus(2, 1);
        // A sub-column is drawn from its root row, so row 2 of column 1 is its first entry; one
        // DOWN wraps back to it.
        assertTrue(Phone.focused(1, 2));
    }
}
