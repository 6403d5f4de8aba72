/*
 * Decodes a type 272 event from a stream: a signed byte count of Size entries, then an int count
 * of KeyLabel items, each read in order by its own stream constructor.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ListPacket extends Event
{

    public Size entries[];
    public KeyLabel items[];

    public ListPacket(DataInputStream in) throws IOException
    {
        type = 272;
        int i;
        entries = new Size[i = in.readByte()];
        for (byte i1 = 0; i1 < i; i1++)
            entries[i1] = new Size(in);

        items = new KeyLabel[i = in.readInt()];
        for (int i1 = 0; i1 < i; i1++)
            items[i1] = new KeyLabel(in);
    }

}
