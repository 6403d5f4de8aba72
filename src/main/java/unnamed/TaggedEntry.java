package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TaggedEntry {

    public TaggedEntry(DataInputStream dataInputStream) throws IOException {
        dataInputStream.readInt();
        dataInputStream.readUTF();
    }
}
