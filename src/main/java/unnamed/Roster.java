/*
 * Keeps groups and contacts in static vectors and flattens them into a list of row slots that is
 * painted and scrolled by key. Every mutator sets the changed flag, and rebuild regenerates the
 * slots lazily, only when that flag is set, from getSlot, select or scrollToBottom. select clamps
 * the selection and shifts topIndex so the selected row stays inside the visible window. The
 * constructor must run first, because rebuild writes slotCount through instance. Mutations,
 * rebuilds and painting all lock Roster.class.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The contact list: the rooms entry, then each group followed by its contacts unless the group is
 * collapsed. The list is one per application, so its state is static.
 */
public final class Roster {
    /**
     * Set by the constructor and dereferenced in rebuild, so no slot may be built before a Roster
     * exists.
     */
    private static Roster instance;
    private static Vector groups = new Vector();
    private static Vector contacts = new Vector();
    /**
     * Flattened rows: after a rebuild, index 0 is the rooms row (type 3), followed by group
     * headers (type 0) and contact rows (type 1).
     */
    private static Vector slots = new Vector();
    private static int selectedIndex = 0;
    /**
     * Index of the first painted row; together with selectedIndex it indexes into slots.
     */
    private static int topIndex = 0;
    /**
     * Starts true so the first access builds the slots.
     */
    private static boolean changed = true;
    private MainCanvas canvas;
    /**
     * slots.size() as of the last rebuild; paint and scrollToBottom use it as the row bound.
     */
    public int slotCount = 0;

    public Roster(MainCanvas canvas) {
        this.canvas = canvas;
        instance = this;
        reset();
    }

    public static synchronized ContactSlot getSlot(int i) {
        rebuild();
        return (ContactSlot) slots.elementAt(i);
    }

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Leaves the slots in place but marks them stale, so the next access rebuilds them with only
     * the rooms row.
     */
    public static synchronized void reset() {
        groups.removeAllElements();
        contacts.removeAllElements();
        selectedIndex = 0;
        topIndex = 0;
        changed = true;
    }

    public static void setChanged(boolean isChanged) {
        changed = isChanged;
    }

    public Vector getGroups() {
        return groups;
    }

    /**
     * Adds the group, or renames the one with the same id.
     */
    public static synchronized void putGroup(int id, String name) {
        ImageCache group = findGroup(id);
        if (group == null) {
            groups.addElement(new ImageCache(id, name));
        } else {
            group.name = name;
        }
        changed = true;
    }

    /**
     * An unknown id makes findGroup return null, and nothing is removed. Contacts of a removed
     * group stay stored but get no row, since rebuild only emits contacts under existing groups.
     */
    public static synchronized void removeGroup(int id) {
        groups.removeElement(findGroup(id));
        changed = true;
    }

    private static ImageCache findGroup(int id) {
        for (int i = 0; i < groups.size(); i++) {
            if (((ImageCache) groups.elementAt(i)).id == id) {
                return (ImageCache) groups.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Adds the contact, or replaces the one with the same id.
     */
    public static synchronized void putContact(Contact contact) {
        // Removing first keeps ids unique, and removeContact also sets changed. The replacement
        // goes to the end, so it moves to the bottom of its group.
        removeContact(contact.id);
        contacts.addElement(contact);
    }

    public static synchronized void removeContact(int id) {
        for (int i = 0; i < contacts.size(); i++) {
            if (((Contact) contacts.elementAt(i)).id == id) {
                contacts.removeElementAt(i);
                break;
            }
        }
        changed = true;
    }

    /**
     * The contact known by this name on chat type 1 (mig33), 4 (MSN) or 6 (Yahoo!), or null.
     */
    public static synchronized Contact findContact(int type, String name) {
        for (int i = 0; i < contacts.size(); i++) {
            Contact c = (Contact) contacts.elementAt(i);
            // name must be non-null; a contact whose address is null simply does not match.
            if (name.equals(c.address(type))) {
                return c;
            }
        }
        return null;
    }

    /**
     * Example: group A is hidden with 2 contacts and group B has 1, giving rooms, A, B, B's
     * contact: 4 slots, with A labelled (2). There is always at least the rooms row, so the clamp
     * never goes below 0.
     */
    private static synchronized void rebuild() {
        if (!changed) {
            return;
        }
        slots.removeAllElements();
        slots.addElement(new ContactSlot(3, null, null));
        for (int i = 0; i < groups.size(); i++) {
            ImageCache group = (ImageCache) groups.elementAt(i);
            slots.addElement(new ContactSlot(0, group, null));
            group.contactCount = 0;
            for (int j = 0; j < contacts.size(); j++) {
                Contact c = (Contact) contacts.elementAt(j);
                if (c.groupId == group.id) {
                    group.contactCount++;
                    if (!group.hidden) {
                        slots.addElement(new ContactSlot(1, group, c));
                    }
                }
            }
        }
        instance.slotCount = slots.size();
        if (selectedIndex >= slots.size()) {
            selectedIndex = slots.size() - 1;
        }
        changed = false;
    }

    public void setCollapsed(boolean collapsed, int index) {
        // Header and contact rows both carry their group, so either collapses it; the rooms row
        // has none and is ignored.
        ImageCache group = getSlot(index).getGroup();
        if (group != null) {
            group.hidden = collapsed;
            changed = true;
        }
    }

    private static int rowHeight() {
        return MainCanvas.measureGraphics.getFont().getHeight() + 2;
    }

    // rows that fit inside the framed area under the tabs
    private static int visibleRows() {
        // Example: contentHeight 200, borderWidth 3 and font height 14 give rowHeight 16, so (200
        // - 6 - 2) / 16 = 12 rows.
        return (MainCanvas.contentHeight - 2 * MainCanvas.borderWidth - 2) / rowHeight();
    }

    private static synchronized void select(int index) {
        rebuild();
        // Example: 10 slots, 4 visible rows, topIndex 0, select(7) gives selectedIndex 7 and
        // topIndex 7 - 4 + 1 = 4, so rows 4 to 7 show.
        selectedIndex = Math.max(0, Math.min(index, slots.size() - 1));
        if (selectedIndex < topIndex) {
            topIndex = selectedIndex;
        } else if (selectedIndex >= topIndex + visibleRows()) {
            topIndex = selectedIndex - visibleRows() + 1;
        }
    }

    public void moveUp() {
        select(selectedIndex - 1);
    }

    public void moveDown() {
        select(selectedIndex + 1);
    }

    public void pageUp() {
        select(selectedIndex - visibleRows());
    }

    public void pageDown() {
        select(selectedIndex + visibleRows());
    }

    public void scrollToTop() {
        select(0);
    }

    public void scrollToBottom() {
        // Rebuilds first so slotCount reflects the current slots.
        rebuild();
        select(slotCount - 1);
    }

    public void paint(Graphics g) {
        synchronized (Roster.class) {
            paintSlots(g);
        }
    }

    private void paintSlots(Graphics g) {
        // Rebuilds and re-clamps, so changes made since the last paint leave no stale selection or
        // scroll offset.
        select(selectedIndex);
        int y = MainCanvas.headerHeight + MainCanvas.borderWidth + 1;
        for (int i = topIndex; i < slotCount && i < topIndex + visibleRows(); i++) {
            ContactSlot slot = (ContactSlot) slots.elementAt(i);
            int x = MainCanvas.borderWidth + 2;
            if (i == selectedIndex) {
                g.setColor(0xFBCA6A);
                g.fillRect(MainCanvas.borderWidth, y, MainCanvas.screenWidth - 2 * MainCanvas.borderWidth, rowHeight());
            }
            String text;
            int icon;
            g.setColor(0x000000);
            if (slot.getType() == 3) {
                icon = 44;
                text = "Medan Tempur";
            } else if (slot.getType() == 0) {
                // Icon 43 marks a collapsed group, 42 an expanded one; the count includes hidden
                // contacts.
                icon = slot.getGroup().hidden ? 43 : 42;
                text = slot.getGroup().name + " (" + slot.getGroup().contactCount + ")";
            } else {
                Contact c = slot.getContact();
                // Contact rows are indented 12 pixels under their group header.
                x += 12;
                // Presence 99 gets icon 8 and grey text, 3 gets 7, 4 gets 6, and any other value
                // gets 5.
                icon = c.overallPresence == 99 ? 8 : c.overallPresence == 3 ? 7 : c.overallPresence == 4 ? 6 : 5;
                text = c.displayName;
                if (c.overallPresence == 99) {
                    g.setColor(0x808080);
                }
            }
            // Centres the 12-pixel-high icon vertically within the row.
            g.drawImage(canvas.getImage(icon), x, y + (rowHeight() - 12) / 2, Graphics.LEFT | Graphics.TOP);
            // The text starts 15 pixels right of the icon, and its width leaves 20 pixels at the
            // right edge for the scroll arrows.
            g.drawString(MainCanvas.ellipsize(text, MainCanvas.screenWidth - x - 20, g), x + 15, y + 1,
                    Graphics.LEFT | Graphics.TOP);
            y += rowHeight();
        }
        // The arrows show that rows exist above or below the painted window.
        if (topIndex > 0) {
            MainCanvas.drawTriangleUp(g, MainCanvas.screenWidth - 10, MainCanvas.headerHeight + 5);
        }
        if (topIndex + visibleRows() < slotCount) {
            MainCanvas.drawTriangleDown(g, MainCanvas.screenWidth - 13, MainCanvas.screenHeight - 9);
        }
    }
}
