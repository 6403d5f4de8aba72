package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class BidAmountsEvent extends SizedElement {
    public int[] amounts;

    public BidAmountsEvent(DataInputStream input) throws IOException {
        width = 263;
        byte count = input.readByte();
        amounts = new int[count];
        for (byte i = 0; i < count; i++) {
            amounts[i] = input.readInt();
        }
    }
}
