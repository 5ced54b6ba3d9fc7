package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * The gateway's wire format. A packet is its type (short), its field count (short), then each
 * field as id (short), length (int) and that many bytes. Several packets may follow each other in
 * one byte array, as in an HTTP reply.
 */
public final class Packet {
    public short type;
    private Vector fields = new Vector();

    public Packet() {
    }

    public Packet(short type) {
        this.type = type;
    }

    /**
     * Adds a field, replacing one with the same id.
     */
    public void addField(Message m) {
        for (int i = 0; i < fields.size(); i++) {
            if (((Message) fields.elementAt(i)).id == m.id) {
                fields.setElementAt(m, i);
                return;
            }
        }
        fields.addElement(m);
    }

    private Message getField(short id) {
        for (int i = 0; i < fields.size(); i++) {
            if (((Message) fields.elementAt(i)).id == id) {
                return (Message) fields.elementAt(i);
            }
        }
        return null;
    }

    // null when the packet has no such field
    public String getString(short id) {
        Message m = getField(id);
        if (m == null) {
            return null;
        }
        try {
            return new String(m.value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(m.value);
        }
    }

    // -1 when the packet has no such field
    public int getInt(short id) {
        Message m = getField(id);
        if (m == null) {
            return -1;
        }
        int value = 0;
        for (int i = 0; i < m.value.length; i++) {
            value = (value << 8) | (m.value[i] & 0xFF);
        }
        return m.value.length == 1 ? m.value[0] : value;
    }

    // null when the packet has no such field
    public Byte getByteField(short id) {
        Message m = getField(id);
        return m == null || m.value.length == 0 ? null : new Byte(m.value[0]);
    }

    public byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeShort(type);
            out.writeShort(fields.size());
            for (int i = 0; i < fields.size(); i++) {
                Message m = (Message) fields.elementAt(i);
                out.writeShort(m.id);
                out.writeInt(m.value.length);
                out.write(m.value);
            }
        } catch (IOException e) {
        }
        return bytes.toByteArray();
    }

    public void writeTo(OutputStream output) throws IOException {
        output.write(toBytes());
        output.flush();
    }

    /**
     * Reads one packet, blocking until it is complete. The end of the stream throws.
     */
    public void readFrom(InputStream input) throws IOException {
        DataInputStream in = new DataInputStream(input);
        type = in.readShort();
        int count = in.readShort();
        fields.removeAllElements();
        for (int i = 0; i < count; i++) {
            short id = in.readShort();
            byte[] value = new byte[in.readInt()];
            in.readFully(value);
            fields.addElement(new Message(id, value));
        }
    }

    public static Packet[] fromBytes(byte[] bytes) {
        Vector packets = new Vector();
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        try {
            while (in.available() > 0) {
                Packet p = new Packet();
                p.readFrom(in);
                packets.addElement(p);
            }
        } catch (IOException e) {
        }
        Packet[] result = new Packet[packets.size()];
        packets.copyInto(result);
        return result;
    }
}
