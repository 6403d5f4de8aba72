package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class RecordHeader extends SizedElement {
	public byte kind;
	public byte level;
	public byte count;
	public byte mode;
	public byte extra;

	public RecordHeader(DataInputStream dis) throws IOException {
		this.width = 282;
		this.kind = dis.readByte();
		this.level = dis.readByte();
		this.count = dis.readByte();
		this.mode = dis.readByte();
		this.extra = dis.readByte();
	}
}
