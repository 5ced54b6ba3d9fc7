/*
 * Adds contacts through each branch of "Nambah Kontak": Mig33, "Nomer Hape", MSN and Yahoo!. The
 * roster is checked after each add. A group picker appears only when more than one group exists,
 * which is why budi's Peer creates "Kulawarga" before the phone logs in.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class AddContactTest extends PhoneTest {

    @Test
    public void contactsAreAddedByNamePhoneMsnAndYahoo() throws Exception {
        Peer sari = new Peer(gateway, "sari", "sandi", "+6282222");
        Peer budi = new Peer(gateway, "budi", "rahasia", "+6281111");
        // This second group is what makes the Mig33 and phone-number adds stop at the group
        // picker.
        budi.request(404, 1, "Kulawarga");
        budi.close();
        logIn("budi", "rahasia");

        command("Menu");
        choose("Nambah Kontak");
        awaitScreen(3, 0);
        press("Mig33");
        awaitScreen(4, 0);
        fill("Jeneng Mig33", "Sari");
        press("Terus");
        // two groups: the user picks one
        awaitScreen(4, 8);
        highlight("Kulawarga");
        command("Finish");
        notice();
        Contact c = Roster.findContact(1, "sari");
        // The new contact's groupId must equal the id of the group at roster slot 3, the one
        // highlighted.
        assertEquals(Roster.getSlot(3).getGroup().id, c.groupId);
        // sari's Peer receives a 422 packet whose field 1 names budi as the one who added her.
        assertEquals("budi", sari.await(422).getString((short) 1));

        command("Menu");
        choose("Nambah Kontak");
        press("Nomer Hape");
        type("+6285555", "Terus");
        type("Pak RT", "Terus");
        // The phone-number add also reaches the group picker, here as screen 3 state 8.
        awaitScreen(3, 8);
        highlight("Kanca");
        command("Finish");
        notice();
        assertEquals("+6285555", Roster.getSlot(2).getContact().mobileNumber);
        assertEquals("Pak RT", Roster.getSlot(2).getContact().displayName);

        command("Menu");
        choose("Nambah Kontak");
        // The MSN and Yahoo! adds go straight from the typed name to a notice, with no group step;
        // the contacts are then found under types 4 and 6.
        press("MSN");
        type("sari@msn.example", "Terus");
        notice();
        assertNotNull(Roster.findContact(4, "sari@msn.example"));

        command("Menu");
        choose("Nambah Kontak");
        press("Yahoo!");
        type("sari@yahoo.example", "Terus");
        notice();
        assertNotNull(Roster.findContact(6, "sari@yahoo.example"));
    }
}
