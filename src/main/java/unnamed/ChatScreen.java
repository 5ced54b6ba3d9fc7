package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One conversation: a private chat (chatKind 1), a group chat (2) or a room (3), on mig33 (type 1),
 * MSN (4) or Yahoo! (6). Rooms and group chats are known by roomName.
 */
public final class ChatScreen {
    public int type;
    public int chatKind;
    public String roomName = null;
    // set while messages arrived that were not seen yet
    public boolean unread = false;
    Contact contact;
    // wrapped lines, each an Object[] { Integer color, String text }
    private Vector lines = new Vector();
    // how many lines the view is scrolled up from the newest
    private int scrolled = 0;

    public ChatScreen(Contact contact, int type, int chatKind) {
        this.contact = contact;
        this.type = type;
        this.chatKind = chatKind;
        if (chatKind != 1) {
            roomName = contact.displayName;
        }
    }

    public int getContactId() {
        return contact.id;
    }

    public String getUsername() {
        return contact.username;
    }

    public String getMsnUsername() {
        return contact.msnUsername;
    }

    public String getYahooId() {
        return contact.yahooId;
    }

    public String getTitle() {
        return roomName != null ? roomName : contact.displayName;
    }

    /**
     * Adds a line: kind 0 is the user's own message, 1 someone else's, 2 a notice with no sender.
     */
    public synchronized void addMessage(int kind, String from, String text) {
        Integer color = new Integer(kind == 0 ? 0x0000AA : kind == 1 ? 0xAA0000 : 0x808080);
        Vector wrapped = MenuScreen.wrap(from == null ? text : from + ": " + text,
                MainCanvas.screenWidth - 2 * MainCanvas.borderWidth - 6);
        for (int i = 0; i < wrapped.size(); i++) {
            lines.addElement(new Object[] { color, wrapped.elementAt(i) });
            // a view scrolled up stays on the lines it shows
            if (scrolled > 0) {
                scrolled++;
            }
        }
    }

    private int visibleLines() {
        return (MainCanvas.contentHeight - 2 * MainCanvas.borderWidth - 2) / MainCanvas.measureGraphics.getFont().getHeight();
    }

    public synchronized boolean scrollUp() {
        if (lines.size() - scrolled > visibleLines()) {
            scrolled++;
            return true;
        }
        return false;
    }

    public synchronized boolean scrollDown() {
        if (scrolled > 0) {
            scrolled--;
            return true;
        }
        return false;
    }

    public synchronized void paint(Graphics g) {
        unread = false;
        int lineHeight = MainCanvas.measureGraphics.getFont().getHeight();
        g.setFont(MainCanvas.measureGraphics.getFont());
        int last = lines.size() - scrolled;
        int first = Math.max(0, last - visibleLines());
        int y = MainCanvas.headerHeight + MainCanvas.borderWidth + 1;
        for (int i = first; i < last; i++) {
            Object[] line = (Object[]) lines.elementAt(i);
            g.setColor(((Integer) line[0]).intValue());
            g.drawString((String) line[1], MainCanvas.borderWidth + 3, y, Graphics.LEFT | Graphics.TOP);
            y += lineHeight;
        }
        if (first > 0) {
            MainCanvas.drawTriangleUp(g, MainCanvas.screenWidth - 10, MainCanvas.headerHeight + 5);
        }
        if (scrolled > 0) {
            MainCanvas.drawTriangleDown(g, MainCanvas.screenWidth - 13, MainCanvas.screenHeight - 9);
        }
    }
}
