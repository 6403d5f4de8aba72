package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StringListEvent extends Event {
    public StringRecord[] entries;

    public StringListEvent(DataInputStream input) throws IOException {
        type = 256;
        byte count = input.readByte();
        entries = new StringRecord[count];
        for (byte i = 0; i < count; i++) {
            entries[i] = new StringRecord(input);
        }
    }
}
