package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class NamedEntry {

	public int id;
	public String label;

	public NamedEntry(DataInputStream dataInput) throws IOException
	{		
		id = dataInput.readInt();
		label = dataInput.readUTF();		
	}

}
