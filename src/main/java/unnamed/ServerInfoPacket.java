/*
 * Event type 289 that reads two UTF strings and an int from the stream and keeps none of them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ServerInfoPacket extends Event {

    public ServerInfoPacket(DataInputStream in) throws IOException {
        type = 289;
        in.readUTF();
        in.readUTF();
        in.readInt();
    }
}
