package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class MapActivityEvent extends Event {

    public MapActivityEvent(DataInputStream dataInputStream) throws IOException {
        super.type = 285;
        short s = dataInputStream.readShort();
        this.messages = new TextRecord[s];
        for (short i = 0; i < s; ++i) {
            this.messages[i] = new TextRecord(dataInputStream);
        }
        s = dataInputStream.readShort();
        this.players = new MapPlayer[s];
        for (short i = 0; i < s; ++i) {
            this.players[i] = new MapPlayer(dataInputStream);
        }
    }

    public TextRecord[] messages;
    public MapPlayer[] players;
}
