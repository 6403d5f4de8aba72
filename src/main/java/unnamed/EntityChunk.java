package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class EntityChunk extends SizedElement {

    public EntityChunk(DataInputStream dataInputStream) throws IOException {
        super.width = 273;
        short s = dataInputStream.readShort();
        this.items = new ServerInfo2[s];
        for (short i = 0; i < s; ++i) {
            this.items[i] = new ServerInfo2(dataInputStream);
        }
    }

    public ServerInfo2[] items;
}
