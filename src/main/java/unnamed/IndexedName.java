package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class IndexedName {
    public int number;
    public String text;

    public IndexedName(DataInputStream stream) throws IOException {
        number = stream.readInt();
        text = stream.readUTF();
    }
}
