/*
 * Moves sari from "Kanca" to "Kulawarga" through the group picker, then removes her after a
 * confirmation. Roster slots are checked to show where she moved.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MoveRemoveContactTest extends PhoneTest {

    @Test
    public void aContactIsMovedToAnotherGroupThenRemoved() throws Exception {
        new Peer(gateway, "sari", "sandi", "+6282222").close();
        Peer budi = new Peer(gateway, "budi", "rahasia", "+6281111");
        budi.request(404, 1, "Kulawarga");
        budi.request(400, 3, "sari", 6, -1);
        budi.close();
        logIn("budi", "rahasia");

        selectSlot("sari");
        command("Menu");
        choose("Mindah nang Grup");
        awaitScreen(10, 8);
        highlight("Kulawarga");
        command("Finish");
        notice();
        // After the move, "Kulawarga" occupies slot 2 and sari follows it at slot 3, so "Kanca" is
        // left at slots 0 and 1 with no contact.
        assertEquals("Kulawarga", Roster.getSlot(2).getGroup().name);
        assertEquals("sari", Roster.getSlot(3).getContact().username);

        selectSlot("sari");
        command("Menu");
        choose("Mbusek kontak");
        awaitScreen(10, 22);
        command("Terus");
        notice();
        // Once removed, sari is no longer found under type 1.
        assertNull(Roster.findContact(1, "sari"));
    }
}
