/*
 * Decodes one type-301 event from a data stream by reading a long, a byte, a modified-UTF string
 * and an int, in that order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class AccountInfo extends Event{
    public long timestamp;
    public byte flags;
    public String name;
    public int credit;
    
    /** Reads the record's fields from the given stream.
     */
    public AccountInfo(DataInputStream dis)
    throws IOException{
        type = 301;
        // Reads must follow the stream's field order; swapping any two would misread every later
        // field.
        timestamp = dis.readLong();
        flags = dis.readByte();
        name = dis.readUTF();
        credit = dis.readInt();
    }
}
