package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ByteRecord extends SizedElement {

    public ByteRecord(DataInputStream dis) throws IOException {
        this.width = 290;
        this.xValue = dis.readByte();
        this.yValue = dis.readByte();
        dis.readByte();
    }

    public byte xValue;
    public byte yValue;
}
