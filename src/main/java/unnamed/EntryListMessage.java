package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class EntryListMessage extends SizedElement {

	public LobbyEntry[] entries;
	
	public EntryListMessage(DataInputStream input) throws IOException {
		
		width = 299;
		
		short count = input.readShort();
		
		entries = new LobbyEntry[count];
		
		for (short i=0;i<count;i++) {
			
			entries[i] = new LobbyEntry(input);
		}
	}
}
