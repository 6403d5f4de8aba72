/*
 * Reads one event from a stream: a signed 16-bit length, rejected when negative, then exactly that
 * many payload bytes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class BinaryPacket extends Event {

	public byte[] data;

	public BinaryPacket(DataInputStream is) throws IOException {
		this.type = 267;
		short length = is.readShort();
		if (length < 0) {
			throw new IOException("invalid data length");
		}
		this.data = new byte[length];
		is.readFully(data);
	}
}
