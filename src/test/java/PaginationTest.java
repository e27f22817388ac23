import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** The paging rules of the text book across its 1,024-byte chunks, and the percent jump. */
public class PaginationTest {
    private static ReaderCanvas reader;
    private static PagedTextReader book = PagedTextReader.getInstance();

    @BeforeClass
    public static void open() throws Exception {
        reader = Phone.open("memory");
    }

    @Test
    public void pagesForwardToTheBackCoverAndBackToTheSameOffsets() throws Exception {
        Phone.menu(1, 0); // 封面
        ArrayList<Integer> offsets = new ArrayList<Integer>();
        Phone.key(Canvas.RIGHT);
        while (reader.loadState == 0) {
            offsets.add(book.getCurrentOffset());
            Phone.key(Canvas.RIGHT);
        }
        assertEquals(-2, reader.loadState);
        assertTrue(offsets.get(offsets.size() - 1) > 5 * 1024);
        for (int i = offsets.size() - 1; i >= 0; i--) {
            Phone.key(Canvas.LEFT); // the first step leaves the back cover for the last page
            assertEquals(0, reader.loadState);
            assertEquals("page " + i, (int) offsets.get(i), book.getCurrentOffset());
        }
        Phone.key(Canvas.LEFT);
        assertEquals(-1, reader.loadState);
    }

    @Test
    public void percentJumpIsClampedToTheBook() throws Exception {
        jump("150");
        assertTrue(book.getScrollPercent() >= 97);
        Phone.key(Canvas.RIGHT); // the last page leads to the back cover
        assertEquals(-2, reader.loadState);
        jump("-7");
        assertEquals(0, reader.loadState);
        assertEquals(10, book.getCurrentOffset());
    }

    @Test
    public void pagingBackAfterAJumpReachesTheFirstPage() throws Exception {
        jump("22");
        assertEquals(10, backToTheCover(Canvas.UP)); // line by line past the lines paginated at the jump
        jump("17");
        Phone.menu(2, 0); // 添加
        Phone.menu(2, 1); // 查看
        Phone.pick(0); // the bookmark's line is a few bytes past 1,034, so its chunk starts just after the title
        assertEquals(10, backToTheCover(Canvas.LEFT)); // the last step back has less than a page before it
    }

    /** Presses the key until the cover shows, each step going back; returns the offset shown last. */
    private static int backToTheCover(int action) throws Exception {
        int offset = book.getCurrentOffset();
        for (Phone.key(action); reader.loadState == 0; Phone.key(action)) {
            assertTrue(book.getCurrentOffset() < offset);
            offset = book.getCurrentOffset();
        }
        return offset;
    }

    private static void jump(String percent) throws Exception {
        Phone.menu(1, 2); // 百分比
        ((TextField) ((Form) Phone.screen()).get(0)).setString(percent);
        Phone.command(UiText.okLabel);
    }
}
