import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** Job 10: 搜书 asks the platform to open the site, then closes as 关闭 does. */
public class SearchTest {
    @Test
    public void searchRequestsTheSiteAndCloses() throws Exception {
        final List<String> shown = Collections.synchronizedList(new ArrayList<String>());
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                shown.add(text);
            }
        });
        Phone.open("memory");
        Phone.key(Canvas.RIGHT);

        Phone.menu(4, -1); // 搜书
        assertTrue(Phone.screen() instanceof SplashCanvas);
        assertEquals(10, RecordSettings.lastPosition); // the position is saved as 关闭 saves it
        assertTrue(Phone.waitDestroyed());
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).endsWith("http://wap.reader.example"));
    }
}
