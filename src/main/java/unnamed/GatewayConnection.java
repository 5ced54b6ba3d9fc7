/*
 * Runs a background thread that reads packets from a stream connection and hands them to a
 * handler, and sends requests either by writing to that stream or by one HTTP exchange per
 * request. In socket mode, run loops forever. When input is null it waits up to a second, and
 * connect's notify can wake it early. Otherwise it reads one packet and passes it to the handler.
 * sendRequest uses HTTP when Main.connectionMode is HTTP, or when the request is type 903 with
 * byte field 2 equal to 3, and parses the reply body into packets. Failures come back as a single
 * type 0 packet carrying a message in field 2 rather than as exceptions. connect and disconnect
 * set and clear the streams that the reader thread and sendRequest share.
 */
package unnamed;

import com.projectgoth.Roshan.Main;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;

/**
 * The thread starts itself in the constructor, so run begins as soon as an instance is built.
 */
public final class GatewayConnection extends Thread {

    /**
     * Receives each packet read in run, and any error raised while it handles them.
     */
    private ResponseHandler handler;
    private static String baseUrl = "http://gateway.chat.example/";
    public static String host = "gateway.chat.example";
    private StreamConnection connection;
    /**
     * Appended to baseUrl for requests that are neither types 200, 100, 2 or 904 nor the payment
     * case.
     */
    public static String path;
    /**
     * Set by connect and cleared by disconnect; run treats null here as having no connection yet
     * and waits.
     */
    private InputStream input = null;
    private OutputStream output = null;
    public static String protocolVersion = "25";

    public GatewayConnection(ResponseHandler handler) {
        super();

        this.handler = handler;

        // run checks Main.connectionMode only once, at this point; if the mode is not socket, the
        // thread ends at once and never reads.
        this.start();
    }

    /**
     * True only in socket mode with a connection opened by connect and not yet closed by
     * disconnect.
     */
    public synchronized boolean isConnected() {
        if (Main.connectionMode == Main.MODE_SOCKET) {
            if (connection != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns parsed packets for HTTP, or a one-element error array on failure. Returns null after
     * a successful socket write, since socket replies arrive through run. It is synchronized with
     * connect and disconnect, so a write never overlaps a swap of the streams.
     */
    public synchronized Packet[] sendRequest(Packet req) {
        // HTTP mode, or a credit card payment, goes over HTTP
        if (Main.connectionMode == Main.MODE_HTTP || (req.type == 903
                && req.getByteField((short) 2).byteValue() == 3)) {
                HttpConnection httpConnection = null;
                ByteArrayOutputStream baos = null;
                OutputStream outputStream = null;
                InputStream inputStream = null;
                try {
                    // The URL depends on the type. Types 200, 100, 2 and 904 go to the base URL,
                    // the payment case goes to a fixed HTTPS servlet, and everything else goes to
                    // baseUrl plus path.
                    if (req != null
                        && (req.type == 200
                        || req.type == 100
                        || req.type == 2
                        || req.type == 904)) {
                        httpConnection = (HttpConnection) Connector.open(baseUrl,
                                Connector.READ_WRITE);
                    } else if (req != null &&
                        req.type == 903 &&
                        req.getByteField((short) 2).byteValue() == 3) {
                        httpConnection =
                             (HttpConnection) Connector.open(
                                 "https://www.chat.example/servlet/CreditCardPaymentServlet",
                                 Connector.READ_WRITE);
                    } else {
                        httpConnection =
                             (HttpConnection) Connector.open(baseUrl + path,
                             Connector.READ_WRITE);
                    }
                    httpConnection.setRequestProperty("Connection", "keep-alive");
                    // A GET request to grab initial data
                    if (req == null) {
                        httpConnection.setRequestMethod(
                            HttpConnection.GET);
                        outputStream = httpConnection.openOutputStream();
                        // GET has no body; only flush the output stream
                        outputStream.flush();
                    } else {
                        // A POST
                        httpConnection.setRequestProperty(
                                "Content-Type", "image/gif");
                        // The body is the raw packet bytes with Content-Length set to their count,
                        // so a 40-byte packet sends "40".
                        httpConnection.setRequestMethod(
                            HttpConnection.POST);

                        byte[] bytes = req.toBytes();
                        httpConnection.setRequestProperty("Content-Length",
                            Integer.toString(bytes.length));
                        outputStream = httpConnection.openOutputStream();
                        outputStream.write(bytes);
                    }
                    // A non-200 status is thrown, so the generic catch below turns it into an
                    // error packet naming the code.
                    if (httpConnection.getResponseCode() ==
                        HttpConnection.HTTP_OK) {
                        String contentLength = httpConnection.getHeaderField("Content-Length");

                        // A missing or "0" Content-Length skips reading, and the method then
                        // returns null. Otherwise the body is read one byte at a time until end of
                        // stream and split into packets.
                        if (contentLength != null && !contentLength.equals("0")) {
                            // get response
                            inputStream = httpConnection.openInputStream();
                            baos =
                                new ByteArrayOutputStream();
                            int ch;
                            while ((ch = inputStream.read() ) != -1) {
                                baos.write(ch);
                            }
                            // Turn bytes into packets
                            return Packet.fromBytes(baos.toByteArray());
                        }
                    } else {
                        throw new Exception("Response Code: " +
                            httpConnection.getResponseCode());
                    }
                } catch (ConnectionNotFoundException cnfe) {
                    // Raised when the device cannot open this kind of URL; in the payment case the
                    // message sends the user to the website instead.
                    Packet error = new Packet((short)0);

                    if (req != null && req.type == 903 &&
                        req.getByteField((short) 2).byteValue() == 3) {
                        error.addField(
                            new Message((short) 2,
                            "Your mobile does not support credit card payment. " +
                            "Please go to the website for credit card payment."));
                    } else {
                        error.addField(
                            new Message((short) 2,
                            "Wakakaka.. kakean doso we makane error klik http://wap.chat.example Nek jek gak kenek grujuk banyu wae hapene."));
                    }

                    return new Packet[] { error };
                } catch (Exception e) {
                    // Any other failure, including a non-200 status, gives a type 0 packet whose
                    // field 2 message ends with the exception text.
                    Packet error = new Packet((short)0);

                    if (req != null && req.type == 903 &&
                        req.getByteField((short) 2).byteValue() == 3) {
                        error.addField(
                            new Message((short) 2,
                            "We are unable to establish a secure connection to process the payment. " +
                            "Please go to the website for credit card payment."));
                    } else {
                        error.addField(
                            new Message((short) 2,
                            "Wkakaa, kakean doso we bos klik http://wap.chat.example gawe ngebarke masalah,nek gak iso gowo nanggone dukun :" + e.toString()));
                    }

                    return new Packet[] { error };
                } finally {
                    // Each close sits in its own try, so one failure does not stop the others from
                    // closing.
                    try {
                        if (httpConnection != null)
                            httpConnection.close();
                    } catch (Exception ee) {}
                    try {
                        if (inputStream != null)
                            inputStream.close();
                    } catch (Exception ee) {}
                    try {
                        if (baos != null)
                            baos.close();
                    } catch (Exception ee) {}
                    try {
                        if (outputStream != null)
                            outputStream.close();
                    } catch (Exception ee) {}
                }
        } else {
            // Send over the open stream connection
            try {
                // The outer branch already excludes HTTP mode, so any other mode returns null
                // without sending.
                if (Main.connectionMode == Main.MODE_SOCKET) {
                    req.writeTo(output);
                } else {
                    return null;
                }
            } catch (Exception e) {
                // A write failure becomes a type 0 packet instead of an exception; the streams
                // stay as they are until disconnect.
                Packet connectionClosed = new Packet((short)0);

                connectionClosed.addField(
                    new Message((short) 2,
                            "Wkakaa, kakean doso we bos klik http://wap.chat.example gawe ngebarke masalah,nek gak iso gowo nanggone dukun"));

                return new Packet[] { connectionClosed };
            }
        }
        return null;
    }

    /**
     * Opens the stream with timeouts off (third argument false), then both streams. notify then
     * wakes run from its one-second wait, so reading starts at once.
     */
    public synchronized void connect(String url)
                   throws ConnectionNotFoundException, Exception {
        connection =     (StreamConnection) Connector.open(url,
                            Connector.READ_WRITE, false);
        output = connection.openOutputStream();
        input = connection.openInputStream();
        this.notify();
    }

    /**
     * Closes input, output and connection in turn, ignoring errors, then nulls all three. After
     * that, isConnected reports false and run goes back to waiting.
     */
    public synchronized void disconnect() {
        try {
            if (input != null) input.close();
        } catch (Exception e) {}
        try {
            if (output != null) output.close();
        } catch (Exception e) {}
        try {
            if (connection != null) connection.close();
        } catch (Exception e) {}
        input = null;
        output = null;
        connection = null;
    }

    /**
     * Works only in socket mode and never returns; each pass reads one packet and passes it to the
     * handler on this thread.
     */
    public void run() {
        if (Main.connectionMode == Main.MODE_SOCKET) {
            while (true) {
                if (input != null) {
                    /* Read a packet from the connection */
                    Packet p = new Packet();
                    try {
                        p.readFrom(input);
                    } catch (Exception e) {
                        // A read failure, for example on a closed stream, is delivered as type 301
                        // with its message in field 1. The loop then continues.
                        p = new Packet(
                                (short)301);

                        p.addField(new Message((short) 1,
                                               "Wkakaa.. ijek panggah ae, jajal maneh sampek kemeng jempole."));
                    }
                    try {
                        // Handler exceptions go to showError, so the reader loop keeps running.
                        handler.handlePackets(new Packet[] { p });
                    } catch (Exception e) {
                        handler.showError(e.toString());
                    }
                } else { // No input
                    synchronized(this) {
                        try {
                            // Waits at most one second, or less if connect calls notify; wait
                            // needs this monitor to be held.
                            this.wait(1000);
                        } catch (Exception e) {}
                    }
                }
            }
        }
    }
}
