/*
 * Shows news to a logged-in budi. An acceptance that happened while he was offline is shown on the
 * login form right after he logs in. Broadcast news pops up as a notice, and news that arrives
 * while a notice is open is queued in MainCanvas.newsText. The queue is shown as one later notice
 * and then cleared to null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.Callable;

import org.junit.Test;

public class NewsTest extends PhoneTest {

    @Test
    public void whatHappenedMeanwhileShowsAfterLoginAndNewsPopsUpOnceInTurn() throws Exception {
        Peer sari = new Peer(gateway, "sari", "sandi", "+6282222");
        Peer budi = new Peer(gateway, "budi", "rahasia", "+6281111");
        budi.request(400, 3, "sari", 6, -1);
        budi.close();
        // sari accepts budi's earlier request while the phone is not logged in, so the notice
        // waits for the login.
        sari.request(401, 1, "budi", 2, 1, 4, -1);

        enter("budi", "rahasia");
        // The notice appears at (15, 20), before the post-login screen (7, 0).
        awaitScreen(15, 20);
        assertEquals("sari accepted your contact request.", text(canvas.noticeForm));
        command("Terus");
        awaitScreen(7, 0);
        press("Terus");
        awaitScreen(10, 0);

        gateway.broadcastNews("Server bakal leren jam 12.");
        awaitScreen(10, 20);
        assertEquals("Berita", canvas.noticeForm.title);
        // news that comes while a notice is open waits, all of it, for its turn
        gateway.broadcastNews("Mbalik jam 1.");
        gateway.broadcastNews("Mbalik jam 2.");
        // Queued items are joined with "\n" in arrival order while the first notice stays open.
        await("both news items waiting", new Callable<Boolean>() {
            public Boolean call() {
                return "Mbalik jam 1.\nMbalik jam 2.".equals(MainCanvas.newsText);
            }
        });
        assertEquals("Server bakal leren jam 12.", text(canvas.noticeForm));
        command("Terus");
        awaitScreen(10, 20);
        assertEquals("Mbalik jam 1.\nMbalik jam 2.", text(canvas.noticeForm));
        command("Terus");
        awaitScreen(10, 0);
        // After the queued notice is dismissed, newsText is null again.
        assertNull(MainCanvas.newsText);
    }
}
