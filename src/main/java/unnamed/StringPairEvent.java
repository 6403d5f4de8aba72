package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StringPairEvent extends SizedElement {

  public String key;

  public String value;

  public StringPairEvent(DataInputStream input) throws IOException {

    width = 297;

    key = input.readUTF();

    value = input.readUTF();

  }

}
