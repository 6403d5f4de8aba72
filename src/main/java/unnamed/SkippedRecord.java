package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SkippedRecord {
    public SkippedRecord(DataInputStream input) throws IOException {
        input.readInt();
        input.readUTF();
    }
}
