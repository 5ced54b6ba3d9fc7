/*
 * Logs out, which empties the roster and clears the session path, then logs in again. Closing the
 * gateway mid-session brings an alert and a return to the login form with the roster emptied
 * again. "Minggat" on the login form ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.projectgoth.Roshan.Main;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LogoutTest extends PhoneTest {

    @Test
    public void logOutClearsTheSessionAndALostConnectionReturnsToLogin() throws Exception {
        account("budi", "rahasia", "+6281111");
        Peer sari = new Peer(gateway, "sari", "sandi", "+6282222");
        logIn("budi", "rahasia");
        command("Menu");
        choose("Nambah Kontak");
        press("Mig33");
        fill("Jeneng Mig33", "sari");
        press("Terus");
        notice();
        // The roster holds sari before logout, so her absence afterwards shows that logout cleared
        // it.
        assertEquals("sari", Roster.findContact(1, "sari").username);

        command("Menu");
        choose("Minggat");
        awaitScreen(15, 0);
        assertNull(Roster.findContact(1, "sari"));
        assertNull(GatewayConnection.path);

        // Pressing "Mlebu" again without filling the form reaches (7, 0), so the form still holds
        // budi's details.
        press("Mlebu");
        awaitScreen(7, 0);
        press("Terus");
        awaitScreen(10, 0);
        // Closing the gateway drops the live connection; the phone shows an alert and, after
        // "Mbalik", the login form.
        gateway.close();
        awaitScreen(10, 21);
        command("Mbalik");
        awaitScreen(15, 0);
        assertNull(Roster.findContact(1, "sari"));

        command("Minggat");
        // The test polls because the MIDlet ends asynchronously after "Minggat".
        await("the MIDlet has ended", () -> !(MIDletBridge.getCurrentMIDlet() instanceof Main));
    }
}
