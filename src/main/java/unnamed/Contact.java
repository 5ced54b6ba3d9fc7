package unnamed;

/**
 * A person on the contact list, or someone met in a room. Presence 99 means offline; id -1 means
 * the person is not on the contact list.
 */
public final class Contact {
    public int id = -1;
    public int groupId;
    public String displayName;
    public String username;
    public String mobileNumber;
    public String msnUsername;
    public String yahooId;
    public int presence;
    public int msnPresence = 99;
    public int yahooPresence = 99;
    public int overallPresence;

    public Contact(String displayName, int presence, int overallPresence, int groupId) {
        this.displayName = displayName;
        this.presence = presence;
        this.overallPresence = overallPresence;
        this.groupId = groupId;
    }

    /**
     * Sets a text field by its id in the gateway's contact packet: 3 display name, 57 username,
     * 58 mobile number, 59 MSN username, 60 Yahoo! ID.
     */
    public void setField(int id, String value) {
        switch (id) {
            case 3:
                displayName = value;
                break;
            case 57:
                username = value;
                break;
            case 58:
                mobileNumber = value;
                break;
            case 59:
                msnUsername = value;
                break;
            case 60:
                yahooId = value;
                break;
            default:
                break;
        }
    }

    // the name that a private chat of type 1 (mig33), 4 (MSN) or 6 (Yahoo!) is addressed to
    public String address(int type) {
        return type == 4 ? msnUsername : type == 6 ? yahooId : username;
    }

    // someone a chat can be opened with, on mig33, MSN or Yahoo!
    public boolean isReachable() {
        return username != null || msnUsername != null || yahooId != null;
    }
}
