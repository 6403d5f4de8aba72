package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// nothing reads this section; its layout is a guess (a count and (int, UTF) entries, skipped)
public final class CommandN13 extends Event {
    public CommandN13(DataInputStream input) throws IOException {
        type = 293;
        short count = input.readShort();
        for (short i = 0; i < count; i++) {
            new SkippedEntry(input);
        }
    }
}
