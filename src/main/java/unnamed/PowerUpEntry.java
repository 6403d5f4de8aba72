/*
 * Consumes one int and one UTF string from the stream and keeps neither of them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class PowerUpEntry {

    public PowerUpEntry(DataInputStream dataInputStream) throws IOException {
        dataInputStream.readInt();
        dataInputStream.readUTF();
    }
}
