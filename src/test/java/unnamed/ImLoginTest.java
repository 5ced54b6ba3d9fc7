/*
 * Ticks MSN, Yahoo! and "Ora gelem di ganggu" on the post-login screen. Each ticked IM without
 * stored details shows its setup form first, MSN then Yahoo!. The sign-ins run one after the
 * other, each ending in its own alert, before the contact list appears. The test then checks the
 * stored toggles, and that sari sees budi's MSN presence as busy.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ImLoginTest extends PhoneTest {

    @Test
    public void theImsTickedAfterLoginAreSetUpThenSignedInOneAfterTheOther() throws Exception {
        Peer sari = new Peer(gateway, "sari", "sandi", "+6282222");
        // sari stores her own MSN details, and with the 400 request she lists budi's MSN name, so
        // she receives his MSN presence.
        sari.request(906, 15, "sari@msn.example", 16, "x");
        sari.request(206, 1, 2, 2, 1, 3, 0);
        sari.request(400, 4, "budi@msn.example", 6, -1);
        account("budi", "rahasia", "+6281111");

        enter("budi", "rahasia");
        awaitScreen(7, 0);
        tick("MSN", true);
        tick("Yahoo!", true);
        tick("Ora gelem di ganggu", true);
        press("Terus");
        // each IM that is on but not set up gets its setup form first
        awaitScreen(22, 0);
        assertEquals("MSN Setup", canvas.currentForm.title);
        fill("Jeneng Mu", "budi@msn.example");
        fill("Kunci", "x");
        press("Simpen");
        // The Yahoo! form follows only after the MSN save completes, so the test polls for its
        // title.
        await("the Yahoo! setup", () -> "Atur Yahoo!".equals(canvas.currentForm.title));
        fill("Jeneng Mu", "budi@yahoo.example");
        fill("Kunci", "y");
        press("Simpen");
        // then the sign-ins: MSN, and after its alert Yahoo!, then the contact list
        awaitScreen(7, 21);
        assertEquals("Signed in to MSN.", text(canvas.alertForm));
        command("Mbalik");
        awaitScreen(7, 21);
        assertEquals("Signed in to Yahoo!.", text(canvas.alertForm));
        command("Mbalik");
        awaitScreen(10, 0);
        assertTrue(canvas.hasMsn && canvas.hasYahoo);
        // The three stored toggles 4, 5 and 6 must add up to 3, which makes the expression 3 - 2 =
        // 1.
        assertEquals(1, MainCanvas.loadToggle(4) + MainCanvas.loadToggle(5) + MainCanvas.loadToggle(6) - 2);

        // "Ora gelem di ganggu": signed in as busy
        Packet seen = sari.await(421);
        while (seen.getInt((short) 62) == 99) {
            seen = sari.await(421);
        }
        assertEquals(3, seen.getInt((short) 62));
    }
}
