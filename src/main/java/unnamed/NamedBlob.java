/*
 * Reads a record in this order: an int version, a UTF name, one byte that is skipped, an int
 * payload length, and then the payload bytes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class NamedBlob {

    public int version;
    public String name;
    public byte[] payload;

    public NamedBlob(DataInputStream in) throws IOException {
        this.version = in.readInt();
        this.name = in.readUTF();
        in.readByte();
        this.payload = readPayload(in, in.readInt());
    }

    private static byte[] readPayload(DataInputStream in, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid payload length: " + length);
        }
        // Reads in chunks of at most 4096 bytes, so a length of 10000 is read as 4096, 4096 and
        // 1808. A stream that ends early makes readFully throw, and a length of 0 gives an empty
        // array.
        byte[] buf = new byte[Math.min(length, 4096)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, buf.length);
            in.readFully(buf, 0, n);
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
