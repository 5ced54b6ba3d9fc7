/*
 * Sends an invitation from "Ngajak konco" with a number and a name, then checks the SMS text in
 * the gateway's outlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InviteFriendTest extends PhoneTest {

    @Test
    public void anInvitationGoesOutBySms() throws Exception {
        account("budi", "rahasia", "+6281111");
        logIn("budi", "rahasia");
        command("Menu");
        choose("Ngajak konco");
        awaitScreen(23, 0);
        fill("Nomer Hape", "+6287777");
        fill("Jeneng mu", "Rina");
        press("Ngajak Konco");
        notice();
        awaitScreen(10, 0);
        // The SMS names the invitee given on the form and the sender's username, budi.
        assertEquals("SMS to +6287777: Hi Rina, budi invites you to mig33.", gateway.outlet.get(gateway.outlet.size() - 1));
    }
}
