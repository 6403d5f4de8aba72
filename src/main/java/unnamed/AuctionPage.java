/*
 * Decodes one event record from a DataInputStream in a fixed field order: coin count, kind,
 * previous and next page numbers, a byte-sized count of CatalogEntry records (each parsed by its
 * own constructor), a length-prefixed byte payload, and a trailing UTF string. The trailing string
 * is read and dropped, so the stream ends up just past the record.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class AuctionPage extends Event
{
	public int coinCount;
	public byte kind;
	public int prevPage;
	public int nextPage;
	public CatalogEntry[] parts;
	private byte[] payload;

	public AuctionPage(DataInputStream stream) throws IOException
	{
		super.type = 265;
		this.coinCount = stream.readInt();
		this.kind = stream.readByte();
		this.prevPage = stream.readInt();
		this.nextPage = stream.readInt();
		byte count = stream.readByte();
		// The count is a signed byte, so at most 127 entries fit, and a negative value is
		// rejected.
		if(count < 0)
		{
			throw new IOException("Invalid part count: " + count);
		}
		this.parts = new CatalogEntry[count];

		for(byte index = 0; index < count; ++index)
		{
			this.parts[index] = new CatalogEntry(stream);
		}

		this.payload = readPayload(stream, stream.readInt());
		stream.readUTF();
	}

	/**
	 * Copies in chunks of at most 4096 bytes. If the stream ends early it returns fewer bytes than
	 * asked for instead of failing. For length 10000, the reads are 4096, 4096 and 1808.
	 */
	private static byte[] readPayload(DataInputStream stream, int length) throws IOException
	{
		if(length < 0)
		{
			throw new IOException("Invalid payload length: " + length);
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 4096));
		byte[] buffer = new byte[Math.min(length, 4096)];
		int remaining = length;
		while(remaining > 0)
		{
			int read = stream.read(buffer, 0, Math.min(remaining, buffer.length));
			if(read < 0)
			{
				break;
			}
			out.write(buffer, 0, read);
			remaining -= read;
		}

		return out.toByteArray();
	}
}
