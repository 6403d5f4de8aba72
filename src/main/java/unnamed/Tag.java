/*
 * Reads a code and label pair from a stream: an int followed by a UTF string.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Tag {

	public int code;
	public String label;

	public Tag(DataInputStream is) throws IOException {
		this.code = is.readInt();
		this.label = is.readUTF();
	}
}
