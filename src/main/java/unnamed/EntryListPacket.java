/*
 * Decodes a paged entry list from a stream: an int count, rejected when negative, then that many
 * PersonEntry records read in turn, then the previous and next page numbers.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class EntryListPacket extends Event {

	public PersonEntry[] entries;
	public int prevPage;
	public int nextPage;

	public EntryListPacket(DataInputStream is) throws IOException {
		this.type = 303;
		int count = is.readInt();
		if (count < 0) {
			throw new IOException("invalid entry count");
		}
		// grow with the data actually read instead of trusting the count up front
		Vector list = new Vector();
		for (int i = 0; i < count; i++) {
			list.addElement(new PersonEntry(is));
		}
		entries = new PersonEntry[list.size()];
		list.copyInto(entries);
		// The page numbers follow the entries, so they can only be read once every entry has been
		// consumed.
		prevPage = is.readInt();
		nextPage = is.readInt();
	}
}
