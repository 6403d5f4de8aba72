/*
 * Decodes an event of type 257 that holds one page of FileEntry records. The stream gives a 16-bit
 * count, that many entries, then the previous page value and the next page value as ints, in that
 * order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FileListEvent extends Event {
    public FileEntry[] files;
    public int nextPage;
    public int prevPage;

    public FileListEvent(DataInputStream input) throws IOException {
        type = 257;
        short count = input.readShort();
        files = new FileEntry[count];
        for (short i = (short) 0; i < count; i = (short) (i + 1)) {
            files[i] = new FileEntry(input);
        }
        prevPage = input.readInt();
        nextPage = input.readInt();
    }
}
