/*
 * An event of type 297 carrying a key and a value, read as two UTF strings, key first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StringPairEvent extends Event {

  public String key;

  public String value;

  public StringPairEvent(DataInputStream input) throws IOException {

    type = 297;

    key = input.readUTF();

    value = input.readUTF();

  }

}
