/*
 * Decodes an event of type 291 that holds a short-prefixed list of IndexedName records read in
 * sequence from the stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class CarrierListEvent extends Event {
  public IndexedName[] items;

  public CarrierListEvent(DataInputStream dis) throws IOException {
    super.type = 291;
    short elements = dis.readShort();
    // A negative count is rejected before the array is allocated; a count of zero gives an empty
    // array.
    if(elements < 0) {
      throw new IOException("invalid item count: " + elements);
    }
    items = new IndexedName[elements];
    for(short i = 0; i < elements; i++) {
      items[i] = new IndexedName(dis);
    }
  }
}
