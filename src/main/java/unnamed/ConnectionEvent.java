/*
 * Parses an event of type 298 from a stream in a fixed order: two ints, a kind byte, three UTF
 * strings, then one trailing byte.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ConnectionEvent extends Event
{
	public int itemId;
	public int secondaryId;
	public byte kind;
	public String title;
	public String url;
	public String description;

	public ConnectionEvent(DataInputStream in) throws IOException
	{
		type = 298;
		itemId = in.readInt();
		secondaryId = in.readInt();
		kind = in.readByte();
		title = in.readUTF();
		url = in.readUTF();
		description = in.readUTF();
		// The trailing byte is read and dropped so the stream ends up at the start of the next
		// record.
		in.readByte();
	}
}
