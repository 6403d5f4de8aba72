package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class RoundResult extends SizedElement {
    public int result;
    public int limit;
    public int count;

    public RoundResult(DataInputStream input) throws IOException {
        width = 279;
        result = input.readInt();
        limit = input.readInt();
        count = input.readInt();
    }
}
