package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginTest extends PhoneTest {

    @Test
    public void wrongPasswordAlertsThenLoginReachesRosterAndTheNextStartLogsInAtOnceTheSameWay() throws Exception {
        account("budi", "rahasia", "+6281111");
        // HTTP fails here: the Manual connection that works is the one kept
        awaitScreen(42, 0);
        press("HTTP");
        awaitScreen(42, 21);
        command("Mbalik");
        connectManually();
        press("Mlebu");
        awaitScreen(15, 0);
        fill("Jeneng Mu", "Budi");
        fill("Kunci", "salah");
        press("Mlebu");
        awaitScreen(15, 21);
        command("Mbalik");
        awaitScreen(15, 0);

        fill("Kunci", "rahasia");
        press("Mlebu");
        awaitScreen(7, 0);
        assertTrue(MainCanvas.activated);
        press("Terus");
        awaitScreen(10, 0);
        assertEquals("Kanca", Roster.getSlot(1).getGroup().name);

        // log out, quit, and start again: the stored account logs in at once
        command("Menu");
        choose("Minggat");
        awaitScreen(15, 0);
        command("Minggat");
        start();
        awaitScreen(7, 0);
        assertEquals("budi", ResponseHandler.account[0]);
    }
}
