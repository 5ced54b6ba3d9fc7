/*
 * Turns a private chat into a group chat by inviting joko, then leaves it. The tests check the
 * packets each peer receives: the invitation, the join notice, messages and the leave notice. sari
 * then brings rina into her private chat with budi. The phone turns that chat into a group chat
 * and adds rina from its member list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GroupChatTest extends PhoneTest {

    @Test
    public void aThirdPersonMakesAGroupChatWhichIsLeft() throws Exception {
        Peer sari = budiAndSari();
        Peer joko = new Peer(gateway, "joko", "kunci", "+6283333");
        // joko asks to add budi and budi's Peer accepts with a 401 request, so joko is a contact
        // that can be invited.
        joko.request(400, 3, "budi", 6, -1);
        Peer budi = new Peer(gateway, "budi", "rahasia");
        budi.request(401, 1, "joko", 2, 1, 4, -1);
        budi.close();
        logIn("budi", "rahasia");

        selectSlot("sari");
        key(Canvas.FIRE);
        awaitScreen(6, 0);
        command("Menu");
        choose("Ngundang Bocah");
        awaitScreen(6, 32);
        choose("joko");
        notice();
        ChatScreen chat = canvas.tabs.getChat(0);
        // After the invitation the chat's kind is 2 and it no longer has a single username.
        assertEquals(2, chat.chatKind);
        assertNull(chat.getUsername());
        assertEquals("budi", sari.await(751).getString((short) 2));
        // joko's 751 packet carries the chat's roomName in field 1.
        assertEquals(chat.roomName, joko.await(751).getString((short) 1));

        assertEquals("budi brought joko into the chat.", sari.await(500).getString((short) 3));
        // joko's copy of the join notice is discarded so that his next 500 packet is the typed
        // message.
        joko.await(500);
        command("Nulis");
        type("kumpul kabeh", "Kirim");
        assertEquals("kumpul kabeh", sari.await(500).getString((short) 3));
        // Messages to joko carry the room name in field 4.
        assertEquals(chat.roomName, joko.await(500).getString((short) 4));

        // sari brings rina into her private chat with budi: a group chat whose people can be added
        command("Menu");
        choose("Nutup Chat");
        // Closing the group chat sends a leave notice, and joko receives it as the next 500
        // packet.
        await("the group chat is left", () -> chats() == 0);
        assertEquals("budi left the chat.", joko.await(500).getString((short) 3));
        selectSlot("sari");
        key(Canvas.FIRE);
        awaitScreen(6, 0);
        new Peer(gateway, "rina", "mawar", "+6284444");
        // sari's 708 request names budi and rina, which pulls rina into sari's chat with budi.
        sari.request(708, 1, "budi", 2, "rina");
        // the partner is dropped last
        await("the group chat", () -> canvas.tabs.getChat(0).chatKind == 2
                && canvas.tabs.getChat(0).getUsername() == null);
        command("Menu");
        choose("Nambah neng Daftar Kontak");
        awaitScreen(6, 35);
        // Choosing rina from the member list opens the add-contact form at (4, 0) with her name
        // already in it.
        choose("rina");
        awaitScreen(4, 0);
        press("Terus");
        notice();
        assertNotNull(Roster.findContact(1, "rina"));
    }
}
