package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ConnectInfo extends Event {
    public int requestId;
    public String title;
    public String body;
    public byte[] imageData;

    public ConnectInfo(DataInputStream input) throws IOException {
        type = 276;
        requestId = input.readInt();
        title = input.readUTF();
        body = input.readUTF();
        imageData = new byte[input.readShort()];
        input.readFully(imageData);
    }
}
