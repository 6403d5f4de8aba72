/*
 * Reads event type 286 from a stream: a 16-bit entry count, then that many Tag entries in
 * sequence. A negative count throws.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ItemListPacket extends Event {

    public Tag[] entries;

    public ItemListPacket(DataInputStream in) throws IOException {
        type = 286;
        short n = in.readShort();
        if (n < 0) {
            throw new IOException("Invalid entry count: " + n);
        }
        this.entries = new Tag[n];
        for (short i = 0; i < n; ++i) {
            this.entries[i] = new Tag(in);
        }
    }
}
