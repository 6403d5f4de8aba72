package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class KeyLabel {
	
	public int key;
	public String label;
	public KeyLabel(DataInputStream input) throws IOException{
		
		key=input.readInt();
		label=input.readUTF();
	}
}
