/*
 * Reads one file record from a stream: a UTF name, an int id, one byte that is read and skipped,
 * then the status byte.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FileEntry {
    public String name;
    public int id;
    public byte status;

    public FileEntry(DataInputStream input) throws IOException {
        name = input.readUTF();
        id = input.readInt();
        input.readByte();
        status = input.readByte();
    }
}
