/*
 * Decodes an event of type 269 from the stream, in this order: a byte count (0 to 127) of KeyLabel
 * entries and the entries, an int count, a short that is read and discarded, and an int count of
 * Tag records followed by the records. Negative counts raise IOException.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class SectionEvent extends Event {

  public KeyLabel[] entries;

  public int count;

  public Tag[] children;

  public SectionEvent(DataInputStream input) throws IOException {

    int len1 = 0;

    type = 269;

    len1 = input.readByte();

    if (len1 < 0) {

      throw new IOException("Invalid entry count: " + len1);

    }

    entries = new KeyLabel[len1];

    for (int i = 0; i < len1; i++) {

      entries[i] = new KeyLabel(input);

    }

    count = input.readInt();

    // The short is not kept, but it must be read to reach the child count.
    input.readShort();

    len1 = input.readInt();

    if (len1 < 0) {

      throw new IOException("Invalid child count: " + len1);

    }

    // grown as the children arrive, so the count alone does not size the array
    Vector list = new Vector();

    for (int i = 0; i < len1; i++) {

      list.addElement(new Tag(input));

    }

    // The array is sized from what the list actually received, then filled from it.
    children = new Tag[list.size()];

    list.copyInto(children);

  }

}
