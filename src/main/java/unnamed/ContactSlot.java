package unnamed;

/**
 * One row of the contact list: a group (type 0), a contact (1) or the rooms entry (3).
 */
public final class ContactSlot {
    private int type;
    private ImageCache group;
    private Contact contact;

    public ContactSlot(int type, ImageCache group, Contact contact) {
        this.type = type;
        this.group = group;
        this.contact = contact;
    }

    public int getType() {
        return type;
    }

    public ImageCache getGroup() {
        return group;
    }

    public Contact getContact() {
        return contact;
    }
}
