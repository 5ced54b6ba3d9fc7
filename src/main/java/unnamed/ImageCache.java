package unnamed;

/**
 * A group of the contact list.
 */
public final class ImageCache {
    public String name;
    public int id;
    public int contactCount = 0;
    // collapsed: its contacts are not listed
    public boolean hidden = false;

    public ImageCache(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
