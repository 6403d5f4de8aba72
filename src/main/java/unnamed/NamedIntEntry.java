/*
 * Reads one record from the stream: an int id, a UTF name and an int categoryId, in that order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class NamedIntEntry {

  public NamedIntEntry(DataInputStream input) throws IOException {
    id = input.readInt();
    name = input.readUTF();
    categoryId = input.readInt();
  }

  public int id;
  public String name;
  public int categoryId;

}
