package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Simple record header extracted from a byte stream: a long, a short, four bytes,
 * an integer value, a byte flag, and a UTF string.
 */
public final class HeaderRecord {

    /** Leading long value. */
    public long sequence;

    /** Two-byte code from the stream. */
    public short code;

    /** First of four bytes. */
    public byte major;

    /** Second of four bytes. */
    public byte minor;

    /** Third of four bytes. */
    public byte patch;

    /** Fourth of four bytes. */
    public byte level;

    /** Integer value read from the stream. */
    public int size;

    /** Byte value read after the integer. */
    public byte mode;

    /** UTF string value. */
    public String label;

    /**
     * Populates this record by reading fields in order from {@code dis}.
     *
     * @param dis source stream
     * @throws IOException on read failure
     */
    public HeaderRecord(DataInputStream dis) throws IOException {
        // The order must match the writer: 19 fixed bytes (8 + 2 + 4 + 4 + 1), then readUTF's
        // 2-byte length and the string bytes.
        this.sequence = dis.readLong();
        this.code  = dis.readShort();
        this.major = dis.readByte();
        this.minor = dis.readByte();
        this.patch = dis.readByte();
        this.level = dis.readByte();
        this.size  = dis.readInt();
        this.mode  = dis.readByte();
        this.label = dis.readUTF();
    }
}
