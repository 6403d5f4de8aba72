/*
 * Reads one record from a stream: a four-byte id, then a length-prefixed modified UTF-8 string.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StringRecord
{
    public String text;
    public int id;

    public StringRecord(final DataInputStream dataInputStream) throws IOException {
        this.id = dataInputStream.readInt();
        this.text = dataInputStream.readUTF();
    }
}
