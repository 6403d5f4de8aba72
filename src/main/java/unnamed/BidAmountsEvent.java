package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class BidAmountsEvent extends Event {
    public int[] amounts;

    public BidAmountsEvent(DataInputStream input) throws IOException {
        type = 263;
        byte count = input.readByte();
        amounts = new int[count];
        for (byte i = 0; i < count; i++) {
            amounts[i] = input.readInt();
        }
    }
}
