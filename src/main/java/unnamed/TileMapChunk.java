package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TileMapChunk extends SizedElement {

    public TileMapChunk(DataInputStream dataInputStream) throws IOException {
        super.width = 285;
        short s = dataInputStream.readShort();
        this.tiles = new TextRecord[s];
        for (short i = 0; i < s; ++i) {
            this.tiles[i] = new TextRecord(dataInputStream);
        }
        s = dataInputStream.readShort();
        this.sprites = new Header[s];
        for (short i = 0; i < s; ++i) {
            this.sprites[i] = new Header(dataInputStream);
        }
    }

    public TextRecord[] tiles;
    public Header[] sprites;
}
