/*
 * Reads one key label from a stream: a 32-bit type, then a UTF string.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class KeyLabel {
	
	public int type;
	public String label;
	public KeyLabel(DataInputStream input) throws IOException{
		
		type=input.readInt();
		label=input.readUTF();
	}
}
