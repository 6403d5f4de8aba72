/*
 * Reads one length-prefixed byte block from a stream as an event of its own type.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class BinaryBlock extends Event {
	public byte[] data;

	public BinaryBlock(DataInputStream dis) throws IOException {
		type = 271;

		int length = dis.readShort();
		// readShort is signed, so a length of 32768 or more arrives negative and is rejected.
		if (length < 0)
			throw new IOException("Invalid block length: " + length);
		data = new byte[length];
		dis.readFully(data);
	}
}
