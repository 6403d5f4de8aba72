/*
 * Parses an event of type 268: a byte count of BlobRecord entries, an int timestamp and a payload
 * prefixed with a short length.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ResourceList extends Event {

    public ResourceList(DataInputStream dis) throws IOException {
        this.type = 268;
        // The count is a signed byte, so at most 127 entries can be read.
        byte size = dis.readByte();
        this.entries = new BlobRecord[size];
        for (byte i = 0; i < size; i++) {
            this.entries[i] = new BlobRecord(dis);
        }

        this.timestamp = dis.readInt();
        this.payload = new byte[dis.readShort()];
        dis.readFully(this.payload);
    }

    public BlobRecord[] entries;
    public int timestamp;
    public byte[] payload;
}
