/*
 * Runs a whole session in HTTP mode. The standard http.proxyHost and http.proxyPort properties
 * point at the gateway's HTTP port. The test logs in, gets a pushed message by polling, replies
 * and logs out. It then sends the proxy port to a closed socket, so the next login fails with an
 * alert. The mode is stored and is restored on the next start.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.projectgoth.Roshan.Main;

import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HttpModeTest extends PhoneTest {

    @Test
    public void overHttpTheSessionLogsInReceivesPushesAndLogsOut() throws Exception {
        // The proxy properties must be set before "HTTP" is pressed, because the connection test
        // there already goes through them.
        System.setProperty("http.proxyHost", host());
        System.setProperty("http.proxyPort", String.valueOf(gateway.httpPort()));
        Peer sari = budiAndSari();

        awaitScreen(42, 0);
        press("HTTP");
        awaitScreen(16, 0);
        // Pressing "HTTP" stores MODE_HTTP as the connection setting.
        assertEquals(Main.MODE_HTTP, MainCanvas.loadTcpSetting());
        press("Mlebu");
        fill("Jeneng Mu", "budi");
        fill("Kunci", "rahasia");
        press("Mlebu");
        awaitScreen(7, 0);
        press("Terus");
        awaitScreen(10, 0);
        // While logged in, GatewayConnection.path holds a session path starting with "s/"; logging
        // out clears it to null.
        assertTrue(GatewayConnection.path.startsWith("s/"));

        // pushed to the session, fetched by polling
        sari.request(500, 1, 1, 2, "budi", 4, "halo lewat HTTP");
        // sari's message is pushed to the session and reaches the phone only by polling, so the
        // test waits for both the tab and its text.
        await("the message", () -> chats() == 1
                && chatText(canvas.tabs.getChat(0)).contains("sari: halo lewat HTTP"));
        selectSlot("sari");
        key(Canvas.FIRE);
        command("Nulis");
        type("wangsulan", "Kirim");
        assertEquals("wangsulan", sari.await(500).getString((short) 3));

        key(Canvas.LEFT);
        command("Menu");
        choose("Minggat");
        awaitScreen(15, 0);
        assertNull(GatewayConnection.path);

        // the transport fails: GatewayConnection's own text in an alert
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        press("Mlebu");
        awaitScreen(15, 21);
        // The alert shows GatewayConnection's own failure text.
        assertTrue(text(canvas.alertForm).startsWith("Wkakaa, kakean doso we bos klik http://wap.chat.example"));

        // the next start is in HTTP mode
        command("Mbalik");
        command("Minggat");
        // connectionMode is reset to MODE_SOCKET so the assertion shows that start() reads HTTP
        // back from the stored setting.
        Main.connectionMode = Main.MODE_SOCKET;
        start();
        assertEquals(Main.MODE_HTTP, Main.connectionMode);
    }
}
