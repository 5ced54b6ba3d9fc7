/*
 * Opens a call to the phone contact "Pak RT". It checks the help screen and the rate confirmation,
 * then checks that the gateway's outlet records the call between the two numbers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CallTest extends PhoneTest {

    @Test
    public void aCallShowsTheRateThenGoesThroughTheOutlet() throws Exception {
        budiWithPakRt();
        logIn("budi", "rahasia");
        selectSlot("Pak RT");
        command("Menu");
        choose("Telpon");
        awaitScreen(17, 0);
        press("Tulung?");
        awaitScreen(18, 0);
        command("Tutup");
        awaitScreen(17, 0);

        press("Telpon Saiki");
        awaitScreen(17, 22);
        // The confirmation text names both numbers and the per-minute rate before anything is
        // placed.
        assertEquals("A call from +6281111 to +6285555 costs AUD 0.10 a minute. Call now?", text(canvas.confirmForm));
        command("Terus");
        notice();
        awaitScreen(10, 0);
        // The outlet gets this entry only after "Terus" on the confirmation.
        assertEquals("CALL from +6281111 to +6285555", gateway.outlet.get(gateway.outlet.size() - 1));
    }
}
