package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SavedRecord extends SizedElement{
    public long timestamp;
    public byte flags;
    public String name;
    public int count;
    
    /** Reads the record's fields from the given stream.
     */
    public SavedRecord(DataInputStream dis)
    throws IOException{
        width = 301;
        timestamp = dis.readLong();
        flags = dis.readByte();
        name = dis.readUTF();
        count = dis.readInt();
    }
}
