/*
 * Reads one record from the stream: an int id followed by a UTF name, in that order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class IdNameEntry {

  public int id;

  public String name;

  public IdNameEntry(DataInputStream input) throws IOException {

    id = input.readInt();

    name = input.readUTF();

  }

}
