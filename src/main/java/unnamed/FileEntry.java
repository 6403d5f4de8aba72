package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FileEntry {
    public String name;
    public int size;
    public byte type;

    public FileEntry(DataInputStream input) throws IOException {
        name = input.readUTF();
        size = input.readInt();
        input.readByte();
        type = input.readByte();
    }
}
