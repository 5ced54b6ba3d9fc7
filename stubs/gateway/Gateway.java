/*
 * STAND-IN: a small working replacement for the chat gateway (gateway.chat.example and the credit
 * card servlet on www.chat.example), which can't be had. It is written from what the client sends
 * and reads, keeps everything in memory and is not the real service.
 *
 * It listens on a TCP port (packets framed as unnamed.Packet) and an HTTP port: a POST body is one
 * request packet and the reply body the answer packets; an empty body on a session's path returns
 * what was pushed to that session; proxy-form URLs and CONNECT (TLS with its own keystore, made
 * with the JDK's keytool when missing) are accepted, so the client reaches it through the JVM's
 * http(s).proxyHost settings.
 *
 * Inside it are plain stand-ins for what it would hand on to: billing (every recharge is
 * declined; only credit(), which tests call, gives an account credit), the SMS and call outlet
 * (printed to the console and kept in outlet), and the MSN and Yahoo! networks (a sign-in
 * succeeds once details are saved; their users are the sessions signed in to that network).
 */
package gateway;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import unnamed.Message;
import unnamed.Packet;

public class Gateway {
    static final int PAGE_SIZE = 5;
    static final String KEYSTORE_PASSWORD = "changeit";
    static final String[] SEED_ROOMS = { "Madiun", "Ngawi", "Ponorogo", "Magetan", "Pacitan", "Surabaya", "Malang",
        "Kediri", "Blitar", "Jember", "Solo", "Jogja" };

    /** SMS texts and calls that the outlet stand-in "sent", in order. */
    public final List<String> outlet = Collections.synchronizedList(new ArrayList<String>());
    /** Recharges that reached billing, as "method user", and whether they came over TLS. */
    public final List<String> billing = Collections.synchronizedList(new ArrayList<String>());

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final List<Session> sessions = new ArrayList<Session>();
    private final Map<String, Session> httpSessions = new HashMap<String, Session>();
    private final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
    private final Map<String, Set<String>> groupChats = new HashMap<String, Set<String>>();
    private final SecureRandom random = new SecureRandom();
    private final ServerSocket tcp;
    private final ServerSocket http;
    private SSLContext tls;
    private int nextId = 1;

    static class Refused extends Exception {
        Refused(String text) {
            super(text);
        }
    }

    static class Account {
        String name;
        String password;
        String mobile;
        String code;
        boolean activated;
        int credit;
        String msnUser = "";
        String msnPassword = "";
        String yahooUser = "";
        String yahooPassword = "";
        Map<Integer, String> groups = new LinkedHashMap<Integer, String>();
        List<Entry> contacts = new ArrayList<Entry>();
        Set<String> blocked = new LinkedHashSet<String>();
        // who may see this account's presence, and who sees its mobile number
        Set<String> allowed = new HashSet<String>();
        Set<String> sharesMobile = new HashSet<String>();
        // contact requests and notices that waited for the next login
        List<String> requests = new ArrayList<String>();
        List<String> notices = new ArrayList<String>();
    }

    static class Entry {
        int id;
        int groupId;
        String displayName;
        String username;
        String mobile;
        String msn;
        String yahoo;
    }

    static class Room {
        String owner;
        int max = 25;
        Set<String> members = new LinkedHashSet<String>();
    }

    static class Session {
        Account account;
        final OutputStream out;
        final List<Packet> queue = new ArrayList<Packet>();
        String path;
        int presence = 1;
        boolean msn;
        boolean yahoo;
        int imPresence = 1;
        long lastSeen = System.currentTimeMillis();

        Session(OutputStream out) {
            this.out = out;
        }

        void push(Packet p) {
            if (out != null) {
                synchronized (out) {
                    try {
                        p.writeTo(out);
                    } catch (IOException e) {
                        // the reader of that connection ends the session
                    }
                }
            } else {
                synchronized (queue) {
                    queue.add(p);
                }
            }
        }
    }

    public Gateway(int tcpPort, int httpPort) throws IOException {
        for (int i = 0; i < SEED_ROOMS.length; i++) {
            rooms.put(SEED_ROOMS[i], new Room());
        }
        tcp = new ServerSocket(tcpPort, 50, InetAddress.getLoopbackAddress());
        http = new ServerSocket(httpPort, 50, InetAddress.getLoopbackAddress());
        accept(tcp, true);
        accept(http, false);
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    public int httpPort() {
        return http.getLocalPort();
    }

    public void close() throws IOException {
        tcp.close();
        http.close();
        synchronized (this) {
            for (Session s : sessions) {
                if (s.out != null) {
                    s.out.close();
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        Gateway gateway = new Gateway(args.length > 0 ? Integer.parseInt(args[0]) : 9119,
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        // the phone's trust store: it must exist before the phone's first HTTPS connection
        gateway.makeKeystore();
        System.out.println("Gateway replacement: TCP port " + gateway.tcpPort() + ", HTTP port " + gateway.httpPort()
                + ". Each line typed here goes out as news.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.trim().length() > 0) {
                gateway.broadcastNews(line.trim());
            }
        }
        // no console: serve on
        Thread.sleep(Long.MAX_VALUE);
    }

    // ---- calls for tests and the console

    /** Gives the account credit, in cents: the only way to it, as billing declines. */
    public synchronized void credit(String username, int cents) {
        accounts.get(username).credit += cents;
    }

    public synchronized void broadcastNews(String text) {
        for (Session s : sessions) {
            s.push(packet(503, 1, text));
        }
    }

    // ---- network

    private void accept(final ServerSocket server, final boolean socketMode) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        Thread connection = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    if (socketMode) {
                                        serveSocket(socket);
                                    } else {
                                        serveHttp(socket.getInputStream(), socket.getOutputStream(), socket, false);
                                    }
                                } catch (Exception e) {
                                    // the client went away
                                } finally {
                                    try {
                                        socket.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }
                        });
                        connection.setDaemon(true);
                        connection.start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private void serveSocket(Socket socket) throws IOException {
        Session session = new Session(socket.getOutputStream());
        InputStream in = socket.getInputStream();
        try {
            while (true) {
                Packet request = new Packet();
                request.readFrom(in);
                for (Packet p : handle(session, request)) {
                    session.push(p);
                }
            }
        } finally {
            synchronized (this) {
                end(session);
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                if (line.length() == 0) {
                    return null;
                }
                break;
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private void serveHttp(InputStream in, OutputStream out, Socket socket, boolean secure) throws Exception {
        for (String line = readLine(in); line != null; line = readLine(in)) {
            String[] request = line.split(" ");
            int length = 0;
            for (String header = readLine(in); header != null && header.length() > 0; header = readLine(in)) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            if (request[0].equals("CONNECT")) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
                out.flush();
                SSLSocket ssl = (SSLSocket) tls().getSocketFactory().createSocket(socket, request[1].split(":")[0],
                        socket.getPort(), true);
                ssl.setUseClientMode(false);
                serveHttp(ssl.getInputStream(), ssl.getOutputStream(), ssl, true);
                return;
            }
            byte[] body = new byte[length];
            new DataInputStream(in).readFully(body);
            // proxy form: http://host/path
            String path = request[1].replaceFirst("^[a-z]+://[^/]*", "");
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            int status = 200;
            if (path.equals("/servlet/CreditCardPaymentServlet")) {
                Packet p = Packet.fromBytes(body)[0];
                billing.add(p.getByteField((short) 2) + " " + p.getString((short) 9) + (secure ? " tls" : ""));
                reply.write(packet(0, 1, 903, 2, "Payment declined: billing is not available.").toBytes());
            } else {
                Session session;
                synchronized (this) {
                    session = httpSessions.get(path.substring(1));
                }
                // a request outside a session (the client sends help requests to its session path)
                if (session == null && body.length > 0) {
                    session = new Session(null);
                }
                if (session == null) {
                    status = 404;
                } else if (body.length == 0) {
                    session.lastSeen = System.currentTimeMillis();
                    synchronized (session.queue) {
                        for (Packet p : session.queue) {
                            reply.write(p.toBytes());
                        }
                        session.queue.clear();
                    }
                } else {
                    session.lastSeen = System.currentTimeMillis();
                    for (Packet p : handle(session, Packet.fromBytes(body)[0])) {
                        reply.write(p.toBytes());
                    }
                }
            }
            out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found")
                    + "\r\nContent-Type: application/octet-stream\r\nContent-Length: " + reply.size() + "\r\n\r\n")
                    .getBytes("ISO-8859-1"));
            reply.writeTo(out);
            out.flush();
        }
    }

    private synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            File file = new File(System.getProperty("gateway.keystore", "target/gateway.p12"));
            if (!file.exists()) {
                file.getAbsoluteFile().getParentFile().mkdirs();
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-alias", "gateway", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname",
                        "CN=www.chat.example", "-ext", "SAN=dns:www.chat.example", "-storetype", "PKCS12", "-keystore",
                        file.getPath(), "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD).inheritIO().start();
                keytool.waitFor();
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            FileInputStream in = new FileInputStream(file);
            try {
                keys.load(in, KEYSTORE_PASSWORD.toCharArray());
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, KEYSTORE_PASSWORD.toCharArray());
            tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
        }
        return tls;
    }

    /** Makes the keystore (and trust store) now, when it is missing. */
    public void makeKeystore() throws Exception {
        tls();
    }

    // ---- packets

    /** A packet of type with fields given as id, value pairs (String, Integer or Boolean). */
    public static Packet packet(int type, Object... fields) {
        Packet p = new Packet((short) type);
        for (int i = 0; i < fields.length; i += 2) {
            short id = (short) ((Integer) fields[i]).intValue();
            Object value = fields[i + 1];
            if (value instanceof String) {
                p.addField(new Message(id, (String) value));
            } else if (value instanceof Integer) {
                p.addField(new Message(id, ((Integer) value).intValue()));
            } else if (value instanceof Boolean) {
                p.addField(new Message(id, (byte) (((Boolean) value).booleanValue() ? 1 : 0)));
            }
        }
        return p;
    }

    private static Packet ok(int request, String text, Object... fields) {
        Packet p = packet(1, fields);
        p.addField(new Message((short) 1, request));
        p.addField(new Message((short) 2, text));
        return p;
    }

    private static String required(Packet p, int id, String what) throws Refused {
        String value = p.getString((short) id);
        if (value == null || value.trim().length() == 0) {
            throw new Refused(what + " is required.");
        }
        return value.trim();
    }

    private static String money(int cents) {
        return "AUD " + cents / 100 + "." + (cents % 100 < 10 ? "0" : "") + cents % 100;
    }

    private String code() {
        return String.valueOf(1000 + random.nextInt(9000));
    }

    // what the SMS and call outlet stand-in "sends"
    private void send(String line) {
        System.out.println(line);
        outlet.add(line);
    }

    private void sms(String to, String text) {
        send("SMS to " + to + ": " + text);
    }

    // ---- sessions and presence

    private List<Session> online(String username) {
        List<Session> list = new ArrayList<Session>();
        for (Session s : sessions) {
            if (s.account != null && s.account.name.equals(username)) {
                list.add(s);
            }
        }
        return list;
    }

    // sessions signed in to MSN (type 4) or Yahoo! (6) under that IM name
    private List<Session> onlineIm(int type, String imName) {
        List<Session> list = new ArrayList<Session>();
        for (Session s : sessions) {
            if (type == 4 ? s.msn && s.account.msnUser.equals(imName) : s.yahoo && s.account.yahooUser.equals(imName)) {
                list.add(s);
            }
        }
        return list;
    }

    private void push(String username, Packet p) {
        for (Session s : online(username)) {
            s.push(p);
        }
    }

    // tells the user now, or at the next login
    private void notify(String username, String text) {
        if (online(username).isEmpty()) {
            accounts.get(username).notices.add(text);
        } else {
            push(username, packet(503, 1, text));
        }
    }

    // the entry as the viewing session sees it
    private Packet contactPacket(Session viewing, Entry e) {
        Account viewer = viewing.account;
        int presence = 99;
        String mobile = e.mobile;
        Account other = e.username == null ? null : accounts.get(e.username);
        if (other != null) {
            if (other.allowed.contains(viewer.name) && !online(other.name).isEmpty()) {
                presence = online(other.name).get(0).presence;
            }
            if (mobile == null && other.sharesMobile.contains(viewer.name)) {
                mobile = other.mobile;
            }
        }
        int msnPresence = 99;
        int yahooPresence = 99;
        if (viewing.msn && e.msn != null && !onlineIm(4, e.msn).isEmpty()) {
            msnPresence = onlineIm(4, e.msn).get(0).imPresence;
        }
        if (viewing.yahoo && e.yahoo != null && !onlineIm(6, e.yahoo).isEmpty()) {
            yahooPresence = onlineIm(6, e.yahoo).get(0).imPresence;
        }
        return packet(421, 1, e.id, 2, e.groupId, 3, e.displayName, 57, e.username, 58, mobile, 59, e.msn, 60, e.yahoo,
                61, presence, 62, msnPresence, 63, yahooPresence);
    }

    // sends every session that lists this account, on any network, its entry anew
    private void refresh(Account changed) {
        for (Session s : sessions) {
            if (s.account == null) {
                continue;
            }
            for (Entry e : s.account.contacts) {
                if (changed.name.equals(e.username) || changed.msnUser.equals(e.msn) && e.msn != null
                        || changed.yahooUser.equals(e.yahoo) && e.yahoo != null) {
                    s.push(contactPacket(s, e));
                }
            }
        }
    }

    private void expire() {
        long now = System.currentTimeMillis();
        for (Session s : new ArrayList<Session>(sessions)) {
            if (s.out == null && now - s.lastSeen > 30000) {
                end(s);
            }
        }
    }

    private void end(Session session) {
        if (sessions.remove(session)) {
            httpSessions.remove(session.path);
            Account account = session.account;
            session.account = null;
            if (online(account.name).isEmpty()) {
                for (String room : new ArrayList<String>(rooms.keySet())) {
                    leaveRoom(account.name, room);
                }
                for (String chat : new ArrayList<String>(groupChats.keySet())) {
                    leaveGroupChat(account.name, chat);
                }
            }
            refresh(account);
        }
    }

    // ---- requests

    List<Packet> handle(Session session, Packet request) {
        List<Packet> replies = new ArrayList<Packet>();
        synchronized (this) {
            expire();
            try {
                if (session.account == null && request.type != 2 && request.type != 100 && request.type != 200
                        && request.type != 904 && request.type != 907) {
                    throw new Refused("Please log in first.");
                }
                replies.add(answer(session, request, replies));
            } catch (Refused e) {
                replies.add(packet(0, 1, (int) request.type, 2, e.getMessage()));
            } catch (RuntimeException e) {
                replies.add(packet(0, 1, (int) request.type, 2, "Gateway error: " + e));
            }
        }
        return replies;
    }

    private Packet answer(Session session, Packet p, List<Packet> data) throws Refused {
        Account me = session.account;
        switch (p.type) {
            case 2:
                return ok(2, "Connected.");

            case 100: {
                String name = required(p, 1, "Username").toLowerCase();
                if (accounts.containsKey(name)) {
                    throw new Refused("The username " + name + " is taken.");
                }
                Account a = new Account();
                a.name = name;
                a.password = required(p, 2, "Password");
                a.mobile = required(p, 3, "Mobile number");
                a.code = code();
                a.groups.put(nextId++, "Kanca");
                accounts.put(name, a);
                sms(a.mobile, "Your mig33 activation code is " + a.code);
                return login(session, a, data, 100);
            }

            case 200: {
                Account a = accounts.get(required(p, 1, "Username").toLowerCase());
                if (a == null || !a.password.equals(p.getString((short) 2))) {
                    throw new Refused("Wrong username or password.");
                }
                return login(session, a, data, 200);
            }

            case 204:
                if (!me.code.equals(required(p, 1, "Code"))) {
                    throw new Refused("Wrong activation code.");
                }
                me.activated = true;
                return ok(204, "Your account is activated.");

            case 205:
                me.mobile = required(p, 1, "Mobile number");
                me.code = code();
                sms(me.mobile, "Your mig33 activation code is " + me.code);
                return ok(205, "A new code was sent to " + me.mobile + ".");

            case 904: {
                String mobile = required(p, 1, "Mobile number");
                for (Account a : accounts.values()) {
                    if (a.mobile.equals(mobile)) {
                        sms(mobile, "mig33 username " + a.name + ", password " + a.password);
                        return ok(904, "Your username and password were sent to " + mobile + ".");
                    }
                }
                throw new Refused("No account has the number " + mobile + ".");
            }

            case 910:
                if (!me.password.equals(p.getString((short) 1))) {
                    throw new Refused("The current password is wrong.");
                }
                me.password = required(p, 2, "New password");
                return ok(910, "Your password is changed.");

            case 300:
                end(session);
                return ok(300, "Bye.");

            case 206:
            case 302:
                return im(session, p);

            case 905:
                return ok(905, "", 15, me.msnUser, 16, me.msnPassword, 17, Boolean.FALSE, 18, me.yahooUser, 19,
                        me.yahooPassword, 20, Boolean.FALSE);

            case 906:
                // removed details sign the user out of that network, also for those who list the name
                session.msn = session.msn && !"".equals(p.getString((short) 15));
                session.yahoo = session.yahoo && !"".equals(p.getString((short) 18));
                refresh(me);
                if (p.getString((short) 15) != null) {
                    me.msnUser = p.getString((short) 15);
                    me.msnPassword = p.getString((short) 16);
                }
                if (p.getString((short) 18) != null) {
                    me.yahooUser = p.getString((short) 18);
                    me.yahooPassword = p.getString((short) 19);
                }
                refresh(me);
                return ok(906, "Your IM details are saved.", 7, Boolean.valueOf(me.msnUser.length() > 0), 8,
                        Boolean.valueOf(me.yahooUser.length() > 0));

            case 400:
            case 401:
            case 402:
            case 403:
            case 404:
            case 405:
            case 406:
            case 409:
            case 414:
                return contacts(session, p, data);

            case 432:
                session.presence = p.getInt((short) 1);
                refresh(me);
                return ok(432, "");

            case 430: {
                String name = required(p, 1, "Username");
                boolean block = p.getInt((short) 2) == 1;
                if (block) {
                    me.blocked.add(name);
                } else {
                    me.blocked.remove(name);
                }
                return ok(430, name + (block ? " is blocked." : " is unblocked."), 3, Boolean.valueOf(block));
            }

            case 431:
                return ok(431, "You block no one.", 3, join(me.blocked));

            case 500:
                return message(session, p);

            case 501:
            case 700:
            case 703:
            case 704:
            case 705:
            case 706:
            case 707:
            case 708:
            case 753:
            case 754:
                return rooms(session, p, data);

            case 901:
                return ok(901, "Your balance is " + money(me.credit) + ".");

            case 902: {
                String to = required(p, 1, "Recipient username").toLowerCase();
                int amount = p.getInt((short) 2);
                if (!accounts.containsKey(to) || to.equals(me.name)) {
                    throw new Refused("There is no other user named " + to + ".");
                }
                if (amount <= 0 || amount > me.credit) {
                    throw new Refused("Not enough credit: your balance is " + money(me.credit) + ".");
                }
                if (p.getInt((short) 3) == 1) {
                    return ok(902, "Transfer " + money(amount) + " to " + to + "?", 3, 1);
                }
                me.credit -= amount;
                accounts.get(to).credit += amount;
                notify(to, me.name + " sent you " + money(amount) + ".");
                return ok(902, money(amount) + " went to " + to + ". Your balance is " + money(me.credit) + ".", 3, 2);
            }

            case 903:
                billing.add(p.getByteField((short) 2) + " " + me.name);
                throw new Refused("Payment declined: billing is not available.");

            case 907:
                return ok(907, help(p.getInt((short) 1)), 3, p.getInt((short) 1));

            case 908: {
                if (!me.activated) {
                    throw new Refused("Activate your account first.");
                }
                String from = required(p, 1, "Source number");
                String to = required(p, 2, "Destination number");
                if (p.getInt((short) 3) == 1) {
                    return ok(908, "A call from " + from + " to " + to + " costs AUD 0.10 a minute. Call now?", 3, 1);
                }
                send("CALL from " + from + " to " + to);
                return ok(908, "We call " + from + " now; answer it to reach " + to + ".", 3, 0);
            }

            case 909: {
                String mobile = required(p, 1, "Mobile number");
                sms(mobile, "Hi " + required(p, 2, "Name") + ", " + me.name + " invites you to mig33.");
                return ok(909, "Your invitation was sent to " + mobile + ".");
            }

            default:
                throw new Refused("Unknown request " + p.type + ".");
        }
    }

    // a registration (100) logs in as well
    private Packet login(Session session, Account a, List<Packet> data, int request) {
        if (session.out == null) {
            session.path = "s/" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            httpSessions.put(session.path, session);
        }
        session.account = a;
        if (!sessions.contains(session)) {
            sessions.add(session);
        }
        for (Map.Entry<Integer, String> g : a.groups.entrySet()) {
            data.add(packet(420, 1, g.getKey(), 2, g.getValue()));
        }
        for (Entry e : a.contacts) {
            data.add(contactPacket(session, e));
        }
        for (String requester : a.requests) {
            data.add(packet(422, 1, requester));
        }
        String notice = null;
        for (String n : a.notices) {
            notice = notice == null ? n : notice + "\n" + n;
        }
        a.notices.clear();
        refresh(a);
        return ok(request, "", 3,
                session.path == null ? "" : session.path, 4, Boolean.valueOf(a.activated), 5, a.mobile, 6, notice, 7,
                Boolean.valueOf(a.msnUser.length() > 0), 8, Boolean.valueOf(a.yahooUser.length() > 0), 9,
                "Credit card payments are charged in AUD.");
    }

    private Packet im(Session session, Packet p) throws Refused {
        int type = p.getInt((short) 1);
        String network = type == 2 ? "MSN" : "Yahoo!";
        boolean on = p.type == 206;
        if (on && (type == 2 ? session.account.msnUser : session.account.yahooUser).length() == 0) {
            throw new Refused(network + " is not set up.");
        }
        if (type == 2) {
            session.msn = on;
        } else {
            session.yahoo = on;
        }
        session.imPresence = p.getInt((short) 3) == 1 ? 3 : 1;
        refresh(session.account);
        // what the user sees on that network changes too
        for (Entry e : session.account.contacts) {
            session.push(contactPacket(session, e));
        }
        return ok(p.type, (on ? "Signed in to " : "Signed out of ") + network + ".", 3, type);
    }

    private Entry entry(Account a, int id) throws Refused {
        for (Entry e : a.contacts) {
            if (e.id == id) {
                return e;
            }
        }
        throw new Refused("No such contact.");
    }

    private int group(Account a, int id) throws Refused {
        if (id == -1) {
            return a.groups.keySet().iterator().next();
        }
        if (!a.groups.containsKey(id)) {
            throw new Refused("No such group.");
        }
        return id;
    }

    private Entry addEntry(Account a, int groupId, String displayName, String username) {
        Entry e = new Entry();
        e.id = nextId++;
        e.groupId = groupId;
        e.displayName = displayName;
        e.username = username;
        a.contacts.add(e);
        if (username != null) {
            a.allowed.add(username);
        }
        return e;
    }

    private boolean hasContact(Account a, String username) {
        for (Entry e : a.contacts) {
            if (username.equals(e.username)) {
                return true;
            }
        }
        return false;
    }

    private Packet contacts(Session session, Packet p, List<Packet> data) throws Refused {
        Account me = session.account;
        switch (p.type) {
            case 400: {
                int groupId = group(me, p.getInt((short) 6));
                String username = p.getString((short) 3);
                Entry e;
                if (username != null) {
                    username = username.toLowerCase();
                    Account other = accounts.get(username);
                    if (other == null || other == me) {
                        throw new Refused("There is no other user named " + username + ".");
                    }
                    if (hasContact(me, username)) {
                        throw new Refused(username + " is on your list already.");
                    }
                    e = addEntry(me, groupId, username, username);
                    if (p.getInt((short) 7) == 1) {
                        me.sharesMobile.add(username);
                    }
                    if (!hasContact(other, me.name) && !other.blocked.contains(me.name)
                            && !other.requests.contains(me.name)) {
                        other.requests.add(me.name);
                        push(username, packet(422, 1, me.name));
                    }
                } else {
                    String msn = p.getString((short) 4);
                    String yahoo = p.getString((short) 5);
                    e = addEntry(me, groupId, msn != null ? msn : yahoo != null ? yahoo : required(p, 1, "Display name"), null);
                    e.mobile = msn == null && yahoo == null ? required(p, 2, "Mobile number") : null;
                    e.msn = msn;
                    e.yahoo = yahoo;
                }
                data.add(contactPacket(session, e));
                return ok(400, e.displayName + " is added to your contacts.");
            }

            case 401:
            case 414: {
                String requester = required(p, 1, "Username");
                me.requests.remove(requester);
                if (p.type == 414) {
                    notify(requester, me.name + " turned down your contact request.");
                    return ok(414, "You turned down " + requester + ".");
                }
                me.allowed.add(requester);
                if (p.getInt((short) 3) == 1) {
                    me.sharesMobile.add(requester);
                }
                if (p.getInt((short) 2) == 1 && !hasContact(me, requester)) {
                    data.add(contactPacket(session, addEntry(me, group(me, p.getInt((short) 4)), requester, requester)));
                }
                notify(requester, me.name + " accepted your contact request.");
                refresh(me);
                return ok(401, "You accepted " + requester + ".");
            }

            case 402: {
                Entry e = entry(me, p.getInt((short) 1));
                e.groupId = group(me, p.getInt((short) 2));
                data.add(contactPacket(session, e));
                return ok(402, e.displayName + " is moved.");
            }

            case 403: {
                Entry e = entry(me, p.getInt((short) 6));
                e.displayName = required(p, 1, "Display name");
                e.mobile = p.getString((short) 2);
                if (e.username == null) {
                    e.username = p.getString((short) 3);
                }
                e.msn = p.getString((short) 4);
                e.yahoo = p.getString((short) 5);
                data.add(contactPacket(session, e));
                return ok(403, e.displayName + " is updated.");
            }

            case 404:
            case 405: {
                int id = p.type == 404 ? nextId++ : group(me, p.getInt((short) 2));
                me.groups.put(id, required(p, 1, "Group name"));
                data.add(packet(420, 1, id, 2, me.groups.get(id)));
                return ok(p.type, "The group " + me.groups.get(id) + " is saved.");
            }

            case 406: {
                Entry e = entry(me, p.getInt((short) 1));
                me.contacts.remove(e);
                return ok(406, e.displayName + " is removed.", 3, e.id);
            }

            default: {
                int id = group(me, p.getInt((short) 1));
                for (Entry e : me.contacts) {
                    if (e.groupId == id) {
                        throw new Refused("Only an empty group can be removed.");
                    }
                }
                if (me.groups.size() == 1) {
                    throw new Refused("You need at least one group.");
                }
                me.groups.remove(id);
                return ok(409, "The group is removed.", 3, id);
            }
        }
    }

    private Packet message(Session session, Packet p) throws Refused {
        Account me = session.account;
        int type = p.getInt((short) 1);
        String to = required(p, 2, "Destination");
        String text = required(p, 4, "Message");
        if (type == 2) {
            if (!me.activated) {
                throw new Refused("Activate your account first.");
            }
            sms(to, text + " (from " + me.name + ")");
            return ok(500, "Your SMS was sent to " + to + ".", 3, 2);
        }
        if (type == 1) {
            Account other = accounts.get(to);
            if (other == null || online(to).isEmpty()) {
                throw new Refused(to + " is not online.");
            }
            if (!other.blocked.contains(me.name)) {
                push(to, packet(500, 1, 1, 2, me.name, 3, text));
            }
            return ok(500, "", 3, 1);
        }
        boolean signedIn = type == 4 ? session.msn : session.yahoo;
        if (!signedIn || onlineIm(type, to).isEmpty()) {
            throw new Refused(to + " is not online.");
        }
        for (Session s : onlineIm(type, to)) {
            s.push(packet(500, 1, type, 2, type == 4 ? me.msnUser : me.yahooUser, 3, text));
        }
        return ok(500, "", 3, type);
    }

    private static String join(Iterable<String> names) {
        StringBuilder s = new StringBuilder();
        for (String name : names) {
            s.append(s.length() > 0 ? ";" : "").append(name);
        }
        return s.toString();
    }

    // tells the members of a room (kind 3) or group chat (2), except one, what happened there
    private void say(Set<String> members, String except, String chat, int kind, String from, String text) {
        for (String member : members) {
            if (!member.equals(except)) {
                push(member, packet(500, 1, 1, 2, from, 3, text, 4, chat, 5, kind));
            }
        }
    }

    private void leaveRoom(String name, String roomName) {
        Room room = rooms.get(roomName);
        if (room != null && room.members.remove(name)) {
            say(room.members, null, roomName, 3, null, name + " left the room.");
        }
    }

    private void leaveGroupChat(String name, String id) {
        Set<String> members = groupChats.get(id);
        if (members != null && members.remove(name)) {
            say(members, null, id, 2, null, name + " left the chat.");
        }
    }

    private Room room(String name) throws Refused {
        Room room = rooms.get(name);
        if (room == null) {
            throw new Refused("There is no room " + name + ".");
        }
        return room;
    }

    private Packet rooms(Session session, Packet p, List<Packet> data) throws Refused {
        String me = session.account.name;
        switch (p.type) {
            case 501: {
                String chat = required(p, 2, "Room");
                Set<String> members = p.getInt((short) 4) == 2 ? groupChats.get(chat) : room(chat).members;
                if (members == null || !members.contains(me)) {
                    throw new Refused("You are not in " + chat + ".");
                }
                say(members, me, chat, p.getInt((short) 4), me, required(p, 3, "Message"));
                return ok(501, "");
            }

            case 700: {
                String recent = p.getString((short) 3);
                List<String> found = new ArrayList<String>();
                for (String name : rooms.keySet()) {
                    if (recent != null ? (recent + ";").contains(";" + name + ";")
                            : p.getString((short) 1) == null || name.toLowerCase().contains(p.getString((short) 1).toLowerCase())) {
                        found.add(name);
                    }
                }
                int page = Math.max(1, p.getInt((short) 2));
                int first = recent != null ? 0 : (page - 1) * PAGE_SIZE;
                int last = recent != null ? found.size() : Math.min(found.size(), first + PAGE_SIZE);
                if (recent == null && first >= last) {
                    throw new Refused("No rooms found.");
                }
                for (String name : found.subList(first, last)) {
                    data.add(packet(702, 1, name, 3, rooms.get(name).max, 4, rooms.get(name).members.size()));
                }
                return ok(700, "", 3, Boolean.valueOf(last < found.size()));
            }

            case 703: {
                String name = required(p, 1, "Room");
                Room room = room(name);
                if (room.members.size() >= room.max && !room.members.contains(me)) {
                    throw new Refused("The room " + name + " is full.");
                }
                room.members.add(me);
                say(room.members, me, name, 3, null, me + " joined the room.");
                return ok(703, "", 3, name);
            }

            case 705: {
                String name = required(p, 1, "Room name");
                if (rooms.containsKey(name)) {
                    throw new Refused("The room " + name + " exists already.");
                }
                Room room = new Room();
                room.owner = me;
                room.members.add(me);
                rooms.put(name, room);
                return ok(705, "", 3, name);
            }

            case 704:
                leaveRoom(me, required(p, 1, "Room"));
                return ok(704, "");

            case 706: {
                String name = required(p, 2, "Room");
                String user = required(p, 1, "Username");
                Room room = room(name);
                if (!me.equals(room.owner)) {
                    throw new Refused("Only the owner of " + name + " can kick.");
                }
                if (!room.members.remove(user)) {
                    throw new Refused(user + " is not in " + name + ".");
                }
                push(user, packet(500, 1, 1, 3, "You were kicked out of " + name + ".", 4, name, 5, 3));
                say(room.members, me, name, 3, null, user + " was kicked out.");
                return ok(706, user + " was kicked out of " + name + ".");
            }

            case 707:
            case 754: {
                String name = required(p, 1, "Room");
                Set<String> members = p.type == 754 ? groupChats.get(name) : room(name).members;
                if (members == null) {
                    throw new Refused("There is no chat " + name + ".");
                }
                return ok(p.type, members.size() > 1 ? members.size() + " people are here." : "No one else is here.", 3,
                        join(members));
            }

            case 708: {
                String invitee = required(p, 2, "Username").toLowerCase();
                String chat = p.getString((short) 3);
                if (online(invitee).isEmpty()) {
                    throw new Refused(invitee + " is not online.");
                }
                Set<String> members = chat == null ? null : groupChats.get(chat);
                if (members == null) {
                    String partner = required(p, 1, "Username");
                    chat = "Grup " + nextId++;
                    members = new LinkedHashSet<String>();
                    members.add(me);
                    members.add(partner);
                    groupChats.put(chat, members);
                    push(partner, packet(751, 1, chat, 2, me));
                }
                members.add(invitee);
                push(invitee, packet(751, 1, chat));
                say(members, me, chat, 2, null, me + " brought " + invitee + " into the chat.");
                return ok(708, invitee + " joined the chat.", 3, chat);
            }

            default:
                leaveGroupChat(me, required(p, 1, "Chat"));
                return ok(753, "");
        }
    }

    private static String help(int topic) {
        switch (topic) {
            case 1:
                return "Golek Kamar\nType part of a room's name to find it.\n\nRooms you joined lately are listed first.";
            case 2:
                return "Gawe Kamar\nGive the new room a name. You own it: you can kick people out of it.";
            case 3:
                return "Credit card\nFill in the card's name, number, expiry (MMYY) and CVN, then pick an amount.\n\n"
                        + "The payment is sent over a secure connection.";
            case 4:
                return "Telpon\nWe call your own number, then connect you to the destination.\n\nYou see the rate first.";
            case 5:
                return "Pendaftaran\nPick a username and password and give your mobile number with its country code.\n\n"
                        + "Your activation code comes by SMS.";
            case 6:
                return "Voucher\nType the number printed on your prepaid voucher.";
            case 16:
                return "Kirim Duit\nSend money to mig33 by bank transfer and give your username as reference.";
            default:
                return "Transfer credit\nGive the recipient's username and the amount in AUD.\n\nYou confirm it before it goes.";
        }
    }
}
