/*
 * Walks a first start: the opening form offers TCP, HTTP and Manual buttons in that order, the
 * manual screen refuses to connect with an empty server, and backing out to the first form and
 * quitting ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.projectgoth.Roshan.Main;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest extends PhoneTest {

    @Test
    public void firstStartOffersConnectionsAndManualNeedsAServer() throws Exception {
        awaitScreen(42, 0);
        assertEquals("Mig33", canvas.currentForm.title);
        String buttons = "";
        for (int i = 0; i < canvas.currentForm.getItemCount(); i++) {
            if (canvas.currentForm.getItemType(i) == 5) {
                buttons += canvas.currentForm.getLabel(i) + " ";
            }
        }
        assertEquals("TCP HTTP Manual ", buttons);

        press("Manual");
        awaitScreen(13, 0);
        fill("Server", "");
        press("Nyambung");
        awaitScreen(13, 21);
        assertEquals("Server diperlok'ke", text(canvas.alertForm));
        command("Mbalik");
        awaitScreen(13, 0);

        command("Mbalik");
        awaitScreen(42, 0);
        command("Minggat");
        // Quitting is confirmed by the current MIDlet no longer being the app's Main.
        await("the MIDlet has ended", () -> !(MIDletBridge.getCurrentMIDlet() instanceof Main));
    }
}
