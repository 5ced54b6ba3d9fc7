package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The tab bar over the contact list (tab -1) and the open chats (tabs 0 and up), and the colour
 * blend used for button shading.
 */
public final class ColorUtil {
    private static final int TAB_WIDTH = 16;
    private static final int MAX_TABS = 5;
    private MainCanvas canvas;
    private Vector chats = new Vector();
    public int activeIndex = -1;
    // the first tab shown, counting the contact list as 0
    private int firstTab = 0;

    // tab -1 shows the roster, which MainCanvas paints itself
    public ColorUtil(MainCanvas canvas, Roster roster) {
        this.canvas = canvas;
    }

    /**
     * The colour of row i when rows first to last blend from (r1, g1, b1) to (r2, g2, b2).
     */
    public static int[] gradient(int r1, int g1, int b1, int r2, int g2, int b2, int i, int first, int last) {
        if (last <= first) {
            return new int[] { r1, g1, b1 };
        }
        return new int[] { r1 + (r2 - r1) * (i - first) / (last - first), g1 + (g2 - g1) * (i - first) / (last - first),
                b1 + (b2 - b1) * (i - first) / (last - first) };
    }

    public synchronized ChatScreen getChat(int index) {
        return (ChatScreen) chats.elementAt(index);
    }

    /**
     * The open chat for this room or group chat name (kind 2 or 3), or with this person on chat
     * type 1, 4 or 6 (kind 1); null when there is none.
     */
    public synchronized ChatScreen findChat(int type, String name, int kind) {
        for (int i = 0; i < chats.size(); i++) {
            ChatScreen chat = (ChatScreen) chats.elementAt(i);
            if (kind != 1 ? name.equals(chat.roomName) : chat.roomName == null && chat.type == type
                    && name.equals(chat.contact.address(type))) {
                return chat;
            }
        }
        return null;
    }

    /**
     * Returns the open chat with this contact or room, adding a tab for it when there is none.
     */
    public synchronized ChatScreen addChat(Contact contact, int type, int kind) {
        ChatScreen chat = findChat(type, kind != 1 ? contact.displayName : contact.address(type), kind);
        if (chat == null) {
            chat = new ChatScreen(contact, type, kind);
            chats.addElement(chat);
        }
        return chat;
    }

    /**
     * Opens the chat and shows it.
     */
    public synchronized void openChat(Contact contact, int type, int kind) {
        setActive(chats.indexOf(addChat(contact, type, kind)));
        canvas.screenState = 0;
        MainCanvas.setScreenId(6);
    }

    public synchronized void closeActive() {
        if (activeIndex >= 0) {
            chats.removeElementAt(activeIndex);
            setActive(activeIndex - 1);
        }
        MainCanvas.setScreenId(activeIndex == -1 ? 10 : 6);
    }

    public synchronized void closeAll() {
        chats.removeAllElements();
        setActive(-1);
    }

    public synchronized void setActive(int index) {
        activeIndex = index;
        scroll(chats.size() + 1, activeIndex + 1);
    }

    /**
     * 1 moves one tab left, 2 one tab right; the screen follows: 10 for the contact list, 6 for a
     * chat.
     */
    public synchronized void switchTab(int direction) {
        if (direction == 1 && activeIndex > -1) {
            setActive(activeIndex - 1);
        } else if (direction == 2 && activeIndex < chats.size() - 1) {
            setActive(activeIndex + 1);
        }
        MainCanvas.setScreenId(activeIndex == -1 ? 10 : 6);
    }

    /**
     * Keeps tab pointer of items in the strip.
     */
    public synchronized void scroll(int items, int pointer) {
        if (items <= MAX_TABS || pointer < firstTab) {
            firstTab = items <= MAX_TABS ? 0 : pointer;
        } else if (pointer >= firstTab + MAX_TABS) {
            firstTab = pointer - MAX_TABS + 1;
        }
    }

    public synchronized void paint(Graphics g) {
        int height = MainCanvas.headerHeight;
        for (int y = 0; y < height; y++) {
            int[] c = gradient(255, 255, 255, 142, 179, 231, y, 0, height - 1);
            g.setColor(c[0], c[1], c[2]);
            g.drawLine(0, y, MainCanvas.screenWidth, y);
        }
        int x = 2;
        for (int tab = firstTab; tab <= chats.size() && tab < firstTab + MAX_TABS; tab++) {
            ChatScreen chat = tab == 0 ? null : (ChatScreen) chats.elementAt(tab - 1);
            if (tab == activeIndex + 1) {
                g.setColor(0xFBCA6A);
                g.fillRect(x, 1, TAB_WIDTH - 2, height - 2);
            }
            g.setColor(chat != null && chat.unread ? 0xCC0000 : 0x335599);
            g.drawRect(x, 1, TAB_WIDTH - 2, height - 3);
            g.drawImage(canvas.getImage(chat == null ? 45 : chat.chatKind == 1 ? 46 : 47), x + 1, (height - 12) / 2,
                    Graphics.LEFT | Graphics.TOP);
            x += TAB_WIDTH;
        }
        String title = activeIndex == -1 ? (ResponseHandler.account[0] != null ? ResponseHandler.account[0] : "mig33")
                : getChat(activeIndex).getTitle();
        g.setColor(0x000000);
        g.setFont(MainCanvas.measureGraphics.getFont());
        g.drawString(MainCanvas.ellipsize(title, MainCanvas.screenWidth - x - 12, g), x + 2, 2, Graphics.LEFT | Graphics.TOP);
        // activity marker while a request is on its way
        if (canvas.blinking && canvas.blinkOn) {
            g.setColor(0xE59700);
            g.fillRect(MainCanvas.screenWidth - 8, height / 2 - 3, 6, 6);
        }
    }
}
