/*
 * Shows sari's details from the contact list, edits the display name and MSN username, and saves.
 * The test then checks both the local Contact and a fresh gateway login, which must list the new
 * display name.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContactDetailsTest extends PhoneTest {

    @Test
    public void detailsAreShownAndUpdated() throws Exception {
        new Peer(gateway, "sari", "sandi", "+6282222").close();
        Peer budi = new Peer(gateway, "budi", "rahasia", "+6281111");
        // budi adds sari through his Peer before the phone logs in, so she is already in the
        // roster.
        budi.request(400, 3, "sari", 6, -1);
        budi.close();
        logIn("budi", "rahasia");

        selectSlot("sari");
        command("Menu");
        choose("Ndeloki Detail");
        awaitScreen(9, 0);
        // Before any edit, both the display name and the username read "sari".
        assertEquals("sari", value("Tampilan Jeneng"));
        assertEquals("sari", value("Jeneng Mig33"));

        fill("Tampilan Jeneng", "Sari Dewi");
        fill("MSN Username", "sari@msn.example");
        press("Benak'ke");
        notice();
        awaitScreen(10, 0);
        Contact c = Roster.findContact(1, "sari");
        assertEquals("Sari Dewi", c.displayName);
        assertEquals("sari@msn.example", c.msnUsername);

        // the gateway kept it: a new login lists the new name
        budi = new Peer(gateway, "budi", "rahasia");
        assertEquals("Sari Dewi", budi.await(421).getString((short) 3));
    }
}
