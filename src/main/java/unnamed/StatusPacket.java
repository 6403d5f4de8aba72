package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StatusPacket extends SizedElement
{
	public int amount;
	public int balance;
	public byte typeCode;
	public byte flags;
	public byte status;
	public byte mode;

	public StatusPacket( final DataInputStream ds ) throws IOException
	{
		width = 278;
		// skipped
		ds.readLong();
		amount = ds.readInt();
		balance = ds.readInt();
		// skipped
		ds.readByte();
		
		typeCode = ds.readByte(); 
		flags = ds.readByte();
		status = ds.readByte();
		mode = ds.readByte(); 
	}
}
