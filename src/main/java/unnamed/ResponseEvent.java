package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// the server's generic reply: the request type it answers, a result code and a message
public final class ResponseEvent extends Event {
    public short code;
    public byte status;
    public String message;

    public ResponseEvent(DataInputStream input) throws IOException {
        type = 306;
        code = input.readShort();
        status = input.readByte();
        input.readInt();
        message = input.readUTF();
    }
}
