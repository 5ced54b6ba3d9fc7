package unnamed;

import com.projectgoth.Roshan.Main;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordStore;

/**
 * Talks to the gateway for MainCanvas. Each request method composes a packet and queues it; this
 * thread sends the queue through GatewayConnection and, in HTTP mode, polls for what the gateway
 * pushes. handlePackets turns what comes back into MainCanvas's state.
 *
 * The gateway answers every request with one packet of type 1 (done) or 0 (failed), whose field 1
 * is the request's type and field 2 a text to show. Data comes in packets of its own: 420 a group,
 * 421 a contact, 422 a contact request, 500 a message, 503 news, 702 a room, 751 a group chat.
 */
public final class ResponseHandler extends Thread {
    public static String[] account = new String[2];
    private MainCanvas canvas;
    private ColorUtil tabs;
    private GatewayConnection connection = null;
    // the connection mode the GatewayConnection was made in
    private int connectionMode;
    private Vector queue = new Vector();
    // the type of the last request sent, and of the one whose answer is dropped
    private int lastRequest = -1;
    private int droppedRequest = -1;
    // name and password of the login or registration under way
    private String[] sentAccount = new String[2];
    // whether the room search under way is the one with the recent rooms
    private boolean recentRooms = false;
    // the rooms of the page or search result listed last
    private Vector rooms = new Vector();
    // played for incoming messages while "Musik" is ON
    private AlertType messageSound = AlertType.INFO;

    public ResponseHandler(MainCanvas canvas, Main midlet, Roster roster, ColorUtil tabs) {
        this.canvas = canvas;
        this.tabs = tabs;
    }

    /**
     * Reads the stored name and password into account; false when none is stored.
     */
    public static boolean loadAccount() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("Account", true);
            if (store.getNumRecords() < 2) {
                return false;
            }
            account[0] = new String(store.getRecord(1));
            account[1] = new String(store.getRecord(2));
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            MainCanvas.closeStore(store);
        }
    }

    private static void saveAccount() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("Account", true);
            for (int i = 0; i < 2; i++) {
                byte[] b = account[i].getBytes();
                if (store.getNumRecords() <= i) {
                    store.addRecord(b, 0, b.length);
                } else {
                    store.setRecord(i + 1, b, 0, b.length);
                }
            }
        } catch (Exception e) {
        } finally {
            MainCanvas.closeStore(store);
        }
    }

    public void run() {
        while (true) {
            Packet request = null;
            synchronized (queue) {
                if (queue.isEmpty()) {
                    try {
                        queue.wait(polling() ? 3000 : 0);
                    } catch (InterruptedException e) {
                    }
                }
                if (!queue.isEmpty()) {
                    request = (Packet) queue.elementAt(0);
                    queue.removeElementAt(0);
                }
            }
            if (request != null) {
                transmit(request);
            } else if (polling()) {
                Packet[] pushed = connection.sendRequest(null);
                // a poll that fails means the session can no longer be reached
                if (pushed != null && pushed.length == 1 && pushed[0].type == 0) {
                    connectionLost(pushed[0].getString((short) 2));
                } else {
                    handlePackets(pushed);
                }
            }
        }
    }

    private boolean polling() {
        return Main.connectionMode == Main.MODE_HTTP && GatewayConnection.path != null && connection != null;
    }

    private void transmit(Packet request) {
        lastRequest = request.type;
        Packet[] answers;
        canvas.lockRepaint();
        try {
            // the connection's reader runs only when it was made in socket mode
            if (connection == null || (connectionMode != Main.connectionMode && Main.connectionMode == Main.MODE_SOCKET)) {
                connectionMode = Main.connectionMode;
                connection = new GatewayConnection(this);
            }
            if (Main.connectionMode == Main.MODE_SOCKET && !connection.isConnected()) {
                connection.connect("socket://" + ServerConfig.server + ":" + ServerConfig.port);
            }
            answers = connection.sendRequest(request);
        } catch (Exception e) {
            Packet failed = new Packet((short) 0);
            failed.addField(new Message((short) 2, e.toString()));
            answers = new Packet[] { failed };
        } finally {
            canvas.unlockRepaint();
        }
        // GatewayConnection's own failures do not name the request
        for (int i = 0; answers != null && i < answers.length; i++) {
            if (answers[i].type == 0 && answers[i].getInt((short) 1) == -1) {
                answers[i].addField(new Message((short) 1, request.type));
            }
        }
        handlePackets(answers);
    }

    // no contacts, chats or contact requests: a session that starts or ends
    private void clearSession() {
        Roster.reset();
        tabs.closeAll();
        canvas.pendingItems.removeAllElements();
    }

    private void send(Packet request) {
        synchronized (queue) {
            queue.addElement(request);
            queue.notify();
        }
    }

    private static void put(Packet p, int id, String value) {
        if (value != null) {
            p.addField(new Message((short) id, value));
        }
    }

    private static void put(Packet p, int id, int value) {
        p.addField(new Message((short) id, value));
    }

    private static void put(Packet p, int id, boolean value) {
        p.addField(new Message((short) id, (byte) (value ? 1 : 0)));
    }

    /**
     * Drops the answer of the request in flight, or the request itself while it waits to be sent.
     */
    public void cancelRequest() {
        synchronized (queue) {
            if (!queue.isEmpty()) {
                queue.removeElementAt(queue.size() - 1);
            } else {
                droppedRequest = lastRequest;
            }
        }
    }

    public void sendRequest(short type) {
        send(new Packet(type));
    }

    public void sendRequestWithValue(short type, String value) {
        Packet p = new Packet(type);
        put(p, 1, value);
        send(p);
    }

    public void sendRequestWithValue(short type, int value) {
        Packet p = new Packet(type);
        put(p, 1, value);
        send(p);
    }

    public void login(String username, String password) {
        sentAccount = new String[] { username, password };
        clearSession();
        Packet p = new Packet((short) 200);
        put(p, 1, username);
        put(p, 2, password);
        put(p, 3, GatewayConnection.protocolVersion);
        send(p);
    }

    public void register(String username, String password, String mobileNumber) {
        sentAccount = new String[] { username, password };
        Packet p = new Packet((short) 100);
        put(p, 1, username);
        put(p, 2, password);
        put(p, 3, mobileNumber);
        send(p);
    }

    public void recoverPassword(String mobileNumber) {
        sendRequestWithValue((short) 904, mobileNumber);
    }

    public void changePassword(String password, String newPassword) {
        sentAccount = new String[] { account[0], newPassword };
        Packet p = new Packet((short) 910);
        put(p, 1, password);
        put(p, 2, newPassword);
        send(p);
    }

    // a request of this type with a contact's fields
    private static Packet contactRequest(int type, String displayName, String mobileNumber, String username, String msnUsername,
            String yahooId) {
        Packet p = new Packet((short) type);
        put(p, 1, displayName);
        put(p, 2, mobileNumber);
        put(p, 3, username);
        put(p, 4, msnUsername);
        put(p, 5, yahooId);
        return p;
    }

    public void addContact(String displayName, String mobileNumber, String username, String msnUsername, String yahooId,
            int groupId, boolean shareMobile) {
        Packet p = contactRequest(400, displayName, mobileNumber, username, msnUsername, yahooId);
        put(p, 6, groupId);
        put(p, 7, shareMobile);
        send(p);
    }

    public void acceptContact(String username, boolean addToContacts, boolean shareMobile, int groupId) {
        Packet p = new Packet((short) 401);
        put(p, 1, username);
        put(p, 2, addToContacts);
        put(p, 3, shareMobile);
        put(p, 4, groupId);
        send(p);
    }

    public void moveContact(int contactId, int groupId) {
        Packet p = new Packet((short) 402);
        put(p, 1, contactId);
        put(p, 2, groupId);
        send(p);
    }

    public void updateContact(String displayName, String mobileNumber, String username, String msnUsername, String yahooId,
            int contactId, int groupId) {
        Packet p = contactRequest(403, displayName, mobileNumber, username, msnUsername, yahooId);
        put(p, 6, contactId);
        put(p, 7, groupId);
        send(p);
    }

    public void addGroup(String name) {
        sendRequestWithValue((short) 404, name);
    }

    public void renameGroup(String name, int groupId) {
        Packet p = new Packet((short) 405);
        put(p, 1, name);
        put(p, 2, groupId);
        send(p);
    }

    public void setPresence(int presence) {
        sendRequestWithValue((short) 432, presence);
    }

    public void block(String username, boolean blocked) {
        Packet p = new Packet((short) 430);
        put(p, 1, username);
        put(p, 2, blocked);
        send(p);
    }

    public void fetchBlockList() {
        sendRequest((short) 431);
    }

    /**
     * Type 1, 4 or 6 is a chat message on mig33, MSN or Yahoo!; type 2 is an SMS.
     */
    public void sendMessage(short type, String destination, int contactId, String text) {
        Packet p = new Packet((short) 500);
        put(p, 1, type);
        put(p, 2, destination);
        put(p, 3, contactId);
        put(p, 4, text);
        send(p);
    }

    public void sendRoomMessage(short type, String roomName, String text, int chatKind) {
        Packet p = new Packet((short) 501);
        put(p, 1, type);
        put(p, 2, roomName);
        put(p, 3, text);
        put(p, 4, chatKind);
        send(p);
    }

    /**
     * With the recent rooms (";a;b") the gateway lists those; otherwise it lists a page (-1 the
     * first) of the rooms whose names hold name, or of all rooms.
     */
    public void searchRooms(String name, int page, String recent) {
        recentRooms = recent != null;
        rooms.removeAllElements();
        Packet p = new Packet((short) 700);
        put(p, 1, name);
        put(p, 2, page);
        put(p, 3, recent);
        send(p);
    }

    public void kickUser(String username, String roomName) {
        Packet p = new Packet((short) 706);
        put(p, 1, username);
        put(p, 2, roomName);
        send(p);
    }

    /**
     * Invites invitee into the room or group chat roomName or, when roomName is null, into the
     * private chat with username, which becomes a group chat.
     */
    public void inviteToChat(String username, String invitee, String roomName) {
        Packet p = new Packet((short) 708);
        put(p, 1, username);
        put(p, 2, invitee);
        put(p, 3, roomName);
        send(p);
    }

    /**
     * Mode 1 asks the rate; mode 0 places the call.
     */
    public void call(String sourceNumber, String destinationNumber, int mode) {
        // kept for the confirmation (inputAction 29) that places the call
        MainCanvas.smsText = sourceNumber;
        MainCanvas.smsNumber = destinationNumber;
        Packet p = new Packet((short) 908);
        put(p, 1, sourceNumber);
        put(p, 2, destinationNumber);
        put(p, 3, mode);
        send(p);
    }

    public void inviteFriend(String mobileNumber, String displayName) {
        Packet p = new Packet((short) 909);
        put(p, 1, mobileNumber);
        put(p, 2, displayName);
        send(p);
    }

    /**
     * Method 3 is a credit card (sent over HTTPS by GatewayConnection), 5 a voucher.
     */
    public void recharge(int method, String cardNumber, String expiry, String amount, String cvn, String cardName,
            String currency, String voucherNumber) {
        Packet p = new Packet((short) 903);
        p.addField(new Message((short) 2, (byte) method));
        put(p, 1, cardNumber);
        put(p, 3, expiry);
        put(p, 4, amount);
        put(p, 5, cvn);
        put(p, 6, cardName);
        put(p, 7, currency);
        put(p, 8, voucherNumber);
        put(p, 9, account[0]);
        send(p);
    }

    /**
     * Mode 1 checks the transfer, mode 2 makes it; amount is in cents.
     */
    public void transferCredit(String username, int amount, int mode) {
        Packet p = new Packet((short) 902);
        put(p, 1, username);
        put(p, 2, amount);
        put(p, 3, mode);
        send(p);
    }

    public void requestHelp(int topic) {
        sendRequestWithValue((short) 907, topic);
    }

    /**
     * IM type 2 is MSN, 4 Yahoo!; doNotDisturb signs in as "Sok sibuk".
     */
    public void sendImRequest(short type, int imType, int presence, boolean doNotDisturb) {
        Packet p = new Packet(type);
        put(p, 1, imType);
        put(p, 2, presence);
        put(p, 3, doNotDisturb);
        send(p);
    }

    // sends the IM details in MainCanvas.imDetails
    public void saveImSettings() {
        canvas.imDetails.type = 906;
        send(canvas.imDetails);
    }

    public synchronized void handlePackets(Packet[] packets) {
        for (int i = 0; packets != null && i < packets.length; i++) {
            Packet p = packets[i];
            switch (p.type) {
                case 0:
                case 1:
                    if (p.getInt((short) 1) == droppedRequest) {
                        droppedRequest = -1;
                    } else if (p.type == 0) {
                        failed(p.getInt((short) 1), p.getString((short) 2));
                    } else {
                        done(p.getInt((short) 1), p);
                    }
                    break;

                case 301:
                    connectionLost(p.getString((short) 1));
                    break;

                case 420:
                    Roster.putGroup(p.getInt((short) 1), p.getString((short) 2));
                    break;

                case 421:
                    Roster.putContact(contact(p));
                    break;

                case 422:
                    if (!canvas.pendingItems.contains(p.getString((short) 1))) {
                        canvas.pendingItems.addElement(p.getString((short) 1));
                    }
                    break;

                case 500:
                    received(p);
                    break;

                case 503:
                    // news that comes while earlier news waits is shown with it
                    MainCanvas.newsText = (MainCanvas.newsText == null ? "" : MainCanvas.newsText + "\n") + p.getString((short) 1);
                    break;

                case 702:
                    // the recent rooms stay in roomList for the way back to them
                    (recentRooms ? canvas.roomList : rooms).addElement(p);
                    break;

                case 751:
                    joinGroupChat(p.getString((short) 1), p.getString((short) 2));
                    break;

                default:
                    break;
            }
        }
        canvas.repaint();
    }

    private static Contact contact(Packet p) {
        Contact c = new Contact(p.getString((short) 3), p.getInt((short) 61), 99, p.getInt((short) 2));
        c.id = p.getInt((short) 1);
        for (int field = 57; field <= 60; field++) {
            c.setField(field, p.getString((short) field));
        }
        c.msnPresence = p.getInt((short) 62);
        c.yahooPresence = p.getInt((short) 63);
        // the best presence on any network
        c.overallPresence = c.presence != 99 ? c.presence : c.msnPresence != 99 ? c.msnPresence : c.yahooPresence;
        return c;
    }

    private void received(Packet p) {
        int type = p.getInt((short) 1);
        String from = p.getString((short) 2);
        String room = p.getString((short) 4);
        ChatScreen chat;
        if (room != null) {
            chat = tabs.addChat(new Contact(room, 1, 1, 0), type, p.getInt((short) 5));
        } else {
            Contact c = Roster.findContact(type, from);
            if (c == null) {
                c = new Contact(from, 1, 1, 0);
                c.setField(type == 4 ? 59 : type == 6 ? 60 : 57, from);
            }
            chat = tabs.addChat(c, type, 1);
        }
        chat.addMessage(from == null ? 2 : 1, from, p.getString((short) 3));
        if (tabs.activeIndex == -1 || tabs.getChat(tabs.activeIndex) != chat) {
            chat.unread = true;
        }
        if (from != null && MainCanvas.loadToggle(2) == 1) {
            messageSound.playSound(canvas.display);
        }
    }

    /**
     * The private chat with partner, or a new tab, becomes group chat id.
     */
    private void joinGroupChat(String id, String partner) {
        ChatScreen chat = partner == null ? null : tabs.findChat(1, partner, 1);
        if (chat == null) {
            tabs.addChat(new Contact(id, 1, 1, 0), 1, 2).unread = true;
        } else {
            toGroupChat(chat, id);
        }
    }

    // no partner any more: the chat is group chat id like one opened new
    private static void toGroupChat(ChatScreen chat, String id) {
        chat.chatKind = 2;
        chat.roomName = id;
        chat.contact = new Contact(id, 1, 1, 0);
    }

    private void stopWaiting() {
        if (canvas.waitForm != null) {
            canvas.waitForm.stopWaiting();
        }
    }

    // where the wait box was opened from
    private int previousState() {
        return canvas.screenState == 23 ? canvas.waitForm.previousState : canvas.screenState;
    }

    private String title() {
        return canvas.waitForm != null ? canvas.waitForm.title : "Woro-woro";
    }

    // the roster, or the chat the user is in
    private int tabScreen() {
        return tabs.activeIndex == -1 ? 10 : 6;
    }

    private void finish(int screen) {
        stopWaiting();
        MainCanvas.setScreenId(screen);
        canvas.screenState = 0;
    }

    private void notice(String text, int action, int screen) {
        stopWaiting();
        canvas.showPopup(text, action, title(), 0, screen, 20);
    }

    private void list(int type, String title, String names, boolean withoutSelf) {
        canvas.listForm = new MenuScreen(canvas, type, title, canvas.screenState);
        int start = 0;
        while (names != null && start < names.length()) {
            int end = names.indexOf(';', start) == -1 ? names.length() : names.indexOf(';', start);
            String name = names.substring(start, end);
            if (name.length() > 0 && !(withoutSelf && name.equals(account[0]))) {
                canvas.listForm.addItem(-1, name, (byte) 1, null, -1);
            }
            start = end + 1;
        }
        canvas.screenState = type;
    }

    public void showError(String text) {
        failed(-1, text);
    }

    private void failed(int request, String text) {
        stopWaiting();
        // a failed login goes back to the login screen; inputAction 0 ends any two-pass confirmation
        canvas.showPopup(text, 0, "Bubrah", request == 200 ? -1 : previousState(), MainCanvas.currentScreenId, 21);
    }

    private void connectionLost(String text) {
        connection.disconnect();
        GatewayConnection.path = null;
        droppedRequest = -1;
        stopWaiting();
        canvas.showPopup(text, MainCanvas.inputAction, "Bubrah", -1, MainCanvas.currentScreenId, 21);
    }

    private void loggedIn(Packet p) {
        account[0] = sentAccount[0];
        account[1] = sentAccount[1];
        saveAccount();
        GatewayConnection.path = p.getString((short) 3);
        MainCanvas.activated = p.getInt((short) 4) == 1;
        MainCanvas.userNumber = p.getString((short) 5);
        MainCanvas.pendingNotice = p.getString((short) 6);
        MainCanvas.msnEnabled = p.getInt((short) 7) == 1;
        MainCanvas.yahooEnabled = p.getInt((short) 8) == 1;
        MainCanvas.paymentNotice = p.getString((short) 9);
        canvas.hasMsn = false;
        canvas.hasYahoo = false;
        canvas.imDetails = null;
        stopWaiting();
        canvas.screenState = 0;
    }

    private void done(int request, Packet p) {
        String text = p.getString((short) 2);
        switch (request) {
            case 2:
                // the connection that works is kept for the next start, with a Manual one's server
                MainCanvas.saveTcpSetting(Main.connectionMode);
                if (MainCanvas.currentScreenId == 13) {
                    MainCanvas.saveServerSetting(1, ServerConfig.server);
                    MainCanvas.saveServerSetting(2, ServerConfig.port);
                }
                finish(16);
                break;

            case 100:
            case 200:
                // a registration logs in as well
                loggedIn(p);
                canvas.handleLoginResult(0);
                break;

            case 204:
                MainCanvas.activated = true;
                // continuing finishes the login, or returns to the roster (inputAction 18)
                notice(text, 18, 41);
                break;

            case 205:
                notice(text, 16, 41);
                break;

            case 904:
                notice(text, 16, 15);
                break;

            case 206:
            case 302:
                if (p.getInt((short) 3) == 2) {
                    canvas.hasMsn = request == 206;
                } else {
                    canvas.hasYahoo = request == 206;
                }
                stopWaiting();
                // back from this alert goes on with the IM sign-ins after login (screen 7)
                canvas.showPopup(text, MainCanvas.inputAction, title(), previousState(), MainCanvas.currentScreenId, 21);
                break;

            case 300:
                connection.disconnect();
                GatewayConnection.path = null;
                clearSession();
                finish(15);
                break;

            case 401:
            case 414:
                canvas.pendingItems.removeElementAt(0);
                notice(text, 16, tabScreen());
                break;

            case 400:
            case 402:
            case 403:
            case 404:
            case 405:
            case 406:
            case 409:
                if (request == 406) {
                    Roster.removeContact(p.getInt((short) 3));
                } else if (request == 409) {
                    Roster.removeGroup(p.getInt((short) 3));
                }
                notice(text, 16, tabScreen());
                break;

            case 432:
                finish(10);
                break;

            case 430:
                // an unblock came from the block list in the settings (inputAction 19)
                notice(text, p.getInt((short) 3) == 1 ? 16 : 19, MainCanvas.currentScreenId);
                break;

            case 431:
                stopWaiting();
                list(34, "Ngeblok Musuh", p.getString((short) 3), false);
                if (canvas.listForm.getItemCount() == 0) {
                    notice(text, 19, 10);
                }
                break;

            case 500:
                // a chat message needs no answer on screen; an SMS does
                if (p.getInt((short) 3) == 2) {
                    notice(text, 16, MainCanvas.currentScreenId);
                }
                break;

            case 700:
                finish(10);
                if (recentRooms) {
                    canvas.showRoomList();
                    break;
                }
                canvas.listRooms(rooms);
                if (p.getInt((short) 3) == 1) {
                    canvas.listForm.addItem(-1, "Kaca Sabanjure", (byte) 1, null, 4);
                }
                if (canvas.searchPage > 1) {
                    canvas.listForm.addItem(-1, "Kaca Sadurunge", (byte) 1, null, 5);
                }
                canvas.screenState = 7;
                break;

            case 703:
            case 705:
                stopWaiting();
                tabs.openChat(new Contact(p.getString((short) 3), 1, 1, 0), 1, 3);
                break;

            case 704:
            case 753:
                stopWaiting();
                tabs.closeActive();
                canvas.screenState = 0;
                break;

            case 706:
                notice(text, 16, 6);
                break;

            case 707:
            case 754:
                stopWaiting();
                if (MainCanvas.inputAction == 40) {
                    list(33, "Daftar Musuh", p.getString((short) 3), false);
                } else if (MainCanvas.inputAction == 39) {
                    list(30, "Dupak Ndase", p.getString((short) 3), true);
                } else if (MainCanvas.inputAction == 41) {
                    list(31, "Mojok Asik", "Leboke Jeneng;" + p.getString((short) 3), true);
                } else {
                    list(35, "Nambah neng Daftar Kontak", p.getString((short) 3), true);
                }
                if (canvas.listForm.getItemCount() == 0) {
                    canvas.showPopup(text, MainCanvas.inputAction, title(), 29, 6, 21);
                }
                break;

            case 708:
                // a private chat that got a third person is now a group chat
                if (tabs.getChat(tabs.activeIndex).roomName == null) {
                    toGroupChat(tabs.getChat(tabs.activeIndex), p.getString((short) 3));
                }
                notice(text, 16, 6);
                break;

            case 901:
                MainCanvas.lastMessage = text;
                finish(20);
                break;

            case 902:
            case 908:
                stopWaiting();
                if (p.getInt((short) 3) == 1) {
                    // the check passed: confirming sends it for real (inputAction 46 or 29)
                    if (request == 908) {
                        MainCanvas.inputAction = 29;
                    }
                    canvas.confirmForm = new MenuScreen(canvas, 22, title(), 0);
                    canvas.confirmForm.setText(text);
                    canvas.screenState = 22;
                } else {
                    notice(text, request == 902 ? 34 : 16, 10);
                }
                break;

            case 903:
                notice(text, 34, 10);
                break;

            case 905:
                canvas.imDetails = p;
                stopWaiting();
                canvas.screenState = previousState();
                break;

            case 906:
                MainCanvas.msnEnabled = p.getInt((short) 7) == 1;
                MainCanvas.yahooEnabled = p.getInt((short) 8) == 1;
                stopWaiting();
                if (canvas.loginState != 1) {
                    MainCanvas.setScreenId(10);
                    canvas.showMsnYahooMenu(canvas.messenger);
                    canvas.showPopup(text, 43, title(), 24, 10, 20);
                } else if (canvas.messenger == 1 && MainCanvas.loadToggle(5) == 1 && !MainCanvas.yahooEnabled) {
                    // the login chain sets up Yahoo! next
                    canvas.messenger = 2;
                    canvas.currentForm = new FormScreen(canvas, "Atur Yahoo!", 22, "Yahoo!");
                    canvas.screenState = 0;
                } else {
                    MainCanvas.setScreenId(7);
                    canvas.messenger = 1;
                    canvas.reconnect();
                }
                break;

            case 907:
            {
                int topic = p.getInt((short) 3);
                int screen = topic == 1 ? 35 : topic == 2 ? 12 : topic == 3 ? 26 : topic == 4 ? 18 : topic == 5 ? 32
                        : topic == 6 ? 28 : topic == 16 ? 37 : 39;
                canvas.popupForm = new FormScreen(canvas, title(), screen, text);
                finish(screen);
                break;
            }

            case 909:
                notice(text, 16, 10);
                break;

            case 910:
                account[1] = sentAccount[1];
                saveAccount();
                notice(text, 34, 10);
                break;

            default:
                break;
        }
    }
}
