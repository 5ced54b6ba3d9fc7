/*
 * Walks budi through the rooms list: paging, searching by part of a name, joining, talking with
 * sari, opening a private chat from the member list, and leaving. Sari is a Peer, so what budi
 * sends is checked on the packets she receives. Leaving adds the room to the recent entries at the
 * top of the list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RoomTest extends PhoneTest {

    @Test
    public void roomsArePagedSearchedJoinedTalkedInAndLeft() throws Exception {
        Peer sari = budiAndSari();
        logIn("budi", "rahasia");

        key(Canvas.FIRE);
        awaitScreen(10, 7);
        // no recent rooms yet: only the fixed entries
        assertEquals(4, canvas.listForm.getItemCount());
        // the selection starts on "Kamar Liyane", not on the separator
        command("Pilih");
        awaitScreen(10, 7);
        assertEquals("Madiun", canvas.listForm.getLabel(0));
        choose("Kaca Sabanjure");
        awaitScreen(10, 7);
        assertEquals(2, canvas.searchPage);
        assertEquals("Surabaya", canvas.listForm.getLabel(0));
        choose("Kaca Sadurunge");
        awaitScreen(10, 7);
        assertEquals("Madiun", canvas.listForm.getLabel(0));

        command("Mbalik");
        choose("Golek-golek");
        awaitScreen(34, 0);
        press("Tulung?");
        awaitScreen(35, 0);
        command("Tutup");
        awaitScreen(34, 0);
        fill("Jeneng Kamar", "mad");
        press("Golek-golek");
        awaitScreen(10, 7);
        assertEquals("(0/25)", right(canvas.listForm, 0));
        choose("Madiun");
        awaitScreen(6, 0);
        ChatScreen room = canvas.tabs.getChat(0);
        // chatKind 3 marks the room tab, while the private chat opened later from the member list
        // is kind 1.
        assertEquals(3, room.chatKind);
        assertEquals("Madiun", room.roomName);

        sari.request(703, 1, "Madiun");
        // chatText joins every line, so this waits until some line holds sari's join message.
        await("sari joins", () -> chatText(room).contains("sari joined the room."));
        command("Nulis");
        type("halo kabeh", "Kirim");
        Packet heard = sari.await(500);
        assertEquals("halo kabeh", heard.getString((short) 3));
        // Sari receives budi's line as packet 500, with the text in field 3 and the room name in
        // field 4.
        assertEquals("Madiun", heard.getString((short) 4));

        command("Menu");
        choose("Daftar Musuh");
        awaitScreen(6, 33);
        assertEquals("budi", canvas.listForm.getLabel(0));
        assertEquals("sari", canvas.listForm.getLabel(1));
        command("Mbalik");
        // Mbalik from the member list (state 33) returns to the room's menu (state 29), not to the
        // chat, so Mojok Asik can be chosen at once.
        awaitScreen(6, 29);
        choose("Mojok Asik");
        awaitScreen(6, 31);
        choose("sari");
        awaitScreen(6, 0);
        assertEquals(1, canvas.tabs.getChat(1).chatKind);

        // LEFT moves from the private chat back to the room's tab before its menu is used.
        key(Canvas.LEFT);
        command("Menu");
        choose("Minggat soko Rum");
        // Only the private chat is left once the room's tab closes.
        await("the room's tab is closed", () -> chats() == 1);
        assertTrue(sari.await(500).getString((short) 3).equals("budi left the room."));

        // the room joined is listed as a recent one
        key(Canvas.LEFT);
        keyCode(Canvas.KEY_NUM1);
        key(Canvas.FIRE);
        awaitScreen(10, 7);
        assertEquals("Madiun", canvas.listForm.getLabel(0));
        assertEquals("(1/25)", right(canvas.listForm, 0));
        // back from another page: the recent rooms again
        choose("Kamar Liyane");
        awaitScreen(10, 7);
        choose("Kaca Sabanjure");
        awaitScreen(10, 7);
        assertEquals("Surabaya", canvas.listForm.getLabel(0));
        command("Mbalik");
        awaitScreen(10, 7);
        assertEquals("Madiun", canvas.listForm.getLabel(0));
        // There are five entries now: the four fixed ones plus the recent Madiun.
        assertEquals(5, canvas.listForm.getItemCount());
    }
}
