/*
 * Works the MSN entry of the "IM liane" menu with details already stored at the gateway. The first
 * choice of "Nambah/Edit IM" fetches the details and the second shows them for editing. The test
 * signs in, which sari sees, and opens an MSN chat with sari. It then removes the IM while signed
 * in, which sari sees as offline. Finally it signs out and checks that the gateway's stored MSN
 * name is empty.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ImMenuTest extends PhoneTest {

    @Test
    public void theImMenuFetchesEditsSignsInAndOutAndRemovesTheDetails() throws Exception {
        Peer sari = new Peer(gateway, "sari", "sandi", "+6282222");
        sari.request(906, 15, "sari@msn.example", 16, "x");
        sari.request(206, 1, 2, 2, 1, 3, 0);
        Peer budi = new Peer(gateway, "budi", "rahasia", "+6281111");
        budi.request(906, 15, "budi@msn.example", 16, "x");
        budi.request(400, 3, "sari", 6, -1);
        // The contact id for the 403 request comes from field 1 of the first 421 packet budi's
        // Peer receives, which is sari's listing.
        budi.request(403, 1, "sari", 3, "sari", 4, "sari@msn.example", 6, budi.await(421).getInt((short) 1));
        budi.close();
        sari.request(400, 3, "budi", 6, -1);
        sari.request(400, 4, "budi@msn.example", 6, -1);
        enter("budi", "rahasia");
        // MSN is set up, so its box starts ticked: no sign-in at login this time
        awaitScreen(7, 0);
        // MSN starts ticked because its details exist; unticking it skips the sign-in and stores
        // toggle 4 as 0.
        tick("MSN", false);
        press("Terus");
        awaitScreen(10, 0);
        assertEquals(0, MainCanvas.loadToggle(4));

        command("Menu");
        choose("IM liane");
        choose("MSN");
        awaitScreen(10, 24);
        // the details are fetched first, then shown
        choose("Nambah/Edit IM");
        // The details arrive asynchronously into canvas.imDetails, and only then does the same
        // menu choice open the form.
        await("the IM details", () -> canvas.imDetails != null);
        awaitScreen(10, 24);
        choose("Nambah/Edit IM");
        awaitScreen(22, 0);
        assertEquals("budi@msn.example", value("Jeneng Mu"));
        fill("Kunci", "baru");
        press("Simpen");
        notice();
        awaitScreen(10, 24);

        choose("Siap Mlebu");
        awaitScreen(10, 21);
        command("Mbalik");
        awaitScreen(10, 24);
        assertTrue(canvas.hasMsn);
        // sari, who lists budi's MSN name, sees it online
        while (sari.await(421).getInt((short) 62) == 99) {
        }
        // out of the IM menu, the IM list and the contact list's menu
        command("Mbalik");
        awaitScreen(10, 27);
        command("Mbalik");
        awaitScreen(10, 10);
        command("Mbalik");
        awaitScreen(10, 0);
        // sari is online on mig33 and MSN: the chat is chosen
        selectSlot("sari");
        key(Canvas.FIRE);
        // sari is reachable on both mig33 and MSN, so FIRE asks which chat to open instead of
        // opening one.
        awaitScreen(10, 25);
        choose("MSN chat");
        awaitScreen(6, 0);
        assertEquals(4, canvas.tabs.getChat(0).type);
        command("Nulis");
        type("hi sari", "Kirim");
        Packet got = sari.await(500);
        // A message in the MSN chat reaches sari as a 500 packet with type 4 in field 1 and budi's
        // MSN name in field 2.
        assertEquals(4, got.getInt((short) 1));
        assertEquals("budi@msn.example", got.getString((short) 2));

        key(Canvas.LEFT);
        command("Menu");
        choose("IM liane");
        choose("MSN");
        choose("Mbuang IM");
        awaitScreen(10, 22);
        command("Terus");
        notice();
        awaitScreen(10, 24);
        // removed while signed in: offline for sari too
        Packet seen = sari.await(421);
        // Packets are skipped until one for budi's MSN name arrives; its status 99 shows he went
        // offline when the details were removed.
        while (!"budi@msn.example".equals(seen.getString((short) 59))) {
            seen = sari.await(421);
        }
        assertEquals(99, seen.getInt((short) 62));
        choose("Siap Metu");
        awaitScreen(10, 21);
        command("Mbalik");
        assertFalse(canvas.hasMsn);
        assertFalse(MainCanvas.msnEnabled);
        assertTrue(menu().isDisabled(4));
        // A fresh login's 905 request returns an empty field 15, so the gateway no longer holds
        // the MSN name.
        assertEquals("", new Peer(gateway, "budi", "rahasia").request(905).getString((short) 15));
    }
}
