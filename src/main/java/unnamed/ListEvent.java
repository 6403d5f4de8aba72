/*
 * Decodes an event of type 259 from the stream: a count and that many slot entries, a count and
 * that many extra entries, then a title and a text as UTF strings.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ListEvent extends Event {

  public ServerEntry[] slots;

  public ServerEntry[] extras;

  public String title;

  public String text;

  public ListEvent(DataInputStream input) throws IOException {

    int len1 = 0;

    type = 259;

    // readByte is signed, so a count byte above 127 reads as negative and is rejected. Valid
    // counts run from 0 to 127.
    len1 = input.readByte();

    if (len1 < 0) {

      throw new IOException("Invalid slot count: " + len1);

    }

    slots = new ServerEntry[len1];

    for (int i = 0; i < len1; i++) {

      slots[i] = new ServerEntry(input);

    }

    // The same variable is reused for the extras count, which must also be 0 to 127.
    len1 = input.readByte();

    if (len1 < 0) {

      throw new IOException("Invalid extra count: " + len1);

    }

    extras = new ServerEntry[len1];

    for (int i = 0; i < len1; i++) {

      extras[i] = new ServerEntry(input);

    }

    title = input.readUTF();

    text = input.readUTF();

  }

}
