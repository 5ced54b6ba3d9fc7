/*
 * Shows budi's balance, then transfers credit to sari. A transfer larger than the balance is
 * refused with an alert. A valid amount brings a confirmation, and declining it and submitting
 * again repeats the check. Afterwards sari's own balance request reflects the transfer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CreditTest extends PhoneTest {

    @Test
    public void theBalanceIsShownAndCreditIsTransferredAfterACheck() throws Exception {
        account("budi", "rahasia", "+6281111");
        account("sari", "sandi", "+6282222");
        // A credit of 500 is shown as "AUD 5.00", so the units are hundredths of the currency.
        gateway.credit("budi", 500);
        logIn("budi", "rahasia");
        command("Menu");
        choose("Ndelok Duit ");
        choose("Ndelok Tabungan");
        awaitScreen(20, 0);
        assertEquals("Your balance is AUD 5.00.", MainCanvas.lastMessage);

        press("Transfer credit");
        awaitScreen(38, 0);
        press("Tulung?");
        awaitScreen(39, 0);
        command("Tutup");
        awaitScreen(38, 0);
        // "Sari" with a capital is accepted; the confirmation names the recipient as "sari".
        fill("Recipient username", "Sari");
        // 9 exceeds the AUD 5.00 balance, so the result is the alert at (38, 21) rather than a
        // confirmation.
        fill("Amount (AUD$)", "9");
        press("Terus");
        awaitScreen(38, 21);
        command("Mbalik");

        fill("Amount (AUD$)", "2");
        press("Terus");
        awaitScreen(38, 22);
        assertEquals("Transfer AUD 2.00 to sari?", text(canvas.confirmForm));
        // declining and submitting again checks again
        command("Mbalik");
        awaitScreen(38, 0);
        press("Terus");
        awaitScreen(38, 22);
        command("Terus");
        notice();
        awaitScreen(10, 26);
        // A separate Peer login for sari asks with request 901; field 2 of the reply reads the AUD
        // 2.00 that was transferred.
        assertEquals("Your balance is AUD 2.00.", new Peer(gateway, "sari", "sandi").request(901).getString((short) 2));
    }
}
