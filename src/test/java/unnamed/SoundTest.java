/*
 * Checks that incoming messages play the message sound only while Musik is on. After logging in,
 * it swaps the response handler's private messageSound for an AlertType that counts plays, expects
 * one play for a first message, then turns Musik off in the menu and expects none for a second.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

import org.junit.Test;

public class SoundTest extends PhoneTest {
    private int played = 0;

    @Test
    public void incomingMessagesSoundOnlyWhileMusikIsOn() throws Exception {
        Peer sari = new Peer(gateway, "sari", "sandi", "+6282222");
        new Peer(gateway, "budi", "rahasia", "+6281111").close();
        logIn("budi", "rahasia");
        Object handler = field(MainCanvas.class, "responseHandler", canvas);
        Field sound = ResponseHandler.class.getDeclaredField("messageSound");
        sound.setAccessible(true);
        sound.set(handler, new AlertType() {
            public boolean playSound(Display display) {
                played++;
                return true;
            }
        });

        sari.request(500, 1, 1, 2, "budi", 4, "siji");
        await("the first message", () -> chats() == 1);
        // handlePackets, which plays the sound, holds the handler's lock
        synchronized (handler) {
            assertEquals(1, played);
        }

        command("Menu");
        choose("Setingane");
        choose("Musik");
        assertEquals("OFF", right(menu(), 1));
        sari.request(500, 1, 1, 2, "budi", 4, "loro");
        ChatScreen chat = canvas.tabs.getChat(0);
        // The second message comes from the same sender, so it lands in the chat already counted
        // and chats() stays at one; the wait watches that chat's text instead.
        await("the second message", () -> chatText(chat).contains("loro"));
        synchronized (handler) {
            assertEquals(1, played);
        }
    }
}
