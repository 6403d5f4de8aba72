package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ContentDetails extends SizedElement
{
	public String name;
	public String path;
	public byte type;
	public String author;
	public String vendor;
	public String version;
	public String copyright;
	public int size;
	public String iconUrl;
	public String previewUrl;
	public int priceCents;

	public ContentDetails(DataInputStream in) throws IOException
	{
		width = 261;
		name = in.readUTF();
		path = in.readUTF();
		type = in.readByte();
		author = in.readUTF();
		vendor = in.readUTF();
		version = in.readUTF();
		copyright = in.readUTF();
		size = in.readInt();
		iconUrl = in.readUTF();
		previewUrl = in.readUTF();
		priceCents = in.readInt();
	}
}
