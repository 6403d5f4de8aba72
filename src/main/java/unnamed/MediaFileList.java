package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class MediaFileList extends Event {

    public MediaFileList(DataInputStream dataInputStream) throws IOException {
        super.type = 273;
        short s = dataInputStream.readShort();
        this.items = new MediaFile[s];
        for (short i = 0; i < s; ++i) {
            this.items[i] = new MediaFile(dataInputStream);
        }
    }

    public MediaFile[] items;
}
