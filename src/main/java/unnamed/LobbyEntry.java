/*
 * Holds one lobby entry read from a stream: id, title, URL, version and length, in that fixed
 * order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class LobbyEntry {
  public int id;
  public String title;
  public String url;
  public int version;
  public int length;

  public LobbyEntry(DataInputStream is) throws IOException {
    id = is.readInt();
    title = is.readUTF();
    url = is.readUTF();
    version = is.readInt();
    length = is.readInt();
  }
}
