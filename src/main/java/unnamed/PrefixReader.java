package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class PrefixReader {

	public PrefixReader(DataInputStream dis) throws IOException {
		dis.readInt();

		dis.readUTF();
	}

}
