/*
 * Reads one event of type 288 from a stream: an eight-byte timestamp, then a one-byte unsigned
 * length (0 to 255), then exactly that many payload bytes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class DataEvent extends Event
{
    public byte[] payload;
    public long timestamp;

    public DataEvent(final DataInputStream dataInputStream) throws IOException {
        this.type = 288;
        this.timestamp = dataInputStream.readLong();
        this.payload = new byte[dataInputStream.readUnsignedByte()];
        dataInputStream.readFully(this.payload);
    }
}
