/*
 * Has budi create a room from the rooms list, lets sari join it as a peer, and kicks her out
 * through the room's menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RoomOwnerTest extends PhoneTest {

    @Test
    public void aRoomIsCreatedAndItsOwnerKicks() throws Exception {
        Peer sari = budiAndSari();
        logIn("budi", "rahasia");
        key(Canvas.FIRE);
        awaitScreen(10, 7);
        choose("Gawe Kamar");
        awaitScreen(11, 0);
        press("Tulung?");
        awaitScreen(12, 0);
        command("Tutup");
        awaitScreen(11, 0);
        fill("Jeneng Kamar Anyar", "Warung");
        press("Nggawe");
        awaitScreen(6, 0);
        assertEquals("Warung", canvas.tabs.getChat(0).roomName);

        sari.request(703, 1, "Warung");
        command("Menu");
        choose("Dupak Ndase");
        awaitScreen(6, 30);
        choose("sari");
        notice();
        // Sari's kick message arrives as packet 500, with its text in field 3.
        assertEquals("You were kicked out of Warung.", sari.await(500).getString((short) 3));
        // After the kick, request 707 for the room names budi in field 3.
        Packet members = sari.request(707, 1, "Warung");
        assertEquals("budi", members.getString((short) 3));
    }
}
