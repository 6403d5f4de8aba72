package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Header {
  public Header(DataInputStream is) throws IOException {
    width = is.readShort();
    height = is.readShort();
    timestamp = is.readInt();
    name = is.readUTF();
    count = is.readInt();
    flags = is.readByte();
  }
  public short width, height;
  public int timestamp;
  public String name;
  public int count;
  public byte flags;
}
