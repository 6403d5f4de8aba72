/*
 * Parses an event of type 296 made of a 16-bit count followed by that many StringSkipper records,
 * each read from the stream in turn.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ItemListEvent extends Event
{
	private StringSkipper[] items;

	public ItemListEvent(DataInputStream in) throws IOException
	{
		type = 296;
		// readShort is signed, so a count above 32767 reads as negative and the array allocation
		// throws.
		short n = in.readShort();
		items = new StringSkipper[n];
		for (short i = 0; i < n; i++)
			items[i] = new StringSkipper(in);
	}
}
