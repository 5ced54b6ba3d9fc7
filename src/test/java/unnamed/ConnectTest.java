package unnamed;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.junit.Test;

public class ConnectTest extends PhoneTest {

    @Test
    public void manualConnectionIsTestedAndKeptForTheNextStart() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        awaitScreen(42, 0);
        press("Manual");
        fill("Server", host());
        fill("Port", String.valueOf(closed.getLocalPort()));
        press("Nyambung");
        // refused: an alert, and the user stays on the form
        awaitScreen(13, 21);
        command("Mbalik");
        awaitScreen(13, 0);
        assertEquals(null, MainCanvas.loadServerSetting(1));

        fill("Port", String.valueOf(gateway.tcpPort()));
        press("Nyambung");
        awaitScreen(16, 0);
        command("Minggat");

        // a new start, as in a fresh VM: "TCP" goes to the stored server
        ServerConfig.server = GatewayConnection.host;
        ServerConfig.port = "9119";
        start();
        awaitScreen(42, 0);
        press("TCP");
        awaitScreen(16, 0);
        assertEquals(String.valueOf(gateway.tcpPort()), ServerConfig.port);
    }
}
