/*
 * Drives phone activation end to end. A Peer registers sari with a mobile number before the phone
 * signs in. A wrong code brings an alert and leaves MainCanvas.activated false. A code sent again
 * with "Kirim Kode" is read back from the gateway's outlet and entered, which completes
 * activation.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ActivationTest extends PhoneTest {

    @Test
    public void theCodeFromTheSmsActivatesAndANewOneCanBeSent() throws Exception {
        Peer sari = new Peer(gateway, "sari");
        sari.request(100, 1, "sari", 2, "sandi", 3, "+6282222");
        sari.close();
        enter("sari", "sandi");
        awaitScreen(41, 0);

        press("Lebokke Kode");
        type("0000", "Terus");
        awaitScreen(41, 21);
        command("Mbalik");
        assertFalse(MainCanvas.activated);

        press("Kirim Kode");
        awaitScreen(40, 0);
        press("Terus");
        notice();
        awaitScreen(41, 0);
        // The newest outlet entry is the SMS the gateway just produced for sari's number.
        String sms = gateway.outlet.get(gateway.outlet.size() - 1);
        assertTrue(sms, sms.startsWith("SMS to +6282222: Your mig33 activation code is "));

        press("Lebokke Kode");
        // The outlet line ends with the code, so its last four characters are what gets typed.
        type(sms.substring(sms.length() - 4), "Terus");
        notice();
        // the login goes on
        awaitScreen(7, 0);
        assertTrue(MainCanvas.activated);
    }
}
