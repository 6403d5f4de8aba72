package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class InfoRecord extends SizedElement {
	public String name, description, version, homepage, license;

	public InfoRecord(DataInputStream dis) throws IOException {
		width = 280;

		name = dis.readUTF();
		description = dis.readUTF();

		version = dis.readUTF();
		homepage = dis.readUTF();
		license = dis.readUTF();
	}
}
