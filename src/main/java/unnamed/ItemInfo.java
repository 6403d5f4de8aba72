/*
 * Reads one list entry from the stream: an int id followed by a UTF label.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ItemInfo {

	public int id;
	public String label;

	public ItemInfo(DataInputStream dataInput) throws IOException
	{		
		id = dataInput.readInt();
		label = dataInput.readUTF();		
	}

}
