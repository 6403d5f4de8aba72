/*
 * Holds one city record read from a stream: name, kind, flags, map URL, offset, size and level, in
 * that fixed order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class City {
  public String name;
  public short kind;
  public short flags;
  public String mapUrl;
  public int offset;
  public int size;
  public byte level;

  public City(DataInputStream is) throws IOException {
    name = is.readUTF();
    kind = is.readShort();
    flags = is.readShort();
    mapUrl = is.readUTF();
    offset = is.readInt();
    size = is.readInt();
    level = is.readByte();
  }
}
