/*
 * Reads and discards an int and a UTF string, skipping one record.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SkippedEntry {

	public SkippedEntry(DataInputStream dataInput) throws IOException
	{
		dataInput.readInt();
		dataInput.readUTF();				
	}

}
