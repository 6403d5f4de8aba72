/*
 * Parses an event of type 258: a signed short count, then that many VersionRecord entries read in
 * order from the same stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class BlockListChunk extends Event {

    public BlockListChunk(DataInputStream dataInputStream) throws IOException {
        super.type = 258;
        short s = dataInputStream.readShort();
        this.blocks = new VersionRecord[s];
        for (short i = 0; i < s; ++i) {
            this.blocks[i] = new VersionRecord(dataInputStream);
        }
    }

    private VersionRecord[] blocks;
}
