/*
 * Checks that each presence budi picks on the phone reaches sari, who stays online as a peer,
 * starting with the presence sent at login.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PresenceTest extends PhoneTest {

    @Test
    public void theChosenPresenceReachesTheOtherSide() throws Exception {
        Peer sari = budiAndSari();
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
        // Updates carrying other values are skipped, so the loop ends only on a match; if none
        // comes, Peer.await fails after its ten-second wait.
        Packet p = peer.await(421);
        while (p.getInt((short) 61) != expected) {
            p = peer.await(421);
        }
        return p.getInt((short) 61);
    }
}
