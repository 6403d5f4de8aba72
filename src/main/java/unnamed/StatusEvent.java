package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StatusEvent
extends Event {

    public int status;

    public StatusEvent(DataInputStream inputStream) throws IOException {
        this.type = 284;
        // The first int is read and discarded. The status is the second.
        inputStream.readInt();
        this.status = inputStream.readInt();
    }
}
