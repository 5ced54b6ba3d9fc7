package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/**
 * Exercises a private chat end to end. It covers sending (a blank message is refused), receiving
 * 20 lines and scrolling through them, and a second tab opened by an incoming message from joko.
 * It also checks tab switching, where index -1 is the contact list, and closing a tab, which
 * shifts the remaining one down to index 0.
 */
public class ChatTest extends PhoneTest {

    @Test
    public void privateChatsAreWrittenReceivedScrolledSwitchedAndClosed() throws Exception {
        Peer sari = budiAndSari();
        Peer joko = new Peer(gateway, "joko", "kunci", "+6283333");
        logIn("budi", "rahasia");

        selectSlot("sari");
        key(Canvas.FIRE);
        awaitScreen(6, 0);
        ChatScreen chat = canvas.tabs.getChat(canvas.tabs.activeIndex);
        assertEquals("sari", chat.getUsername());

        // a blank message keeps the text box open
        command("Nulis");
        // Two spaces count as blank, so the TextBox is still the current screen afterwards.
        type("  ", "Kirim");
        assertTrue(display().getCurrent() instanceof TextBox);
        type("halo sari", "Kirim");
        awaitScreen(6, 0);
        // The packet sari's Peer receives carries the sender in field 2 and the text in field 3.
        Packet got = sari.await(500);
        assertEquals("budi", got.getString((short) 2));
        assertEquals("halo sari", got.getString((short) 3));
        assertTrue(chatText(chat).contains("budi: halo sari"));

        // Twenty lines are enough for UP to have room to scroll.
        for (int i = 1; i <= 20; i++) {
            sari.request(500, 1, 1, 2, "budi", 4, "baris " + i);
        }
        await("sari's lines", () -> chatText(chat).contains("sari: baris 20"));
        key(Canvas.UP);
        key(Canvas.UP);
        // Each UP adds one to the private scrolled count and DOWN takes one off: two ups then one
        // down gives 2 and then 1.
        assertEquals(2, scrolled(chat));
        key(Canvas.DOWN);
        assertEquals(1, scrolled(chat));

        // a message from someone without an open chat opens a tab for it
        joko.request(500, 1, 1, 2, "budi", 4, "piye kabare");
        // Both conditions are awaited because the tab and its unread flag may appear at different
        // moments.
        await("joko's tab", () -> chats() == 2 && canvas.tabs.getChat(1).unread);
        ChatScreen jokoChat = canvas.tabs.getChat(1);
        assertTrue(jokoChat.unread);
        assertTrue(chatText(jokoChat).contains("joko: piye kabare"));

        key(Canvas.RIGHT);
        assertEquals(1, canvas.tabs.activeIndex);
        key(Canvas.LEFT);
        // From tab 0, one LEFT reaches index -1, which is the contact list screen (10, 0).
        key(Canvas.LEFT);
        awaitScreen(10, 0);
        assertEquals(-1, canvas.tabs.activeIndex);
        key(Canvas.RIGHT);
        awaitScreen(6, 0);

        command("Menu");
        choose("Nutup Chat");
        assertEquals(1, chats());
        // Closing the active chat at index 0 leaves joko's tab as the only one, now at index 0.
        assertEquals("joko", canvas.tabs.getChat(0).getUsername());
    }

    /**
     * Reads ChatScreen's non-public "scrolled" field through the field helper and unboxes it.
     */
    private int scrolled(ChatScreen chat) throws Exception {
        return ((Integer) field(ChatScreen.class, "scrolled", chat)).intValue();
    }
}
