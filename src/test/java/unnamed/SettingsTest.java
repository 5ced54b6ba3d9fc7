/*
 * Flips settings in the menu and opens the about popup. It then quits and restarts the MIDlet in
 * the same JVM to see which settings the record store kept.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SettingsTest extends PhoneTest {

    @Test
    public void togglesFlipAndAreKeptAcrossStartsAndAboutShowsTheVersion() throws Exception {
        account("budi", "rahasia", "+6281111");
        logIn("budi", "rahasia");
        command("Menu");
        choose("Setingane");
        awaitScreen(10, 3);
        assertEquals("TCP", right(menu(), 3));
        choose("Simpen Kunci");
        assertEquals("OFF", right(menu(), 0));
        choose("Musik");
        assertEquals("OFF", right(menu(), 1));
        choose("Musik");
        assertEquals("ON", right(menu(), 1));
        // Musik is chosen a third time, so it ends OFF before the restart.
        choose("Musik");

        choose("Seng Mbau rekso");
        awaitScreen(1, 0);
        assertEquals("Ver: 1.0.0", canvas.popupForm.getLabel(0));
        command("Tutup");
        awaitScreen(10, 3);

        // with "Simpen Kunci" OFF the next start fills in only the name
        command("Mbalik");
        awaitScreen(10, 10);
        choose("Minggat");
        awaitScreen(15, 0);
        command("Minggat");
        // start() waits for a canvas from a MIDlet other than the one before, so this is a fresh
        // start that reads the saved records.
        start();
        awaitScreen(15, 0);
        assertEquals("budi", value("Jeneng Mu"));
        assertNull(value("Kunci"));
        assertEquals(2, MainCanvas.loadToggle(2));
    }
}
