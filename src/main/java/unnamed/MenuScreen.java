/*
 * Draws a centred box with a title row over a body that is either wrapped text lines or a list of
 * items, each item stored as Object[] { id, label, flag, right text, tag }. Every change to the
 * items or the text calls resize, which sets height from the number of rows that fit the content
 * area. Moving up or down selects the next labelled item and shifts topIndex so that item stays in
 * view, while text boxes scroll instead. The wait box has one extra row of dots, advanced by a
 * thread that startWaiting starts and that stops once stopWaiting clears the flag.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * An overlay in the middle of the screen: a menu or list of items, or a text box that is an alert
 * (type 21), notice (20), confirmation (22) or the wait box (23), which animates while a request
 * runs. MainCanvas centres it below the header using width and height.
 */
public final class MenuScreen implements Runnable {
    private MainCanvas canvas;
    public int type;
    public String title;
    // the screenState that back returns to
    public int previousState;
    public int selectedIndex = 0;
    public int width;
    public int height;
    private Vector items = new Vector();
    private String text = "";
    private Vector textLines = new Vector();
    private int topIndex = 0;
    private boolean waiting = false;
    private int frame = 0;

    public MenuScreen(MainCanvas canvas, int type, String title, int previousState) {
        this.canvas = canvas;
        this.type = type;
        this.title = title;
        this.previousState = previousState;
        // With no items or text yet, resize gives a height of one row for the title plus 4 pixels.
        width = MainCanvas.screenWidth - 16;
        resize();
    }

    private static Font font() {
        return MainCanvas.measureGraphics.getFont();
    }

    private static int rowHeight() {
        // Each row gets 2 pixels of padding over the font height.
        return font().getHeight() + 2;
    }

    private boolean isText() {
        return type >= 20 && type <= 23;
    }

    // rows of the body: text lines (plus the animation row of the wait box) or items
    private int rows() {
        return isText() ? textLines.size() + (type == 23 ? 1 : 0) : items.size();
    }

    private int visibleRows() {
        // The 12 pixels are margin, and the final minus one leaves room for the title row; with
        // contentHeight 200 and rowHeight 16, (188 / 16) - 1 = 10 rows at most.
        return Math.min(rows(), (MainCanvas.contentHeight - 12) / rowHeight() - 1);
    }

    private void resize() {
        // With 3 visible rows and rowHeight 16, this gives (3 + 1) * 16 + 4 = 68.
        height = (visibleRows() + 1) * rowHeight() + 4;
    }

    /**
     * A null label adds a separator line; flag 2 shows the item disabled.
     */
    public synchronized void addItem(int id, String label, byte flag, String right, int tag) {
        // The item's slots are read back by position: 0 by getItemId, 1 by getLabel, 2 by
        // isDisabled, 3 by paint and 4 by getItemTag.
        items.addElement(new Object[] { new Integer(id), label, new Byte(flag), right, new Integer(tag) });
        // the selection never rests on a separator
        if (getLabel(selectedIndex) == null) {
            // Adding a separator first leaves the selection on it at 0, and the first labelled
            // item added after that takes the selection; once it rests on a label, later items
            // leave it alone.
            selectedIndex = items.size() - 1;
        }
        resize();
    }

    public synchronized void setItem(int index, int id, String label, byte flag, String right, int tag) {
        // The item count stays the same, so no resize is needed.
        items.setElementAt(new Object[] { new Integer(id), label, new Byte(flag), right, new Integer(tag) }, index);
    }

    private Object[] item(int index) {
        return (Object[]) items.elementAt(index);
    }

    public synchronized int getItemCount() {
        return items.size();
    }

    public synchronized int getItemId(int index) {
        return ((Integer) item(index)[0]).intValue();
    }

    public synchronized String getLabel(int index) {
        return (String) item(index)[1];
    }

    public synchronized boolean isDisabled(int index) {
        return ((Byte) item(index)[2]).byteValue() == 2;
    }

    public synchronized int getItemTag(int index) {
        return ((Integer) item(index)[4]).intValue();
    }

    public synchronized void resetSelection() {
        selectedIndex = 0;
        topIndex = 0;
    }

    // separators are skipped
    public synchronized void moveUp() {
        if (isText()) {
            // Text boxes have no selection and only move the first shown line.
            if (topIndex > 0) {
                topIndex--;
            }
            return;
        }
        // If only separators lie above, the selection stays where it is.
        int i = selectedIndex - 1;
        while (i >= 0 && getLabel(i) == null) {
            i--;
        }
        if (i >= 0) {
            select(i);
        }
    }

    public synchronized void moveDown() {
        if (isText()) {
            // a long text scrolls instead
            if (topIndex + visibleRows() < rows()) {
                topIndex++;
            }
            return;
        }
        int i = selectedIndex + 1;
        while (i < items.size() && getLabel(i) == null) {
            i++;
        }
        if (i < items.size()) {
            select(i);
        }
    }

    private void select(int index) {
        selectedIndex = index;
        // With 5 visible rows, topIndex 0 and a move to row 6, topIndex becomes 2, so rows 2 to 6
        // are shown.
        if (selectedIndex < topIndex) {
            topIndex = selectedIndex;
        } else if (selectedIndex >= topIndex + visibleRows()) {
            topIndex = selectedIndex - visibleRows() + 1;
        }
    }

    public synchronized void setText(String s) {
        text = "";
        addText(s);
    }

    /**
     * Appends to the text, wrapping it into lines that fit the box.
     */
    public synchronized void addText(String s) {
        text += s;
        // The whole text is wrapped again each time, so the lines break as if it had all been
        // written at once.
        textLines = wrap(text, width - 8);
        resize();
    }

    /**
     * Splits text into lines no wider than width, at line breaks and, where a line is too long, at
     * its last space (or anywhere when it has none).
     */
    static Vector wrap(String text, int width) {
        Vector lines = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = start + 1;
            // end starts one character past start, so every line takes at least one character even
            // when that character alone is wider than width; otherwise the outer loop would stop
            // advancing.
            while (end < text.length() && text.charAt(end) != '\n' && font().stringWidth(text.substring(start, end + 1)) <= width) {
                end++;
            }
            // The break moves back to the last space only if that space comes after start; the
            // space stays on this line and trim removes it.
            if (end < text.length() && text.charAt(end) != '\n' && text.lastIndexOf(' ', end) > start) {
                end = text.lastIndexOf(' ', end) + 1;
            }
            lines.addElement(text.substring(start, end).trim());
            // A line break is skipped here so it does not begin the next line.
            start = end < text.length() && text.charAt(end) == '\n' ? end + 1 : end;
        }
        return lines;
    }

    public synchronized void startWaiting() {
        // The flag keeps a box to a single animation thread.
        if (!waiting) {
            waiting = true;
            new Thread(this).start();
        }
    }

    public synchronized void stopWaiting() {
        waiting = false;
    }

    // animates the wait box until stopWaiting
    public void run() {
        while (waiting) {
            // paint draws frame % 4 + 1 dots, so the row cycles through 1 to 4 dots, one step
            // every 400 ms.
            frame++;
            canvas.repaint();
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
            }
        }
    }

    public synchronized void paint(Graphics g) {
        int x = (MainCanvas.screenWidth - width) / 2;
        // Centres the box in the content area below the header.
        int y = (MainCanvas.contentHeight - height) / 2 + MainCanvas.headerHeight;
        g.setFont(font());
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, width, height);
        // Alerts (type 21) get a red title bar.
        g.setColor(type == 21 ? 0xCC3333 : 0x335599);
        g.fillRect(x, y, width, rowHeight());
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(0xFFFFFF);
        g.drawString(MainCanvas.ellipsize(title, width - 6, g), x + 3, y + 1, Graphics.LEFT | Graphics.TOP);
        int rowY = y + rowHeight() + 2;
        for (int i = topIndex; i < rows() && i < topIndex + visibleRows(); i++) {
            if (isText()) {
                g.setColor(0x000000);
                // An index past the text lines can only be the wait box's extra row.
                String line = i < textLines.size() ? (String) textLines.elementAt(i) : "....".substring(0, frame % 4 + 1);
                g.drawString(line, x + 4, rowY, Graphics.LEFT | Graphics.TOP);
            } else if (getLabel(i) == null) {
                g.setColor(0xAAAAAA);
                g.drawLine(x + 4, rowY + rowHeight() / 2, x + width - 5, rowY + rowHeight() / 2);
            } else {
                if (i == selectedIndex) {
                    g.setColor(0xFBCA6A);
                    g.fillRect(x + 2, rowY - 1, width - 4, rowHeight());
                }
                g.setColor(isDisabled(i) ? 0x999999 : 0x000000);
                String right = (String) item(i)[3];
                // Room is kept for the right-hand text plus 4 pixels, so the label is shortened
                // before it reaches that text.
                int rightWidth = right == null ? 0 : font().stringWidth(right) + 4;
                g.drawString(MainCanvas.ellipsize(getLabel(i), width - 10 - rightWidth, g), x + 4, rowY, Graphics.LEFT | Graphics.TOP);
                if (right != null) {
                    g.drawString(right, x + width - 4, rowY, Graphics.RIGHT | Graphics.TOP);
                }
            }
            rowY += rowHeight();
        }
        // Arrows mark rows hidden above or below the shown window.
        if (topIndex > 0) {
            MainCanvas.drawTriangleUp(g, x + width - 8, y + rowHeight() + 2);
        }
        if (topIndex + visibleRows() < rows()) {
            MainCanvas.drawTriangleDown(g, x + width - 11, y + height - 6);
        }
    }
}
