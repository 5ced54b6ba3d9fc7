package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContactRequestTest extends PhoneTest {

    @Test
    public void requestsPopUpAndAreAcceptedIntoAGroupOrTurnedDown() throws Exception {
        Peer budi = new Peer(gateway, "budi", "rahasia", "+6281111");
        budi.request(404, 1, "Kulawarga");
        budi.close();
        Peer sari = new Peer(gateway, "sari", "sandi", "+6282222");
        Peer joko = new Peer(gateway, "joko", "kunci", "+6283333");
        logIn("budi", "rahasia");

        sari.request(400, 3, "budi", 6, -1);
        joko.request(400, 3, "budi", 6, -1);
        // both requests reach the phone, each in its own packet
        await("both requests", () -> canvas.pendingItems.size() == 2);
        awaitScreen(8, 0);

        // accept sari with the mobile number shared, into the second group
        tick("Golek telpon", true);
        press("Huk-uh");
        awaitScreen(8, 8);
        highlight("Kulawarga");
        command("Finish");
        // the next request pops up at once: joko's
        await("sari's request is done", () -> canvas.pendingItems.size() == 1);
        awaitScreen(8, 0);
        Contact added = Roster.findContact(1, "sari");
        assertEquals("Kulawarga", groupName(added.groupId));
        assertTrue(sari.await(503).getString((short) 1).contains("budi accepted"));
        // sari now sees budi online, and his number
        Packet seen = sari.await(421);
        while (seen.getInt((short) 61) == 99) {
            seen = sari.await(421);
        }
        assertEquals("+6281111", seen.getString((short) 58));

        // turn joko down
        press("Tolak");
        notice();
        awaitScreen(10, 0);
        assertTrue(canvas.pendingItems.isEmpty());
        assertTrue(joko.await(503).getString((short) 1).contains("budi turned down"));
    }

    private String groupName(int id) {
        for (int i = 0; ; i++) {
            if (Roster.getSlot(i).getType() == 0 && Roster.getSlot(i).getGroup().id == id) {
                return Roster.getSlot(i).getGroup().name;
            }
        }
    }
}
