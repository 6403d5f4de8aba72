package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ItemsEvent extends SizedElement {
    public int[] items;

    public ItemsEvent(DataInputStream input) throws IOException {
        width = 263;
        byte count = input.readByte();
        items = new int[count];
        for (byte i = 0; i < count; i++) {
            items[i] = input.readInt();
        }
    }
}
