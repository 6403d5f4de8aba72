package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TextEvent extends SizedElement
{
	public String text;

	public TextEvent(DataInputStream in) throws IOException
	{
		width = 294;
		text = in.readUTF();
	}
}
