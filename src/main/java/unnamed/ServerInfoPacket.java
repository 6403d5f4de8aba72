package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ServerInfoPacket extends SizedElement {

    public ServerInfoPacket(DataInputStream in) throws IOException {
        width = 289;
        in.readUTF();
        in.readUTF();
        in.readInt();
    }
}
