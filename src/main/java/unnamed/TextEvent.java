/*
 * Parses a text event of type 294 whose only payload is one UTF string.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TextEvent extends Event
{
	public String text;

	public TextEvent(DataInputStream in) throws IOException
	{
		type = 294;
		text = in.readUTF();
	}
}
