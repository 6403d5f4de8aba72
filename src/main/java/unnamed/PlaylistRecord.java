package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Record of type 275 containing an array of {@link StringPair} items and a trailing long value.
 */
public final class PlaylistRecord extends Event {

    /** Items read from this record. */
    public StringPair[] entries;

    /** Trailing long value read after the items. */
    public long lastModified;

    /**
     * Reads the item array and trailing long value from {@code dis}.
     * <p>Sets {@code type = 275}.
     *
     * @param dis source stream
     * @throws IOException on read failure
     */
    public PlaylistRecord(DataInputStream dis) throws IOException {
        this.type = 275;

        // entry count as a single signed byte
        byte count = dis.readByte();
        // The count is a signed byte, so at most 127 entries; a byte of 128 or more reads as
        // negative and the array allocation throws NegativeArraySizeException.
        this.entries = new StringPair[count];
        for (byte i = 0; i < count; i++) {
            this.entries[i] = new StringPair(dis);
        }

        this.lastModified = dis.readLong();
    }
}
