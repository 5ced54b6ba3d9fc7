package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.projectgoth.Roshan.Main;

import gateway.Gateway;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the gateway replacement on free loopback ports and the MIDlet in headless MicroEmulator,
 * then drives the MIDlet as a user does: keys, the soft-key commands on display and text typed into
 * the TextBox. The MIDlet keeps its state in statics, so each test class runs in a JVM of its own
 * (see the pom) and holds one test.
 */
public abstract class PhoneTest {
    protected Gateway gateway;
    protected MainCanvas canvas;

    @Before
    public void startAll() throws Exception {
        // the record stores live under user.home, so that a restart finds them
        System.setProperty("user.home", Files.createTempDirectory("phone").toString());
        gateway = new Gateway(0, 0);
        start();
    }

    @After
    public void stopGateway() throws Exception {
        gateway.close();
    }

    /** Starts the MIDlet, as the phone does, and waits for its canvas. */
    protected void start() throws Exception {
        final Object before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", Main.class.getName() });
        await("the MIDlet shows its canvas", new Callable<Boolean>() {
            public Boolean call() {
                return MIDletBridge.getCurrentMIDlet() != before && MIDletBridge.getCurrentMIDlet() instanceof Main
                        && display().getCurrent() instanceof MainCanvas;
            }
        });
        canvas = (MainCanvas) display().getCurrent();
        sync();
    }

    protected DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
    }

    protected Display display() {
        return access().getDisplay();
    }

    /** Waits until the events posted so far, and the repaints they asked for, are done. */
    protected void sync() throws Exception {
        for (int i = 0; i < 2; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            display().callSerially(new Runnable() {
                public void run() {
                    done.countDown();
                }
            });
            assertTrue("the event thread is stuck", done.await(10, TimeUnit.SECONDS));
            access().serviceRepaints();
        }
    }

    protected void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (condition.call().booleanValue()) {
                sync();
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting until " + what + " (screen " + MainCanvas.currentScreenId + ", state "
                + canvas.screenState + (canvas.screenState == 21 ? ", alert " + text(canvas.alertForm) : "") + ")");
    }

    protected void awaitScreen(final int screenId, final int screenState) throws Exception {
        await("screen " + screenId + " state " + screenState, new Callable<Boolean>() {
            public Boolean call() {
                return MainCanvas.currentScreenId == screenId && canvas.screenState == screenState;
            }
        });
    }

    protected void key(int gameAction) throws Exception {
        access().keyPressed(canvas.getKeyCode(gameAction));
        sync();
    }

    protected void keyCode(int code) throws Exception {
        access().keyPressed(code);
        sync();
    }

    /** Presses the soft key with this label on the screen on display. */
    protected void command(String label) throws Exception {
        for (int attempt = 0; attempt < 100; attempt++) {
            sync();
            Displayable current = display().getCurrent();
            Vector commands = new Vector(access().getCurrentUI().getCommandsUI());
            for (int i = 0; i < commands.size(); i++) {
                Command c = ((CommandUI) commands.elementAt(i)).getCommand();
                if (c.getLabel().equals(label)) {
                    access().commandAction(c, current);
                    sync();
                    return;
                }
            }
            Thread.sleep(50);
        }
        fail("no command " + label + " on " + display().getCurrent() + " (screen " + MainCanvas.currentScreenId
                + ", state " + canvas.screenState + ")");
    }

    /** Types into the TextBox on display and goes on with the command. */
    protected void type(String text, String command) throws Exception {
        await("a text box", new Callable<Boolean>() {
            public Boolean call() {
                return display().getCurrent() instanceof TextBox;
            }
        });
        ((TextBox) display().getCurrent()).setString(text);
        command(command);
    }

    protected FormScreen form() {
        return MainCanvas.currentScreenId == 8 ? canvas.popupForm : canvas.currentForm;
    }

    private int indexOf(FormScreen form, String label, boolean button) {
        for (int i = 0; i < form.getItemCount(); i++) {
            int type = form.getItemType(i);
            // a checkbox is found by its name, or by the text of its first line
            if (button ? type == 5 && label.equals(form.getLabel(i)) : (type == 0 || type == 1)
                    && label.equals(form.getLabel(i)) || type == 6 && form.isHighlighted(i)
                    && (label.equals(form.getLabel(i)) || label.equals(form.getValue(i)))) {
                return i;
            }
        }
        fail("no " + label + " on form " + form.formType);
        return -1;
    }

    // moves the form's focus with UP and DOWN
    private void focus(String label, boolean button) throws Exception {
        sync();
        int target = indexOf(form(), label, button);
        for (int i = 0; i < 40 && form().selectedIndex != target; i++) {
            key(form().selectedIndex < target ? Canvas.DOWN : Canvas.UP);
        }
        assertEquals("focus on " + label, target, form().selectedIndex);
    }

    /** Presses the form's button with this label. */
    protected void press(String label) throws Exception {
        focus(label, true);
        command("Terus");
    }

    /** Types a value into the form's field with this label. */
    protected void fill(String label, String value) throws Exception {
        focus(label, false);
        command("Ngedit");
        type(value, "Terus");
    }

    /** The value in the form's field with this label. */
    protected String value(String label) {
        return form().getValue(indexOf(form(), label, false));
    }

    /** Ticks or clears the form's checkbox line with this label. */
    protected void tick(String label, boolean checked) throws Exception {
        focus(label, false);
        if (form().isChecked(form().selectedIndex) != checked) {
            command("Ngedit");
        }
    }

    protected MenuScreen menu() throws Exception {
        sync();
        Method m = MainCanvas.class.getDeclaredMethod("currentMenu");
        m.setAccessible(true);
        return (MenuScreen) m.invoke(canvas);
    }

    /** Moves to this entry of the overlay menu and selects it. */
    protected void choose(String label) throws Exception {
        highlight(label);
        command("Pilih");
    }

    /** Moves to this entry of the overlay menu. */
    protected void highlight(String label) throws Exception {
        MenuScreen menu = menu();
        int target = -1;
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (label.equals(menu.getLabel(i))) {
                target = i;
            }
        }
        assertTrue("no " + label + " in menu " + menu.title, target != -1);
        for (int i = 0; i < 40 && menu.selectedIndex != target; i++) {
            key(menu.selectedIndex < target ? Canvas.DOWN : Canvas.UP);
        }
    }

    /** Moves the contact list's selection to the group or contact with this name. */
    protected void selectSlot(String name) throws Exception {
        keyCode(Canvas.KEY_NUM1);
        for (int i = 0; i < 60; i++) {
            ContactSlot slot = Roster.getSlot(Roster.getSelectedIndex());
            if (slot.getType() == 0 && slot.getGroup().name.equals(name)
                    || slot.getType() == 1 && slot.getContact().displayName.equals(name)) {
                return;
            }
            key(Canvas.DOWN);
        }
        fail("no " + name + " on the contact list");
    }

    protected String host() {
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    /** Screen 42 "Manual": points the socket connection at the gateway replacement. */
    protected void connectManually() throws Exception {
        awaitScreen(42, 0);
        press("Manual");
        awaitScreen(13, 0);
        fill("Server", host());
        fill("Port", String.valueOf(gateway.tcpPort()));
        press("Nyambung");
        awaitScreen(16, 0);
    }

    /** Creates an activated account through a client of its own. */
    protected void account(String name, String password, String mobile) throws Exception {
        Peer peer = new Peer(gateway, name, password, mobile);
        peer.close();
    }

    /** Makes budi, the phone's user, and sari, who stays online: each is on the other's list. */
    protected Peer budiAndSari() throws Exception {
        Peer sari = new Peer(gateway, "sari", "sandi", "+6282222");
        Peer budi = new Peer(gateway, "budi", "rahasia", "+6281111");
        budi.request(400, 3, "sari", 6, -1);
        budi.close();
        sari.request(400, 3, "budi", 6, -1);
        return sari;
    }

    /** Makes budi, the phone's user, with "Pak RT" on his list by phone number. */
    protected void budiWithPakRt() throws Exception {
        Peer budi = new Peer(gateway, "budi", "rahasia", "+6281111");
        budi.request(400, 1, "Pak RT", 2, "+6285555", 6, -1);
        budi.close();
    }

    /** From the first start: connects and sends the login. */
    protected void enter(String name, String password) throws Exception {
        connectManually();
        press("Mlebu");
        awaitScreen(15, 0);
        fill("Jeneng Mu", name);
        fill("Kunci", password);
        press("Mlebu");
    }

    /** From the first start: connects and logs in, up to the contact list. */
    protected void logIn(String name, String password) throws Exception {
        enter(name, password);
        awaitScreen(7, 0);
        press("Terus");
        awaitScreen(10, 0);
    }

    /** Continues past a notice (screen state 20). */
    protected String notice() throws Exception {
        await("a notice", new Callable<Boolean>() {
            public Boolean call() {
                return canvas.screenState == 20;
            }
        });
        String title = canvas.noticeForm.title;
        command("Terus");
        return title;
    }

    /** How many chats are open. */
    protected int chats() throws Exception {
        return ((Vector) field(ColorUtil.class, "chats", canvas.tabs)).size();
    }

    /** Every line of a chat, one after another. */
    protected String chatText(ChatScreen chat) throws Exception {
        String all = "";
        Vector lines = (Vector) field(ChatScreen.class, "lines", chat);
        for (int i = 0; i < lines.size(); i++) {
            all += ((Object[]) lines.elementAt(i))[1] + "\n";
        }
        return all;
    }

    /** The text on the right of a menu entry. */
    protected String right(MenuScreen menu, int item) throws Exception {
        return (String) ((Object[]) ((Vector) field(MenuScreen.class, "items", menu)).elementAt(item))[3];
    }

    /** The text of an alert, notice or confirmation. */
    protected String text(MenuScreen box) throws Exception {
        return (String) field(MenuScreen.class, "text", box);
    }

    /** A private field's value. */
    protected static Object field(Class<?> type, String name, Object of) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }
}
