/*
 * Reads width and then height as two ints from the stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Size {
  
  public Size(DataInputStream is) throws IOException {
    width = is.readInt();
    height = is.readInt();
  }
  public int width;
  public int height;
}
