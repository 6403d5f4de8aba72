package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ListUpdateEvent extends Event {
    public byte listType;
    public PlayerEntry[] players;

    public ListUpdateEvent(DataInputStream input) throws IOException {
        type = 304;
        listType = input.readByte();
        byte count = input.readByte();
        players = new PlayerEntry[count];
        for (byte i = 0; i < count; i++) {
            players[i] = new PlayerEntry(input);
        }
    }
}
