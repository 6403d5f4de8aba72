/*
 * Decodes a type 0x104 event: a byte count of catalog entries, the entries themselves, then next
 * and previous start values and a status byte.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class CatalogEvent extends Event {

	public CatalogEntry[] categories;
	public int nextStart;
	public byte status;
	public int prevStart;

	public CatalogEvent(DataInputStream dataInput) throws IOException
	{
		type = 0x104;
		// readByte is signed, so a count above 127 arrives negative and is rejected.
		int length = dataInput.readByte();
		if (length < 0)
		{
			throw new IOException("Invalid category count: " + length);
		}
		categories = new CatalogEntry[length];
		for (byte i = 0; i < length; i++)
		{
			categories[i] = new CatalogEntry(dataInput);
		}
		
		nextStart = dataInput.readInt();
		prevStart = dataInput.readInt();
		status = dataInput.readByte();	
	}

}
