/*
 * Parses one catalog record from a DataInputStream in a fixed order: id, name, count, description,
 * minutes left, then a length-prefixed byte payload.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public final class CatalogEntry
{
	public int id;
	public String name;
	public int count;
	public String description;	
	public byte[] payload;
	public int minutesLeft;
	public CatalogEntry(DataInputStream dataInput) throws IOException
	{
		 id = dataInput.readInt();
		 name = dataInput.readUTF();
		 count = dataInput.readInt();
		 description = dataInput.readUTF();
		 minutesLeft = dataInput.readInt();
		 payload = readPayload(dataInput, dataInput.readInt());
	}

	private static byte[] readPayload(DataInputStream dataInput, int length) throws IOException
	{
		if (length < 0)
		{
			throw new IOException("Invalid payload length: " + length);
		}
		// Reading in chunks of at most 4096 bytes makes memory grow only with the bytes that
		// actually arrive; a length of 10000 takes at least three reads (4096, 4096, 1808).
		int chunk = Math.min(length, 4096);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
		byte[] buffer = new byte[chunk];
		int remaining = length;
		while (remaining > 0)
		{
			int n = dataInput.read(buffer, 0, Math.min(remaining, buffer.length));
			// A stream that ends before length bytes have arrived raises EOFException.
			if (n < 0)
			{
				throw new EOFException();
			}
			out.write(buffer, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	
}
