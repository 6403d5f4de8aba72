package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ResourceEntry extends SizedElement {

    public ResourceEntry(DataInputStream dis) throws IOException {
        this.width = 300;
        dis.readShort();
        this.level = dis.readShort();
        dis.readByte();
        this.title = dis.readUTF();
        this.imageData = new byte[dis.readShort()];
        dis.readFully(this.imageData);
        this.soundData = new byte[dis.readShort()];
        dis.readFully(this.soundData);
    }

    public short level;
    public byte[] imageData;
    private byte[] soundData;
    public String title;
}
