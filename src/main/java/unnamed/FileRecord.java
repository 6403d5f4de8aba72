/*
 * Holds one record read from a binary stream in fixed order: a four-byte int, a modified-UTF-8
 * string, then a single byte.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FileRecord {
    public int number;
    public String label;
    public byte kind;

    public FileRecord(DataInputStream stream) throws IOException {
        number = stream.readInt();
        label = stream.readUTF();
        kind = stream.readByte();
    }
}
