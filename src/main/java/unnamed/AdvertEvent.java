/*
 * Parses an event of type 300 from a stream: a skipped short, a display time in seconds, a skipped
 * byte, a UTF title, then length-prefixed image and sound bytes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class AdvertEvent extends Event {

    public AdvertEvent(DataInputStream dis) throws IOException {
        this.type = 300;
        dis.readShort();
        this.seconds = dis.readShort();
        dis.readByte();
        this.title = dis.readUTF();
        this.imageData = new byte[dis.readShort()];
        dis.readFully(this.imageData);
        this.soundData = new byte[dis.readShort()];
        dis.readFully(this.soundData);
    }

    public short seconds;
    public byte[] imageData;
    private byte[] soundData;
    public String title;
}
