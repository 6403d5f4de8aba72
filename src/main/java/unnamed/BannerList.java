/*
 * Decodes an event of type 277 from a stream. It reads three lists of NamedBlob records into
 * groupA, groupB and groupC, in that order, each after its own int count, and then reads one more
 * int into totalCount.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class BannerList extends Event {
    public int totalCount;
    public NamedBlob[] groupA;
    public NamedBlob[] groupB;
    public NamedBlob[] groupC;

    public BannerList(DataInputStream input) throws IOException {
        int i;
        type = 277;
        // Each count is a 4-byte int read just before its list, and a negative count makes the
        // array allocation throw.
        int count = input.readInt();
        groupA = new NamedBlob[count];
        for (i = 0; i < count; i++) {
            groupA[i] = new NamedBlob(input);
        }
        count = input.readInt();
        groupB = new NamedBlob[count];
        for (i = 0; i < count; i++) {
            groupB[i] = new NamedBlob(input);
        }
        count = input.readInt();
        groupC = new NamedBlob[count];
        for (i = 0; i < count; i++) {
            groupC[i] = new NamedBlob(input);
        }
        totalCount = input.readInt();
    }
}
