/*
 * Adds a group, renames it, and tries to remove groups. The non-empty "Kanca" gets an alert and
 * the empty renamed group is removed after a confirmation. Once its only contact is removed,
 * "Kanca" still cannot go, because it is the last group.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GroupTest extends PhoneTest {

    @Test
    public void onlyAnEmptyGroupThatIsNotTheLastIsRemoved() throws Exception {
        budiWithPakRt();
        logIn("budi", "rahasia");

        command("Menu");
        choose("Nambah Grup");
        type("Kulawarga", "Terus");
        notice();
        selectSlot("Kulawarga");
        command("Menu");
        choose("Ganti Jeneng Grup");
        type("Sedulur", "Terus");
        notice();
        // The new group sits at roster slot 3, after "Kanca" and its contact "Pak RT".
        assertEquals("Sedulur", Roster.getSlot(3).getGroup().name);

        selectSlot("Kanca");
        command("Menu");
        choose("Mbusek Grup");
        awaitScreen(10, 21);
        // Removing a group that still holds a contact is refused with this alert text.
        assertEquals("Grup Mu kudu di Kosong ke Mbul.", text(canvas.alertForm));
        // back to the group's menu, and out of it
        command("Mbalik");
        // The first "Mbalik" returns to the group's menu at (10, 2); the second leaves it.
        awaitScreen(10, 2);
        command("Mbalik");

        selectSlot("Sedulur");
        command("Menu");
        choose("Mbusek Grup");
        awaitScreen(10, 22);
        command("Terus");
        notice();
        // Only "Kanca" remains, as counted by groups().
        assertEquals(1, groups());

        // the last group stays, even empty
        selectSlot("Pak RT");
        command("Menu");
        choose("Mbusek kontak");
        command("Terus");
        notice();
        selectSlot("Kanca");
        command("Menu");
        choose("Mbusek Grup");
        awaitScreen(10, 21);
        // With its contact gone "Kanca" is empty, but as the only group it gets a different alert.
        assertEquals("Kowe Paling sitik Kudu Nduwe Siji Grup.", text(canvas.alertForm));
    }

    /**
     * Counts the slots of type 0. It walks slots from 0 until getSlot throws
     * ArrayIndexOutOfBoundsException, then returns the count.
     */
    private int groups() {
        int count = 0;
        try {
            for (int i = 0; ; i++) {
                count += Roster.getSlot(i).getType() == 0 ? 1 : 0;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return count;
        }
    }
}
