/*
 * Runs the phone user interface on a single canvas. It paints the current form, or the roster and
 * chat frame, plus any overlay menu, and turns each command and key press into screen changes and
 * calls on the response handler. Two values steer it. currentScreenId picks the full screen, and
 * paint builds a FormScreen whose formType matches that id. screenState above 0 picks an overlay
 * through currentMenu. inputAction records what the next continue or back press must do. Small
 * settings live in record stores read and written by the static load and save helpers, and a
 * background thread blinks the header while lockRepaint calls are outstanding.
 */
package unnamed;

import com.projectgoth.Roshan.Main;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The canvas is also the command listener for itself and for every text box it opens, and the
 * Runnable of the blink thread. paint, commandAction, keyPressed and run therefore all share the
 * fields below, and commandAction sometimes calls itself to replay a press.
 */
public final class MainCanvas extends Canvas implements CommandListener, Runnable
{
    //resolution
    public static int screenWidth;
    /**
     * Set once in the constructor from the canvas size and read by every layout calculation in
     * paint and keyPressed.
     */
    public static int screenHeight;
    /**
     * headerHeight is the small proportional font height, as getTextHeight measures it, plus 4
     * pixels. It holds the tab strip painted by tabs. Example: a 10 pixel baseline gives a 14
     * pixel header.
     */
    public static int headerHeight;
    /**
     * The area below the header. Example: a 208 pixel high screen with a 14 pixel header leaves
     * 194. The roster, chats and overlay menus are centred in it.
     */
    public static int contentHeight;
    /**
     * Queue of incoming contact requests. paint opens the request popup for element 0 only, and
     * the accept and decline paths both read firstElement, so requests are handled one at a time
     * in arrival order.
     */
    public Vector pendingItems = new Vector();
    private Main midlet;

    /**
     * Built in the constructor from this canvas and the roster. paint draws it as the header, asks
     * it for the active chat, and treats activeIndex -1 as "show the roster".
     */
    public ColorUtil tabs = null;
    private Roster roster = null;
    /**
     * The full-screen form for currentScreenId. paint replaces it whenever its formType differs
     * from the id. Code that fills a form first and then calls setScreenId must therefore give the
     * form the same formType, or the prepared values are thrown away.
     */
    public FormScreen currentForm = null;
    /**
     * Form for the popup-style screen ids (1, 8 and the other popup ids listed in paint). paint
     * builds it itself only for ids 8 and 1. For the other popup ids it must already hold a form
     * before the id is switched, because paint calls popupForm.paint directly.
     */
    public FormScreen popupForm = null;
    /**
     * The group that a rename or delete refers to. It is captured when the menu entry is chosen
     * and read again when the text box or confirmation is submitted.
     */
    public ImageCache group;
    /**
     * The contact that the current action refers to. It is set when a contact menu entry is chosen
     * and read later by the chat list, detail form, delete confirmation, move to group and SMS
     * number prompt. "Kirim SMS" sets it to null for group slots.
     */
    public Contact contact;
    /**
     * Rooms listed by showRoomList. It is cleared before a fresh room search from the search menu.
     */
    public Vector roomList = new Vector();
    /**
     * Nesting depth of lockRepaint calls; blinking stays true while it is above 0.
     */
    public int paintLockCount = 0;
    public boolean blinking = false;
    /**
     * Which messenger the IM screens act on: 1 or 2 from the IM list, and 3 once reconnect has
     * started the second one. Request codes are derived from it: 1 sends 2, 2 sends 4, and any
     * other value sends 5.
     */
    public int messenger = 1;
    public static String userNumber;
    public static boolean activated;
    /**
     * Checked by the "Kamar" entry before offering a chat on the first or second messenger for a
     * contact.
     */
    public boolean hasMsn = false;
    public boolean hasYahoo = false;
    /**
     * When set, a successful login with result 0 or 1 shows it as a notice before the IM
     * connection screen.
     */
    public static String pendingNotice = null;
    /**
     * News waiting to be shown. paint shows it as a notice the first time no text box or other
     * notice is on display, then clears it.
     */
    public static String newsText = null;
    public static String accountName = null;
    public static String accountPassword = null;
    /**
     * Read when a toggle record is first created, for toggles 4 and 5, and by reconnect and the IM
     * menu to decide whether a connection or removal is possible.
     */
    public static boolean msnEnabled = false;
    public static boolean yahooEnabled = false;
    /**
     * Passed with every IM connect request. It is updated from the "Ora gelem di ganggu" checkbox
     * when screen 7 is submitted.
     */
    public boolean doNotDisturb = false;
    /**
     * Page number for room search paging. The next-page entry (tag 4) pre-increments it and the
     * previous-page entry (tag 5) pre-decrements it, so the value sent is already the new page.
     * Example: page 1 and next sends 2.
     */
    public int searchPage = 1;
    /**
     * Name used by the last room search, so paging repeats the same query. It is null for the
     * plain room listings.
     */
    private String pendingName;
    /**
     * Where the IM setup flow returns to: 1 during the post-login connection chain (back on screen
     * 22 goes to screen 7), 2 when IM setup was opened from menus (back goes to the IM menu).
     * Removal sets 3.
     */
    public int loginState = 1;
    private Thread repaintThread;
    public static Hashtable imageCache = new Hashtable();
    /**
     * Flipped by run every 750 ms while blinking, so the header painter can alternate its look.
     */
    public boolean blinkOn = false;
    /**
     * Overlay selector. 0 means no overlay. Positive values pick the menu through currentMenu, and
     * paint chooses the soft commands from it. While it is above 0, key presses move in the
     * overlay instead of the screen below.
     */
    public int screenState = 0;
    /**
     * Static action code that tells the continue and back handlers what the current text box,
     * confirmation or notice is for. Handlers set it just before showing the input or overlay, and
     * the follow-up press switches on it.
     */
    public static int inputAction = 0;
    private TextBox inputBox;
    public Display display;
    /**
     * Width of the blue frame around the roster and chat area. It is subtracted on both sides, so
     * the inner area is screenWidth - 4 wide with the default 2.
     */
    public static int borderWidth = 2;
    /**
     * Shared scratch text. It holds the SMS body between the two SMS prompts, the phone number
     * during add-by-phone, and the name for the add-by-name group chooser. Its meaning depends on
     * the flow that last wrote it.
     */
    public static String smsText = "";
    public static String smsNumber = "";
    /**
     * Multi-purpose flag. It is set when an action was refused because the account is not
     * activated, so postponing activation returns to the roster instead of continuing login. The
     * add-contact and accept paths also reuse it as the call or add-to-list flag passed to the
     * response handler.
     */
    private static boolean pendingConfirm = false;
    /**
     * Second flag of the accept-request flow. It starts true on accept and is cleared when the
     * "Golek telpon" box is unchecked.
     */
    private static boolean pendingAdd = false;
    /**
     * Static id of the full screen. It is changed through setScreenId, and paint builds the
     * matching form on its next run.
     */
    public static int currentScreenId;
    public static String lastMessage = "";
    public static String paymentNotice = null;
    public Packet imDetails = null; //for messenger account setup
    //Commands
    private Command closeCommand;
    private Command menuCommand;
    private Command writeCommand;
    private Command backCommand;
    private Command selectCommand;
    private Command continueCommand;
    private Command sendCommand;
    private Command editCommand;
    private Command finishCommand;
    private Command quitCommand;
    /**
     * The command that paint last marked as primary for the current state. FIRE on any screen
     * other than the roster replays it through commandAction.
     */
    private Command currentCommand;
    private Command openBlockCommand;
    private Command blankCommand;
    private MenuScreen contactMenu;
    private MenuScreen groupMenu;
    private MenuScreen settingsMenu;
    private MenuScreen addToGroupMenu;
    private MenuScreen searchMenu;
    /**
     * Yes or no overlay for screenState 22. Its previousState is where back (decline) returns.
     */
    public MenuScreen confirmForm;
    /**
     * Single list overlay shared by every list state that has no dedicated menu; see currentMenu.
     */
    public MenuScreen listForm;
    /**
     * Overlay for screenState 23. Back on it cancels the request in flight and restores its
     * previousState.
     */
    public MenuScreen waitForm = null;
    /**
     * Error and information overlay for screenState 21. The form submit path rebuilds it before
     * validation, so each submit collects only its own messages.
     */
    public MenuScreen alertForm = null;
    /**
     * News and notice overlay for screenState 20. Its previousState is restored when continue is
     * pressed with inputAction 43.
     */
    public MenuScreen noticeForm = null;
    /**
     * Label that the submit validation matches to find the amount field. It is required on every
     * screen except 9.
     */
    public static String amountLabel = "Amount (AUD$)";
    private ResponseHandler responseHandler;
    /**
     * 1 by 1 offscreen image whose Graphics gives font metrics before the canvas is painted; the
     * constructor sets its font and measures the header height with it.
     */
    public static Graphics measureGraphics = Image.createImage(1, 1).getGraphics();
    public int fontHeightValue = 0;

    /**
     * Lays out sizes, builds commands and the fixed menus, starts the response handler, then
     * either prefills the login form from a saved account (logging in at once when the save toggle
     * is 1) or opens the connection type screen. The repaint thread starts last, after every field
     * it reads exists.
     */
    public MainCanvas(Main m)
    {
        midlet = m;
        // Canvas size is read once. Later size changes are not picked up, since screenWidth and
        // screenHeight are static and set only here.
        screenWidth = getWidth();
        screenHeight = getHeight();
        measureGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        fontHeightValue = getTextHeight(measureGraphics);
        // The header is 2 pixels taller than the text on each side. contentHeight depends on
        // headerHeight, so these two lines keep this order.
        headerHeight = fontHeightValue + 4;
        contentHeight = screenHeight - headerHeight;
        // The roster must exist before tabs, because ColorUtil receives it, and both must exist
        // before the response handler, which receives both.
        roster = new Roster(this);
        tabs = new ColorUtil(this, roster);

        // SCREEN commands are the forward actions and BACK commands the cancel or leave actions.
        // paint removes and re-adds them on each repaint, so the same instances are reused for the
        // whole run.
        sendCommand = new Command("Kirim", Command.SCREEN, 1);
        menuCommand = new Command("Menu", Command.SCREEN, 1);
        selectCommand = new Command("Pilih", Command.SCREEN, 1);
        editCommand = new Command("Ngedit", Command.SCREEN, 1);
        continueCommand = new Command("Terus", Command.SCREEN, 1);
        finishCommand = new Command("Finish", Command.SCREEN, 1);
        openBlockCommand = new Command("Mbuka Blok", Command.SCREEN, 1);
        // A blank label, used only to keep a soft key slot occupied. commandAction ignores it.
        blankCommand = new Command(" ", Command.SCREEN, 1);

        writeCommand = new Command("Nulis", Command.BACK, 1);
        closeCommand = new Command("Tutup", Command.BACK, 1);
        backCommand = new Command("Mbalik", Command.BACK, 1);
        quitCommand = new Command("Minggat", Command.BACK, 1);
        // One listener covers both the canvas and every text box, so commandAction must tell them
        // apart with display.getCurrent() and screenState.
        setCommandListener(this);

        display = Display.getDisplay(midlet);

        // cache special images
        try
        {
            // Icon 100 is the only image loaded whole rather than cut from the icon sheet;
            // getImage just returns this entry, which stays absent if loading failed.
            imageCache.put(new Integer(100), Image.createImage("/k.png"));
        }
        catch (Exception e)
        {
        }

        // The second argument (1 here, 2, 10 and 3 below) equals the screenState value under which
        // currentMenu returns the menu. Entries with a null label separate groups, and the option
        // handlers match entries by label text alone.
        contactMenu = new MenuScreen(this, 1, "Menu", 0);
        // Entry 0 is a placeholder. The menu command rewrites its type before showing the menu,
        // depending on whether the selected contact is reachable.
        contactMenu.addItem(-1, "Kamar", (byte) 1, null, -1);
        contactMenu.addItem(-1, null, (byte) 1, null, -1);
        contactMenu.addItem(-1, "Telpon", (byte) 1, null, -1);
        contactMenu.addItem(-1, "Kirim SMS", (byte) 1, null, -1);
        contactMenu.addItem(-1, "Nambah Kontak", (byte) 1, null, -1);
        contactMenu.addItem(-1, "Ngajak konco", (byte) 1, null, -1);
        contactMenu.addItem(-1, null, (byte) 1, null, -1);
        contactMenu.addItem(-1, "Ndelok Duit ", (byte) 1, null, -1);
        contactMenu.addItem(-1, "IM liane", (byte) 1, null, -1);
        contactMenu.addItem(-1, "Ndeloki Detail", (byte) 1, null, -1);
        contactMenu.addItem(-1, "Mbusek kontak", (byte) 1, null, -1);
        contactMenu.addItem(-1, "Mindah nang Grup", (byte) 1, null, -1);
        contactMenu.addItem(-1, null, (byte) 1, null, -1);
        contactMenu.addItem(-1, "Nambah Grup", (byte) 1, null, -1);
        contactMenu.addItem(-1, "Gawe Alasan", (byte) 1, null, -1);
        contactMenu.addItem(-1, "Setingane", (byte) 1, null, -1);
        contactMenu.addItem(-1, "Minggat", (byte) 1, null, -1);

        groupMenu = new MenuScreen(this, 2, "Menu", 0);
        // Entry 0 is rewritten by the menu command, to "Mbalik" for an empty or hidden group and
        // to "Nutup Cendelo" otherwise.
        groupMenu.addItem(-1, "Nutup Cendelo", (byte) 1, null, -1);
        groupMenu.addItem(-1, null, (byte) 1, null, -1);
        groupMenu.addItem(-1, "Telpon", (byte) 1, null, -1);
        groupMenu.addItem(-1, "Kirim SMS", (byte) 1, null, -1);
        groupMenu.addItem(-1, "Nambah Kontak", (byte) 1, null, -1);
        groupMenu.addItem(-1, "Ngajak konco", (byte) 1, null, -1);
        groupMenu.addItem(-1, null, (byte) 1, null, -1);
        groupMenu.addItem(-1, "Ndelok Duit ", (byte) 1, null, -1);
        groupMenu.addItem(-1, "IM liane", (byte) 1, null, -1);
        groupMenu.addItem(-1, "Ganti Jeneng Grup", (byte) 1, null, -1);
        groupMenu.addItem(-1, "Mbusek Grup", (byte) 1, null, -1);
        groupMenu.addItem(-1, null, (byte) 1, null, -1);
        groupMenu.addItem(-1, "Nambah Grup", (byte) 1, null, -1);
        groupMenu.addItem(-1, "Gawe Alasan", (byte) 1, null, -1);
        groupMenu.addItem(-1, "Setingane", (byte) 1, null, -1);
        groupMenu.addItem(-1, "Minggat", (byte) 1, null, -1);

        searchMenu = new MenuScreen(this, 10, "Menu", 0);
        searchMenu.addItem(-1, "Golek Musuh", (byte) 1, null, -1);
        searchMenu.addItem(-1, null, (byte) 1, null, -1);
        searchMenu.addItem(-1, "Telpon", (byte) 1, null, -1);
        searchMenu.addItem(-1, "Kirim SMS", (byte) 1, null, -1);
        searchMenu.addItem(-1, "Nambah Kontak", (byte) 1, null, -1);
        searchMenu.addItem(-1, "Ngajak konco", (byte) 1, null, -1);
        searchMenu.addItem(-1, null, (byte) 1, null, -1);
        searchMenu.addItem(-1, "Ndelok Duit ", (byte) 1, null, -1);
        searchMenu.addItem(-1, "IM liane", (byte) 1, null, -1);
        searchMenu.addItem(-1, null, (byte) 1, null, -1);
        searchMenu.addItem(-1, "Nambah Grup", (byte) 1, null, -1);
        searchMenu.addItem(-1, "Gawe Alasan", (byte) 1, null, -1);
        searchMenu.addItem(-1, "Setingane", (byte) 1, null, -1);
        searchMenu.addItem(-1, "Minggat", (byte) 1, null, -1);

        settingsMenu = new MenuScreen(this, 3, "Setingane", 0);
        // Toggle 1 holds 1 or 2 and shows "ON" only for 1. On first run loadToggle creates the
        // record with 1, so saving the password starts on.
        settingsMenu.addItem(-1, "Simpen Kunci", (byte) 1, (loadToggle(1) == 1 ? "ON" : "OFF"), -1);
        settingsMenu.addItem(-1, "Musik", (byte) 1, (loadToggle(2) == 1 ? "ON" : "OFF"), -1);
        settingsMenu.addItem(-1, "Ngeblok Musuh", (byte) 1, null, -1);
        // Entry 3 is rewritten each time the settings menu opens, to show the current
        // Main.connectionMode.
        settingsMenu.addItem(-1, "Current Conn.", (byte) 2, "HTTP", -1);
        settingsMenu.addItem(-1, "Seng Mbau rekso", (byte) 1, null, -1);

        // Started before the saved account is loaded, since the auto-login below sends a request
        // through it straight away.
        responseHandler = new ResponseHandler(this, midlet, roster, tabs);
        responseHandler.start();
        // With a saved account the login form is built with formType 15 before setScreenId(15), so
        // paint keeps the prefilled form instead of replacing it.
        if (ResponseHandler.loadAccount())
        {
            currentForm = new FormScreen(this, "Mig33", 15, null);
            currentForm.setCredentials(ResponseHandler.account[0], ResponseHandler.account[1]);
            setScreenId(15);
            // Toggle 1 equal to 1 means log in at once; the wait overlay goes up first so its back
            // command can cancel the attempt.
            if (loadToggle(1) == 1)
            {
                showWaitScreen("Mlebu", 0, "Sugeng Rawuh...");
                responseHandler.login(ResponseHandler.account[0], ResponseHandler.account[1]);
            }
            else if (loadToggle(1) == 2)
            {
                //just fill in the username field
                currentForm.setCredentials(ResponseHandler.account[0], null);
            }
        }
        else
        {
            // Without a saved account the connection type screen comes first. Its title "Mig33"
            // makes paint offer quit instead of back.
            currentForm = new FormScreen(this, "Mig33", 42, null);
            setScreenId(42);
        }
        repaintThread = new Thread(this);
        repaintThread.start();
    }

    /**
     * Returns the baseline offset as the text height, falling back to the full font height when
     * the baseline is 4 or less.
     */
    public static int getTextHeight(Graphics g)
    {
        // fall back to the full font height when the baseline is too small to be usable
        if (g.getFont().getBaselinePosition() <= 4)
        {
            return g.getFont().getHeight();
        }
        return g.getFont().getBaselinePosition();
    }

    /**
     * Returns the 12 by 12 icon for an id, cutting it from the icon sheet the first time and
     * serving it from imageCache afterwards. Unknown ids return null. The sheet holds columns at x
     * 0, 12, 24, 36, 48, 60 and 72 and rows at y 0 to 48.
     */
    public final Image getImage(int icon)
    {
        Integer iconKey = new Integer(icon);

        // icons are 12x12 tiles cut out of /j.png
        switch (icon)
        {
            case 2:
                if (imageCache.get(iconKey) == null)
                {
                    // cacheImage receives the sheet position of the tile. Example: icon 5 uses x
                    // 12 and y 12, the second column and second row.
                    cacheImage(0, 0, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 5:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(12, 12, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 6:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(12, 0, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 7:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(12, 24, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 8:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(12, 36, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 9:
            // Two ids share one tile but are cached under separate keys, so the tile is cut once
            // for each id.
            case 24:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(24, 48, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 10:
            case 25:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(24, 0, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 11:
            case 26:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(24, 12, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 12:
            case 27:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(24, 24, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 13:
            case 28:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(24, 36, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 14:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(36, 48, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 15:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(36, 0, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 16:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(36, 12, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 17:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(36, 24, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 18:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(36, 36, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 19:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(72, 48, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 20:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(72, 0, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 21:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(72, 12, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 22:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(72, 24, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 23:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(72, 36, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 42:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(12, 48, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 43:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(60, 48, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 44:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(48, 0, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 45:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(48, 12, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 46:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(48, 24, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 47:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(48, 36, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 48:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(48, 48, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 49:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(60, 12, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 50:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(60, 0, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 51:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(60, 24, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 52:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(60, 36, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 71:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(0, 12, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 72:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(0, 24, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 73:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(0, 36, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            case 74:
                if (imageCache.get(iconKey) == null)
                {
                    cacheImage(0, 48, iconKey);
                }
                return (Image) imageCache.get(iconKey);

            // Filled only by the constructor; if that load failed this returns null.
            case 100:
                return (Image) imageCache.get(iconKey);

            default:
                return null;
        }
    }

    /**
     * Loads the whole icon sheet and copies one 12 by 12 tile from it into imageCache under key.
     * The sheet is reloaded on each call, which is why getImage calls this only on a cache miss.
     */
    private static void cacheImage(int offsetX, int offsetY, Integer key)
    {
        Image image = null;

        try
        {
            image = Image.createImage("/j.png");
        }
        catch (Exception e)
        {
        }

        // A new mutable image starts filled with white under MIDP, so the cached tiles are opaque.
        Image tile = Image.createImage(12, 12);
        Graphics g = tile.getGraphics();
        // Drawing the sheet at the negated offset places the wanted tile at the origin. Example:
        // offsets 24 and 36 put sheet pixel (24, 36) at tile pixel (0, 0), and the 12 by 12 image
        // clips the rest.
        g.drawImage(image, -offsetX, -offsetY, Graphics.TOP | Graphics.LEFT);
        imageCache.put(key, tile);
    }

    /**
     * Calls nest, so each lock needs one unlockRepaint. Setting blinking and notifying wakes run
     * from its 30 second wait so the header starts blinking at once.
     */
    public final void lockRepaint()
    {
        synchronized (this)
        {
            paintLockCount++;
            blinking = true;

            try
            {
                this.notify();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Undoes one lockRepaint. Blinking stops only when the count reaches 0: two locks and one
     * unlock keep it on. The <= test also stops it if the count has gone below 0.
     */
    public final void unlockRepaint()
    {
        synchronized (this)
        {
            paintLockCount--;

            if (paintLockCount <= 0)
            {
                blinking = false;
            }
        }
    }

    /**
     * Only records the id; nothing is rebuilt until the next paint, so callers usually call
     * repaint or return into code that does.
     */
    public static void setScreenId(int id)
    {
        currentScreenId = id;
    }

    /**
     * Draws the current state, then rebuilds the soft commands for it. Order matters: pending
     * requests and news may change currentScreenId or screenState first, the screen is drawn, the
     * overlay menu is drawn on top, and the commands are chosen last from the final state.
     */
    public final void paint(Graphics g)
    {
        // Pending contact requests interrupt only the roster (10) and chat (6) screens. The popup
        // is built with formType 8 and the id switched in the same pass, so the form branch below
        // draws it immediately. It reappears on each later visit to 10 or 6 while the request is
        // still queued.
        if (!pendingItems.isEmpty() && (currentScreenId == 10 || currentScreenId == 6))
        {
            // Locks the queue while its first element is read.
            synchronized (pendingItems)
            {
                popupForm = new FormScreen(this, "Njaluk kontak", 8, pendingItems.elementAt(0).toString());
                setScreenId(8);
                screenState = 0;
            }
        }
        else if (newsText != null && display.getCurrent() != inputBox && screenState != 20)
        {
            // News is held back while the text box or another notice is on display and cleared
            // once shown, so each item appears once.
            showPopup(newsText, 43, "Berita", screenState, currentScreenId, 20);
            newsText = null;
        }
        if (currentScreenId != 10 && currentScreenId != 6)
        {
            // Forms are built lazily: changing currentScreenId is enough, and the next paint
            // creates a fresh form whose formType equals the id. Values typed into the old form are
            // gone once the id changes and comes back. Popup ids have no case here and keep the
            // previous form.
            if (currentForm == null || currentForm.formType != currentScreenId)
            {
                switch (currentScreenId)
                {
                    case 3:
                        currentForm = new FormScreen(this, "Nambah Kontak", currentScreenId, null);
                        break;

                    case 4:
                        currentForm = new FormScreen(this, "Kontak Mig33", currentScreenId, null);
                        break;

                    case 5:
                        currentForm = new FormScreen(this, "Mbenak ke Kunci", currentScreenId, null);
                        break;

                    case 7:
                        currentForm = new FormScreen(this, "IM Connection", currentScreenId, null);
                        break;

                    case 9:
                        currentForm = new FormScreen(this, "Detail Kontak", currentScreenId, null);
                        break;

                    case 11:
                        currentForm = new FormScreen(this, "Gawe Kamar", currentScreenId, null);
                        break;

                    case 13:
                        currentForm = new FormScreen(this, "Tipe Koneksi", currentScreenId, null);
                        break;

                    case 14:
                        currentForm = new FormScreen(this, "Lali Kunci", currentScreenId, null);
                        break;

                    // The login form reloads the saved account each time it is rebuilt, and fills
                    // the password only when toggle 1 is 1.
                    case 15:
                        currentForm = new FormScreen(this, "Mlebu", currentScreenId, null);
                        ResponseHandler.loadAccount();
                        currentForm.setCredentials(ResponseHandler.account[0], (loadToggle(1) == 1 ? ResponseHandler.account[1] : null));
                        break;

                    case 16:
                        currentForm = new FormScreen(this, "Mig33 Madiun", currentScreenId, null);
                        break;

                    case 17:
                        currentForm = new FormScreen(this, "Telpon", currentScreenId, null);
                        break;

                    case 20:
                        currentForm = new FormScreen(this, "Ndelok Duit ", currentScreenId, null);
                        break;

                    case 22:
                        // The title and the value passed to FormScreen follow messenger, so the
                        // same screen id serves both messengers.
                        currentForm = new FormScreen(this, messenger == 1 ? "MSN Setup" : "Atur Yahoo!",
                                currentScreenId, (messenger == 1 ? "MSN" : "Yahoo!"));
                        break;

                    case 23:
                        currentForm = new FormScreen(this, "Ngajak konco", currentScreenId, null);
                        break;

                    case 25:
                        currentForm = new FormScreen(this, "Recharge", currentScreenId, null);
                        break;

                    case 27:
                        currentForm = new FormScreen(this, "Voucher/Prepaid Card", currentScreenId, null);
                        break;

                    case 29:
                        currentForm = new FormScreen(this, "Kartu Kredit", currentScreenId, null);
                        break;

                    case 31:
                        currentForm = new FormScreen(this, "Pendaftaran", currentScreenId, null);
                        break;

                    case 34:
                        currentForm = new FormScreen(this, "Golek Kamar", currentScreenId, null);
                        break;

                    case 38:
                        currentForm = new FormScreen(this, "Transfer credit", currentScreenId, null);
                        break;

                    case 40:
                        currentForm = new FormScreen(this, "Ngirim Kode", currentScreenId, null);
                        break;

                    case 41:
                        currentForm = new FormScreen(this, "Ngaktifke Account", currentScreenId, null);
                        break;

                    case 42:
                        // currentForm.formType is read before currentForm is replaced, so the title
                        // records where the user came from. Arriving from login screen 15 gives
                        // "Tipe Koneksi", anything else gives "Mig33". The command setup below
                        // checks this title to choose between quit and back.
                        currentForm = new FormScreen(this, currentForm.formType == 15 ? "Tipe Koneksi" : "Mig33",
                                currentScreenId, null);
                        break;

                    default:
                        break;
                }
            }
            // paint itself builds popup forms only for ids 8 and 1. Screen 8 reached without the
            // pending-request path gets a blank request value.
            if (popupForm == null || popupForm.formType != currentScreenId)
            {
                if (currentScreenId == 8)
                {
                    popupForm = new FormScreen(this, "Njaluk kontak", currentScreenId, " ");
                }
                else if (currentScreenId == 1)
                {
                    popupForm = new FormScreen(this, "Seng Mbau rekso", currentScreenId, null);
                }
            }
            // The popup ids listed here also appear in the close handler, in the popup command
            // setup below and in the UP and DOWN key handling. A new popup id has to be added to
            // all four.
            switch (currentScreenId)
            {
                case 1:
                case 8:
                case 12:
                case 18:
                case 26:
                case 28:
                case 32:
                case 35:
                case 37:
                case 39:
                    //paint popup
                    popupForm.paint(g);
                    break;
                default:
                    currentForm.paint(g);
                    break;
            }
        }
        else
        {
            // The roster and chat screens paint the tabs first, then a blue frame
            // with a white area inset by borderWidth. The clip keeps the roster or chat inside it.
            // Example: on a 176 wide screen with border 2, the white area is 172 wide and starts
            // at x 2.
            tabs.paint(g);
            g.setColor(142, 179, 231);
            g.fillRect(0, headerHeight, screenWidth, (screenHeight - headerHeight));
            g.setColor(255, 255, 255);
            g.fillRect(borderWidth, headerHeight + borderWidth, screenWidth - (2 * borderWidth), contentHeight - (2 * borderWidth));
            g.setClip(borderWidth, headerHeight + borderWidth, screenWidth - (2 * borderWidth), contentHeight - (2 * borderWidth));

            // activeIndex -1 means the roster tab; any other value indexes an open chat in tabs.
            if (tabs.activeIndex == -1)
            {
                roster.paint(g);
            }
            else
            {
                tabs.getChat(tabs.activeIndex).paint(g);
            }
            // Darker top and left lines with lighter right and bottom lines give the white area a
            // sunken edge just inside the blue frame.
            g.setColor(0x335599);
            g.drawLine(borderWidth, headerHeight + contentHeight - borderWidth, borderWidth, headerHeight + borderWidth);
            g.drawLine(borderWidth, headerHeight + borderWidth, screenWidth - borderWidth, headerHeight + borderWidth);
            g.setColor(0x88AADD);
            g.drawLine(screenWidth - borderWidth, headerHeight + borderWidth,
                    screenWidth - borderWidth, headerHeight + contentHeight - borderWidth);
            g.drawLine(screenWidth - borderWidth, headerHeight + contentHeight - borderWidth,
                    borderWidth, headerHeight + contentHeight - borderWidth);
        }
        // Gray is set here for the overlay shadow. It is drawn only if an overlay is active.
        g.setColor(160, 160, 160);
        MenuScreen popup = null;

        //paint top menu with its shadow
        if ((popup = currentMenu()) != null)
        {
            // The overlay is centred in the content area with a shadow offset 3 pixels right and
            // down. Example: width 176, menu width 120 and content height 194 with menu height 100
            // put the menu at x 28 and y header + 47, and the shadow at x 31 and y header + 50.
            g.fillRect(((screenWidth - popup.width) / 2) + 3, ((contentHeight - popup.height) /
                    2) + headerHeight + 3, popup.width, popup.height);
            // Clipping to the menu rectangle keeps the menu from drawing over the shadow or the
            // screen behind it.
            g.setClip(((screenWidth - popup.width) / 2), ((contentHeight - popup.height) /
                    2) + headerHeight, popup.width, popup.height);
            popup.paint(g);
        }
        // Every command is removed on each paint and only those for the current state are added
        // back. A command added anywhere else survives only until the next repaint.
        removeCommand(selectCommand);
        removeCommand(menuCommand);
        removeCommand(writeCommand);
        removeCommand(closeCommand);
        removeCommand(finishCommand);
        removeCommand(editCommand);
        removeCommand(continueCommand);
        removeCommand(quitCommand);
        removeCommand(backCommand);
        removeCommand(openBlockCommand);
        removeCommand(blankCommand);

        // For overlays the commands depend on screenState alone, and the method returns before the
        // screen id is considered.
        if (screenState > 0) //popup screen
        {
            switch (screenState)
            {
                // The group chooser confirms with finish, and the finish handler then acts
                // according to currentScreenId.
                case 8:
                    addCommand(finishCommand);
                    currentCommand = finishCommand;
                    break;

                // A notice offers continue only, with no back, and returns before the shared back
                // below is added.
                case 20:
                    addCommand(continueCommand);
                    currentCommand = continueCommand;
                    return;

                // Alerts, the wait overlay and state 33 offer only back, with a blank command
                // holding the other slot.
                case 21:
                case 23:
                case 33:
                    this.addCommand(blankCommand); //space for select
                    this.addCommand(backCommand);
                    currentCommand = backCommand;
                    break;

                // A confirmation offers continue (accept) and back (decline).
                case 22:
                    addCommand(continueCommand);
                    currentCommand = continueCommand;
                    break;

                // The block list offers the unblock command, which acts on the selected name.
                case 34:
                    addCommand(openBlockCommand);
                    currentCommand = openBlockCommand;
                    break;

                default:
                    addCommand(selectCommand);
                    currentCommand = selectCommand;
                    break;
            }
            addCommand(backCommand);
            return;
        }
        // No overlay: the commands follow the screen id.
        switch (currentScreenId)
        {
            // Popup screens offer only close, which maps each popup id back to the screen it
            // belongs to.
            case 1:
            case 12:
            case 18:
            case 26:
            case 28:
            case 32:
            case 35:
            case 37:
            case 39:
                this.addCommand(blankCommand); //space for select
                this.addCommand(closeCommand);
                currentCommand = closeCommand;
                return;

            case 3:
            case 4:
            case 5:
            case 7:
            case 9:
            case 11:
            case 13:
            case 14:
            case 15:
            case 17:
            case 20:
            case 22:
            case 23:
            case 25:
            case 27:
            case 29:
            case 31:
            case 34:
            case 38:
            case 40:
            case 41:
            case 42:
                // On form screens FIRE continues when the selected item is type 5 (continue runs
                // the submit handler) and edits otherwise.
                if (currentForm.getItemType(currentForm.selectedIndex) == 5)
                {
                    addCommand(continueCommand);
                    currentCommand = continueCommand;
                }
                else
                {
                    addCommand(editCommand);
                    currentCommand = editCommand;
                }
                // Screens 41, 15, 7 and 42 get no back here. Login 15, and 42 titled "Mig33", get
                // quit instead. 42 titled "Tipe Koneksi" gets back, which the back handler turns
                // into a return to login 15.
                if (currentScreenId != 41 && currentScreenId != 15 &&
                        currentScreenId != 7 && currentScreenId != 42)
                {
                    this.addCommand(backCommand);
                }
                if (currentScreenId == 15 || (currentScreenId == 42
                        && currentForm.title.equals("Mig33")))
                {
                    this.addCommand(quitCommand);
                }
                else if (currentScreenId == 42 &&
                        currentForm.title.equals("Tipe Koneksi"))
                {
                    this.addCommand(backCommand);
                }
                break;

            // Chat: FIRE opens the message text box.
            case 6:
                addCommand(menuCommand);
                addCommand(writeCommand);
                currentCommand = writeCommand;
                return;

            // The request popup on screen 8 follows the form rule, but reads popupForm.
            case 8:
                if (popupForm.getItemType(popupForm.selectedIndex) == 5)
                {
                    addCommand(continueCommand);
                    currentCommand = continueCommand;
                }
                else
                {
                    addCommand(editCommand);
                    currentCommand = editCommand;
                }
                addCommand(backCommand);
                return;

            // Roster: menu only. FIRE on the roster is handled in keyPressed rather than through
            // currentCommand.
            case 10:
                addCommand(menuCommand);
                currentCommand = menuCommand;
                return;

            // The entry screen 16 offers continue and quit and no back.
            case 16:
                addCommand(continueCommand);
                addCommand(quitCommand);
                currentCommand = continueCommand;
                return;

            default:
                break;
        }
    }

    /**
     * Returns the stored connection mode number from record 1 of "TCP", or -1 when the store is
     * empty or reading or parsing fails.
     */
    public static int loadTcpSetting()
    {
        byte[] b = null;
        RecordStore recordStore = null;
        try
        {
            // Opening with create set to true makes a first run see an empty store, which returns
            // -1, instead of an exception.
            recordStore = RecordStore.openRecordStore("TCP", true);

            if (recordStore.getNumRecords() == 0)
            {
                return -1;
            }
            b = recordStore.getRecord(1);
            // The value is stored as decimal text, so bytes "1" give 1.
            return Integer.parseInt(new String(b));
        }
        catch (Exception e)
        {
            return -1;
        }
        finally
        {
            closeStore(recordStore);
        }
    }

    /**
     * Writes the mode as decimal text: the first write adds record 1, and later writes overwrite
     * it. Errors are ignored.
     */
    public static void saveTcpSetting(int tcp)
    {
        RecordStore recordStore = null;
        try
        {
            byte[] b;
            recordStore = RecordStore.openRecordStore("TCP", true);
            b = (Integer.toString(tcp)).getBytes();
            if (recordStore.getNumRecords() == 0)
            {
                recordStore.addRecord(b, 0, b.length);
            }
            else
            {
                recordStore.setRecord(1, b, 0, b.length);
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            closeStore(recordStore);
        }
    }

    /**
     * Reads toggle type (1, 2, 4, 5 or 6) from its own record store and returns the stored number.
     * On first read it creates the record: 1 for types 1 and 2, the current msnEnabled or
     * yahooEnabled as 1 or 0 for types 4 and 5, and 0 for type 6. Any failure, including an
     * unlisted type, returns 1.
     */
    public static int loadToggle(int type)
    {
        int value = 1;
        byte[] b = null;
        RecordStore recordStore = null;
        try
        {
            switch (type)
            {
                case 1:
                    recordStore = RecordStore.openRecordStore("Simpen Kunci", true);
                    break;

                case 2:
                    recordStore = RecordStore.openRecordStore("Musik", true);
                    break;

                case 4:
                    recordStore = RecordStore.openRecordStore("MSN", true);
                    break;

                case 5:
                    recordStore = RecordStore.openRecordStore("Yahoo!", true);
                    break;

                case 6:
                    recordStore = RecordStore.openRecordStore("Ora gelem di ganggu", true);
                    break;

                default:
                    break;
            }
            // A new store has no records, so the default is written now. That also makes record 1
            // exist for saveToggle.
            if (recordStore.getNumRecords() == 0)
            {
                //store new settings
                if (type == 4)
                {
                    value = msnEnabled ? 1 : 0;
                }
                else if (type == 5)
                {
                    value = yahooEnabled ? 1 : 0;
                }
                else if (type == 6)
                {
                    value = 0;
                }
                b = ("" + value).getBytes();
                recordStore.addRecord(b, 0, b.length);
            }
            else
            {
                b = recordStore.getRecord(1);
                // The record is decimal text. Example: bytes "2" give 2, which the save-password
                // toggle shows as OFF.
                value = Integer.parseInt(new String(b));
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            closeStore(recordStore);
        }
        return value;
    }

    /**
     * Overwrites record 1 of the toggle's store with value as decimal text. Only setRecord is
     * used, so the record must already exist (loadToggle creates it on first read); otherwise the
     * exception is swallowed and nothing is saved.
     */
    private static void saveToggle(int type, int value)
    {
        RecordStore recordStore = null;
        try
        {
            byte[] b;
            switch (type)
            {
                case 1:
                    recordStore = RecordStore.openRecordStore("Simpen Kunci", true);
                    break;

                case 2:
                    recordStore = RecordStore.openRecordStore("Musik", true);
                    break;

                case 4:
                    recordStore = RecordStore.openRecordStore("MSN", true);
                    break;

                case 5:
                    recordStore = RecordStore.openRecordStore("Yahoo!", true);
                    break;

                case 6:
                    recordStore = RecordStore.openRecordStore("Ora gelem di ganggu", true);
                    break;

                default:
                    break;
            }
            b = ("" + value).getBytes();
            recordStore.setRecord(1, b, 0, b.length);
        }
        catch (Exception e)
        {
        }
        finally
        {
            closeStore(recordStore);
        }
    }

    /**
     * Returns the stored server (type 1) or port (type 2) text, or null when nothing is stored or
     * the read fails.
     */
    public static String loadServerSetting(int type)
    {
        RecordStore recordStore = null;
        try
        {
            switch (type)
            {
                case 1:
                    recordStore = RecordStore.openRecordStore("Server", true);
                    break;

                case 2:
                    recordStore = RecordStore.openRecordStore("Port", true);
                    break;

                default:
                    break;
            }

            if (recordStore.getNumRecords() == 0)
            {
                return null;
            }
            byte[] b = recordStore.getRecord(1);
            return (new String(b));
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            closeStore(recordStore);
        }
    }

    /**
     * Stores value as the server (type 1) or port (type 2): the first write adds record 1, and
     * later writes overwrite it. Failures are ignored.
     */
    public static void saveServerSetting(int type, String value)
    {
        RecordStore recordStore = null;
        try
        {
            byte[] b;
            switch (type)
            {
                case 1:
                    recordStore = RecordStore.openRecordStore("Server", true);
                    break;

                case 2:
                    recordStore = RecordStore.openRecordStore("Port", true);
                    break;

                default:
                    break;
            }
            b = value.getBytes();

            if (recordStore.getNumRecords() == 0)
            {
                recordStore.addRecord(b, 0, b.length);
            }
            else
            {
                recordStore.setRecord(1, b, 0, b.length);
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            closeStore(recordStore);
        }
    }

    /**
     * Closes a store if one was opened, ignoring errors. Each helper here opens a store once and
     * closes it once in finally, which keeps RecordStore open and close calls paired.
     */
    public static void closeStore(RecordStore recordStore)
    {
        try
        {
            if (recordStore != null)
            {
                recordStore.closeRecordStore();
            }
        }
        catch (Exception ex)
        {
        //do nothing
        }
    }

    /**
     * Remembers a joined room in "frms". An exact duplicate is not stored twice, and once five
     * names are stored one is deleted before adding, so the store holds at most five. Example:
     * five stored and a new sixth gives one removed, one added, still five.
     */
    public static void saveRecentRoom(String room)
    {
        RecordStore db = null;
        RecordEnumeration enu = null;
        try
        {
            db = RecordStore.openRecordStore("frms", true);
            enu = db.enumerateRecords(null, null, false);
            // Walks the records once each, reading getNumRecords as the count.
            for (int i = 1; i <= db.getNumRecords(); i++)
            {
                if (room.compareTo(new String(enu.nextRecord())) == 0)
                {
                    //already stored
                    return;
                }
            }
            // reset rewinds the enumeration so the deletion below starts from its first record
            // again.
            enu.reset();
            // keep at most five entries
            if (db.getNumRecords() >= 5)
            {
                // The record removed is the first one the enumeration yields. With no comparator
                // given, that order is left to the record store implementation.
                db.deleteRecord(enu.nextRecordId());
            }
            db.addRecord(room.getBytes(), 0, room.getBytes().length);
        }
        catch (Exception e)
        {
        }
        finally
        {
            closeStore(db);
            if (enu != null)
            {
                enu.destroy();
            }
        }
    }

    /**
     * Joins the remembered room names, each prefixed with ";". Example: rooms "a" and "b" give
     * ";a;b". It returns "" when none are stored or the store does not exist.
     */
    private static String loadRecentRooms()
    {
        String ret = "";
        RecordStore db = null;
        RecordEnumeration enu = null;
        try
        {
            // Opening with create set to false throws when nothing was ever saved, and the empty
            // string is then returned.
            db = RecordStore.openRecordStore("frms", false);
            enu = db.enumerateRecords(null, null, false);
            while (enu.hasNextElement())
            {
                ret += ";" + new String(enu.nextRecord());
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            closeStore(db);
            if (enu != null)
            {
                enu.destroy();
            }
        }
        return ret;
    }

    /**
     * Shows a notice (type 20) or an alert (any other type) over screen screenID. action becomes
     * inputAction, so the continue press that dismisses the overlay knows what to do, and
     * previousState is kept for back.
     */
    public final void showPopup(String text, int action, String title, int previousState, int screenID, int type)
    {
        inputAction = action;
        setScreenId(screenID);
        if (type == 20)
        {
            noticeForm = new MenuScreen(this, type, title, previousState);
            noticeForm.setText(text);
        }
        else
        {
            alertForm = new MenuScreen(this, type, title, previousState);
            alertForm.setText(text);
        }
        this.screenState = type;
    }

    /**
     * Puts up the wait overlay over the canvas and starts its waiting display. previousState is
     * restored if the user backs out, which also cancels the request. Setting the canvas current
     * also dismisses any text box that was showing.
     */
    private synchronized void showWaitScreen(String title, int prevScreen, String text)
    {
        screenState = 23;
        waitForm = new MenuScreen(this, 23, title, prevScreen);
        waitForm.setText(text);
        display.setCurrent(this);
        waitForm.startWaiting();
    }

    /**
     * Builds the per-messenger IM menu (state 24). Its previousState is the state open when it is
     * called.
     */
    public final synchronized void showMsnYahooMenu(int type)
    {
        listForm = new MenuScreen(this, 24, type == 1 ? "MSN" : "Yahoo!", screenState);
        listForm.addItem(-1, "Siap Mlebu", (byte) 1, null, -1);
        listForm.addItem(-1, "Siap Metu", (byte) 1, null, -1);
        listForm.addItem(-1, null, (byte) 1, null, -1);
        listForm.addItem(-1, "Nambah/Edit IM", (byte) 1, null, -1);
        // "Mbuang IM" gets type 1 only when the chosen messenger is enabled (msnEnabled for 1,
        // yahooEnabled for 2) and type 2 otherwise.
        listForm.addItem(-1, "Mbuang IM", messenger == 1 && msnEnabled ? (byte) 1 : messenger == 2 &&
                yahooEnabled ? (byte) 1 : (byte) 2, null, -1);
        screenState = 24;
    }

    /**
     * Chooses where to go after login. An account that is not activated with result 0 goes to
     * activation screen 41. Otherwise the roster tab becomes active, then either pendingNotice is
     * shown (only for results 0 and 1) or the IM connection screen 7 opens.
     */
    public final synchronized void handleLoginResult(int res)
    {
        //only if its got screen activation
        if (!activated && res == 0)
        {
            setScreenId(41);
        }
        else
        {
            tabs.setActive(-1);
            // Result 2 skips the notice. Dismissing the notice (inputAction 14) calls this with 2,
            // which moves on to screen 7 without showing the same notice again.
            if (pendingNotice != null && res <= 1)
            {
                showPopup(pendingNotice, 14, "Woro-woro", 0, currentScreenId, 20);
            }
            else
            {
                screenState = 0;
                setScreenId(7);
            }
        }
    }

    /**
     * Steps through the messenger connection chain. It connects the first messenger when toggle 4
     * is on and messenger is 1, otherwise the second when toggle 5 is on and messenger is at most
     * 2, otherwise it ends on the roster. Back on an alert during login advances messenger from 1
     * to 2 and calls this again.
     */
    public final synchronized void reconnect()
    {
        if (loadToggle(4) == 1 && messenger == 1)
        {
            if (msnEnabled)
            {
                showWaitScreen("Nyambung", 0, "Nyambung neng MSN");
                // Messenger 1 is sent as code 2, with doNotDisturb passed along.
                responseHandler.sendImRequest((short) 206, 2, 1, doNotDisturb);
            }
        }
        else if (loadToggle(5) == 1 && messenger <= 2)
        {
            if (yahooEnabled)
            {
                showWaitScreen("Nyambung", 0, "Nyambung neng Yahoo!");
                responseHandler.sendImRequest((short) 206, 4, 1, doNotDisturb);
                // Setting 3 makes a later call skip both branches (3 > 2) and finish on the
                // roster.
                messenger = 3;
            }
        }
        else
        {
            // loginState 1 is reset here so that the next IM setup started from the menus can
            // change it.
            loginState = 1;
            setScreenId(10);
            screenState = 0;
        }
    }

    /**
     * Returns str unchanged if it fits in requiredWidth. Otherwise it returns the shortest prefix
     * whose width reaches requiredWidth minus the width of "...", followed by "...". Example: 6
     * pixel characters, a 12 pixel ellipsis and a limit of 60 stop at 8 characters (48 is not
     * below 48), giving 8 characters plus "..." for 60 pixels.
     */
    public static String ellipsize(String str, int requiredWidth, Graphics graphics)
    {
        int i;

        if (graphics.getFont().stringWidth(str) <= requiredWidth)
        {
            return str;
        }

        // The loop body is empty; i ends at the first prefix length whose width reaches the limit,
        // or at the string length.
        for (i = 1; (i < str.length()) && (graphics.getFont().stringWidth(str.substring(0, i)) <
                requiredWidth - graphics.getFont().stringWidth("...")); i++)
        {
        }

        return str.substring(0, i).concat("...");
    }

    /**
     * Delegates to tabs; the canvas only forwards the counts.
     */
    public final void scrollTabs(int items, int pointer)
    {
        tabs.scroll(items, pointer);
    }

    private void trimLastChar()
    {
        // drop a trailing NUL some phones append to phone number input
        if (inputBox.getConstraints() == TextField.PHONENUMBER && inputBox.getString().length() > 0 &&
                inputBox.getString().charAt(inputBox.getString().length() - 1) == '\0')
        {
            // Example: a phone box holding "0812" followed by NUL becomes "0812". Other
            // constraints and empty boxes are left alone.
            inputBox.setString(inputBox.getString().substring(0, inputBox.getString().length() - 1));
        }
    }

    /**
     * Builds the room list from roomList with searchPage reset to 1. The fixed entries after the
     * separator carry tags 1 to 3, which the state 7 select handler dispatches on.
     */
    void showRoomList()
    {
        searchPage = 1;
        listRooms(roomList);
        // The final argument is the tag read by the state 7 select handler: 1 repeats the room
        // listing, 2 opens search form 34, 3 opens the create-room form 11.
        listForm.addItem(-1, "Kamar Liyane", (byte) 1, null, 1);
        listForm.addItem(-1, "Golek-golek", (byte) 1, null, 2);
        listForm.addItem(-1, "Gawe Kamar", (byte) 1, null, 3);
        setScreenId(10);
        screenState = 7;
    }

    /**
     * Starts a room list with rooms and a separator. Each room entry has tag -1 and field 1 as its
     * label, plus a suffix from fields 4 and 3, e.g. "(3/25)".
     */
    void listRooms(Vector rooms)
    {
        // The list type 7 matches screenState 7, which showRoomList sets. A new list replaces
        // listForm, so any other list that was open is dropped.
        listForm = new MenuScreen(this, 7, "Medan Tempur", 0);
        for (int i = 0; i < rooms.size(); i++)
        {
            Packet room = (Packet) rooms.elementAt(i);
            // The first argument 2 is the item id, the same for every room. Rooms keep tag -1,
            // which the select handler treats as "join this room".
            listForm.addItem(2, room.getString((short) 1), (byte) 1,
                    "(" + room.getInt((short) 4) + "/" + room.getInt((short) 3) + ")", -1);
        }
        listForm.addItem(-1, null, (byte) 1, null, -1);
    }

    /**
     * Credit overlay (state 26). Its three entries are handled by label in the select handler:
     * balance request, recharge screen 25, and password screen 5.
     */
    private void showCreditMenu()
    {
        screenState = 26;
        listForm = new MenuScreen(this, 26, "Ndelok Duit ", 0);
        listForm.addItem(-1, "Ndelok Tabungan", (byte) 1, null, -1);
        listForm.addItem(-1, "Recharge", (byte) 1, null, -1);
        listForm.addItem(-1, "Mbenak ke Kunci", (byte) 1, null, -1);
    }

    /**
     * Builds the group chooser (state 8), with each entry tagged with its group id for the finish
     * handler. Returns the entry count; callers show the chooser only when it exceeds 1 and
     * otherwise use entry 0's tag directly. Example: a single group adds straight to that group.
     */
    private int buildGroupMenu(String title, int prevScreen)
    {
        // prevScreen becomes the chooser's previousState, so back returns to the overlay it was
        // opened from, or to 0 when prevScreen is -1.
        addToGroupMenu = new MenuScreen(this, 8, title, prevScreen);

        Vector groups = roster.getGroups();
        for (int i = 0; i < groups.size(); i++)
        {
            addToGroupMenu.addItem(-1, ((ImageCache) groups.elementAt(i)).name, (byte) 1, null, ((ImageCache) groups.elementAt(i)).id);
        }
        return addToGroupMenu.getItemCount();
    }

    /**
     * Builds the chat overlay (state 29) for the active tab. It returns the display to the canvas,
     * since it is also reached while a text box is showing.
     */
    private void showChatMenu()
    {
        ChatScreen chat = tabs.getChat(tabs.activeIndex);
        screenState = 29;
        listForm = new MenuScreen(this, 29, "Menu", 0);

        // chatKind 3 gets the four room entries handled by the state 29 branch of the select
        // handler.
        if (chat.chatKind == 3)
        {
            listForm.addItem(-1, "Daftar Musuh", (byte) 1, null, -1);
            listForm.addItem(-1, "Mojok Asik", (byte) 1, null, -1);
            listForm.addItem(-1, "Dupak Ndase", (byte) 1, null, -1);
            listForm.addItem(-1, "Minggat soko Rum", (byte) 1, null, -1);
        }
        else if (chat.chatKind == 2) //in group chat
        {
            listForm.addItem(-1, "Nambah neng Daftar Kontak", (byte) 1, null, -1);
            listForm.addItem(-1, "Ngundang Bocah", (byte) 1, null, -1);
            listForm.addItem(-1, "Nutup Chat", (byte) 1, null, -1);
        }
        else
        {
            // A chat with no contact id offers adding the partner. Invite and block appear only
            // when the chat has a username.
            if (chat.getContactId() == -1)
            {
                listForm.addItem(-1, "Nambah neng Daftar Kontak", (byte) 1, null, -1);
            }
            if (chat.getUsername() != null)
            {
                listForm.addItem(-1, "Ngundang Bocah", (byte) 1, null, -1);
                listForm.addItem(-1, "Blok Musuh", (byte) 1, null, -1);
            }
            listForm.addItem(-1, "Nutup Chat", (byte) 1, null, -1);
        }
        display.setCurrent(this);
    }

    /**
     * Reopens the roster overlay that matches the selected slot: a group slot (0) gives state 2, a
     * contact (1) gives 1, the search slot (3) gives 10. Other slot types leave screenState as it
     * was.
     */
    private void showRosterMenu()
    {
        switch (Roster.getSlot(Roster.getSelectedIndex()).getType())
        {
            case 0:
                screenState = 2;
                return;
            case 1:
                screenState = 1;
                return;
            case 3:
                screenState = 10;
                break;
            default:
                break;
        }
    }

    /**
     * Central dispatcher for every command on the canvas and on each text box. Each command is
     * checked in turn: close, menu, unblock, back, select, write, finish, edit, quit, then
     * continue and send. Inside each, screenState, whether the text box is current, and
     * currentScreenId decide the action. Most paths end by changing ids or state and repainting.
     */
    public final void commandAction(Command c, Displayable d)
    {
        // The blank command only reserves a soft key and does nothing.
        if (c == blankCommand)
        {
            return;
        }
        // Close leaves a popup screen for the screen it belongs to.
        if (c == closeCommand)
        {
            switch (currentScreenId)
            {
                // Popup 1 was opened from the settings menu, so closing returns to the roster with
                // settings (state 3) open.
                case 1:
                    setScreenId(10);
                    screenState = 3;
                    break;

                // Example: popup 12 returns to form 11 and popup 39 to form 38. The target form's
                // values are lost only if it was rebuilt in between.
                case 12:
                    setScreenId(11);
                    break;

                case 18:
                    // paint has no form case for popup ids such as 18, so currentForm still
                    // belongs to the screen that opened the popup. Its formType is therefore the id
                    // to return to.
                    setScreenId(currentForm.formType);
                    break;

                case 26:
                    setScreenId(29);
                    break;

                case 28:
                    setScreenId(27);
                    break;

                case 32:
                    setScreenId(31);
                    break;

                case 35:
                    setScreenId(34);
                    break;

                case 37:
                    setScreenId(25);
                    break;

                case 39:
                    setScreenId(38);
                    break;

                default:
                    break;
            }
            repaint();
            return;
        }
        // Menu opens the chat overlay on a chat, or the overlay for the selected roster slot,
        // after updating that menu's first entry.
        if (c == menuCommand)
        {
            if (currentScreenId == 6)
            {
                showChatMenu();
            }
            else if (currentScreenId == 10)
            {
                ContactSlot currentSlot = Roster.getSlot(Roster.getSelectedIndex());
                if (currentSlot.getType() == 3)
                {
                    screenState = 10;
                    searchMenu.resetSelection();
                }
                else if (currentSlot.getType() == 0)
                {
                    // An empty group gets "Mbalik" with type 2. A non-empty group gets "Mbalik"
                    // when hidden and "Nutup Cendelo" when shown, and those labels call
                    // setCollapsed(false) and setCollapsed(true) respectively.
                    if (currentSlot.getGroup().contactCount == 0)
                    {
                        groupMenu.setItem(0, -1, "Mbalik", (byte) 2, null, -1);
                    }
                    else
                    {
                        groupMenu.setItem(0, -1, currentSlot.getGroup().hidden ? "Mbalik" : "Nutup Cendelo", (byte) 1, null, -1);
                    }
                    screenState = 2;
                    groupMenu.resetSelection();
                }
                else if (currentSlot.getType() == 1)
                {
                    // "Kamar" gets type 1 only for a reachable contact whose overallPresence is
                    // not 99. 99 is the same value that the presence list sends for its "Modyar"
                    // entry.
                    contactMenu.setItem(0, -1, "Kamar", currentSlot.getContact().isReachable() &&
                            currentSlot.getContact().overallPresence != 99 ? (byte) 1 : (byte) 2, null, -1);
                    screenState = 1;
                    contactMenu.resetSelection();
                }
            }
            repaint();
            return;
        }
        // Unblocks the selected name from the block list. The wait overlay's previousState is the
        // current state (34), so cancelling returns to the list.
        if (c == openBlockCommand)
        {
            showWaitScreen("Ngeblok Musuh", screenState, "Mbuka'ke Blok" + listForm.getLabel(listForm.selectedIndex));
            responseHandler.block(listForm.getLabel(listForm.selectedIndex), false);
            return;
        }
        // Back has three cases. With an overlay it closes or steps back inside it. With a text box
        // it steps back along the multi-prompt flow. On a plain screen it goes to the parent
        // screen.
        if (c == backCommand)
        {
            if (screenState > 0)
            {
                switch (screenState)
                {
                    // Top-level roster and chat menus simply close.
                    case 1:
                    case 2:
                    case 10:
                    case 29:
                        screenState = 0;
                        break;

                    // Sub-menus and lists opened from a roster menu return to the roster menu for
                    // the selected slot.
                    case 3:
                    case 9:
                    case 25:
                    case 26:
                    case 27:
                        showRosterMenu();
                        break;

                    case 7:
                        // the last entry is a room navigation item
                        if (listForm.getItemTag(listForm.getItemCount() - 1) <= 3 && listForm.getItemTag(listForm.getItemCount() - 1) != -1)
                        {
                            // Tags 1 to 3 are found only on the list built by showRoomList, so
                            // back from it returns to the search menu. A list without them is a
                            // search result, and back rebuilds the match list.
                            screenState = 10;
                            break;
                        }
                        showRoomList();
                        break;

                    // Restores the overlay that the chooser was opened from; -1 is treated as no
                    // overlay.
                    case 8:
                        screenState = addToGroupMenu.previousState == -1 ? 0 : addToGroupMenu.previousState;
                        break;

                    case 21:
                        // An alert with previousState -1 ends the session view. Unless the user is
                        // on registration screen 31, it returns to login 15 and resets the roster.
                        if (alertForm.previousState == -1)
                        {
                            if (currentScreenId != 31)
                            {
                                setScreenId(15);
                                Roster.reset();
                            }
                            screenState = 0;
                            break;
                        }
                        // Lists are rebuilt rather than restored, because listForm may have been
                        // replaced while the alert was up.
                        screenState = alertForm.previousState;
                        if (alertForm.previousState == 7)
                        {
                            showRoomList();
                        }
                        else if (alertForm.previousState == 29)
                        {
                            showChatMenu();
                        }
                        // An alert during the post-login connection chain (screen 7, loginState 1)
                        // moves on. After messenger 1 it tries messenger 2 through reconnect, and
                        // otherwise it lands on the roster.
                        if (currentScreenId == 7 && loginState == 1)
                        {
                            if (messenger == 1)
                            {
                                messenger = 2;
                                reconnect();
                                break;
                            }
                            setScreenId(10);
                            screenState = 0;
                        }
                        break;

                    case 22:
                        // Declining ends the action it asked about, so a stale 45 or 46 cannot let
                        // the next submit skip the check and confirmation. A confirmation opened
                        // from the IM menu (24) rebuilds that menu because listForm may have been
                        // replaced meanwhile.
                        inputAction = 0;
                        if (confirmForm.previousState == 24)
                        {
                            showMsnYahooMenu(messenger);
                            break;
                        }
                        screenState = confirmForm.previousState;
                        break;

                    case 23:
                        // Leaving a wait overlay cancels the request in flight and restores the
                        // state it was opened from. A cancelled transfer check or recharge asks
                        // again on the next submit.
                        screenState = waitForm.previousState;
                        if (inputAction == 45 || inputAction == 46)
                        {
                            inputAction = 0;
                        }
                        responseHandler.cancelRequest();
                        waitForm.stopWaiting();
                        break;

                    // Back from a messenger's IM menu goes to the list of messengers (state 27).
                    // loginState 2 makes a later setup screen return to the menus.
                    case 24:
                        loginState = 2;
                        listForm = new MenuScreen(this, 27, "IMs", 0);
                        listForm.addItem(-1, "MSN", (byte) 1, null, -1);
                        listForm.addItem(-1, "Yahoo!", (byte) 1, null, -1);
                        screenState = 27;
                        break;

                    // Lists opened from the chat overlay return to it.
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 35:
                        showChatMenu();
                        break;

                    // The block list was opened from settings, so back reopens settings.
                    case 34:
                        screenState = 3;
                        break;

                    default:
                        break;
                }
            }
            else if (display.getCurrent() == inputBox)
            {
                // Back inside a text box follows the same inputAction that continue would use.
                switch (inputAction)
                {
                    case 0: //add group
                    case 1: //sms text
                        showRosterMenu();
                        break;

                    // From the SMS number prompt back reopens the body prompt with the body
                    // already typed. showInput sets the display, so the method returns before the
                    // canvas is made current.
                    case 2:
                        inputAction = 1;
                        showInput("Pesen SMS:", smsText != null ? smsText : "", 160, TextField.ANY);
                        return;

                    case 4:
                        setScreenId(3);
                        break;

                    // From the display-name prompt back returns to the phone number prompt, which
                    // starts empty.
                    case 5:
                        inputAction = 4;
                        showInput("Nomer Hape", "", 320, TextField.PHONENUMBER);
                        return;

                    case 6:
                        setScreenId(17);
                        break;

                    // Back from renaming a group returns to the group menu.
                    case 10:
                        screenState = 2;
                        break;

                    case 13:
                        setScreenId(41);
                        break;

                    case 15:
                        setScreenId(40);
                        break;

                    case 38:
                        showChatMenu();
                        break;

                    default:
                        break;
                }
                // Every case that did not reopen a text box returns to the canvas.
                display.setCurrent(this);
            }
            else if (screenState != -1 && currentScreenId != 14 && currentScreenId != 42)
            {
                // Back on a plain screen goes to its parent. screenState -1 and screens 14 and 42
                // fall through to the login screen below instead.
                switch (currentScreenId)
                {
                    case 3:
                    case 17:
                    case 23:
                        showRosterMenu();
                        setScreenId(10);
                        break;

                    // The add-by-name form came from the add-contact form 3 when the roster is
                    // active, or from the chat overlay when a chat is.
                    case 4:
                        if (tabs.activeIndex == -1)
                        {
                            setScreenId(3);
                            break;
                        }
                        setScreenId(6);
                        break;

                    // Credit screens return to the roster with the credit overlay open;
                    // setScreenId runs first so showCreditMenu's state is drawn over the roster.
                    case 5:
                    case 20:
                    case 25:
                        setScreenId(10);
                        showCreditMenu();
                        break;

                    case 9:
                        if (tabs.activeIndex != -1)
                        {
                            showChatMenu();
                            break;
                        }
                        showRosterMenu();
                        setScreenId(10);
                        break;

                    case 11:
                    case 34:
                        showRoomList();
                        break;

                    case 13:
                        setScreenId(42);
                        break;

                    // The messenger setup screen returns to the connection screen during login
                    // (loginState 1) and to the IM menu otherwise (loginState 2).
                    case 22:
                        if (loginState == 1)
                        {
                            setScreenId(7);
                            break;
                        }
                        if (loginState == 2)
                        {
                            setScreenId(10);
                            showMsnYahooMenu(messenger);
                        }
                        break;

                    case 27:
                    case 29:
                        setScreenId(25);
                        break;

                    case 31:
                        setScreenId(16);
                        break;

                    case 38:
                        setScreenId(20);
                        break;

                    case 40:
                        setScreenId(41);
                        break;

                    default:
                        break;
                }
            }
            else
            {
                // Example: on screen 42 titled "Tipe Koneksi", reached from login, back lands here
                // and returns to login 15.
                setScreenId(15);
                screenState = 0;
            }
            repaint();
            return;
        }
        // Select works only on overlay menus. Options are matched by label first and by
        // screenState after that, so an entry with one of the labels below runs that action in
        // whichever list it appears.
        if (c == selectCommand)
        {
            //only for menus
            MenuScreen menu = currentMenu();
            // A disabled entry ignores select completely, without even a repaint.
            if (!menu.isDisabled(menu.selectedIndex))
            {
                String option = menu.getLabel(menu.selectedIndex);
                // Builds the list of chat kinds that can be opened with this contact. Each kind
                // needs the username or id for it, a presence other than 99, and for the second
                // and third kinds the matching hasMsn or hasYahoo flag.
                if (option.compareTo("Kamar") == 0)
                {
                    contact = Roster.getSlot(Roster.getSelectedIndex()).getContact();
                    listForm = new MenuScreen(this, 25, "Kamar", screenState);
                    if (contact.username != null && contact.presence != 99)
                    {
                        listForm.addItem(-1, "mig33 chat", (byte) 1, null, -1);
                    }
                    if (hasMsn && contact.msnUsername != null && contact.msnPresence != 99)
                    {
                        listForm.addItem(-1, "MSN chat", (byte) 1, null, -1);
                    }
                    if (hasYahoo && contact.yahooId != null && contact.yahooPresence != 99)
                    {
                        listForm.addItem(-1, "Yahoo! chat", (byte) 1, null, -1);
                    }
                    // Several kinds give a choice (state 25). With one kind, the chat opens
                    // directly with type 1, 4 or 6, the same codes that state 25 uses.
                    if (listForm.getItemCount() > 1)
                    {
                        screenState = 25;
                    }
                    else
                    {
                        tabs.openChat(contact, listForm.getLabel(listForm.selectedIndex).equals(
                                "mig33 chat") ? 1 :
                                listForm.getLabel(listForm.selectedIndex).equals(
                                "MSN chat") ? 4 : 6, 1);
                    }
                    repaint();
                    return;
                }
                // The form is built with formType 9 before setScreenId(9), so paint keeps it. Only
                // text items (type 0) whose label matches get a value, and null contact fields
                // leave that item as built.
                if (option.compareTo("Ndeloki Detail") == 0)
                {
                    contact = Roster.getSlot(Roster.getSelectedIndex()).getContact();
                    currentForm = new FormScreen(this, "Detail Kontak", 9, null);
                    for (int i = 0; i < currentForm.getItemCount(); i++)
                    {
                        if (currentForm.getItemType(i) == 0)
                        {
                            if (currentForm.getLabel(i).compareTo("Tampilan Jeneng") == 0)
                                currentForm.setValue(i, contact.displayName);
                            else if (currentForm.getLabel(i).compareTo("Jeneng Mig33") == 0)
                            {
                                if (contact.username != null)
                                {
                                    currentForm.setValue(i, contact.username);
                                }
                            }
                            else if (currentForm.getLabel(i).compareTo("Nomer Hape") == 0)
                            {
                                if (contact.mobileNumber != null)
                                {
                                    currentForm.setValue(i, contact.mobileNumber);
                                }
                            }
                            else if (currentForm.getLabel(i).compareTo("MSN Username") == 0)
                            {
                                if (contact.msnUsername != null)
                                {
                                    currentForm.setValue(i, contact.msnUsername);
                                }
                            }
                            else if (currentForm.getLabel(i).compareTo("Yahoo! ID") == 0 && contact.yahooId != null)
                            {
                                currentForm.setValue(i, contact.yahooId);
                            }
                        }
                    }
                    setScreenId(9);
                    screenState = 0;
                    repaint();
                    return;
                }
                // Connect and disconnect send 206 and 302 with the messenger code (2, 4 or 5). The
                // wait overlay keeps the IM menu as its previousState.
                if (option.compareTo("Siap Mlebu") == 0)
                {
                    showWaitScreen("Nyambung", screenState, "Nyambung neng" + (messenger == 1 ? "MSN" : "Yahoo!"));
                    responseHandler.sendImRequest((short) 206, messenger == 1 ? 2 : messenger == 2 ? 4 : 5, 1, doNotDisturb);
                    return;
                }
                if (option.compareTo("Siap Metu") == 0)
                {
                    showWaitScreen("Njepat", screenState, "Njepat soko" + (messenger == 1 ? "MSN" : "Yahoo!"));
                    responseHandler.sendImRequest((short) 302, messenger == 1 ? 2 : messenger == 2 ? 4 : 5, -1, false);
                    return;
                }
                // loginState 2 makes back from the setup screen return to the IM menu. Without
                // imDetails, the details are requested with 905 first and the form is not opened
                // yet.
                if (option.compareTo("Nambah/Edit IM") == 0)
                {
                    loginState = 2;
                    if (imDetails == null)
                    {
                        showWaitScreen("IM Details", screenState, "Njaluk IM Details...");
                        responseHandler.sendRequest((short) 905);
                        return;
                    }
                    if (messenger == 1)
                    {
                        currentForm = new FormScreen(this, "MSN Setup", 22, "MSN");
                        // Fields 15 and 16 hold the first messenger's credentials and 18 and 19
                        // the second's, the same fields written when the setup is submitted or
                        // removed. Missing fields become "".
                        currentForm.setCredentials(imDetails.getString((short) 15) != null ? imDetails.getString((short) 15) : "",
                                imDetails.getString((short) 16) != null ? imDetails.getString((short) 16) : "");
                    }
                    else if (messenger == 2)
                    {
                        currentForm = new FormScreen(this, "Atur Yahoo!", 22, "Yahoo!");
                        currentForm.setCredentials(imDetails.getString((short) 18) != null ? imDetails.getString((short) 18) : "",
                                imDetails.getString((short) 19) != null ? imDetails.getString((short) 19) : "");
                    }
                    setScreenId(22);
                    screenState = 0;
                    repaint();
                    return;
                }
                // A fresh room listing: old rooms and the paging name are dropped, and the
                // remembered room names are sent along.
                if (option.compareTo("Golek Musuh") == 0)
                {
                    pendingName = null;
                    roomList.removeAllElements();
                    showWaitScreen("Medan Tempur", 0, "Ojo Ngawur Mbul...");
                    responseHandler.searchRooms(null, -1, loadRecentRooms());
                    return;
                }
                if (option.compareTo("Mbalik") == 0)
                {
                    // Locks the roster, as the invite listing does, while the selected group's
                    // collapsed state is changed.
                    synchronized (roster)
                    {
                        roster.setCollapsed(false, Roster.getSelectedIndex());
                    }
                    screenState = 0;
                    repaint();
                    return;
                }
                if (option.compareTo("Nutup Cendelo") == 0)
                {
                    synchronized (roster)
                    {
                        roster.setCollapsed(true, Roster.getSelectedIndex());
                        Roster.setChanged(true);
                    }
                    screenState = 0;
                    repaint();
                    return;
                }
                // Asks before deleting. inputAction 21 makes continue send 406 with contact.id,
                // and the contact is captured now.
                if (option.compareTo("Mbusek kontak") == 0)
                {
                    inputAction = 21;
                    contact = Roster.getSlot(Roster.getSelectedIndex()).getContact();
                    confirmForm = new MenuScreen(this, 22, "Mbusek kontak?", screenState);
                    // The extra sentence is added when the contact also has an id on either other
                    // messenger.
                    confirmForm.setText("Kowe meh mbusek \"" + contact.displayName + "\" seko kontakmu." +
                            ((contact.msnUsername == null && contact.yahooId == null) ? "" :
                            "Kontakmu neng desktop melu dihapus lho. "));
                    screenState = 22;
                    repaint();
                    return;
                }
                // A group can be deleted only when it is empty and is not the last one. Both
                // refusals show an alert whose previousState 2 returns to the group menu. A valid
                // request asks first, with inputAction 22 sending 409 with group.id.
                if (option.compareTo("Mbusek Grup") == 0)
                {
                    group = Roster.getSlot(Roster.getSelectedIndex()).getGroup();
                    if (group.contactCount == 0)
                    {
                        if (roster.getGroups().size() > 1)
                        {
                            inputAction = 22;
                            confirmForm = new MenuScreen(this, 22, "Mbusek Grup?", screenState);
                            confirmForm.setText("Kowe meh mbusek grup \"" + group.name + "\" seko kontakmu.");
                            screenState = 22;
                        }
                        else
                        {
                            showPopup("Kowe Paling sitik Kudu Nduwe Siji Grup.", inputAction,
                                    "Woro-woro", 2, currentScreenId, 21);
                        }
                    }
                    else
                    {
                        showPopup("Grup Mu kudu di Kosong ke Mbul.", inputAction,
                                "Woro-woro", 2, currentScreenId, 21);
                    }
                    repaint();
                    return;
                }
                // Logout request 300; the wait overlay returns to plain screens if cancelled.
                if (option.compareTo("Minggat") == 0)
                {
                    showWaitScreen("Minggat", 0, "Metu bos..");
                    responseHandler.sendRequest((short) 300);
                    return;
                }
                if (option.compareTo("Seng Mbau rekso") == 0)
                {
                    setScreenId(1);
                    screenState = 0;
                    repaint();
                    return;
                }
                // Calls need an activated account. Otherwise a confirmation (inputAction 23)
                // offers the activation screen, and pendingConfirm marks that postponing
                // activation should return to the roster.
                if (option.compareTo("Telpon") == 0)
                {
                    if (activated)
                    {
                        // first records that the destination was prefilled from the selected
                        // contact. When the own number is filled in next, the selection jumps to
                        // the following type 5 item, so one press submits. This relies on "Nomor
                        // Tujuan" coming before "Nomer Asli" in the form.
                        boolean first = false;
                        setScreenId(17);
                        screenState = 0;
                        // Built with formType 17 so that paint keeps these values.
                        currentForm = new FormScreen(this, "Telpon", 17, null);
                        ContactSlot currentSlot = Roster.getSlot(Roster.getSelectedIndex());
                        for (int i = 0; i < currentForm.getItemCount(); i++)
                        {
                            if (currentForm.getItemType(i) == 0)
                            {
                                if (currentForm.getLabel(i) != null && currentForm.getLabel(i).equals("Nomor Tujuan"))
                                {
                                    if (currentSlot.getType() == 1 && currentSlot.getContact().mobileNumber != null)
                                    {
                                        currentForm.setValue(i, currentSlot.getContact().mobileNumber);
                                        first = true;
                                    }
                                }
                                else if (currentForm.getLabel(i) != null && currentForm.getLabel(i).equals("Nomer Asli"))
                                {
                                    currentForm.setValue(i, userNumber);
                                    if (first)
                                    {
                                        // move the selection to the next link item
                                        while (currentForm.getItemType(i) != 5)
                                        {
                                            i++;
                                        }
                                        currentForm.select(i);
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        pendingConfirm = true;
                        confirmForm = new MenuScreen(this, 22, "Berita", screenState);
                        confirmForm.setText("Kowe kudu ngaktifke akunmu ndhisik.");
                        screenState = 22;
                        inputAction = 23;
                    }
                    repaint();
                    return;
                }
                if (option.compareTo("Nambah Kontak") == 0)
                {
                    loginState = 2;
                    setScreenId(3);
                    screenState = 0;
                    repaint();
                    return;
                }
                if (option.compareTo("Ngajak konco") == 0)
                {
                    setScreenId(23);
                    screenState = 0;
                    repaint();
                    return;
                }
                // Both share one text box and differ only in inputAction: 0 adds a group, 10
                // renames the captured group.
                if (option.compareTo("Nambah Grup") == 0 || option.compareTo("Ganti Jeneng Grup") == 0)
                {
                    if (option.compareTo("Nambah Grup") == 0)
                    {
                        inputAction = 0;
                    }
                    else if (option.compareTo("Ganti Jeneng Grup") == 0)
                    {
                        inputAction = 10;
                        group = Roster.getSlot(Roster.getSelectedIndex()).getGroup();
                    }
                    screenState = 0;
                    showInput(option.equals("Nambah Grup") ? "Jenenge Grup"
                            : "Jeneng Grup Anyar", "", 320, TextField.ANY);
                    return;
                }
                // The SMS flow takes the body first (inputAction 1), then the number (2). contact
                // is kept only for a contact slot, to prefill the number.
                if (option.compareTo("Kirim SMS") == 0)
                {
                    if (activated)
                    {
                        inputAction = 1;
                        contact = null;
                        group = null;
                        if (Roster.getSlot(Roster.getSelectedIndex()).getType() == 1)
                        {
                            contact = Roster.getSlot(Roster.getSelectedIndex()).getContact();
                        }
                        screenState = 0;
                        showInput("Pesen SMS:", "", 160, TextField.ANY);
                    }
                    else
                    {
                        pendingConfirm = true;
                        inputAction = 23;
                        confirmForm = new MenuScreen(this, 22, "Berita", screenState);
                        confirmForm.setText("Kowe kudu ngaktifke akunmu ndhisik.");
                        screenState = 22;
                        repaint();
                    }
                    return;
                }
                if (option.compareTo("Setingane") == 0)
                {
                    screenState = 3;
                    settingsMenu.resetSelection();
                    // Entry 3 shows the current mode; it has type 2 like the value set in the
                    // constructor.
                    settingsMenu.setItem(3, -1, "Current Conn.", (byte) 2, Main.connectionMode == Main.MODE_HTTP ? "HTTP" : "TCP", -1);
                    repaint();
                    return;
                }
                // The contact is captured now, and the finish handler on screen 10 moves it to the
                // chosen group's tag.
                if (option.compareTo("Mindah nang Grup") == 0)
                {
                    contact = Roster.getSlot(Roster.getSelectedIndex()).getContact();
                    buildGroupMenu("Nambah nang Grup", screenState);
                    screenState = 8;
                    repaint();
                    return;
                }
                // The first argument is the item id read back by the state 9 handler: 10, 11, 12
                // and 9 become presence 1, 4, 3 and 99.
                if (option.compareTo("Gawe Alasan") == 0)
                {
                    listForm = new MenuScreen(this, 9, "Alasan", 0);
                    listForm.addItem(10, "Urip", (byte) 1, null, -1);
                    listForm.addItem(11, "Sok repot", (byte) 1, null, -1);
                    listForm.addItem(12, "Sok sibuk", (byte) 1, null, -1);
                    listForm.addItem(9, "Modyar", (byte) 1, null, -1);
                    screenState = 9;
                    repaint();
                    return;
                }
                if (option.compareTo("IM liane") == 0)
                {
                    listForm = new MenuScreen(this, 27, "IMs", 0);
                    listForm.addItem(-1, "MSN", (byte) 1, null, -1);
                    listForm.addItem(-1, "Yahoo!", (byte) 1, null, -1);
                    screenState = 27;
                    repaint();
                    return;
                }
                // Flips toggle 1 between 1 (ON) and 2 (OFF). loadToggle is evaluated first, which
                // creates the record that saveToggle overwrites.
                if (option.compareTo("Simpen Kunci") == 0)
                {
                    saveToggle(1, loadToggle(1) == 1 ? 2 : 1);
                    settingsMenu.setItem(0, -1, "Simpen Kunci", (byte) 1,
                            loadToggle(1) == 1 ? "ON" : "OFF", -1);
                    screenState = 3;
                    repaint();
                    return;
                }
                if (option.compareTo("Musik") == 0)
                {
                    saveToggle(2, loadToggle(2) == 1 ? 2 : 1);
                    settingsMenu.setItem(1, -1, "Musik", (byte) 1,
                            loadToggle(2) == 1 ? "ON" : "OFF", -1);
                    screenState = 3;
                    repaint();
                    return;
                }
                if (option.compareTo("Ndelok Duit ") == 0)
                {
                    showCreditMenu();
                    repaint();
                    return;
                }
                if (option.compareTo("Ndelok Tabungan") == 0)
                {
                    showWaitScreen("Kari piro Duitku", screenState, "Njaluk Balanc....");
                    responseHandler.sendRequest((short) 901);
                    return;
                }
                if (option.compareTo("Mbenak ke Kunci") == 0)
                {
                    setScreenId(5);
                    screenState = 0;
                    repaint();
                    return;
                }
                if (option.compareTo("Recharge") == 0)
                {
                    setScreenId(25);
                    screenState = 0;
                    repaint();
                    return;
                }
                // The confirmation's previousState is fixed at 24, so declining rebuilds the IM
                // menu, and accepting (inputAction 30) clears the stored credentials.
                if (option.compareTo("Mbuang IM") == 0)
                {
                    inputAction = 30;
                    confirmForm = new MenuScreen(this, 22, "Mbuang IM", 24);
                    confirmForm.setText("Mbuang" + (messenger == 1 ? "MSN" : "Yahoo!") + " IM meh dibuang kabeh" + ((messenger == 1 ? "MSN" : "Yahoo!")) + " contacts as well as your login details for that messenger.");
                    screenState = 22;
                    repaint();
                    return;
                }
                if (option.compareTo("Ngeblok Musuh") == 0)
                {
                    showWaitScreen("Ngeblok Musuh", screenState, "Ojo Ngawur Mbul...");
                    responseHandler.fetchBlockList();
                    return;
                }
                // Entries without a special label are handled by the overlay they belong to.
                switch (screenState)
                {
                    case 7:
                        // Tags other than -1 are the fixed navigation entries: 1 relists rooms, 2
                        // opens the search form, 3 the create form, 4 and 5 page through
                        // pendingName's results.
                        if (listForm.getItemTag(listForm.selectedIndex) != -1)
                        {
                            if (listForm.getItemTag(listForm.selectedIndex) == 1)
                            {
                                pendingName = null;
                                showWaitScreen("Medan Tempur", 0, "Ojo Ngawur Mbul...");
                                responseHandler.searchRooms(null, -1, null);
                            }
                            else if (listForm.getItemTag(listForm.selectedIndex) == 2)
                            {
                                setScreenId(34);
                                screenState = 0;
                            }
                            else if (listForm.getItemTag(listForm.selectedIndex) == 3)
                            {
                                pendingName = null;
                                setScreenId(11);
                                screenState = 0;
                            }
                            else if (listForm.getItemTag(listForm.selectedIndex) == 4)
                            {
                                showWaitScreen("Medan Tempur", 0, "Ojo Ngawur Mbul...");
                                responseHandler.searchRooms(pendingName, ++searchPage, null);
                            }
                            else if (listForm.getItemTag(listForm.selectedIndex) == 5)
                            {
                                showWaitScreen("Medan Tempur", 0, "Ojo Ngawur Mbul...");
                                responseHandler.searchRooms(pendingName, --searchPage, null);
                            }
                        }
                        else
                        {
                            //remember the room and join it
                            saveRecentRoom(listForm.getLabel(listForm.selectedIndex));
                            showWaitScreen("Medan Tempur", 7, "Siap Saduk-saduk'an...");
                            responseHandler.sendRequestWithValue((short) 703, listForm.getLabel(listForm.selectedIndex));
                        }
                        break;

                    // Maps the chosen item id to a presence value. An unknown id keeps 1.
                    case 9:
                    {
                        int presence = 1;
                        switch (listForm.getItemId(listForm.selectedIndex))
                        {
                            case 9:
                                presence = 99;
                                break;
                            case 10:
                                presence = 1;
                                break;
                            case 11:
                                presence = 4;
                                break;
                            case 12:
                                presence = 3;
                                break;
                            default:
                                break;
                        }
                        showWaitScreen("Alasan", 0, "Ojo plilak-plilik...");
                        responseHandler.setPresence(presence);
                        break;
                    }

                    // Opens the chosen chat kind with the contact captured by "Kamar".
                    case 25:
                        if (listForm.getLabel(listForm.selectedIndex).equals("mig33 chat"))
                        {
                            tabs.openChat(contact, 1, 1);
                            break;
                        }
                        if (listForm.getLabel(listForm.selectedIndex).equals("MSN chat"))
                        {
                            tabs.openChat(contact, 4, 1);
                            break;
                        }
                        if (listForm.getLabel(listForm.selectedIndex).equals("Yahoo! chat"))
                        {
                            tabs.openChat(contact, 6, 1);
                        }
                        break;

                    // Chooses which messenger the IM menu acts on; an unmatched label keeps the
                    // previous messenger.
                    case 27:
                        if (listForm.getLabel(listForm.selectedIndex).equals("MSN"))
                        {
                            messenger = 1;
                        }
                        else if (listForm.getLabel(listForm.selectedIndex).equals("Yahoo!"))
                        {
                            messenger = 2;
                        }
                        showMsnYahooMenu(messenger);
                        break;

                    // Chat overlay actions. Three entries send the same request 707 with the room
                    // name and differ only in inputAction (40, 41, 39).
                    case 29:
                        if (listForm.getLabel(listForm.selectedIndex).equals("Daftar Musuh"))
                        {
                            inputAction = 40;
                            showWaitScreen("Daftar Musuh", screenState, "Sopo wae seng di dupak...");
                            responseHandler.sendRequestWithValue((short) 707, tabs.getChat(tabs.activeIndex).roomName);
                        }
                        else if (listForm.getLabel(listForm.selectedIndex).equals("Ngundang Bocah"))
                        {
                            // Lists online contacts with a username, leaving out the logged-in
                            // account name. With none, an alert returning to the chat overlay is
                            // shown instead.
                            listForm = new MenuScreen(this, 32, "Ngundang Bocah", 0);
                            synchronized (roster)
                            {
                                // online mig33 contacts other than the user
                                for (int pos = 0; pos < roster.slotCount; pos++)
                                {
                                    if (Roster.getSlot(pos).getType() == 1 && Roster.getSlot(pos).getContact().username != null
                                            && Roster.getSlot(pos).getContact().presence != 99
                                            && !Roster.getSlot(pos).getContact().username.equals(ResponseHandler.account[0]))
                                    {
                                        listForm.addItem(-1, Roster.getSlot(pos).getContact().username, (byte) 1, null, -1);
                                    }
                                }
                            }
                            if (listForm.getItemCount() == 0)
                            {
                                showPopup("Ora ono kontakmu sing urip. do modar kabeh", inputAction,
                                        "Woro-woro", 29, currentScreenId, 21);
                            }
                            else
                            {
                                screenState = 32;
                            }
                        }
                        else if (listForm.getLabel(listForm.selectedIndex).equals("Mojok Asik"))
                        {
                            inputAction = 41;
                            showWaitScreen("Mojok Asik", 29, "Ojo Ngawur Mbul...");
                            responseHandler.sendRequestWithValue((short) 707, tabs.getChat(tabs.activeIndex).roomName);
                        }
                        else if (listForm.getLabel(listForm.selectedIndex).equals("Dupak Ndase"))
                        {
                            inputAction = 39;
                            showWaitScreen("Dupak Ndase", 29, "Ojo Ngawur Mbul...");
                            responseHandler.sendRequestWithValue((short) 707, tabs.getChat(tabs.activeIndex).roomName);
                        }
                        else if (listForm.getLabel(listForm.selectedIndex).equals("Minggat soko Rum"))
                        {
                            showWaitScreen("Minggat soko Rum", 0, "Cepet silak kicked....");
                            responseHandler.sendRequestWithValue((short) 704, tabs.getChat(tabs.activeIndex).roomName);
                        }
                        else if (listForm.getLabel(listForm.selectedIndex).equals("Nambah neng Daftar Kontak"))
                        {
                            // A chat with a username opens the add-by-name form prefilled, with
                            // formType 4 so paint keeps it. A chat without one asks for the
                            // participants with 754 under inputAction 42, and the resulting list
                            // (state 35) opens the same form.
                            if (tabs.getChat(tabs.activeIndex).getUsername() != null)
                            {
                                currentForm = new FormScreen(this, "Kontak Mig33", 4,
                                        tabs.getChat(tabs.activeIndex).getUsername());
                                setScreenId(4);
                                screenState = 0;
                            }
                            else
                            {
                                inputAction = 42;
                                showWaitScreen("Medan Perang", 0, "Leren sek....");
                                responseHandler.sendRequestWithValue((short) 754, tabs.getChat(tabs.activeIndex).roomName);
                            }
                        }
                        else if (listForm.getLabel(listForm.selectedIndex).equals("Blok Musuh"))
                        {
                            inputAction = 35;
                            confirmForm = new MenuScreen(this, 22, "Blok Musuh", screenState);
                            confirmForm.setText("Serius pengin ngeblok " + tabs.getChat(tabs.activeIndex).getUsername() + " ?");
                            screenState = 22;
                        }
                        else if (listForm.getLabel(listForm.selectedIndex).equals("Nutup Chat"))
                        {
                            // Group chats (chatKind 2) are left with request 753; any other chat
                            // tab is closed locally.
                            if (tabs.getChat(tabs.activeIndex).chatKind == 2)
                            {
                                showWaitScreen("Minggat soko Rum", 0, "Minggat soko Grop...");
                                responseHandler.sendRequestWithValue((short) 753, tabs.getChat(tabs.activeIndex).roomName);
                            }
                            else
                            {
                                tabs.closeActive();
                                screenState = 0;
                            }
                        }
                        repaint();
                        break;

                    // Kicks the selected user from the active room.
                    case 30:
                        showWaitScreen("Dupak Ndase", 0, "Bongko Pora we...");
                        responseHandler.kickUser(listForm.getLabel(listForm.selectedIndex), tabs.getChat(tabs.activeIndex).roomName);
                        break;

                    case 31:
                    {
                        // Entry 0 asks for a name to chat with (inputAction 38). Other entries
                        // open a private chat with the listed name straight away.
                        if (listForm.selectedIndex == 0)
                        {
                            inputAction = 38;
                            showInput("Leboke Jeneng", "", 320, TextField.ANY);
                            break;
                        }
                        Contact partner = new Contact(listForm.getLabel(listForm.selectedIndex), 1, 1, 0);
                        partner.setField(57, listForm.getLabel(listForm.selectedIndex));
                        tabs.openChat(partner, 1, 1);
                        screenState = 0;
                        break;
                    }

                    case 32:
                        showWaitScreen("Ngundang Bocah", screenState, "Lagi bengak-bengok..");
                        // A room chat passes null for the user, and a private chat passes its
                        // username.
                        responseHandler.inviteToChat(tabs.getChat(tabs.activeIndex).roomName != null ? null : tabs.getChat(tabs.activeIndex).getUsername(),
                                listForm.getLabel(listForm.selectedIndex), tabs.getChat(tabs.activeIndex).roomName);
                        break;

                    // Only a participant list opened for adding (inputAction 42) acts on select.
                    case 35:
                        if (inputAction == 42)
                        {
                            currentForm = new FormScreen(this, "Kontak Mig33", 4,
                                    listForm.getLabel(listForm.selectedIndex));
                            setScreenId(4);
                            screenState = 0;
                        }
                        break;

                    default:
                        break;
                }
                repaint();
                return;
            }
        }
        else
        {
            // Write opens a fresh message box with send and back. inputAction 7 routes send to the
            // chat message branch.
            if (c == writeCommand)
            {
                inputAction = 7;
                screenState = 0;
                inputBox = new TextBox("", "", 320, TextField.ANY);
                inputBox.addCommand(sendCommand);
                inputBox.addCommand(backCommand);
                inputBox.setCommandListener(this);
                inputBox.setTitle("Nulis Pesan");
                display.setCurrent(inputBox);
                currentCommand = sendCommand;
                return;
            }
            if (c != continueCommand && c != sendCommand)
            {
                // Finish confirms the group chooser. The screen id tells which flow opened it, and
                // the chosen entry's tag is the target group id.
                if (c == finishCommand)
                {
                    // Add by phone: smsText holds the number and the text box still holds the
                    // display name typed last. It acts only when the form's selected item is
                    // "Nomer Hape".
                    if (currentScreenId == 3)
                    {
                        if (currentForm.getLabel(currentForm.selectedIndex).equals("Nomer Hape"))
                        {
                            showWaitScreen("Nambah Kontak", 8, "Ojo lali add  a.a ....");
                            responseHandler.addContact(inputBox.getString(), smsText, null, null, null,
                                    addToGroupMenu.getItemTag(addToGroupMenu.selectedIndex), false);
                            return;
                        }
                    }
                    else
                    {
                        if (currentScreenId == 10)
                        {
                            showWaitScreen("Mindah nang Grup", 8, "Ojo Lingak-linguk...");
                            responseHandler.moveContact(contact.id, addToGroupMenu.getItemTag(addToGroupMenu.selectedIndex));
                            return;
                        }
                        if (currentScreenId == 4)
                        {
                            showWaitScreen("Nambah Kontak", 0, "Sabar bos...");
                            // Add by name: smsText holds the name stored on submit, and
                            // pendingConfirm holds the "Golek telpon" choice.
                            responseHandler.addContact(null, null, smsText, null, null, addToGroupMenu.getItemTag(addToGroupMenu.selectedIndex), pendingConfirm);
                            return;
                        }
                        if (currentScreenId == 8)
                        {
                            showWaitScreen("Nompo kontak", 0, "Nambah kontak sek....");
                            // Accept the queued request with the two flags from the popup's
                            // checkboxes.
                            responseHandler.acceptContact(pendingItems.firstElement().toString(), pendingConfirm, pendingAdd,
                                    addToGroupMenu.getItemTag(addToGroupMenu.selectedIndex));
                            return;
                        }
                    }
                }
                else if (c == editCommand)
                {
                    // 50 is the default edit action, and the branches below replace it where a
                    // screen needs a specific one.
                    inputAction = 50;
                    switch (currentScreenId)
                    {
                        case 4:
                        case 7:
                        case 9:
                        case 15:
                        case 22:
                        case 31:
                            // Only text (0) and password (1) items open a text box; checkbox items
                            // (6) toggle in place, and other types do nothing.
                            if (currentForm.getItemType(currentForm.selectedIndex) != 0 && currentForm.getItemType(currentForm.selectedIndex) != 1)
                            {
                                if (currentForm.getItemType(currentForm.selectedIndex) == 6)
                                {
                                    currentForm.setChecked(currentForm.selectedIndex,
                                            !currentForm.isChecked(currentForm.selectedIndex));
                                    repaint();
                                    return;
                                }
                                break;
                            }
                            if (currentScreenId == 31)
                            {
                                inputAction = 8;
                            }
                            else if (currentScreenId == 9)
                            {
                                inputAction = 11;
                            }
                            else if (currentScreenId == 15)
                            {
                                inputAction = 9;
                            }
                            else if (currentScreenId == 22)
                            {
                                inputAction = 25;
                            }
                            // The box title is the item label, which the continue handler checks
                            // later. Phone labels get phone input. "Kunci" is masked except on
                            // registration 31.
                            showInput(currentForm.getLabel(currentForm.selectedIndex), currentForm.getValue(
                                    currentForm.selectedIndex) != null ? currentForm.getValue(currentForm.selectedIndex) : "",
                                    320, currentForm.getLabel(currentForm.selectedIndex).equals("Nomer Hape") ? TextField.PHONENUMBER :
                                    currentForm.getLabel(currentForm.selectedIndex).equals("Kunci") && (currentForm.formType != 31)
                                    ? TextField.PASSWORD : TextField.ANY);
                            return;

                        // On the request popup edit toggles the selected checkbox.
                        case 8:
                            popupForm.setChecked(popupForm.selectedIndex,
                                    !popupForm.isChecked(popupForm.selectedIndex));
                            repaint();
                            return;

                        default:
                        {
                            // 27 is the generic store-the-value action. Some screens override it
                            // so the continue handler can tell them apart.
                            inputAction = 27;
                            int constraints = TextField.ANY;
                            if (currentScreenId == 23)
                            {
                                if (currentForm.getLabel(currentForm.selectedIndex).equals("Nomer Hape"))
                                {
                                    constraints = TextField.PHONENUMBER;
                                }
                            }
                            else if (currentScreenId == 17)
                            {
                                inputAction = 6;
                                constraints = TextField.PHONENUMBER;
                            }
                            else if (currentScreenId == 29)
                            {
                                // Card form fields are numeric except the two name and number
                                // labels.
                                if (!currentForm.getLabel(currentForm.selectedIndex).equals("Jeneng Kartu kredit Mu")
                                        && !currentForm.getLabel(currentForm.selectedIndex).equals("Nomer Kartu Kredit"))
                                {
                                    constraints = TextField.NUMERIC;
                                }
                            }
                            else if (currentScreenId == 40)
                            {
                                inputAction = 15;
                                constraints = TextField.PHONENUMBER;
                            }
                            else if (currentScreenId == 14)
                            {
                                inputAction = 24;
                                constraints = TextField.PHONENUMBER;
                            }
                            else if (currentScreenId == 38)
                            {
                                if (!currentForm.getLabel(currentForm.selectedIndex).equals("Recipient username"))
                                {
                                    constraints = TextField.NUMERIC;
                                }
                            }
                            else if (currentScreenId == 13 && currentForm.getLabel(currentForm.selectedIndex).equals("Port"))
                            {
                                constraints = TextField.NUMERIC;
                            }
                            showInput(currentForm.getLabel(currentForm.selectedIndex), currentForm.getValue(
                                    currentForm.selectedIndex) != null ? currentForm.getValue(currentForm.selectedIndex) : "",
                                    320, constraints);
                            return;
                        }
                    }
                }
                else if (c == quitCommand)
                {
                    // Quit on login, connection type and entry screens exits at once. Elsewhere
                    // the session is logged out first with request 300.
                    if (currentScreenId != 15 && currentScreenId != 42 && currentScreenId != 16)
                    {
                        showWaitScreen("Minggat", 0, "Metu Bos..");
                        responseHandler.sendRequest((short) 300);
                        return;
                    }
                    midlet.quit();
                }
            }
            else
            {
                // Continue or send with an overlay up acts on inputAction, the action the overlay
                // was opened for.
                if (screenState > 0)
                {
                    switch (inputAction)
                    {
                        case 14:
                            handleLoginResult(2);
                            break;

                        case 15:
                            // Sends the last text box contents as the value of request 205 after
                            // trimming; an empty box sends nothing.
                            if (inputBox.getString() != null && inputBox.getString().length() > 0)
                            {
                                trimLastChar();
                                showWaitScreen("Ngirim Kode", 0, "Njaluk Kode Autentik...");
                                responseHandler.sendRequestWithValue((short) 205, inputBox.getString());
                            }
                            return;

                        // These actions only dismiss the overlay.
                        case 16:
                        case 26:
                        case 44:
                            screenState = 0;
                            break;

                        // Postponing activation continues login, or returns to the roster when
                        // activation was demanded by a roster action (pendingConfirm).
                        case 18:
                            if (!pendingConfirm)
                            {
                                handleLoginResult(1);
                                break;
                            }
                            pendingConfirm = false;
                            setScreenId(10);
                            screenState = 0;
                            break;

                        case 19:
                            screenState = 3;
                            break;

                        case 20:
                            handleLoginResult(0);
                            break;

                        // Confirmed deletion of the captured contact.
                        case 21:
                            showWaitScreen("Mbusek kontak", 0, "A.A ojo di busek yo...");
                            responseHandler.sendRequestWithValue((short) 406, contact.id);
                            return;

                        case 22:
                            showWaitScreen("Mbusek Grup", 0, "Ganti jeneng jenenge");
                            responseHandler.sendRequestWithValue((short) 409, group.id);
                            return;

                        case 23:
                            setScreenId(41);
                            screenState = 0;
                            break;

                        // Call using smsText and smsNumber with mode 0, whereas the call form
                        // sends mode 1.
                        case 29:
                            showWaitScreen("Telpon", 0, "Njaluk Kode Autentik...");
                            responseHandler.call(smsText, smsNumber, 0);
                            break;

                        // loginState 3 records that removal, not setup, is in progress. Empty
                        // values for the messenger's two credential fields are added to imDetails,
                        // which is then saved.
                        case 30:
                            loginState = 3;
                            // Removal clears that messenger's credential fields and saves.
                            // imDetails is created if the details were never fetched.
                            if (imDetails == null)
                            {
                                imDetails = new Packet((short) 906);
                            }
                            if (messenger == 1)
                            {
                                showWaitScreen("Mbuang IM", screenState, "Mbuang MSN...");
                                imDetails.addField(new Message((short) 15, ""));
                                imDetails.addField(new Message((short) 16, ""));
                            }
                            else if (messenger == 2)
                            {
                                showWaitScreen("Mbuang IM", screenState, "Mbuang YAHOO...");
                                imDetails.addField(new Message((short) 18, ""));
                                imDetails.addField(new Message((short) 19, ""));
                            }
                            responseHandler.saveImSettings();
                            break;

                        case 34:
                            showCreditMenu();
                            break;

                        case 35:
                            showWaitScreen("Blok Musuh", 29, "Gak getun to...");
                            responseHandler.block(tabs.getChat(tabs.activeIndex).getUsername(), true);
                            break;

                        // Opens a private chat with the typed name in lower case; an empty box
                        // does nothing.
                        case 38:
                            if (inputBox.getString() != null && inputBox.getString().length() > 0)
                            {
                                Contact partner = new Contact(inputBox.getString().toLowerCase(), 1, 1, 0);
                                partner.setField(57, inputBox.getString().toLowerCase());
                                tabs.openChat(partner, 1, 1);
                                display.setCurrent(this);
                            }
                            break;

                        // Dismissing a notice restores the overlay it covered.
                        case 43:
                            screenState = noticeForm.previousState;
                            break;

                        case 45:
                        case 46:
                            // confirmed: submit the form again
                            screenState = 0;
                            // The recursive call runs the form submit path with inputAction still
                            // 45 or 46, which makes case 29 or 38 send the real request. It relies
                            // on the canvas, not a text box, being current.
                            commandAction(continueCommand, this);
                            break;

                        default:
                            break;
                    }
                    repaint();
                    return;
                }
                // Continue in a text box stores or sends the typed value according to inputAction,
                // then returns to the canvas at the end.
                if (display.getCurrent() == inputBox)
                {
                    switch (inputAction)
                    {
                        case 0: //add group
                        case 10: //change group name
                            // Empty names are ignored and the box stays open.
                            if (inputBox.getString() != null && inputBox.getString().length() > 0)
                            {
                                if (inputAction == 0)
                                {
                                    showWaitScreen("Nambah Grup", 0, "Nambah Grup Sabar...");
                                    responseHandler.addGroup(inputBox.getString());
                                    return;
                                }
                                if (inputAction == 10)
                                {
                                    showWaitScreen("Benak'ke", 0, "Ngapdet grup...");
                                    responseHandler.renameGroup(inputBox.getString(), group.id);
                                }
                            }
                            return;

                        case 1: //sms text entered, ask for the number
                            smsText = inputBox.getString();
                            inputAction = 2;
                            // Prefills the number prompt with the captured contact's mobile number
                            // when there is one.
                            showInput("Nomer Hape", (contact != null && contact.mobileNumber != null) ? contact.mobileNumber : "", 320, TextField.PHONENUMBER);
                            return;

                        case 2: //send sms
                            if (inputBox.getString() != null && inputBox.getString().length() > 0)
                            {
                                trimLastChar();
                                showWaitScreen("SMS", 0, "Ngirim SMS...");
                                // Sends the SMS to the typed number with the body kept in smsText;
                                // an empty number keeps the box open.
                                responseHandler.sendMessage((short) 2, inputBox.getString(), -1, smsText);
                            }
                            return;

                        // First step of add by phone: the number goes to smsText, then the display
                        // name prompt (inputAction 5) opens.
                        case 4:
                            if (inputBox.getString().length() > 0)
                            {
                                trimLastChar();
                                smsText = inputBox.getString();
                                inputAction = 5;
                                showInput("Tampilan Jeneng", "", 320, TextField.ANY);
                            }
                            return;

                        // With more than one group the chooser opens and finish completes the add.
                        // Otherwise the contact is added at once to the only group's tag.
                        case 5:
                            if (buildGroupMenu("Nambah nang Grup", screenState) > 1)
                            {
                                screenState = 8;
                                break;
                            }
                            showWaitScreen("Nambah Kontak", 0, "Sabar bos...");
                            responseHandler.addContact(inputBox.getString(), smsText, null, null, null, addToGroupMenu.getItemTag(0), false);
                            return;

                        case 6:
                        case 8:
                        case 9:
                        case 11:
                        case 15:
                        case 24:
                        case 25:
                        case 27:
                            // Stores the typed value into the selected form item. Values typed
                            // into a box titled "Jeneng Mu" are lower-cased; others are
                            // NUL-trimmed first.
                            if (inputBox.getTitle().equals("Jeneng Mu"))
                            {
                                currentForm.setValue(currentForm.selectedIndex, inputBox.getString().toLowerCase());
                                break;
                            }
                            trimLastChar();
                            currentForm.setValue(currentForm.selectedIndex, inputBox.getString());
                            break;

                        case 7:
                        {
                            // Whitespace-only messages are dropped and the box stays open.
                            String message = inputBox.getString().trim();
                            if (message.length() > 0)
                            {
                                synchronized (tabs)
                                {
                                    ChatScreen chat = tabs.getChat(tabs.activeIndex);
                                    // The own message is added to the chat before sending, with
                                    // the logged-in account name as sender.
                                    chat.addMessage(0, ResponseHandler.account[0], message); //add own message to screen
                                    // Room chats send by room name and chatKind. Contact chats
                                    // pick the id that matches chat.type (1, 4 or otherwise the
                                    // third kind). Chats without a contact id fall back to the
                                    // username with contact id -1.
                                    if (chat.roomName != null)
                                    {
                                        responseHandler.sendRoomMessage((short) chat.type, chat.roomName, message, chat.chatKind);
                                    }
                                    else if (chat.getContactId() != -1)
                                    {
                                        responseHandler.sendMessage((short) chat.type,
                                                chat.type == 1 ? chat.getUsername() :
                                                chat.type == 4 ? chat.getMsnUsername() : chat.getYahooId(), chat.getContactId(), message);
                                    }
                                    else if (chat.getUsername() != null)
                                    {
                                        responseHandler.sendMessage((short) chat.type, chat.getUsername(), -1, message);
                                    }
                                }
                                setScreenId(6);
                                break;
                            }
                            return;
                        }

                        // Sends the typed activation code with request 204.
                        case 13:
                            if (inputBox.getString() != null && inputBox.getString().length() > 0)
                            {
                                showWaitScreen("Ngaktifke Account", 0, "Sabar Mbul....");
                                responseHandler.sendRequestWithValue((short) 204, inputBox.getString());
                            }
                            break;

                        // Adds a contact by its id on the messenger named by the selected form
                        // item, with no group (-1).
                        case 31:
                            if (inputBox.getString() != null && inputBox.getString().length() > 0)
                            {
                                if (currentForm.getLabel(currentForm.selectedIndex).equals("MSN"))
                                {
                                    showWaitScreen("Nambah Kontak", 0, "Nambah MSN sabar...");
                                    responseHandler.addContact(null, null, null, inputBox.getString().trim(), null, -1,
                                            false);
                                    return;
                                }
                                if (currentForm.getLabel(currentForm.selectedIndex).equals("Yahoo!"))
                                {
                                    showWaitScreen("Nambah Kontak", 0, "Nambah Yahoo! sabar...");
                                    responseHandler.addContact(null, null, null, null, inputBox.getString().trim(), -1,
                                            false);
                                }
                            }
                            return;

                        // Generic edits store the value as typed, except the two username labels,
                        // which are lower-cased.
                        case 50:
                            if (!currentForm.getLabel(currentForm.selectedIndex).equals("Jeneng Mig33")
                                    && !currentForm.getLabel(currentForm.selectedIndex).equals("Recipient username"))
                            {
                                currentForm.setValue(currentForm.selectedIndex, inputBox.getString());
                                break;
                            }
                            currentForm.setValue(currentForm.selectedIndex, inputBox.getString().toLowerCase());
                            break;

                        default:
                            break;
                    }
                    display.setCurrent(this);
                    repaint();
                    return;
                }
                // Continue on a plain screen submits the form or follows the selected link item.
                switch (currentScreenId)
                {
                    case 3:
                    case 4:
                    case 5:
                    case 9:
                    case 11:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 22:
                    case 23:
                    case 25:
                    case 27:
                    case 29:
                    case 31:
                    case 34:
                    case 38:
                    case 40:
                    case 41:
                        // A fresh alert is built before anything else, so each failed submit shows
                        // only its own messages, with previousState 0.
                        alertForm = new MenuScreen(this, 21, "Bubrah", 0);
                        // Help requests send a different code per screen; the codes are passed
                        // through unchanged.
                        if (currentForm.getLabel(currentForm.selectedIndex).compareTo("Tulung?") == 0)
                        {
                            if (currentScreenId == 17)
                            {
                                showWaitScreen("Telpon", 0, "Nompo Bantuan...");
                                responseHandler.requestHelp(4);
                            }
                            else if (currentScreenId == 31)
                            {
                                showWaitScreen("Pendaftaran", 0, "Nompo Bantuan...");
                                responseHandler.requestHelp(5);
                            }
                            else if (currentScreenId == 11)
                            {
                                showWaitScreen("Gawe Kamar", 0, "Nompo Bantuan...");
                                responseHandler.requestHelp(2);
                            }
                            else if (currentScreenId == 34)
                            {
                                showWaitScreen("Golek Kamar", 0, "Nompo Bantuan...");
                                responseHandler.requestHelp(1);
                            }
                            else if (currentScreenId == 27)
                            {
                                showWaitScreen("Voucher/Prepaid Card", 0, "Nompo Bantuan...");
                                responseHandler.requestHelp(6);
                            }
                            else if (currentScreenId == 38)
                            {
                                showWaitScreen("Transfer credit", 0, "Nompo Bantuan...");
                                responseHandler.requestHelp(17);
                            }
                            else if (currentScreenId == 29)
                            {
                                showWaitScreen("Kartu Kredit", 0, "Nompo Bantuan...");
                                responseHandler.requestHelp(3);
                            }
                        }
                        else if (currentForm.getLabel(currentForm.selectedIndex).equals("Mig33"))
                        {
                            // Link items switch screens by label. The matching form is built on
                            // the next paint.
                            setScreenId(4);
                        }
                        else if (currentForm.getLabel(currentForm.selectedIndex).equals("Nomer Hape") &&
                                currentForm.getItemType(currentForm.selectedIndex) == 5)
                        {
                            // A type 5 "Nomer Hape" item starts add by phone with a number prompt
                            // (inputAction 4).
                            inputAction = 4;
                            showInput("Nomer Hape", "", 320, TextField.PHONENUMBER);
                            return;
                        }
                        else if (currentForm.getLabel(currentForm.selectedIndex).equals("MSN"))
                        {
                            inputAction = 31;
                            showInput("MSN Username", "", 320, TextField.ANY);
                            return;
                        }
                        else if (currentForm.getLabel(currentForm.selectedIndex).equals("Yahoo!") && currentScreenId == 3)
                        {
                            inputAction = 31;
                            showInput("Yahoo! ID", "", 320, TextField.ANY);
                            return;
                        }
                        else if (currentForm.getLabel(currentForm.selectedIndex).equals("Mlebu") &&
                                currentScreenId == 16)
                        {
                            setScreenId(15);
                        }
                        else if (currentForm.getLabel(currentForm.selectedIndex).equals("Daftar"))
                        {
                            setScreenId(31);
                        }
                        else if (currentForm.getLabel(currentForm.selectedIndex).equals("Tipe Koneksi"))
                        {
                            setScreenId(42);
                            repaint();
                            return;
                        }
                        else if (currentForm.getLabel(currentForm.selectedIndex).equals("Lebokke Kode"))
                        {
                            inputAction = 13;
                            showInput("Lebokke Kode", "", 320, TextField.NUMERIC);
                            return;
                        }
                        else if (currentForm.getLabel(currentForm.selectedIndex).equals("Kirim Kode"))
                        {
                            setScreenId(40);
                        }
                        else if (currentForm.getLabel(currentForm.selectedIndex).equals("Elingke kapan-kapan"))
                        {
                            // "Elingke kapan-kapan" behaves like postponing activation: it
                            // continues login, or returns to the roster when pendingConfirm marks
                            // that the prompt came from a roster action.
                            if (!pendingConfirm)
                            {
                                handleLoginResult(1);
                            }
                            else
                            {
                                pendingConfirm = false;
                                setScreenId(10);
                            }
                        }
                        else if (currentForm.getLabel(currentForm.selectedIndex).equals("Daftar"))
                        {
                            setScreenId(31);
                        }
                        else if (currentForm.getLabel(currentForm.selectedIndex).equals("Lali Kunci"))
                        {
                            setScreenId(14);
                        }
                        else if (currentForm.getLabel(currentForm.selectedIndex).equals("Kartu Kredit"))
                        {
                            setScreenId(29);
                        }
                        else if (currentForm.getLabel(currentForm.selectedIndex).equals("Voucher/Prepaid Card"))
                        {
                            setScreenId(27);
                        }
                        else if (!currentForm.getLabel(currentForm.selectedIndex).equals("Kirim Duit"))
                        {
                            // Any other item submits the form. Fields are collected by label, and
                            // the first empty required field stops the loop with one alert line.
                            boolean valid = true;
                            boolean call = false;
                            String username = null;
                            String password = null;
                            String msisdn = null;
                            String destNumber = null;
                            String sourceNumber = null;
                            String cardNumber = null;
                            String expiry = null;
                            String cvn = null;
                            String newPassword = null;
                            String roomName = null;
                            String mig33Name = null;
                            String displayName = null;
                            String msnUsername = null;
                            String number = null;
                            String amount = null;
                            String yahooId = null;
                            String server = null;
                            String port = null;
                            // collect and validate the form fields
                            for (int i = 0; i < currentForm.getItemCount(); i++)
                            {
                                // Type 0 items are text fields, identified only by label, so
                                // renaming a label in FormScreen changes what is validated and
                                // sent.
                                if (currentForm.getItemType(i) == 0)
                                {
                                    if (currentForm.getLabel(i).equals("Jeneng Mu") ||
                                            currentForm.getLabel(i).equals("Recipient username")) // for transfer screen
                                    {
                                        // On login 15 the username also becomes mig33Name, which
                                        // is what login sends.
                                        if (currentForm.getValue(i) == null || currentForm.getValue(i).length() <= 0)
                                        {
                                            valid = false;
                                            alertForm.addText("Jeneng Mu diprlok'ke.");
                                            break;
                                        }
                                        username = currentForm.getValue(i);
                                        if (currentScreenId == 15)
                                        {
                                            mig33Name = currentForm.getValue(i);
                                        }
                                    }
                                    else if (currentForm.getLabel(i).equals("Tampilan Jeneng") ||
                                            currentForm.getLabel(i).equals("Jeneng Kartu kredit Mu") ||
                                            currentForm.getLabel(i).equals("Jeneng mu"))
                                    {
                                        if (currentForm.getValue(i) == null || currentForm.getValue(i).length() <= 0)
                                        {
                                            valid = false;
                                            alertForm.addText(currentForm.getLabel(i) + " diperlukan.");
                                            break;
                                        }
                                        displayName = currentForm.getValue(i);
                                    }
                                    else if (currentForm.getLabel(i).equals("Jeneng Mig33"))
                                    {
                                        // Optional on the detail screen 9 and required on every
                                        // other screen, like the amount, "Nompo Nomer" and "Nomer
                                        // Hape" below.
                                        if (currentForm.getValue(i) != null && currentForm.getValue(i).length() > 0)
                                        {
                                            mig33Name = currentForm.getValue(i);
                                        }
                                        else if (currentScreenId != 9)
                                        {
                                            valid = false;
                                            alertForm.addText("Jeneng Mu Mig33 Di Perlok'ke.");
                                            break;
                                        }
                                    }
                                    else if (currentForm.getLabel(i).equals(amountLabel))
                                    {
                                        if (currentForm.getValue(i) != null && currentForm.getValue(i).length() > 0)
                                        {
                                            amount = currentForm.getValue(i);
                                        }
                                        else if (currentScreenId != 9)
                                        {
                                            valid = false;
                                            alertForm.addText(amountLabel + " diperlukan.");
                                            break;
                                        }
                                    }
                                    else if (currentForm.getLabel(i).equals("Nompo Nomer"))
                                    {
                                        if (currentForm.getValue(i) != null && currentForm.getValue(i).length() > 0)
                                        {
                                            number = currentForm.getValue(i);
                                        }
                                        else if (currentScreenId != 9)
                                        {
                                            valid = false;
                                            alertForm.addText("Menenei Nomer");
                                            break;
                                        }
                                    }
                                    else if (currentForm.getLabel(i).equals("MSN Username"))
                                    {
                                        if (currentForm.getValue(i) != null && currentForm.getValue(i).length() > 0)
                                        {
                                            msnUsername = currentForm.getValue(i);
                                        }
                                    }
                                    else if (currentForm.getLabel(i).equals("Yahoo! ID"))
                                    {
                                        if (currentForm.getValue(i) != null && currentForm.getValue(i).length() > 0)
                                        {
                                            yahooId = currentForm.getValue(i);
                                        }
                                    }
                                    else if (currentForm.getLabel(i).equals("Kunci"))
                                    {
                                        if (currentForm.getValue(i) == null || currentForm.getValue(i).length() <= 0)
                                        {
                                            valid = false;
                                            alertForm.addText("Kunci Diperlok ke");
                                            break;
                                        }
                                        password = currentForm.getValue(i);
                                    }
                                    else if (currentForm.getLabel(i).equals("Nomer Hape"))
                                    {
                                        if (currentForm.getValue(i) != null && currentForm.getValue(i).length() > 0)
                                        {
                                            msisdn = currentForm.getValue(i);
                                        }
                                        else if (currentScreenId != 9)
                                        {
                                            valid = false;
                                            alertForm.addText("Nomor HP diperlukan.");
                                            break;
                                        }
                                    }
                                    else if (currentForm.getLabel(i).equals("Nomor Tujuan"))
                                    {
                                        if (currentForm.getValue(i) == null || currentForm.getValue(i).length() <= 0)
                                        {
                                            valid = false;
                                            alertForm.addText("Nomor Tujuan diperlukan.");
                                            break;
                                        }
                                        destNumber = currentForm.getValue(i);
                                    }
                                    else if (currentForm.getLabel(i).equals("Nomer Asli"))
                                    {
                                        if (currentForm.getValue(i) == null || currentForm.getValue(i).length() <= 0)
                                        {
                                            valid = false;
                                            alertForm.addText("Nomor Asal diperloke");
                                            break;
                                        }
                                        sourceNumber = currentForm.getValue(i);
                                    }
                                    else if (currentForm.getLabel(i).equals("Nomer Kartu Kredit"))
                                    {
                                        if (currentForm.getValue(i) == null || currentForm.getValue(i).length() <= 0)
                                        {
                                            valid = false;
                                            alertForm.addText("Nomer kartu di perloke");
                                            break;
                                        }
                                        cardNumber = currentForm.getValue(i);
                                    }
                                    else if (currentForm.getLabel(i).equals("Expiry Date (MMYY)"))
                                    {
                                        if (currentForm.getValue(i) == null || currentForm.getValue(i).length() <= 0)
                                        {
                                            valid = false;
                                            alertForm.addText("Expiry Date (MMYY) is required.");
                                            break;
                                        }
                                        expiry = currentForm.getValue(i);
                                    }
                                    else if (currentForm.getLabel(i).equals("Verification N0. (CVN)"))
                                    {
                                        if (currentForm.getValue(i) == null || currentForm.getValue(i).length() <= 0)
                                        {
                                            valid = false;
                                            alertForm.addText("Verification N0. (CVN) is required.");
                                            break;
                                        }
                                        cvn = currentForm.getValue(i);
                                    }
                                    else if (currentForm.getLabel(i).equals("Kunci Anyar"))
                                    {
                                        if (currentForm.getValue(i) == null || currentForm.getValue(i).length() <= 0)
                                        {
                                            valid = false;
                                            alertForm.addText("Paswod seng anyar mau opo.");
                                            break;
                                        }
                                        newPassword = currentForm.getValue(i);
                                    }
                                    else if (currentForm.getLabel(i).equals("Jeneng Kamar") ||
                                            currentForm.getLabel(i).equals("Jeneng Kamar Anyar"))
                                    {
                                        if (currentForm.getValue(i) == null || currentForm.getValue(i).length() <= 0)
                                        {
                                            valid = false;
                                            alertForm.addText("Jeneng Kamar Diperloke");
                                            break;
                                        }
                                        roomName = currentForm.getValue(i);
                                    }
                                    else if (currentForm.getLabel(i).equals("Nomer"))
                                    {
                                        if (currentForm.getValue(i) == null || currentForm.getValue(i).length() <= 0)
                                        {
                                            valid = false;
                                            alertForm.addText("Number is required.");
                                            break;
                                        }
                                        number = currentForm.getValue(i);
                                    }
                                    else if (currentForm.getLabel(i).equals("Server"))
                                    {
                                        if (currentForm.getValue(i) == null || currentForm.getValue(i).length() <= 0)
                                        {
                                            valid = false;
                                            alertForm.addText("Server diperlok'ke");
                                            break;
                                        }
                                        server = currentForm.getValue(i);
                                    }
                                    else if (currentForm.getLabel(i).equals("Port"))
                                    {
                                        if (currentForm.getValue(i) == null || currentForm.getValue(i).length() <= 0)
                                        {
                                            valid = false;
                                            alertForm.addText("Port is required.");
                                            break;
                                        }
                                        port = currentForm.getValue(i);
                                    }
                                }
                                else if (currentForm.getItemType(i) == 1)
                                {
                                    // Type 1 items are masked fields; only "Kunci" is read.
                                    if (currentForm.getLabel(i).equals("Kunci"))
                                    {
                                        if (currentForm.getValue(i) == null || currentForm.getValue(i).length() <= 0)
                                        {
                                            valid = false;
                                            alertForm.addText("Kunci Diperlok ke");
                                            break;
                                        }
                                        password = currentForm.getValue(i);
                                    }
                                }
                                else if (currentForm.getItemType(i) == 6)
                                {
                                    // Checkbox items keep their text in the value, so the label is
                                    // read through getValue. "TC" must be checked, and "Golek
                                    // telpon" sets the call flag.
                                    if (currentForm.getValue(i).equals("TC"))
                                    {
                                        if (!currentForm.isChecked(i))
                                        {
                                            valid = false;
                                            alertForm.addText("Kowe setuju syarat-syarate mbah dukun a.a.");
                                            break;
                                        }
                                    }
                                    else if (currentForm.getValue(i).equals("Golek telpon"))
                                    {
                                        call = currentForm.isChecked(i);
                                    }
                                }
                            }
                            // Valid input is sent according to the screen. Invalid input shows the
                            // alert built above (state 21), whose back returns to the form.
                            if (valid)
                            {
                                switch (currentScreenId)
                                {
                                    case 4:
                                        // smsText and pendingConfirm keep the name and call flag
                                        // for the finish handler in case the group chooser is
                                        // needed.
                                        smsText = mig33Name;
                                        pendingConfirm = call;
                                        if (buildGroupMenu("Nambah nang Grup", screenState) > 1)
                                        {
                                            screenState = 8;
                                            repaint();
                                            break;
                                        }
                                        showWaitScreen("Nambah Kontak", 0, "Sabar bos...");
                                        responseHandler.addContact(null, null, mig33Name, null, null, addToGroupMenu.getItemTag(0), call);
                                        break;

                                    case 5:
                                        showWaitScreen("Mbenak ke Kunci", 0, "Awas dicolong  a.a  lho...");
                                        responseHandler.changePassword(password, newPassword);
                                        break;

                                    case 9:
                                        showWaitScreen("Nganyari Detail", 0, "Ngapdet kontak...");
                                        responseHandler.updateContact(displayName, msisdn, mig33Name, msnUsername, yahooId,
                                                contact.id, contact.groupId);
                                        break;

                                    case 11:
                                        showWaitScreen("Gawe Kamar", 0, "Sepurane bos Gawe " +
                                                "akses seng cepet gak usah gae room wae, " +
                                                "Manut mig33 wae yo boss..");
                                        responseHandler.sendRequestWithValue((short) 705, roomName);
                                        break;

                                    case 13:
                                        // A manual server switches to socket mode and pings with
                                        // request 2 using the typed server and port.
                                        Main.connectionMode = Main.MODE_SOCKET;
                                        ServerConfig.server = server;
                                        ServerConfig.port = port;
                                        showWaitScreen("Ping", 0, "Ngetest Koneksi...");
                                        responseHandler.sendRequest((short) 2);
                                        break;

                                    case 14:
                                        showWaitScreen("Lali Kunci", 0, "Ngopo Kuncimu bos...");
                                        responseHandler.recoverPassword(msisdn);
                                        break;

                                    case 15:
                                        showWaitScreen("Mlebu", 0, "Sugeng Rawuh...");
                                        responseHandler.login(mig33Name, password);
                                        break;

                                    case 17:
                                        showWaitScreen("Telpon", 0, "Njaluk Upah...");
                                        responseHandler.call(sourceNumber, destNumber, 1);
                                        break;

                                    case 22:
                                        // Saves this messenger's name and password in its two
                                        // credential fields plus a third field set to byte 0,
                                        // creating imDetails if it was never fetched.
                                        if (imDetails == null)
                                        {
                                            imDetails = new Packet((short) 906);
                                        }
                                        if (messenger == 1)
                                        {
                                            showWaitScreen("MSN Setup", screenState, "Sek ngirim....");
                                            imDetails.addField(new Message((short) 15, username));
                                            imDetails.addField(new Message((short) 16, password));
                                            imDetails.addField(new Message((short) 17, (byte) 0));
                                        }
                                        else if (messenger == 2)
                                        {
                                            showWaitScreen("Atur Yahoo!", screenState, "Sek ngirim....");
                                            imDetails.addField(new Message((short) 18, username));
                                            imDetails.addField(new Message((short) 19, password));
                                            imDetails.addField(new Message((short) 20, (byte) 0));
                                        }
                                        responseHandler.saveImSettings();
                                        break;

                                    case 23:
                                        showWaitScreen("Ngajak konco", 0, "Sek-sek leren....");
                                        responseHandler.inviteFriend(msisdn, displayName);
                                        break;

                                    case 27:
                                        showWaitScreen("Voucher/Prepaid Card", 0, "Ojo lingak-linguk...");
                                        responseHandler.recharge(5, null, null, null, null, null, null, number);
                                        break;

                                    case 29:
                                    {
                                        // recharge amount in cents
                                        String amountCents = "";
                                        // The selected item picks the amount. Example: "Recharge
                                        // AUD$20" gives "2000", which the confirmation shows as
                                        // 2000 / 100 = AUD$20.
                                        if (currentForm.getLabel(currentForm.selectedIndex).equals("Recharge AUD$10"))
                                        {
                                            amountCents = "1000";
                                        }
                                        else if (currentForm.getLabel(currentForm.selectedIndex).equals("Recharge AUD$20"))
                                        {
                                            amountCents = "2000";
                                        }
                                        else if (currentForm.getLabel(currentForm.selectedIndex).equals("Recharge AUD$50"))
                                        {
                                            amountCents = "5000";
                                        }
                                        // The first submit only asks for confirmation and sets 45.
                                        // Continue on that confirmation replays this submit, which
                                        // then sends recharge mode 3.
                                        if (inputAction == 45)
                                        {
                                            showWaitScreen("Recharge", 0, "Ojo lingak-linguk...");
                                            responseHandler.recharge(3, cardNumber, expiry, amountCents, cvn, displayName,
                                                    null, null);
                                            break;
                                        }
                                        inputAction = 45;
                                        confirmForm = new MenuScreen(this, 22, "Confirm", 0);
                                        confirmForm.setText("You are about to recharge AUD$" + (Integer.parseInt(amountCents) / 100) + " through credit card.");
                                        screenState = 22;
                                        break;
                                    }

                                    case 31:
                                        showWaitScreen("Pendaftaran", 0, "Enteni sek Mbul.....");
                                        responseHandler.register(username, password, msisdn);
                                        break;

                                    case 34:
                                        // listForm is cleared and pendingName kept, so the result
                                        // pages repeat this search.
                                        listForm = null;
                                        pendingName = roomName;
                                        showWaitScreen("Golek Kamar", 0, "Masuk nang madiun wae....");
                                        responseHandler.searchRooms(roomName, -1, null);
                                        break;

                                    case 38:
                                        // First submit sends a check (mode 1) and sets 46.
                                        // Replaying the submit after confirmation sends the
                                        // transfer (mode 2). The amount is multiplied by 100: "5"
                                        // sends 500.
                                        if (inputAction == 46)
                                        {
                                            showWaitScreen("Transfer credit", 0, "Transfering credit...");
                                            responseHandler.transferCredit(username, Integer.parseInt(amount) * 100, 2);
                                            break;
                                        }
                                        inputAction = 46;
                                        showWaitScreen("Transfer credit", 0, "Ngecek Duit....");
                                        responseHandler.transferCredit(username, Integer.parseInt(amount) * 100, 1);
                                        break;

                                    case 40:
                                        showWaitScreen("Ngirim Kode", 0, "Ngirim Kode Mbul...");
                                        responseHandler.sendRequestWithValue((short) 205, msisdn);
                                        break;

                                    default:
                                        break;
                                }
                            }
                            else
                            {
                                screenState = 21;
                            }
                        }
                        else
                        {
                            // "Kirim Duit" sends help request 16.
                            showWaitScreen("Recharge", 0, "Nompo Bantuan...");
                            responseHandler.requestHelp(16);
                        }
                        repaint();
                        return;

                    case 7:
                        // Saves only checkboxes whose state was changed. The label picks toggle 4
                        // or 5, and any other label toggle 6, and doNotDisturb follows the "Ora
                        // gelem di ganggu" box.
                        for (int i = 0; i < currentForm.getItemCount(); i++)
                        {
                            if (currentForm.getItemType(i) == 6 && currentForm.isModified(i))
                            {
                                saveToggle(currentForm.getLabel(i).equals("MSN") ? 4 :
                                        currentForm.getLabel(i).equals("Yahoo!") ? 5 : 6, currentForm.isChecked(i) ? 1 : 0);
                                if (currentForm.getLabel(i).equals("Ora gelem di ganggu"))
                                {
                                    doNotDisturb = currentForm.isChecked(i);
                                }
                            }
                        }
                        messenger = 1;
                        loginState = 1;
                        setScreenId(22);
                        screenState = 0;
                        // An enabled toggle for a messenger without credentials opens its setup
                        // screen (22), first messenger first. When neither needs setup, the
                        // connection chain starts from messenger 1 on screen 7.
                        if (loadToggle(4) == 1 && !msnEnabled)
                        {
                            messenger = 1;
                        }
                        else if (loadToggle(5) == 1 && !yahooEnabled)
                        {
                            messenger = 2;
                        }
                        else
                        {
                            setScreenId(7);
                            messenger = 1;
                            reconnect();
                        }
                        repaint();
                        return;

                    case 8:
                        // Accept starts with both flags true, and unchecked boxes clear them:
                        // "Nambah neng Daftar Kontak" clears pendingConfirm and "Golek telpon"
                        // clears pendingAdd.
                        if (popupForm.getLabel(popupForm.selectedIndex).equals("Huk-uh"))
                        {
                            pendingConfirm = true;
                            pendingAdd = true;
                            for (int i = 0; i < popupForm.getItemCount(); i++)
                            {
                                if (popupForm.getItemType(i) == 6)
                                {
                                    if (popupForm.getValue(i).equals("Nambah neng Daftar Kontak"))
                                    {
                                        if (!popupForm.isChecked(i))
                                        {
                                            pendingConfirm = false;
                                        }
                                    }
                                    else if (popupForm.getValue(i).equals("Golek telpon") && !popupForm.isChecked(i))
                                    {
                                        pendingAdd = false;
                                    }
                                }
                            }
                            // More than one group shows the chooser (state 8), and finish then
                            // completes the accept; otherwise it is sent with the only group.
                            if (buildGroupMenu("Nambah nang Grup", screenState) > 1)
                            {
                                screenState = 8;
                                display.setCurrent(this);
                                repaint();
                                return;
                            }
                            showWaitScreen("Nompo kontak", 0, "Nambah kontak sek....");
                            responseHandler.acceptContact(pendingItems.firstElement().toString(), pendingConfirm,
                                    pendingAdd, addToGroupMenu.getItemTag(0));
                            return;
                        }
                        if (popupForm.getLabel(popupForm.selectedIndex).equals("Tolak"))
                        {
                            showWaitScreen("Njaluk kontak", 0, "Ngopo di tolak bos..");
                            // Declining sends 414 with the queued request value.
                            responseHandler.sendRequestWithValue((short) 414, pendingItems.firstElement().toString());
                            return;
                        }
                        break;

                    case 20:
                        // The credit screen's continue goes to recharge 25 on "Recharge" and to
                        // transfer 38 on any other item.
                        if (currentForm.getLabel(currentForm.selectedIndex).equals("Recharge"))
                        {
                            setScreenId(25);
                        }
                        else
                        {
                            setScreenId(38);
                        }
                        repaint();
                        return;

                    case 42:
                        // "Manual" opens the server form 13. "HTTP" selects and saves HTTP mode.
                        // Any other choice selects socket mode without saving, then request 2
                        // tests the connection.
                        if (currentForm.getLabel(currentForm.selectedIndex).equals("Manual"))
                        {
                            setScreenId(13);
                            repaint();
                            return;
                        }
                        if (currentForm.getLabel(currentForm.selectedIndex).equals("HTTP"))
                        {
                            Main.connectionMode = Main.MODE_HTTP;
                            saveTcpSetting(Main.connectionMode);
                        }
                        else
                        {
                            Main.connectionMode = Main.MODE_SOCKET;
                        }
                        showWaitScreen("Nyambung", 0, "Wes siap tenan rung Mbul...");
                        responseHandler.sendRequest((short) 2);
                        return;

                    default:
                        return;
                }
            }
        }
    }

    /**
     * Opens a new text box with continue and back, with this canvas as listener, and makes it
     * current. The caller sets inputAction first, since continue and back dispatch on it.
     */
    private void showInput(String label, String content, int max, int constraints)
    {
        inputBox = new TextBox(label, content, max, constraints);
        inputBox.setCommandListener(this);
        inputBox.removeCommand(editCommand);
        inputBox.removeCommand(finishCommand);
        inputBox.removeCommand(sendCommand);
        inputBox.addCommand(continueCommand);
        inputBox.addCommand(backCommand);
        display.setCurrent(inputBox);
        currentCommand = continueCommand;
    }

    /**
     * Maps key presses to menu movement, scrolling, tab switching and commands. An open overlay
     * always takes UP and DOWN, and FIRE replays currentCommand except on the roster.
     */
    public final void keyPressed(int keyCode)
    {
        int gameAction = getGameAction(keyCode);

        switch (gameAction)
        {
            case UP:
                // With an overlay up, UP moves inside the menu returned by currentMenu.
                if (screenState > 0)
                {
                    currentMenu().moveUp();
                    repaint();
                    return;
                }
                switch (currentScreenId)
                {
                    case 1:
                    case 12:
                    case 18:
                    case 26:
                    case 28:
                    case 32:
                    case 35:
                    case 37:
                    case 39:
                        // Popup ids scroll their popup form; keep this list in step with the popup
                        // ids in paint.
                        popupForm.scrollUp();
                        repaint();
                        return;

                    case 6:
                        // Chats repaint only the content area, and only when scrollUp reports that
                        // the view moved.
                        if (tabs.getChat(tabs.activeIndex).scrollUp())
                        {
                            repaint(0, headerHeight, screenWidth, screenHeight - headerHeight);
                        }
                        return;

                    case 10: //contact list
                        // The roster repaints below the header, leaving the tab strip untouched.
                        roster.moveUp();
                        repaint(0, headerHeight, screenWidth, screenHeight - headerHeight);
                        return;

                    // Other screens move the form selection; screen 8 uses popupForm.
                    default:
                        (currentScreenId == 8 ? popupForm : currentForm).selectPrevious();
                        repaint();
                        return;
                }

            case LEFT:
                // LEFT and RIGHT switch tabs only on the roster or a chat with no overlay, passing
                // 1 or 2 as the direction to tabs.
                if (screenState == 0 && (currentScreenId == 10 ||
                        currentScreenId == 6))
                {
                    tabs.switchTab(1);
                    repaint();
                    return;
                }
                break;

            case RIGHT:
                if (screenState == 0 && (currentScreenId == 10 ||
                        currentScreenId == 6))
                {
                    tabs.switchTab(2);
                    repaint();
                    return;
                }
                break;

            case DOWN:
                if (screenState > 0)
                {
                    currentMenu().moveDown();
                    repaint();
                    return;
                }
                switch (currentScreenId)
                {
                    case 1:
                    case 12:
                    case 18:
                    case 26:
                    case 28:
                    case 32:
                    case 35:
                    case 37:
                    case 39:
                        popupForm.scrollDown();
                        repaint();
                        return;

                    case 6:
                        if (tabs.getChat(tabs.activeIndex).scrollDown())
                        {
                            repaint(0, headerHeight, screenWidth, screenHeight - headerHeight);
                        }
                        return;

                    case 10:
                        roster.moveDown();
                        repaint(0, headerHeight, screenWidth, screenHeight - headerHeight);
                        return;

                    default:
                        (currentScreenId == 8 ? popupForm :
                            currentForm).selectNext();
                        repaint();
                        return;
                }

            case FIRE:
                // FIRE on the roster opens the slot's menu and selects its first entry in one
                // press. The menu command resets the selection, so a contact opens "Kamar" and the
                // search slot "Golek Musuh".
                if (currentScreenId == 10 && screenState == 0)
                {
                    if (Roster.getSlot(Roster.getSelectedIndex()).getType() == 3)
                    {
                        screenState = 10;
                        searchMenu.resetSelection();
                    }
                    else if (Roster.getSlot(Roster.getSelectedIndex()).getType() == 1)
                    {
                        screenState = 1;
                        contactMenu.resetSelection();
                    }
                    else if (Roster.getSlot(Roster.getSelectedIndex()).getType() == 0)
                    {
                        screenState = 2;
                        groupMenu.resetSelection();
                    }
                    commandAction(menuCommand, this);
                    commandAction(selectCommand, this);
                    return;
                }
                // Elsewhere FIRE repeats the command that paint last marked as primary.
                if (currentCommand != null)
                {
                    commandAction(currentCommand, this);
                    return;
                }
                break;

            default:
                // On the roster with no overlay, keys 3 and 9 page up and down, and 1 and 7 jump
                // to the top and bottom.
                if (screenState == 0 && currentScreenId == 10)
                {
                    if (keyCode == KEY_NUM3)
                    {
                        roster.pageUp();
                    }
                    else if (keyCode == KEY_NUM9)
                    {
                        roster.pageDown();
                    }
                    else if (keyCode == KEY_NUM1)
                    {
                        roster.scrollToTop();
                    }
                    else if (keyCode == KEY_NUM7)
                    {
                        roster.scrollToBottom();
                    }
                    repaint();
                }
                break;
        }
    }

    /**
     * Returns the overlay menu for screenState, or null when there is none. paint uses the null to
     * skip drawing an overlay, while select and key handlers call this only with an overlay up.
     */
    private MenuScreen currentMenu()
    {
        if (screenState == 0)
        {
            return null;
        }
        if (screenState == 3)
        {
            return settingsMenu;
        }
        if (screenState == 1)
        {
            return contactMenu;
        }
        if (screenState == 2)
        {
            return groupMenu;
        }
        if (screenState == 8)
        {
            return addToGroupMenu;
        }
        if (screenState == 10)
        {
            return searchMenu;
        }
        if (screenState == 21)
        {
            return alertForm;
        }
        if (screenState == 20)
        {
            return noticeForm;
        }
        if (screenState == 22)
        {
            return confirmForm;
        }
        if (screenState == 23)
        {
            return waitForm;
        }
        // Every other positive state (7, 9, 24 to 27, 29 to 35) shares the single listForm.
        // Building any new list replaces whichever list was open, so going back to an older list
        // means rebuilding it, as showRoomList and showChatMenu do.
        return listForm;
    }

    /**
     * Draws a 4-row upward arrow whose rows widen downward. Example: x 10, y 5 draws x 10 to 11 at
     * y 5, 9 to 12 at y 6, 8 to 13 at y 7, 7 to 14 at y 8.
     */
    public static void drawTriangleUp(Graphics g, int x, int y)
    {
        g.setColor(0, 0, 0);
        for (int i = 0; i < 4; i++)
        {
            g.drawLine(x, y, x + 1 + (2 * i), y);
            x--;
            y++;
        }
    }

    /**
     * Draws a 4-row downward arrow whose rows narrow downward. Example: x 10, y 5 draws x 10 to 17
     * at y 5, 11 to 16 at y 6, 12 to 15 at y 7, 13 to 14 at y 8.
     */
    public static void drawTriangleDown(Graphics g, int x, int y)
    {
        g.setColor(0, 0, 0);
        for (int i = 3; i >= 0; i--)
        {
            g.drawLine(x, y, x + 1 + (2 * i), y);
            x++;
            y++;
        }
    }

    /**
     * While blinking is set, this flips blinkOn and repaints only the header strip every 750 ms.
     * Otherwise it waits until lockRepaint notifies it or 30 seconds pass, then checks again. The
     * loop never ends.
     */
    public final void run()
    {
        while (true)
        {
            // blink the header while activity is in progress
            if (blinking)
            {
                blinkOn = !blinkOn;
                // Only the header strip is repainted, so a blink does not redraw the roster or
                // forms.
                repaint(0, 0, screenWidth, headerHeight);
                try
                {
                    Thread.sleep(750);
                }
                catch (Exception e)
                {
                }
                continue;
            }
            // Object.wait needs the monitor, and lockRepaint notifies while holding the same one,
            // so this wait wakes as soon as a lock is taken.
            synchronized (this)
            {
                try
                {
                    this.wait(30 * 1000);
                }
                catch (Exception e)
                {
                }
            }
        }
    }
}
