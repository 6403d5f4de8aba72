/*
 * Parses a type 278 status event from a fixed 21-byte layout: a skipped long, two ints, a skipped
 * byte and four option bytes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StatusPacket extends Event
{
	public int secondsLeft;
	public int count;
	public byte option2Left;
	public byte option3Left;
	public byte option4Left;
	public byte option5Left;

	/**
	 * Reads must stay in this order.
	 */
	public StatusPacket( final DataInputStream ds ) throws IOException
	{
		type = 278;
		// skipped
		ds.readLong();
		secondsLeft = ds.readInt();
		count = ds.readInt();
		// skipped
		ds.readByte();
		
		option2Left = ds.readByte(); 
		option3Left = ds.readByte();
		option4Left = ds.readByte();
		option5Left = ds.readByte(); 
	}
}
