package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FileInfoMessage extends SizedElement {

	public int fileId;
	public String fileName;
	public String fileHash;
	public long timestamp;
	public byte flags;
	public int fileSize;

	public FileInfoMessage(DataInputStream input) throws IOException {
		
		width = 302;

		
		fileId = input.readInt();
		fileName = input.readUTF();
		fileSize = input.readInt();
		fileHash = input.readUTF();
		timestamp = input.readLong();
		flags = input.readByte();
		
	}
}
