/*
 * Reads one entry from a binary stream in fixed field order: a name, an int offset, one skipped
 * byte, a short count, four single bytes, then a path string.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class PlayerEntry {
    public String name;
    public int offset;
    public short count;
    public byte mode;
    public byte option1;
    public byte option2;
    public byte option3;
    public String path;

    public PlayerEntry(DataInputStream stream) throws IOException {
        name = stream.readUTF();
        offset = stream.readInt();
        // This byte is read and discarded so that the fields after it line up.
        stream.readByte();
        count = stream.readShort();
        mode = stream.readByte();
        option1 = stream.readByte();
        option2 = stream.readByte();
        option3 = stream.readByte();
        path = stream.readUTF();
    }
}
