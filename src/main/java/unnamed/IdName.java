/*
 * Reads one record from the stream: an int id, then a UTF string name, in that order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class IdName
{
public int id;
public String name;

public IdName(DataInputStream dataInput) throws IOException
{
this.id = dataInput.readInt();
this.name = dataInput.readUTF();
}
}
