/*
 * Drives the phone through a forgotten password and then a password change, for an account a peer
 * made beforehand. Each step is tried first with wrong input, which must end in an alert (state
 * 21), and then with the right input.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PasswordTest extends PhoneTest {

    @Test
    public void aForgottenPasswordComesBySmsAndAPasswordIsChanged() throws Exception {
        account("budi", "rahasia", "+6281111");
        connectManually();
        press("Mlebu");
        press("Lali Kunci");
        awaitScreen(14, 0);
        fill("Nomer Hape", "+6289999");
        press("Terus");
        awaitScreen(14, 21);
        command("Mbalik");
        fill("Nomer Hape", "+6281111");
        press("Terus");
        notice();
        awaitScreen(15, 0);
        // The last SMS in the outlet must carry the existing password to the number the account
        // was registered with.
        assertEquals("SMS to +6281111: mig33 username budi, password rahasia", gateway.outlet.get(gateway.outlet.size() - 1));

        fill("Jeneng Mu", "budi");
        fill("Kunci", "rahasia");
        press("Mlebu");
        awaitScreen(7, 0);
        press("Terus");
        command("Menu");
        choose("Ndelok Duit ");
        choose("Mbenak ke Kunci");
        awaitScreen(5, 0);
        fill("Kunci", "salah");
        fill("Kunci Anyar", "anyar");
        press("Benak'ke");
        awaitScreen(5, 21);
        command("Mbalik");
        fill("Kunci", "rahasia");
        press("Benak'ke");
        notice();
        awaitScreen(10, 26);
        assertEquals("anyar", ResponseHandler.account[1]);
        // The login inside this constructor asserts a successful answer, so it proves the gateway
        // accepted the new password.
        new Peer(gateway, "budi", "anyar").close();
    }
}
