/*
 * Decodes one record from a binary stream: an int type, a modified-UTF label, then a payload whose
 * byte count is a 16-bit prefix.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class BlobRecord {

    public int type;
    public String label;

    public byte[] data;

    public BlobRecord(DataInputStream in) throws IOException {
        // Read data from stream
        type = in.readInt();
        label = in.readUTF();

        // Read the length-prefixed payload
        data = new byte[in.readShort()];
        in.readFully(data);
    }
}
