/*
 * Reads one category record from a stream: a 32-bit id followed by a UTF-encoded name.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class CategoryEntry
{
	public int categoryId;
	public String categoryName;

	public CategoryEntry(DataInputStream in) throws IOException
	{
		categoryId = in.readInt();
		categoryName = in.readUTF();
	}


}
