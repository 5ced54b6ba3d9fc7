package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import gateway.Gateway;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * "The other user": a raw Packet client of the gateway replacement over its TCP port.
 */
public class Peer {
    final String name;
    private final Socket socket;
    private final List<Packet> received = new ArrayList<Packet>();

    /** Registers name, activates the account with the code the SMS outlet got, and stays logged in. */
    Peer(Gateway gateway, String name, String password, String mobile) throws Exception {
        this(gateway, name);
        request(100, 1, name, 2, password, 3, mobile);
        String sms = gateway.outlet.get(gateway.outlet.size() - 1);
        request(204, 1, sms.substring(sms.length() - 4));
    }

    /** Logs in to an account that exists. */
    Peer(Gateway gateway, String name, String password) throws Exception {
        this(gateway, name);
        request(200, 1, name, 2, password);
    }

    /** Connects without logging in. */
    Peer(Gateway gateway, String name) throws IOException {
        this.name = name;
        socket = new Socket(InetAddress.getLoopbackAddress(), gateway.tcpPort());
        Thread reader = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        Packet p = new Packet();
                        p.readFrom(socket.getInputStream());
                        synchronized (received) {
                            received.add(p);
                            received.notifyAll();
                        }
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    void send(int type, Object... fields) throws IOException {
        Gateway.packet(type, fields).writeTo(socket.getOutputStream());
    }

    /** The next packet of this type. */
    Packet await(int type) throws InterruptedException {
        return take("packet " + type, p -> p.type == type);
    }

    /** Sends a request and returns its answer, which must be a success. */
    Packet request(int type, Object... fields) throws Exception {
        send(type, fields);
        Packet answer = awaitAnswer(type);
        assertEquals(name + ": " + answer.getString((short) 2), 1, answer.type);
        return answer;
    }

    Packet awaitAnswer(int request) throws InterruptedException {
        return take("answer to " + request, p -> (p.type == 0 || p.type == 1) && p.getInt((short) 1) == request);
    }

    // the first packet received that is wanted, waiting up to 10 s for it
    private Packet take(String what, Predicate<Packet> wanted) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        synchronized (received) {
            while (System.currentTimeMillis() < end) {
                for (Packet p : received) {
                    if (wanted.test(p)) {
                        received.remove(p);
                        return p;
                    }
                }
                received.wait(100);
            }
        }
        fail(name + " got no " + what);
        return null;
    }

    /** Logs out, so that the gateway has ended the session, and disconnects. */
    void close() throws Exception {
        send(300);
        awaitAnswer(300);
        socket.close();
    }
}
