/*
 * Walks the 设置 lists with Phone.pick, changing language, font size, line spacing and background.
 * It then checks that the page is laid out again and that the four values land in eReadDB. Page
 * size is measured as the second page's offset less 10, the first page's offset, before and after
 * the change.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 8: 设置 changes language, font size, line spacing and background, saved in eReadDB. */
public class SettingsTest {
    @Test
    public void settingsChangeThePageAndAreSaved() throws Exception {
        ReaderCanvas reader = Phone.open("memory");
        PagedTextReader book = PagedTextReader.getInstance();
        Phone.key(Canvas.RIGHT);
        Phone.key(Canvas.RIGHT);
        // At the starting font, this is the number of bytes on the first page. A larger font fits
        // less, so the difference checked after the change should be smaller.
        int smallPage = book.getCurrentOffset() - 10;
        Phone.key(Canvas.LEFT);

        Phone.menu(3, -1);
        assertEquals("\u9009\u62e9", Phone.screen().getTitle()); // 选择
        // Each pick opens a list or chooses in it. Choosing returns to the settings list, so pairs
        // of picks follow.
        Phone.pick(0);
        Phone.pick(1); // 繁體
        assertEquals("\u9078\u64c7", Phone.screen().getTitle()); // 選擇
        assertEquals("  \u95dc  \u9589", UiText.closeLabel); // 關閉
        Phone.pick(1);
        // The size list opens with the saved size selected, so its index equals
        // RecordSettings.fontSize.
        assertEquals(RecordSettings.fontSize, ((List) Phone.screen()).getSelectedIndex());
        Phone.pick(2); // 大
        Phone.pick(2);
        Phone.pick(4); // 13
        Phone.pick(3);
        Phone.pick(0); // 粉红记忆
        Phone.command("\u8fd4\u56de"); // 返回 lays the page out again

        assertSame(reader, Phone.screen());
        assertTrue(Phone.shows(0xffe4ec, Phone.pixel(1, 1))); // /bg1.jpg
        Phone.key(Canvas.RIGHT);
        assertTrue(book.getCurrentOffset() - 10 < smallPage);
        RecordStore store = RecordStore.openRecordStore("eReadDB", false);
        // The first record from the enumeration is decoded as four ints.
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(store.enumerateRecords(null, null, false).nextRecord()));
        // Each stored int is the index picked in its list: language 1, font size 2, line spacing
        // 4, background 0.
        assertArrayEquals(new int[] {1, 2, 4, 0}, new int[] {saved.readInt(), saved.readInt(), saved.readInt(), saved.readInt()});
    }
}
