package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class MailMessage extends Event {

	public int senderId;
	public String sender;
	public String text;
	public long timestamp;
	public byte flags;
	public int fileSize;

	public MailMessage(DataInputStream input) throws IOException {
		
		type = 302;

		
		senderId = input.readInt();
		sender = input.readUTF();
		fileSize = input.readInt();
		text = input.readUTF();
		timestamp = input.readLong();
		flags = input.readByte();
		
	}
}
