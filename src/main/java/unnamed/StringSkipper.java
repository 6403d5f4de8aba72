/*
 * Constructing it reads one UTF string from the stream and discards it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StringSkipper
{
public StringSkipper(DataInputStream dataInput) throws IOException
{
dataInput.readUTF();
}
}
