package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Entry {
    public Entry(DataInputStream input) throws IOException {
        input.readInt();
        input.readUTF();
    }
}
