/*
 * Checks that a second start reads back what 关闭 saved. The first run points user.home at a fresh
 * temp directory, pages forward and sets three settings. It then closes through the menu and waits
 * for the MIDlet to be destroyed. A child JVM then runs Phone.main with the same home, and its
 * printed "reader" line is compared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 9: 关闭 saves the position and settings, leaves through the closing splash, and the next start resumes. */
public class CloseResumeTest {
    @Test
    public void closeSavesAndTheNextStartResumes() throws Exception {
        File home = Files.createTempDirectory("eread-home").toFile();
        System.setProperty("user.home", home.getPath()); // MicroEmulator keeps its record stores there
        Phone.open("file");
        Phone.key(Canvas.RIGHT);
        Phone.key(Canvas.RIGHT);
        Phone.key(Canvas.DOWN);
        // This offset, after two pages and one line down, is the position the close must save.
        int offset = PagedTextReader.getInstance().getCurrentOffset();
        // The fields are set directly, not through the settings screen, so only the close path
        // writes them.
        RecordSettings.language = 1;
        RecordSettings.lineSpacing = 3;
        RecordSettings.background = 2;

        Phone.menu(0, -1); // 关闭
        assertTrue(Phone.screen() instanceof SplashCanvas);
        assertTrue(Phone.shows(0x228844, Phone.pixel(10, 10))); // /logo2.jpg
        assertTrue(Phone.waitDestroyed());

        // A new JVM is needed because the reader and the settings live in static state in this
        // one. Passing the same user.home lets it find the saved stores.
        Process next = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home.getPath(), "-cp", System.getProperty("java.class.path"), "Phone", "file").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(next.getInputStream(), "UTF-8"));
        String line;
        String opened = null;
        // All output is read until the child exits, keeping the last "reader " line. Draining the
        // pipe before waitFor keeps the child from blocking on a full buffer.
        while ((line = out.readLine()) != null) {
            if (line.startsWith("reader ")) {
                opened = line;
            }
        }
        assertEquals(0, next.waitFor());
        // The fields follow Phone.main's order: loadState 0 (a page, not the cover), offset,
        // language, line spacing, background.
        assertEquals("reader 0 " + offset + " 1 3 2", opened);
    }
}
