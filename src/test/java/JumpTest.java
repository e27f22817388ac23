import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Job 6: 跳页 to the cover, the back cover and a percent typed in a form. */
public class JumpTest {
    @Test
    public void jumpsToCoverBackCoverAndPercent() throws Exception {
        ReaderCanvas reader = Phone.open("memory");
        PagedTextReader book = PagedTextReader.getInstance();
        Phone.key(Canvas.RIGHT);

        Phone.menu(1, 0); // 封面
        assertEquals(-1, reader.loadState);
        assertEquals(false, reader.menuOpen);
        Phone.menu(1, 1); // 封底
        assertEquals(-2, reader.loadState);

        Phone.menu(1, 2); // 百分比
        Form form = (Form) Phone.screen();
        assertEquals(UiText.jumpPercentLabel, form.getTitle());
        Phone.command(UiText.okLabel); // blank input leaves the form as it is
        assertSame(form, Phone.screen());
        ((TextField) form.get(0)).setString("50.5"); // the decimal field takes a fraction, cut to 50
        Phone.command(UiText.okLabel);
        assertSame(reader, Phone.screen());
        assertEquals(0, reader.loadState);
        int percent = book.getScrollPercent();
        assertTrue(percent >= 47 && percent <= 50);

        int offset = book.getCurrentOffset();
        Phone.menu(1, 2);
        Phone.command(UiText.backLabel);
        assertSame(reader, Phone.screen());
        assertEquals(offset, book.getCurrentOffset());
    }
}
