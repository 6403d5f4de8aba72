/*
 * Reads a key and then a value as two UTF strings, in that order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StringPair {

    public String key;
    public String value;

    public StringPair(DataInputStream in) throws IOException {
        this.key = in.readUTF();
        this.value = in.readUTF();
    }
}
