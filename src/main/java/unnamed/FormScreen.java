/*
 * Builds and draws one full-screen MIDP form whose content is fixed by a numeric form type: the
 * constructor appends labels, text and password fields, spacers, buttons and wrapped checkbox
 * lines to one Vector. It then works out how many items fit below the header and which item gets
 * the first focus. The navigation methods move selectedIndex and keep the visible window
 * topIndex..bottomIndex in step. They also set alignMode, which tells paint whether to lay items
 * out downward from the header or upward from near the bottom. Item heights are static, so every
 * instance shares them, and each constructor resets them from the measuring font; the window
 * arithmetic and the painters use the same heights. Accessors, navigation and paint all
 * synchronize on the instance.
 */
package unnamed;

import com.projectgoth.Roshan.Main;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Item types: 0 text field, 1 password field, 2 label, 4 spacer, 5 button, 6 checkbox line
public final class FormScreen {
    /**
     * Used only to fetch images by number for the checkbox states and the form 42 logo.
     */
    private MainCanvas owner;
    /**
     * These heights are static, so building any form resets them for every other instance; the
     * constructor sets them from MainCanvas.measureGraphics before any item is measured.
     */
    public static int headerHeight;
    public static int buttonHeight;
    public static int spacerHeight = 3;
    public static int labelHeight;
    public static int fieldHeight;
    public static int toggleHeight;
    /**
     * Left inset of labels and input boxes; buttons and checkboxes start at margin + 2.
     */
    public static int margin = 4;
    /**
     * Fixed when the instance is created from MainCanvas.screenWidth, e.g. 176 gives 170. wrapText
     * breaks lines against this width and wrapFormText against a narrower one.
     */
    private int textWidth = MainCanvas.screenWidth - 6;
    /**
     * Input box outline width, e.g. 150 on a 176-pixel screen; paintInputBox clips the text to 6
     * pixels less than this.
     */
    private int boxWidth = textWidth - 20;
    /**
     * Ordered FormItem list. Every index used by navigation, painting and the accessors refers to
     * a position in this Vector.
     */
    private Vector items = new Vector();
    public String title;
    public int formType;
    /**
     * Index of the focused item. On the text-only forms this can be a label, which paints no
     * highlight.
     */
    public int selectedIndex = 0;
    /**
     * First item in the visible window when painting top-down.
     */
    private int topIndex = 0;
    /**
     * Last item in the visible window. When painting bottom-up, painting starts from this item.
     */
    private int bottomIndex = 0;
    // 0 paints from the top item down, 1 from the bottom item up
    private int alignMode = 0;

    /**
     * defaultTextStr is used as a prefilled value, a name inserted into text, or the whole body
     * text, depending on the type. The list is filled before the window and the focus are
     * computed, so both see the complete form.
     */
    public FormScreen(MainCanvas canvas, String s, int type, String defaultTextStr) {
        owner = canvas;
        title = s;
        formType = type;

        // Fields, labels, toggles and the header all take the font height plus 2, e.g. 16 with a
        // 14-pixel font.
        toggleHeight = fieldHeight = labelHeight = headerHeight = MainCanvas.measureGraphics.getFont().getHeight() + 2;
        // Buttons get 2 pixels more than the other items, e.g. 18 with a 14-pixel font.
        buttonHeight = MainCanvas.measureGraphics.getFont().getHeight() + 4;

        switch (formType) {
            case 15:

                // Logon
                addField("Jeneng Mu", null);
                // The password label and the masked field both carry "Kunci", and setCredentials
                // finds the field by that exact label, so these strings must match it.
                items.addElement(new FormItem(this, false, null, 2, "Kunci"));
                items.addElement(new FormItem(this, false, null, 1, "Kunci"));
                items.addElement(new FormItem(this, false, null, 4, null));
                items.addElement(new FormItem(this, false, null, 5, "Mlebu"));
                items.addElement(new FormItem(this, false, null, 4, null));
                items.addElement(new FormItem(this, false, null, 5, "Lali Kunci"));
                items.addElement(new FormItem(this, false, null, 4, null));
                items.addElement(new FormItem(this, false, null, 5, "Daftar"));
                items.addElement(new FormItem(this, false, null, 4, null));
                items.addElement(new FormItem(this, false, null, 5, "Tipe Koneksi"));
                break;

            case 16:

                // Select to Mlebu or Daftar
                wrapText("Wes duwe nick urung Mbul, nek rung duwe pilih Daftar Nek wes duwe pilig Mlebu.");
                items.addElement(new FormItem(this, false, null, 4, null));
                items.addElement(new FormItem(this, false, null, 4, null));
                items.addElement(new FormItem(this, false, null, 4, null));
                items.addElement(new FormItem(this, false, null, 5, "Daftar"));
                items.addElement(new FormItem(this, false, null, 4, null));
                items.addElement(new FormItem(this, false, null, 4, null));
                items.addElement(new FormItem(this, false, null, 4, null));
                items.addElement(new FormItem(this, false, null, 5, "Mlebu"));

                break;

            case 40:
                wrapText("Iki nomer hapemu. Gantino nek salah. ");
                items.addElement(new FormItem(this, false, null, 4, null));
                // Prefilled from MainCanvas.userNumber, so the user only edits it when it is
                // wrong.
                addField("Nomer Hape", MainCanvas.userNumber);
                items.addElement(new FormItem(this, false, null, 5, "Terus"));
                break;

            case 14:
                wrapText("Nickmu lan passwordmu sedhela meneh dikirim ning hapemu.");
                items.addElement(new FormItem(this, false, null, 4, null));
                addField("Nomer Hape", MainCanvas.userNumber);
                items.addElement(new FormItem(this, false, null, 5, "Terus"));
                break;

            case 41:
                wrapText("Lebokke kodemu ben iso ngebel, kirim SMS lan nmapa bonus sing Gruatis Mbul!");
                items.addElement(new FormItem(this, false, null, 4, null));
                items.addElement(new FormItem(this, false, null, 5, "Lebokke Kode"));
                items.addElement(new FormItem(this, false, null, 4, null));
                items.addElement(new FormItem(this, false, null, 5, "Kirim Kode"));
                items.addElement(new FormItem(this, false, null, 4, null));
                items.addElement(new FormItem(this, false, null, 5, "Elingke kapan-kapan"));
                break;

            case 3:
                // Contact type
                wrapText("Tipe Kontak:");
                items.addElement(new FormItem(this, false, null, 5, "Mig33"));
                items.addElement(new FormItem(this, false, null, 4, null));
                items.addElement(new FormItem(this, false, null, 5, "Nomer Hape"));
                items.addElement(new FormItem(this, false, null, 4, null));
                items.addElement(new FormItem(this, false, null, 5, "MSN"));
                items.addElement(new FormItem(this, false, null, 4, null));
                items.addElement(new FormItem(this, false, null, 5, "Yahoo!"));
                break;

            case 4:
                addField("Jeneng Mig33", defaultTextStr);
                // Appends a checkbox block that starts unchecked after the name field.
                wrapFormText("Menehi Nomer Hape", false, "Golek telpon");
                items.addElement(new FormItem(this, false, null, 4, null));
                items.addElement(new FormItem(this, false, null, 5, "Terus"));
                break;

            case 17:
                addField("Nomor Tujuan", null);
                addField("Nomer Asli", null);
                items.addElement(new FormItem(this, false, null, 5, "Telpon Saiki"));
                items.addElement(new FormItem(this, false, null, 5, "Tulung?")); // help
                break;

            case 23:
                // Recommendation
                wrapText("Ngajak koncomu nggabung mig33. Oleh bonus kredit nek bocahmu ngaktifke akun.");
                items.addElement(new FormItem(this, false, null, 4, null));
                addField("Nomer Hape", null);
                addField("Jeneng mu", null);
                items.addElement(new FormItem(this, false, null, 5, "Ngajak Konco"));
                break;

            case 8:

                // String concatenation turns a null defaultTextStr into text rather than failing,
                // so this form tolerates a null name.
                wrapText(defaultTextStr + " wis nambah kowe neng daftar kontake.");
                items.addElement(new FormItem(this, false, null, 4, null));
                items.addElement(new FormItem(this, false, null, 5, "Huk-uh"));
                items.addElement(new FormItem(this, false, null, 4, null));
                items.addElement(new FormItem(this, false, null, 5, "Tolak"));

                items.addElement(new FormItem(this, false, null, 4, null));
                // The two checkbox blocks follow the buttons; the first starts checked, the second
                // unchecked.
                wrapFormText("Nambah" + defaultTextStr + " kanthi sukses. Monggo milih:", true, "Nambah neng Daftar Kontak");
                wrapFormText("Golek nomer ku" + defaultTextStr, false, "Golek telpon");

                break;

            case 9:
                // Profile Editor
                addField("Tampilan Jeneng", null);
                addField("Jeneng Mig33", null);
                addField("Nomer Hape", null);
                addField("MSN Username", null);
                addField("Yahoo! ID", null);
                items.addElement(new FormItem(this, false, null, 5, "Benak'ke"));
                break;

            case 1:
                // About
                wrapText("Ver: " + Main.version); // version
                wrapText("Web: www.mig33.com");
                wrapText("Wap: wap.mig33.com");
                items.addElement(new FormItem(this, false, null, 4, null));
                wrapText("Mig33 Versi iki di gawe ambek Commuunity kutha mig33(wap.kutha.example). Matur suwun dukungane kagem Mas Hartono,melati m2 tersayang, by: x.x (anto)");
                break;

            case 5:

                // Change password - input password
                wrapText("Jeneng Mu");
                // wrapText calls length() on its argument, so ResponseHandler.account[0] must be set
                // before this form opens.
                wrapText(ResponseHandler.account[0]);

                items.addElement(new FormItem(this, false, null, 4, null));
                wrapText("Current Password");
                // A plain type-0 field labelled "Kunci", so its value is shown rather than masked
                // until setCredentials rebuilds it as type 1.
                items.addElement(new FormItem(this, false, null, 0, "Kunci"));
                items.addElement(new FormItem(this, false, null, 4, null));
                addField("Kunci Anyar", null);
                items.addElement(new FormItem(this, false, null, 5, "Benak'ke"));
                break;

            case 22:
                // Change Email Information - Get Username & Password
                items.addElement(new FormItem(this, false, null, 2, "Jeneng Mu"));
                // defaultTextStr must be non-null here, because equals is called on it; the
                // example hint is added for every service name except the one compared.
                if (!defaultTextStr.equals("Yahoo!")) {
                    wrapText("(e.g. user@mail.com)");
                }
                // setCredentials matches this field by its "Jeneng Mu" label.
                items.addElement(new FormItem(this, false, null, 0, "Jeneng Mu"));
                items.addElement(new FormItem(this, false, null, 4, null));
                items.addElement(new FormItem(this, false, null, 2, "Kunci"));
                items.addElement(new FormItem(this, false, null, 1, "Kunci"));
                items.addElement(new FormItem(this, false, null, 4, null));
                items.addElement(new FormItem(this, false, null, 5, "Simpen"));
                break;

            case 7:
                // Change Settings
                wrapText("Nyambungke neng:");

                // Each toggle's initial state comes from a MainCanvas slot (4, 5 and 6), where a
                // stored 1 means checked.
                wrapFormText("MSN", MainCanvas.loadToggle(4) == 1, "MSN");
                wrapFormText("Yahoo!", MainCanvas.loadToggle(5) == 1, "Yahoo!");

                items.addElement(new FormItem(this, false, null, 4, null));

                items.addElement(new FormItem(this, false, null, 4, null));
                wrapFormText("Ora gelem di ganggu", MainCanvas.loadToggle(6) == 1, "Ora gelem di ganggu");

                items.addElement(new FormItem(this, false, null, 4, null));
                items.addElement(new FormItem(this, false, null, 5, "Terus"));
                break;

            case 20:
                // wrapText calls length() on its argument, so MainCanvas.lastMessage must be set
                // before this form opens.
                wrapText(MainCanvas.lastMessage);
                items.addElement(new FormItem(this, false, null, 5, "Recharge"));
                items.addElement(new FormItem(this, false, null, 5, "Transfer credit"));
                break;

            case 11:
                // New Chatroom
                addField("Jeneng Kamar Anyar", null);
                items.addElement(new FormItem(this, false, null, 5, "Nggawe"));

                items.addElement(new FormItem(this, false, null, 5, "Tulung?")); // help
                break;


            case 38:
                // Transactions

                addField("Recipient username", null);
                // The label text comes from MainCanvas.amountLabel, so it can change between
                // openings of the form.
                addField(MainCanvas.amountLabel, null);

                // The notice line is optional and is wrapped under the fields only when one is
                // set.
                if (MainCanvas.paymentNotice != null) wrapText(MainCanvas.paymentNotice);
                items.addElement(new FormItem(this, false, null, 5, "Terus"));

                items.addElement(new FormItem(this, false, null, 5, "Tulung?")); // help
                break;

            case 27:
                // Purchase 
                addField("Nomer", null);
                items.addElement(new FormItem(this, false, null, 5, "Recharge"));
                items.addElement(new FormItem(this, false, null, 5, "Tulung?")); // help
                break;

            case 25:
                // Payment Method
                wrapText("Recharge by:");
                items.addElement(new FormItem(this, false, null, 5, "Kartu Kredit"));
                items.addElement(new FormItem(this, false, null, 5, "Voucher/Prepaid Card"));
                items.addElement(new FormItem(this, false, null, 5, "Kirim Duit"));
                break;

            case 29:
                // Credit purchase
                addField("Jeneng Kartu kredit Mu", null);
                addField("Nomer Kartu Kredit", null);
                addField("Expiry Date (MMYY)", null);
                addField("Verification N0. (CVN)", null);
                items.addElement(new FormItem(this, false, null, 5, "Recharge AUD$10"));
                items.addElement(new FormItem(this, false, null, 5, "Recharge AUD$20"));
                items.addElement(new FormItem(this, false, null, 5, "Recharge AUD$50"));
                if (MainCanvas.paymentNotice != null) wrapText(MainCanvas.paymentNotice);
                items.addElement(new FormItem(this, false, null, 5, "Tulung?")); // help
                break;

            case 31:
                // Registration
                addField("Jeneng Mu", null);

                // A visible type-0 field here, but setCredentials would replace it with a masked
                // type-1 item because of its "Kunci" label.
                addField("Kunci", null);
                // The phone label is split over two label items so the country-code hint stays on
                // its own line.
                items.addElement(new FormItem(this, false, null, 2, "Nomer Hape"));
                items.addElement(new FormItem(this, false, null, 2, "(+ Kode Negara)"));
                items.addElement(new FormItem(this, false, null, 0, "Nomer Hape"));
                items.addElement(new FormItem(this, false, null, 4, null));

                wrapFormText("Aku setuju syarat-syarate Mbah Dukun. x.x (wap.kutha.example)", true, "TC");
                items.addElement(new FormItem(this, false, null, 4, null));
                items.addElement(new FormItem(this, false, null, 5, "Terus"));
                items.addElement(new FormItem(this, false, null, 5, "Tulung?")); // help
                break;

            case 28:
            case 18:
            case 26:
            case 32:
            case 12:
                // Print text screen, one line of the text per line break
                int startMessage = 0;

                // Splits defaultTextStr, which must be non-null, at each newline: empty lines
                // become spacers and other lines are wrapped. For example, "a\n\nb" gives the
                // wrapped "a", one spacer and the wrapped "b".
                while (startMessage < defaultTextStr.length()) {
                    int nextLineBreak = defaultTextStr.indexOf("\n", startMessage);
                    String messageLine;
                    if (nextLineBreak == -1) {
                        // no more line breaks
                        messageLine = defaultTextStr.substring(startMessage, defaultTextStr.length());
                        wrapText(messageLine);
                        break;
                    } else {
                        messageLine = defaultTextStr.substring(startMessage, nextLineBreak);
                        if (messageLine == null || messageLine.length() == 0) {
                            items.addElement(new FormItem(this, false, null, 4, null));
                        } else {
                            wrapText(messageLine);
                        }
                    }
                    // The next search starts just past the newline. Text ending in "\n" makes
                    // startMessage equal the length, so the loop ends without an extra spacer.
                    startMessage = nextLineBreak + 1;
                }
                break;

            case 13:
                // Connection Options
                addField("Server", ServerConfig.server);
                addField("Port", ServerConfig.port);
                items.addElement(new FormItem(this, false, null, 4, null));
                items.addElement(new FormItem(this, false, null, 5, "Nyambung"));
                break;

            case 34:
                // Room search
                addField("Jeneng Kamar", defaultTextStr);
                items.addElement(new FormItem(this, false, null, 5, "Golek-golek"));
                items.addElement(new FormItem(this, false, null, 5, "Tulung?")); // help
                break;

            case 37:
                int startHelp = 0;
                // Same newline-splitting loop as the text screens above, kept as a separate case.
                while (startHelp < defaultTextStr.length()) {
                    int nextLineBreak = defaultTextStr.indexOf("\n", startHelp);
                    String messageLine;
                    if (nextLineBreak == -1) {
                        // no more line breaks
                        messageLine = defaultTextStr.substring(startHelp, defaultTextStr.length());
                        wrapText(messageLine);
                        break;
                    } else {
                        messageLine = defaultTextStr.substring(startHelp, nextLineBreak);
                        if (messageLine == null || messageLine.length() == 0) {
                            items.addElement(new FormItem(this, false, null, 4, null));
                        } else {
                            wrapText(messageLine);
                        }
                    }
                    startHelp = nextLineBreak + 1;
                }
                break;

            case 35:
                int startHelp1 = 0;
                // Same newline-splitting loop again, for form 35.
                while (startHelp1 < defaultTextStr.length()) {
                    int nextLineBreak = defaultTextStr.indexOf("\n", startHelp1);
                    String messageLine;
                    if (nextLineBreak == -1) {
                        // no more line breaks
                        messageLine = defaultTextStr.substring(startHelp1, defaultTextStr.length());
                        wrapText(messageLine);
                        break;
                    } else {
                        messageLine = defaultTextStr.substring(startHelp1, nextLineBreak);
                        if (messageLine == null || messageLine.length() == 0) {
                            items.addElement(new FormItem(this, false, null, 4, null));
                        } else {
                            wrapText(messageLine);
                        }
                    }
                    startHelp1 = nextLineBreak + 1;
                }
                break;

            case 39:
                int startHelp2 = 0;
                // Same newline-splitting loop again, for form 39.
                while (startHelp2 < defaultTextStr.length()) {
                    int nextLineBreak = defaultTextStr.indexOf("\n", startHelp2);
                    String messageLine;
                    if (nextLineBreak == -1) {
                        // no more line breaks
                        messageLine = defaultTextStr.substring(startHelp2, defaultTextStr.length());
                        wrapText(messageLine);
                        break;
                    } else {
                        messageLine = defaultTextStr.substring(startHelp2, nextLineBreak);
                        if (messageLine == null || messageLine.length() == 0) {
                            items.addElement(new FormItem(this, false, null, 4, null));
                        } else {
                            wrapText(messageLine);
                        }
                    }
                    startHelp2 = nextLineBreak + 1;
                }
                break;

            case 42:
                // TCP or HTTP?
                wrapText("Sugeng Rawuh, Matur Suwun Wes Dunlud Aplikasi iki soko (wap.kutha.example) Kanggo Ngawiti pilih TCP wae. by x.x (anto).");

                // The three connection buttons are separated by spacers and sit under the welcome
                // text; paint also centres a logo below the header for this type.
                items.addElement(new FormItem(this, false, null, 5, "TCP"));
                items.addElement(new FormItem(this, false, null, 4, null));
                items.addElement(new FormItem(this, false, null, 5, "HTTP"));
                items.addElement(new FormItem(this, false, null, 4, null));
                items.addElement(new FormItem(this, false, null, 5, "Manual"));
                break;
        }

        // Finds the last visible item by subtracting item heights from the space under the header.
        // For example, the logon form with a 14-pixel font on a 160-pixel screen has 144 pixels.
        // After item 10 only 2 pixels are left, so spacer 11 goes negative and the loop breaks at
        // i = 11.
        topIndex = 0;
        int spaceLeft = MainCanvas.screenHeight - headerHeight;
        int i;
        for (i = 0; i < items.size(); i++) {
            spaceLeft = subtractItemHeight(i, spaceLeft);
            if (spaceLeft < 0) break;
        }
        // When the list overflows, the item that did not fit counts as bottomIndex (11 in the
        // example). Otherwise bottomIndex is the last item.
        if (spaceLeft < 0) bottomIndex = i;
        else bottomIndex = i - 1;

        // pick the item that gets the initial focus
        switch (formType) {
            // These forms focus their first button and skip the fields above it; on the logon form
            // that is index 6.
            case 7:
            case 15:
            case 40:
                i = 0;
                while (getItemType(i) != 5) i++;
                break;

            case 12:
            case 18:
            case 26:
            case 28:
            case 32:
            case 35:
            case 37:
            case 39:
                // Text-only forms focus the top item, normally a label, so no control appears
                // highlighted.
                i = topIndex;
                break;

            case 1:
                i = topIndex;
                break;

            default:
                // Every other form focuses the first text field, password field or button in list
                // order.
                i = 0;
                while (getItemType(i) != 5 && getItemType(i) != 0 &&
                        getItemType(i) != 1 && i < items.size()) i++;
                break;
        }

        // The window computed above is already set, so select only adjusts it when the chosen item
        // lies outside it.
        select(i);
    }

    /**
     * Each field is a label item, then the input item carrying the label and optional value (null
     * leaves the box empty), then a spacer, three indexes in all.
     */
    private void addField(String label, String value) {
        items.addElement(new FormItem(this, false, null, 2, label));
        items.addElement(new FormItem(this, false, value, 0, label));
        items.addElement(new FormItem(this, false, null, 4, null));
    }

    /**
     * Moves the window down by one item and switches to bottom-up painting.
     */
    public final void scrollDown() {
        synchronized (this) {
            if (bottomIndex > getItemCount() - 1) return;
            // The overflow test is an estimate that charges each item labelHeight + 1 rather than
            // its real height, e.g. 10 items at 17 pixels need 170, which is more than 144.
            int spaceLeft = MainCanvas.screenHeight - headerHeight - getItemCount() * (labelHeight + 1);
            if (spaceLeft < 0) {
                // At the last item, the window stays put but painting still switches to bottom-up.
                if (bottomIndex != getItemCount() - 1) {
                    bottomIndex++;
                    topIndex++;
                }
                alignMode = 1;
            }
        }
    }

    /**
     * Moves focus to the next focusable item: a text field, a password field, a button, or a
     * checkbox line whose highlighted flag is set. If none follows, focus stays where it is.
     */
    public final void selectNext() {
        synchronized (this) {
            if (selectedIndex < getItemCount() - 1) {
                int i = selectedIndex + 1;
                // Unhighlighted checkbox lines are skipped, as are labels and spacers.
                while (i <= getItemCount() - 1 && getItemType(i) != 0 &&
                        getItemType(i) != 1 && getItemType(i) != 5 &&
                        (getItemType(i) != 6 || (getItemType(i) == 6 && !isHighlighted(i)))) i++;
                if (i > getItemCount() - 1) return;

                // When the target is at or past the window bottom, the window is rebuilt so that
                // it ends at the target, or at the end of its checkbox block.
                if (i >= bottomIndex) {
                    select(i);
                    if (getItemType(i) == 6) {
                        while (i + 1 <= getItemCount() - 1 && getItemType(i + 1) == 6 && !isHighlighted(i + 1)) i++;
                    }
                    bottomIndex = i;

                    // Walks back from the new bottom until the heights overflow, to find the first
                    // item that still fits.
                    int spaceLeft = MainCanvas.screenHeight - headerHeight;
                    int j = bottomIndex;
                    while (j >= 0 && (spaceLeft = subtractItemHeight(j, spaceLeft)) >= 0) j--;

                    // If the walk ran out of items with space left, the whole list fits, so
                    // topIndex becomes 0 and painting goes top-down. Otherwise painting goes
                    // bottom-up, because the top item only partly fits.
                    if (spaceLeft > 0) {
                        topIndex = j + 1;
                        alignMode = 0;
                    } else {
                        topIndex = j;
                        alignMode = 1;
                    }
                } else {
                    select(i);
                }
            }
        }
    }

    /**
     * Moves the window up by one item and switches back to top-down painting.
     */
    public final void scrollUp() {
        synchronized (this) {
            if (topIndex < 0) return;

            int spaceLeft = MainCanvas.screenHeight - headerHeight;
            // Measures from item 0, not from topIndex, so this only tests whether the whole form
            // is taller than the screen.
            int i = 0;
            while (i < getItemCount() && (spaceLeft = subtractItemHeight(i, spaceLeft)) >= 0) i++;
            if (spaceLeft < 0) {
                // At the top, the window stays put but painting still switches to top-down.
                if (topIndex > 0) {
                    bottomIndex--;
                    topIndex--;
                }
                alignMode = 0;
            }
        }
    }

    /**
     * Moves focus to the previous focusable item, skipping spacers, labels and unhighlighted
     * checkbox lines.
     */
    public final void selectPrevious() {
        synchronized (this) {
            if (selectedIndex > 0) {
                int i = selectedIndex - 1;
                while (i > 0 && (getItemType(i) == 4 ||
                        getItemType(i) == 2 ||
                        (getItemType(i) == 6 && !isHighlighted(i)))) i--;
                // The scan stops at index 0 without testing it, and reaching 0 returns early, so
                // this method never moves focus to item 0.
                if (i <= 0) return;
                select(i);

                // Extends i backward over the labels and spacers directly above the new focus, so
                // a field's label comes into view with it.
                while (i - 1 >= 0 && (getItemType(i - 1) == 4 ||
                        getItemType(i - 1) == 2)) i--;

                // When that point is at or above the window top, the window is rebuilt forward
                // from it: bottomIndex becomes the first item that does not fit, or the item count
                // if all fit.
                if (i <= topIndex) {
                    topIndex = i;
                    int spaceLeft = MainCanvas.screenHeight - headerHeight;
                    int j = topIndex;
                    while (j < getItemCount() && (spaceLeft = subtractItemHeight(j, spaceLeft)) >= 0) j++;
                    bottomIndex = j;
                    alignMode = 0;
                }
            }
        }
    }

    /**
     * Height each item type takes in the window calculations. With a 14-pixel font these are field
     * 18, label 17, spacer 3, button 20 and toggle 18.
     */
    private int subtractItemHeight(int i, int spaceLeft) {
        // These returns match what each painter returns, so the window arithmetic and the drawn
        // layout agree. Any type outside these cases yields 0 instead of a reduced spaceLeft.
        switch (getItemType(i)) {
            case 0:
            case 1: return spaceLeft - (fieldHeight + 2);
            case 2: return spaceLeft - (labelHeight + 1);
            case 4: return spaceLeft - spacerHeight;
            case 5: return spaceLeft - (buttonHeight + 2);
            case 6: return spaceLeft - (toggleHeight + 2);
            default: return 0;
        }
    }

    /**
     * Rebuilds every field labelled "Jeneng Mu" as a type-0 item with the username, and every
     * field labelled "Kunci" as a type-1 item with the password. The first field whose new value
     * is null or empty gets the focus.
     */
    public final synchronized void setCredentials(String username, String password) {
        int firstInvalidField = -1;

        for (int i = 0; i < getItemCount(); i++) {
            if (getItemType(i) == 0 || getItemType(i) == 1) {
                // Only type-0 and type-1 items are matched, so label items with the same text are
                // left alone.
                if (getLabel(i).equals("Jeneng Mu")) {
                    // The old item is replaced, not updated, so any value typed into it is
                    // discarded.
                    items.setElementAt(new FormItem(this, false, username, 0, "Jeneng Mu"), i);
                    if (username == null || username.length() == 0) {
                        firstInvalidField = i;
                    }
                } else if (getLabel(i).equals("Kunci")) {
                    items.setElementAt(new FormItem(this, false, password, 1, "Kunci"), i);
                    if (password == null || password.length() == 0) {
                        // An empty username wins over an empty password, because only the first
                        // invalid index is kept.
                        if (firstInvalidField == -1) {
                            firstInvalidField = i;
                        }
                    }
                }
            } else if (getItemType(i) == 5 && firstInvalidField != -1) {
                // The focus moves when a button is reached after an invalid field, so a later
                // button repeats the same select.
                select(firstInvalidField);
            }
        }
    }

    public final synchronized int getItemCount() {
        return items.size();
    }

    public final synchronized int getItemType(int i) {
        return ((FormItem) items.elementAt(i)).type;
    }

    public final synchronized boolean isHighlighted(int i) {
        return ((FormItem) items.elementAt(i)).highlighted;
    }

    public final synchronized boolean isChecked(int i) {
        return ((FormItem) items.elementAt(i)).checked;
    }

    /**
     * Marks the item modified along with the new state; setValue below sets no modified flag.
     */
    public final synchronized void setChecked(int i, boolean isChecked) {
        ((FormItem) items.elementAt(i)).checked = isChecked;
        ((FormItem) items.elementAt(i)).modified = true;
    }

    public final synchronized boolean isModified(int i) {
        return ((FormItem) items.elementAt(i)).modified;
    }

    public final synchronized void setValue(int i, String s) {
        ((FormItem) items.elementAt(i)).value = s;
    }

    public final synchronized String getValue(int i) {
        return ((FormItem) items.elementAt(i)).value;
    }

    public final synchronized String getLabel(int i) {
        return ((FormItem) items.elementAt(i)).label;
    }

    /**
     * Clears the whole screen each time, draws the optional logo, then paints the items in the
     * direction set by alignMode.
     */
    public final synchronized void paint(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        if (formType == 42) {
            // logo centered below the header
            Image logo = owner.getImage(100);

            // Centres the logo horizontally and in the space under the header. For example, a
            // 160-pixel screen, a 16-pixel header and a 60-pixel logo give y = 17 + 85 / 2 = 59.
            g.drawImage(logo, (MainCanvas.screenWidth - logo.getWidth()) / 2, headerHeight + 1 + (MainCanvas.screenHeight - headerHeight + 1 - logo.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        }
        if (alignMode == 0) paintItems(g);
        else paintItemsReversed(g);
    }

    /**
     * Paints from topIndex downward, starting just below the header, and stops once topY passes
     * the screen bottom.
     */
    private void paintItems(Graphics g) {
        int topY = headerHeight;

        for (int i = topIndex; topY <= MainCanvas.screenHeight && i <= getItemCount() - 1; i++) {
            g.setStrokeStyle(Graphics.SOLID);

            switch (((FormItem) (items.elementAt(i))).type) {
                case 0: topY += paintInputBox(g, ((FormItem) (items.elementAt(i))).value, topY, i == selectedIndex, false);
                    break;
                case 1: topY += paintInputBox(g, ((FormItem) (items.elementAt(i))).value, topY, i == selectedIndex, true);
                    break;
                case 2: topY += paintLabel(g, ((FormItem) (items.elementAt(i))).label, topY);
                    break;
                case 4: topY += spacerHeight;
                    break;
                case 5: topY += paintButton(g, ((FormItem) (items.elementAt(i))).label, margin + 2, topY, i == selectedIndex);
                    break;
                case 6: topY += paintCheckbox(g, ((FormItem) (items.elementAt(i))).label, margin + 2, topY,
                        i == selectedIndex, ((FormItem) (items.elementAt(i))).highlighted, ((FormItem) (items.elementAt(i))).checked);
                    break;
            }
        }

        // The header is drawn after the items so it stays on top of anything painted into its
        // band.
        paintHeader(g);

        if (topIndex > 0) MainCanvas.drawTriangleUp(g, MainCanvas.screenWidth - 7, headerHeight + 4); // draw arrow up
        // A down arrow shows only when the last painted item reached past the screen bottom.
        if (topY > MainCanvas.screenHeight) MainCanvas.drawTriangleDown(g, MainCanvas.screenWidth - 10, MainCanvas.screenHeight - 7); // draw arrow down
    }

    /**
     * Paints from bottomIndex upward. Each item is drawn at the current y, and y then moves up by
     * that item's own height.
     */
    private void paintItemsReversed(Graphics g) {
        // Leaves a strip above the bottom edge, e.g. 160 - 18 - 4 = 138 for a 14-pixel font.
        int bottomY = MainCanvas.screenHeight - buttonHeight - 4;

        for (int i = bottomIndex; bottomY >= 0 && i >= 0; i--) {
            switch (((FormItem) (items.elementAt(i))).type) {
                case 0: bottomY -= paintInputBox(g, ((FormItem) (items.elementAt(i))).value, bottomY, i == selectedIndex, false);
                    break;
                case 1: bottomY -= paintInputBox(g, ((FormItem) (items.elementAt(i))).value, bottomY, i == selectedIndex, true);
                    break;
                case 2: bottomY -= paintLabel(g, ((FormItem) (items.elementAt(i))).label, bottomY);
                    break;
                case 4: bottomY -= spacerHeight;
                    break;
                case 5: bottomY -= paintButton(g, ((FormItem) (items.elementAt(i))).label, margin + 2, bottomY, i == selectedIndex);
                    break;
                case 6: bottomY -= paintCheckbox(g, ((FormItem) (items.elementAt(i))).label, margin + 2, bottomY,
                        i == selectedIndex, ((FormItem) (items.elementAt(i))).highlighted, ((FormItem) (items.elementAt(i))).checked);
                    break;
            }
        }

        // Items painted upward can reach into the header band, so the header is drawn last to
        // cover them.
        paintHeader(g);

        // Arrows are drawn only when painting ran off the top. The down arrow also requires
        // bottomIndex to be short of the last item.
        if (bottomY < 0) {
            if (topIndex >= 0) MainCanvas.drawTriangleUp(g, MainCanvas.screenWidth - 7, headerHeight + 4); // draw arrow up
            if (bottomIndex != getItemCount() - 1)
                MainCanvas.drawTriangleDown(g, MainCanvas.screenWidth - 10, MainCanvas.screenHeight - 7); // draw arrow down
        }
    }

    /**
     * Draws the box image only on lines whose highlighted flag is set, so continuation lines of a
     * wrapped block show only text, indented to line up with the first line.
     */
    private int paintCheckbox(Graphics g, String label, int x, int itemY, boolean isSelected, boolean highlighted, boolean isChecked) {
        g.setColor(0x000000);

        if (highlighted) {
            if (isSelected) {
                // Images 73 and 74 are for the focused line and 71 and 72 for an unfocused one,
                // each pair chosen by the checked state.
                g.drawImage(owner.getImage(isChecked ? 74 : 73), x, itemY + 2, Graphics.LEFT | Graphics.TOP); // selected, checked or not checked
            } else {
                g.drawImage(owner.getImage(isChecked ? 72 : 71), x, itemY + 2, Graphics.LEFT | Graphics.TOP); // not selected, checked or not checked
            }
        }

        // The text is offset by the margin plus 12 pixels of box width and is centred vertically
        // in toggleHeight.
        g.drawString(label, x + margin + 12, itemY + toggleHeight / 2 - MainCanvas.getTextHeight(g) / 2, Graphics.LEFT | Graphics.TOP);

        // Same height that subtractItemHeight charges for type 6.
        return toggleHeight + 2;
    }

    /**
     * Draws the title band last of all, with one border around it and a second around the whole
     * screen.
     */
    private void paintHeader(Graphics g) {
        g.setColor(0xAACCEE);
        g.fillRect(2, 2, MainCanvas.screenWidth - 3, headerHeight - 1);

        g.setColor(0x000000);
        // Centres the title horizontally and roughly centres it vertically in the band.
        g.drawString(title, MainCanvas.screenWidth / 2, (headerHeight + 2) / 2 - MainCanvas.getTextHeight(g) / 2, Graphics.HCENTER | Graphics.TOP);
        g.drawRect(0, 0, MainCanvas.screenWidth - 1, headerHeight + 1);
        g.drawRect(0, 0, MainCanvas.screenWidth - 1, MainCanvas.screenHeight - 1);
    }

    /**
     * Static because it reads only the static margin and labelHeight; it returns the height that
     * subtractItemHeight charges for a label.
     */
    private static int paintLabel(Graphics g, String labelString, int topY) {
        g.setColor(0x000000);
        g.drawString(labelString, margin, topY + labelHeight / 2 - MainCanvas.getTextHeight(g) / 2, Graphics.LEFT | Graphics.TOP);

        return labelHeight + 1;
    }

    /**
     * Draws one input box at topY and returns fieldHeight + 2, the height subtractItemHeight
     * charges for fields.
     */
    private int paintInputBox(Graphics g, String value, int topY, boolean isSelected, boolean hideValue) {
        // The focused box is a black outline with several orange lines inside it; an unfocused box
        // is a single dark grey outline.
        if (isSelected) {
            g.setColor(0);
            g.drawRect(margin, topY, boxWidth, fieldHeight);

            g.setColor(0xE59700);
            g.drawLine(margin + 1, topY + 1, margin + boxWidth - 1, topY + 1);
            g.setColor(0xF8B330);
            g.drawLine(margin + 1, topY + 2, margin + boxWidth - 1, topY + 2);
            g.setColor(0xFBCA6A);
            g.drawRect(margin + 1, topY + 2, 1, fieldHeight - 3);
            g.drawRect(margin + boxWidth - 2, topY + 2, 1, fieldHeight - 3);
            g.setColor(0xFDD889);
            g.drawLine(margin + 1, topY + fieldHeight - 2, margin + boxWidth - 1, topY + fieldHeight - 2);
            g.setColor(0xFFF0CF);
            g.drawLine(margin + 1, topY + fieldHeight - 1, margin + boxWidth - 1, topY + fieldHeight - 1);
        } else {
            g.setColor(0x3C3C3C);
            g.drawRect(margin, topY, boxWidth, fieldHeight);
        }
        // Null or empty values draw an empty box. Password fields show one '*' per character, so
        // the length stays visible but the text does not.
        if (value != null && value.length() > 0) {
            if (hideValue) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < value.length(); i++) sb.append('*');
                value = sb.toString();
            }
            g.setColor(0x000000);
            // Clips the text to 6 pixels less than the box, e.g. 144 of 150, with the left edge 4
            // pixels inside it.
            g.drawString(MainCanvas.ellipsize(value, boxWidth - 6, g), margin + 4, topY + fieldHeight / 2 - MainCanvas.getTextHeight(g) / 2, Graphics.LEFT | Graphics.TOP);
        }
        return fieldHeight + 2;
    }

    /**
     * Buttons are as wide as their label plus padding rather than the screen, so buttons on one
     * form can differ in width.
     */
    private int paintButton(Graphics g, String buttonLabel, int itemX1, int topY, boolean isSelected) {
        // For example, a 40-pixel label at x = 6 gives a right edge at 56.
        int itemX2 = itemX1 + g.getFont().stringWidth(buttonLabel) + 10;
        int itemY2 = topY + buttonHeight;

        // draw border
        g.setColor(0x9495A2);
        // Light edges on the left and top and dark edges on the right and bottom give a raised
        // look.
        g.drawLine(itemX1, itemY2 - 1, itemX1, topY + 1);
        g.drawLine(itemX1 + 1, topY, itemX2 - 1, topY);
        g.setColor(0x5A5B64);
        g.drawLine(itemX2, topY + 1, itemX2, itemY2 - 1);
        g.drawLine(itemX2 - 1, itemY2, itemX1 + 1, itemY2);

        // draw gradient
        for (int i = topY + 1; i <= (itemY2 - 1); i++) {
            // Each inner row is coloured from ColorUtil.gradient, which is given both end colours,
            // the row and the first and last rows.
            int[] gradientColor = ColorUtil.gradient(255, 255, 255, 188, 212, 246, i, topY + 1, itemY2 - 1);
            g.setColor(gradientColor[0], gradientColor[1], gradientColor[2]);
            g.drawLine(itemX1 + 1, i, itemX2 - 1, i);
        }

        // The focus overlay uses the same orange colours as the focused input box, in reverse
        // order from top to bottom.
        if (isSelected) {
            g.setColor(0xFFF0CF);
            g.drawLine(itemX1 + 1, topY + 1, itemX2 - 1, topY + 1);
            g.setColor(0xFDD889);
            g.drawLine(itemX1 + 1, topY + 2, itemX2 - 1, topY + 2);
            g.setColor(0xFBCA6A);
            g.drawRect(itemX1 + 1, topY + 2, 1, (itemY2 - topY) - 3);
            g.drawRect(itemX2 - 2, topY + 2, 1, (itemY2 - topY) - 3);
            g.setColor(0xF8B330);
            g.drawLine(itemX1 + 1, itemY2 - 2, itemX2 - 1, itemY2 - 2);
            g.setColor(0xE59700);
            g.drawLine(itemX1 + 1, itemY2 - 1, itemX2 - 1, itemY2 - 1);
        }

        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0x000000);

        // Puts the label 6 pixels in from the left edge and centres it vertically in buttonHeight.
        g.drawString(buttonLabel, itemX1 + 6, topY + (itemY2 - topY - MainCanvas.getTextHeight(g)) / 2, Graphics.LEFT | Graphics.TOP);

        return buttonHeight + 2;
    }

    /**
     * Moves the window only one step: past the bottom, topIndex moves down by one and bottomIndex
     * jumps to i. Before the top, topIndex becomes i and bottomIndex moves up by one.
     */
    public final synchronized void select(int i) {
        if (i > bottomIndex) {
            topIndex++;
            bottomIndex = i;
        } else if (i < topIndex) {
            topIndex = i;
            bottomIndex--;
        }
        selectedIndex = i;
    }

    /**
     * Word-wraps str into label items no wider than textWidth. An empty string adds nothing, and a
     * null one throws on length().
     */
    private synchronized void wrapText(String str) {
        int wordCount = 0;
        int i = 0;
        String word = null;

        // Counts the pieces between spaces, so consecutive spaces count empty words. For "a b c",
        // the search finds spaces at 1 and 3 and then -1, which makes ++i zero, giving 3 words.
        if (str.length() > 0) {
            do {
                wordCount++;
                i = str.indexOf(" ", i);
            } while (++i > 0);
        }

        i = 0;
        String linePart = "";
        for (int k = 0; k < wordCount; k++) {
            if (k < wordCount - 1) {
                // Every word except the last ends at the next space; the last runs to the end of
                // the string.
                word = str.substring(i, str.indexOf(" ", i));
                i = str.indexOf(" ", i) + 1;
            } else word = str.substring(i, str.length());

            // A word joins the current line only if the joined text still fits. A word too wide
            // for an empty line first flushes the empty line and then sits alone, unbroken.
            if (linePart.length() > 0 &&
                    MainCanvas.measureGraphics.getFont().stringWidth(linePart + " " + word) <= textWidth)
                linePart += " " + word;
            else if (linePart.length() == 0 &&
                    MainCanvas.measureGraphics.getFont().stringWidth(word) <= textWidth)
                linePart += word;
            else {
                // Flushes the full line as a label and starts the next line with the word that did
                // not fit.
                items.addElement(new FormItem(this, false, null, 2, linePart));
                linePart = word;
            }

            // The last word always flushes whatever line is pending, so the text ends with a
            // label.
            if (k + 1 == wordCount) {
                items.addElement(new FormItem(this, false, null, 2, linePart));
            }
        }
    }

    /**
     * Same wrapping as wrapText, but each line becomes a type-6 item carrying the checked flag and
     * the label argument, and only the first gets a true firstLine flag.
     */
    private synchronized void wrapFormText(String str, boolean checked, String label) {
        int wordCount = 0;
        int i = 0;
        String word = null;

        if (str.length() > 0) {
            do {
                wordCount++;
                i = str.indexOf(" ", i);
            } while (++i > 0);
        }

        i = 0;
        // only the first line carries the checkbox
        boolean firstLine = true;
        String linePart = "";
        for (int k = 0; k < wordCount; k++) {
            if (k < wordCount - 1) {
                word = str.substring(i, str.indexOf(" ", i));
                i = str.indexOf(" ", i) + 1;
            } else word = str.substring(i, str.length());

            // Narrows the line by 19 pixels plus the margin to leave room for the box image, e.g.
            // 170 - 19 - 4 = 147.
            if (linePart.length() > 0 &&
                    MainCanvas.measureGraphics.getFont().stringWidth(linePart + " " + word) <= textWidth - 19 - margin)
                linePart += " " + word;
            else if (linePart.length() == 0 &&
                    MainCanvas.measureGraphics.getFont().stringWidth(word) <= textWidth - 19 - margin)
                linePart += word;
            else {
                // After the first flush, firstLine is false, so every later line of the block is
                // built with that flag off.
                items.addElement(new FormItem(this, firstLine, checked, label, 6, linePart));
                linePart = word;
                firstLine = false;
            }

            if (k + 1 == wordCount) {
                // The final line is built with whatever firstLine is at that point, so a one-line
                // text gets the flag set.
                items.addElement(new FormItem(this, firstLine, checked, label, 6, linePart));
                firstLine = false;
            }
        }
    }
}
