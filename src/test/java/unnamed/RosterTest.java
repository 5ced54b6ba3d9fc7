/*
 * Builds a roster for budi through peers: a Kulawarga group, twelve numbered phone contacts, and
 * sari, who adds budi back and stays online. The test then checks the slot layout on the phone,
 * selection jumps with the number keys, collapsing and expanding a group with FIRE, and the rooms
 * entry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RosterTest extends PhoneTest {

    @Test
    public void groupsAndContactsWithPresenceArePagedAndCollapsed() throws Exception {
        Peer sari = new Peer(gateway, "sari", "sandi", "+6282222");
        Peer budi = new Peer(gateway, "budi", "rahasia", "+6281111");
        budi.request(404, 1, "Kulawarga");
        for (int i = 1; i <= 12; i++) {
            budi.request(400, 1, "Kontak " + i, 2, "+628000" + i, 6, -1);
        }
        budi.request(400, 3, "sari", 6, -1);
        sari.request(401, 1, "budi", 2, 1, 4, -1);
        budi.close();
        logIn("budi", "rahasia");

        // the rooms entry, group Kanca with its 13 contacts, then group Kulawarga
        assertEquals(3, Roster.getSlot(0).getType());
        assertEquals("Kanca", Roster.getSlot(1).getGroup().name);
        assertEquals(13, Roster.getSlot(1).getGroup().contactCount);
        // Slot 15 follows from slot 0 for rooms, slot 1 for Kanca, and slots 2 to 14 for its 13
        // contacts, which are the twelve numbered ones plus sari.
        assertEquals("Kulawarga", Roster.getSlot(15).getGroup().name);
        assertEquals(1, Roster.findContact(1, "sari").overallPresence);
        // Sari, who is online, shows presence 1, while the contact in slot 2 shows 99.
        assertEquals(99, Roster.getSlot(2).getContact().overallPresence);

        key(Canvas.DOWN);
        assertEquals(1, Roster.getSelectedIndex());
        keyCode(Canvas.KEY_NUM9);
        assertTrue(Roster.getSelectedIndex() > 2);
        keyCode(Canvas.KEY_NUM7);
        // NUM7 lands exactly on slot 15, the Kulawarga group, whereas NUM9 and NUM3 are checked
        // only for direction.
        assertEquals(15, Roster.getSelectedIndex());
        keyCode(Canvas.KEY_NUM3);
        assertTrue(Roster.getSelectedIndex() < 15);
        keyCode(Canvas.KEY_NUM1);
        assertEquals(0, Roster.getSelectedIndex());

        // FIRE on a group collapses it, and again expands it
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        awaitScreen(10, 0);
        // With Kanca collapsed, its 13 contacts drop out and Kulawarga moves up from slot 15 to
        // slot 2.
        assertEquals("Kulawarga", Roster.getSlot(2).getGroup().name);
        key(Canvas.FIRE);
        awaitScreen(10, 0);
        assertEquals(1, Roster.getSlot(2).getType());

        // FIRE on the rooms entry lists the rooms
        keyCode(Canvas.KEY_NUM1);
        key(Canvas.FIRE);
        awaitScreen(10, 7);
        assertEquals("Kamar Liyane", canvas.listForm.getLabel(canvas.listForm.getItemCount() - 3));
    }
}
