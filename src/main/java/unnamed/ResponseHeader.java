package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ResponseHeader {

    public ResponseHeader(DataInputStream aDataInputStream) throws IOException {
        aDataInputStream.readInt();
        aDataInputStream.readUTF();
    }
}
