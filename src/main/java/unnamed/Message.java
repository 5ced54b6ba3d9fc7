package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * One field of a Packet: an id and its value as bytes. Strings travel as UTF-8, ints as four bytes
 * (big-endian) and bytes as one.
 */
public final class Message {
    public short id;
    public byte[] value;

    public Message(short id, byte[] value) {
        this.id = id;
        this.value = value;
    }

    public Message(short id, String text) {
        this.id = id;
        try {
            value = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            value = text.getBytes();
        }
    }

    public Message(short id, byte b) {
        this(id, new byte[] { b });
    }

    public Message(short id, int i) {
        this(id, new byte[] { (byte) (i >> 24), (byte) (i >> 16), (byte) (i >> 8), (byte) i });
    }
}
