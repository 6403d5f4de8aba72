/*
 * Consumes one int and one UTF string from the stream and keeps neither.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class RewardEntry {

	public RewardEntry(DataInputStream dis) throws IOException {
		dis.readInt();

		dis.readUTF();
	}

}
