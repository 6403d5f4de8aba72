package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class RoundResult extends Event {
    public int result;
    public int limit;
    public int count;

    public RoundResult(DataInputStream input) throws IOException {
        type = 279;
        result = input.readInt();
        limit = input.readInt();
        count = input.readInt();
    }
}
