/*
 * Registers through the phone against a gateway where budi already exists. The form is refused
 * with an alert (state 21) while the TC box is clear, and again while the name is taken. With a
 * free name, the phone shows the activation screen (41) and the gateway sends the code by SMS.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegisterTest extends PhoneTest {

    @Test
    public void registrationNeedsTheTermsAndAFreeNameThenAsksForTheCode() throws Exception {
        account("budi", "rahasia", "+6281111");
        connectManually();
        press("Daftar");
        awaitScreen(31, 0);
        press("Tulung?");
        awaitScreen(32, 0);
        command("Tutup");
        awaitScreen(31, 0);
        fill("Jeneng Mu", "budi");
        fill("Kunci", "sandi");
        fill("Nomer Hape", "+6282222");
        tick("TC", false);
        press("Terus");
        awaitScreen(31, 21);
        assertEquals("Kowe setuju syarat-syarate mbah dukun a.a.", text(canvas.alertForm));
        command("Mbalik");
        awaitScreen(31, 0);

        tick("TC", true);
        press("Terus");
        // the name is taken
        awaitScreen(31, 21);
        command("Mbalik");
        awaitScreen(31, 0);

        fill("Jeneng Mu", "sari");
        press("Terus");
        // not activated yet: the activation screen, with the code sent by SMS
        awaitScreen(41, 0);
        assertFalse(MainCanvas.activated);
        String sms = gateway.outlet.get(gateway.outlet.size() - 1);
        assertTrue(sms, sms.startsWith("SMS to +6282222: Your mig33 activation code is "));
        // The MIDlet keeps the registered name in its static account array even before activation.
        assertEquals("sari", ResponseHandler.account[0]);
    }
}
