/*
 * Holds one person record read from a stream, in this field order: an int id, then five UTF
 * strings. Reading fails if the stream ends early.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class PersonEntry {
   public int id;
   public String name;
   public String address;
   public String version;
   public String region;
   public String photoUrl;

   public PersonEntry(DataInputStream stream) throws IOException {
      this.id = stream.readInt();
      this.name = stream.readUTF();
      this.address = stream.readUTF();
      this.version = stream.readUTF();
      this.region = stream.readUTF();
      this.photoUrl = stream.readUTF();
   }
}
