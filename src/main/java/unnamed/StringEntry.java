/*
 * Reads one string record from a stream: an int code followed by a UTF value.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StringEntry {
    public int code;
    public String value;

    public StringEntry(DataInputStream input) throws IOException {
        code = input.readInt();
        value = input.readUTF();
    }
}
