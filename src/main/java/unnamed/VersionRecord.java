/*
 * Consumes one version record from a stream: a UTF string, an int and two bytes, keeping none.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class VersionRecord
{
	// reads and discards the record
	public VersionRecord(DataInputStream in) throws IOException
	{
		in.readUTF();
		in.readInt();
		in.readByte();
		in.readByte();
	}
}
