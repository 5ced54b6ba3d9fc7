/*
 * Sends an SMS from the phone to a contact known only by number. It then shows that an account
 * registered but never activated is sent to the activation screen (41) when it tries the same.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class SmsTest extends PhoneTest {

    @Test
    public void anSmsGoesToTheContactsNumberAndNeedsAnActivatedAccount() throws Exception {
        budiWithPakRt();
        Peer sari = new Peer(gateway, "sari");
        // Sari registers but skips the activation request that the four-argument Peer constructor
        // would send.
        sari.request(100, 1, "sari", 2, "sandi", 3, "+6282222");
        sari.close();
        logIn("budi", "rahasia");

        selectSlot("Pak RT");
        command("Menu");
        choose("Kirim SMS");
        type("Rapat jam 7", "Terus");
        // The phone fills in the contact's number after the message text is entered.
        assertEquals("+6285555", ((TextBox) display().getCurrent()).getString());
        command("Terus");
        notice();
        assertEquals("SMS to +6285555: Rapat jam 7 (from budi)", gateway.outlet.get(gateway.outlet.size() - 1));

        // an account that is not activated is sent to the activation screen
        command("Menu");
        choose("Minggat");
        awaitScreen(15, 0);
        fill("Jeneng Mu", "sari");
        fill("Kunci", "sandi");
        press("Mlebu");
        awaitScreen(41, 0);
        press("Elingke kapan-kapan");
        awaitScreen(7, 0);
        press("Terus");
        awaitScreen(10, 0);
        command("Menu");
        choose("Kirim SMS");
        awaitScreen(10, 22);
        command("Terus");
        awaitScreen(41, 0);
    }
}
