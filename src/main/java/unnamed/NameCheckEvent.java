package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class NameCheckEvent extends Event {

    public NameCheckEvent(DataInputStream dis) throws IOException {
        this.type = 290;
        this.loginAccepted = dis.readByte();
        this.nickAccepted = dis.readByte();
        dis.readByte();
    }

    public byte loginAccepted;
    public byte nickAccepted;
}
