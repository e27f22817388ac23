/*
 * Runs the reader on a jar of three pictures. One test walks from the cover through the pictures
 * to the back cover and back. It tells pages apart by the placeholder colour at a sample pixel,
 * checked with Phone.shows, which allows 8 per channel. The other test jumps by page number past
 * the end, bookmarks the page and checks the root menu skips settings. Both tests share one
 * reader, opened once in @BeforeClass.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 4: a jar holding three pictures (src/test/picture-book) instead of a text; its /lang asks
 * for traditional labels.
 */
public class PictureBookTest {
    private static ReaderCanvas reader;
    private static PagedTextReader book = PagedTextReader.getInstance();

    @BeforeClass
    public static void open() throws Exception {
        reader = Phone.open("memory");
    }

    @Test
    public void picturesPageBetweenCoverAndBackCover() throws Exception {
        assertEquals(2, reader.mode);
        Phone.menu(1, 0); // 封面
        assertEquals(-1, reader.loadState);
        Phone.key(Canvas.RIGHT);
        assertTrue(Phone.shows(0xe0a000, Phone.pixel(ReaderCanvas.screenWidth - 1, ReaderCanvas.screenHeight - 1)));
        Phone.key(Canvas.RIGHT);
        // A tap pages forward as RIGHT does; offset 2 is the third picture, counting from 0.
        Phone.tap(50, 50);
        assertEquals(2, book.getCurrentOffset());
        assertTrue(Phone.shows(0x808000, Phone.pixel(10, 10)));
        // DOWN from the last picture reaches the back cover, loadState -2.
        Phone.key(Canvas.DOWN);
        assertEquals(-2, reader.loadState);
        assertTrue(Phone.shows(0x663399, Phone.pixel(10, 10)));

        // LEFT and RIGHT step between the back cover and the last picture, one key each way.
        Phone.key(Canvas.LEFT);
        assertEquals(0, reader.loadState);
        assertTrue(Phone.shows(0x808000, Phone.pixel(10, 10)));
        Phone.key(Canvas.RIGHT);
        assertEquals(-2, reader.loadState);
        Phone.key(Canvas.LEFT);
        assertTrue(Phone.shows(0x808000, Phone.pixel(10, 10)));
        // UP pages back one picture, to offset 1.
        Phone.key(Canvas.UP);
        assertTrue(Phone.shows(0x00a0a0, Phone.pixel(10, 10)));
        Phone.key(Canvas.LEFT);
        assertEquals(0, book.getCurrentOffset());
        Phone.key(Canvas.LEFT);
        assertEquals(-1, reader.loadState);
    }

    @Test
    public void pageJumpIsCappedAndTheMenuSkipsSettings() throws Exception {
        Phone.menu(1, 2); // 页码
        Form form = (Form) Phone.screen();
        assertEquals("\u8df3\u9801(\u9801\u78bc)", form.getTitle()); // 跳頁(頁碼), from /lang
        TextField field = (TextField) form.get(0);
        // The label ends with the picture count, 3.
        assertTrue(field.getLabel().endsWith(":3)"));
        // Asking for page 7 of 3 lands on the last picture, offset 2, not the back cover:
        // loadState stays 0.
        field.setString("7");
        Phone.command(UiText.okLabel);
        assertEquals(0, reader.loadState);
        assertEquals(2, book.getCurrentOffset());
        assertTrue(Phone.shows(0x808000, Phone.pixel(10, 10)));

        Phone.menu(2, 0); // 添加
        // A picture's title is its page number, offset 2 plus 1, in brackets.
        assertEquals("\u7b2c[3]\u9875", BookmarkStore.titles[0]); // 第[3]页
        assertTrue(Phone.shows(0x808000, Phone.pixel(10, 10)));

        Phone.focus(3, -1); // 设置 is for text books only, so the third step lands on 搜书
        assertTrue(Phone.focused(0, 4));
        // LEFT at the root closes the menu.
        Phone.key(Canvas.LEFT);
        assertFalse(reader.menuOpen);
    }
}
