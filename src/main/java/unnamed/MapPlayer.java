package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class MapPlayer {
  public MapPlayer(DataInputStream is) throws IOException {
    column = is.readShort();
    row = is.readShort();
    id = is.readInt();
    name = is.readUTF();
    avatar = is.readInt();
    flags = is.readByte();
  }
  public short column, row;
  public int id;
  public String name;
  public int avatar;
  public byte flags;
}
