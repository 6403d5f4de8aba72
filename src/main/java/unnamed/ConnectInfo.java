package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ConnectInfo extends SizedElement {
    public int requestId;
    public String title;
    public String body;
    public byte[] imageData;

    public ConnectInfo(DataInputStream input) throws IOException {
        width = 276;
        requestId = input.readInt();
        title = input.readUTF();
        body = input.readUTF();
        imageData = new byte[input.readShort()];
        input.readFully(imageData);
    }
}
