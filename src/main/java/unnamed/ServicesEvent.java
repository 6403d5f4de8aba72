package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ServicesEvent extends Event {
    public FileRecord[] entries;

    public ServicesEvent(DataInputStream input) throws IOException {
        type = 274;
        byte count = input.readByte();
        entries = new FileRecord[count];
        for (byte i = 0; i < count; i++) {
            entries[i] = new FileRecord(input);
        }
    }
}
