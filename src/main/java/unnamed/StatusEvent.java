package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StatusEvent
extends SizedElement {

    public int status;

    public StatusEvent(DataInputStream inputStream) throws IOException {
        this.width = 284;
        inputStream.readInt();
        this.status = inputStream.readInt();
    }
}
