package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PresenceTest extends PhoneTest {

    @Test
    public void theChosenPresenceReachesTheOtherSide() throws Exception {
        Peer sari = new Peer(gateway, "sari", "sandi", "+6282222");
        Peer budi = new Peer(gateway, "budi", "rahasia", "+6281111");
        budi.request(400, 3, "sari", 6, -1);
        budi.close();
        sari.request(400, 3, "budi", 6, -1);
        logIn("budi", "rahasia");
        assertEquals(1, presenceSeenBy(sari, 1));

        command("Menu");
        choose("Gawe Alasan");
        choose("Sok sibuk");
        awaitScreen(10, 0);
        assertEquals(3, presenceSeenBy(sari, 3));

        command("Menu");
        choose("Gawe Alasan");
        choose("Modyar");
        assertEquals(99, presenceSeenBy(sari, 99));
    }

    // the presence of budi in the next update sari gets that shows it
    private int presenceSeenBy(Peer peer, int expected) throws Exception {
        Packet p = peer.await(421);
        while (p.getInt((short) 61) != expected) {
            p = peer.await(421);
        }
        return p.getInt((short) 61);
    }
}
