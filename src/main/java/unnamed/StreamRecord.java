package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// id and text read from a stream
public final class StreamRecord
{
	public int id;
	public String text;

	/**
	 * Reads an int id, then a UTF string with a two-byte length prefix.
	 */
	public StreamRecord( final DataInputStream ds ) throws IOException
	{
		id = ds.readInt();
		text = ds.readUTF();
	}
}
