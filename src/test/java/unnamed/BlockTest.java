/*
 * Blocks sari from an open chat and unblocks her through the "Ngeblok Musuh" list in settings. The
 * chat object is kept so that its text can be checked: a message sent while sari is blocked must
 * never appear, and one sent after the unblock must.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BlockTest extends PhoneTest {

    @Test
    public void aBlockedUserIsNotPassedOnUntilUnblockedFromTheList() throws Exception {
        Peer sari = budiAndSari();
        logIn("budi", "rahasia");

        selectSlot("sari");
        key(Canvas.FIRE);
        awaitScreen(6, 0);
        // The chat is captured now because its tab must still hold the later message after the
        // detour through settings.
        ChatScreen chat = canvas.tabs.getChat(0);
        command("Menu");
        choose("Blok Musuh");
        awaitScreen(6, 22);
        command("Terus");
        notice();

        // Sent while sari is blocked; the final assertions check that "siji" never reaches this
        // chat.
        sari.request(500, 1, 1, 2, "budi", 4, "siji");
        key(Canvas.LEFT);
        awaitScreen(10, 0);
        command("Menu");
        choose("Setingane");
        choose("Ngeblok Musuh");
        awaitScreen(10, 34);
        // sari is the only entry in the block list, at index 0.
        assertEquals("sari", canvas.listForm.getLabel(0));
        command("Mbuka Blok");
        notice();
        awaitScreen(10, 3);

        sari.request(500, 1, 1, 2, "budi", 4, "loro");
        // The message arrives asynchronously, so the test polls until it appears.
        await("the message after the unblock", () -> chatText(chat).contains("sari: loro"));
        assertFalse(chatText(chat).contains("siji"));
        assertTrue(chatText(chat).length() > 0);
    }
}
