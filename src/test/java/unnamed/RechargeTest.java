/*
 * Drives both recharge paths, voucher and credit card, and checks what the gateway's billing log
 * records for each. The keystore and the https proxy properties are set before login, so the card
 * payment, which goes over HTTPS, reaches the gateway's HTTP port. Both paths end in an alert
 * (state 21) rather than a success.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RechargeTest extends PhoneTest {

    @Test
    public void vouchersAndCardsReachBillingWhichDeclines() throws Exception {
        gateway.makeKeystore();
        System.setProperty("https.proxyHost", host());
        System.setProperty("https.proxyPort", String.valueOf(gateway.httpPort()));
        account("budi", "rahasia", "+6281111");
        logIn("budi", "rahasia");
        command("Menu");
        choose("Ndelok Duit ");
        choose("Recharge");
        awaitScreen(25, 0);
        press("Kirim Duit");
        awaitScreen(37, 0);
        command("Tutup");
        awaitScreen(25, 0);

        press("Voucher/Prepaid Card");
        awaitScreen(27, 0);
        press("Tulung?");
        awaitScreen(28, 0);
        command("Tutup");
        fill("Nomer", "123456789");
        press("Recharge");
        // The voucher reaches billing but ends in an alert; the two Mbalik presses that follow
        // clear it and leave the voucher form.
        awaitScreen(27, 21);
        assertEquals("5 budi", gateway.billing.get(0));
        command("Mbalik");
        command("Mbalik");

        press("Kartu Kredit");
        awaitScreen(29, 0);
        // the gateway's payment notice, shown on the form
        assertEquals("Credit card payments are charged in AUD.", MainCanvas.paymentNotice);
        press("Tulung?");
        awaitScreen(26, 0);
        command("Tutup");
        awaitScreen(29, 0);
        fill("Jeneng Kartu kredit Mu", "Budi");
        fill("Nomer Kartu Kredit", "4111111111111111");
        fill("Expiry Date (MMYY)", "1230");
        fill("Verification N0. (CVN)", "123");
        press("Recharge AUD$20");
        awaitScreen(29, 22);
        assertEquals("You are about to recharge AUD$20 through credit card.", text(canvas.confirmForm));
        // declining and submitting again asks again
        command("Mbalik");
        awaitScreen(29, 0);
        press("Recharge AUD$20");
        awaitScreen(29, 22);
        // Declining the confirmation (state 22) sends nothing, so the log still holds only the
        // voucher entry.
        assertEquals(1, gateway.billing.size());
        command("Terus");
        // over HTTPS to the card servlet, whatever the connection mode
        awaitScreen(29, 21);
        assertEquals("Payment declined: billing is not available.", text(canvas.alertForm));
        // The card request is logged second and marked tls, which shows it went through the HTTPS
        // route.
        assertEquals("3 budi tls", gateway.billing.get(1));
    }
}
