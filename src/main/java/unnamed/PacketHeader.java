package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class PacketHeader {
   public PacketHeader(DataInputStream stream) throws IOException {
      stream.readInt();
      stream.readUTF();
   }
}
