package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Descriptor {
  public String name;
  public short kind;
  public short flags;
  public String label;
  public int offset;
  public int size;
  public byte level;

  public Descriptor(DataInputStream is) throws IOException {
    name = is.readUTF();
    kind = is.readShort();
    flags = is.readShort();
    label = is.readUTF();
    offset = is.readInt();
    size = is.readInt();
    level = is.readByte();
  }
}
