/*
 * Decodes a list message from a stream: a 16-bit count, then that many entries, each read in turn
 * by LobbyEntry.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class EntryListMessage extends Event {

	public LobbyEntry[] entries;
	
	public EntryListMessage(DataInputStream input) throws IOException {
		
		type = 299;
		
		short count = input.readShort();
		
		entries = new LobbyEntry[count];
		
		for (short i=0;i<count;i++) {
			
			entries[i] = new LobbyEntry(input);
		}
	}
}
