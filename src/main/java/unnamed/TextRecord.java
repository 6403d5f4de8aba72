package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TextRecord {

    public String label;
    public String value;

    public TextRecord(DataInputStream inputStream) throws IOException {
        // The leading int is skipped. Label and value follow in that order.
        inputStream.readInt();
        this.label = inputStream.readUTF();
        this.value = inputStream.readUTF();
    }
}
