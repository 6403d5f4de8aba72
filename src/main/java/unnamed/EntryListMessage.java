package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class EntryListMessage extends SizedElement {

	public Record[] entries;
	
	public EntryListMessage(DataInputStream input) throws IOException {
		
		width = 299;
		
		short count = input.readShort();
		
		entries = new Record[count];
		
		for (short i=0;i<count;i++) {
			
			entries[i] = new Record(input);
		}
	}
}
