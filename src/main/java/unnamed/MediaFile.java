package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** one media entry of the file list (273): title, size, kind, file type and URL */
public final class MediaFile {
	public String title;
	public int size;
	public int kind;
	public int fileType;
	public String url;

	public MediaFile(DataInputStream input) throws IOException {
		title = input.readUTF();
		size = input.readInt();
		kind = input.readInt();
		fileType = input.readInt();
		url = input.readUTF();
	}
}
