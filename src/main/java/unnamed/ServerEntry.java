/*
 * Reads one server record from a stream: an int id followed by a UTF name.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ServerEntry {
    public int id;
    public String name;

    public ServerEntry(DataInputStream input) throws IOException {
        id = input.readInt();
        name = input.readUTF();
    }
}
