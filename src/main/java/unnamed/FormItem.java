package unnamed;

/**
 * One row of a FormScreen. The type is one of FormScreen's item types; for a checkbox line (type 6)
 * value names the checkbox and label is the text of that line.
 */
public final class FormItem {
    public int type;
    // a checkbox line carrying the box itself (the first line of a wrapped checkbox)
    public boolean highlighted;
    public boolean checked;
    // set once the user has changed the check mark
    public boolean modified = false;
    public String value;
    public String label;

    public FormItem(FormScreen owner, boolean highlighted, String value, int type, String label) {
        this(owner, highlighted, false, value, type, label);
    }

    public FormItem(FormScreen owner, boolean highlighted, boolean checked, String value, int type, String label) {
        this.highlighted = highlighted;
        this.checked = checked;
        this.value = value;
        this.type = type;
        this.label = label;
    }
}
