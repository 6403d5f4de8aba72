package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** one media entry of the file list (273): title, size, kind, file type and URL */
public final class ServerInfo2 {
	public String title;
	public int port;
	public int kind;
	public int version;
	public String host;

	public ServerInfo2(DataInputStream input) throws IOException {
		title = input.readUTF();
		port = input.readInt();
		kind = input.readInt();
		version = input.readInt();
		host = input.readUTF();
	}
}
