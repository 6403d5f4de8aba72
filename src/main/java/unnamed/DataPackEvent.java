/*
 * Decodes an event of type 266 from four parts: a byte-counted list of ItemInfo sections, an
 * int-counted list of SkippedEntry blocks, a length-prefixed byte payload, and a trailing UTF
 * string that is read and discarded. Each count is checked for a negative value before it is used.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class DataPackEvent extends Event {
  public DataPackEvent(DataInputStream dis) throws IOException {
    super.type = 266;
    // The count is a signed byte, so at most 127 sections fit.
    byte size = dis.readByte();
    if(size < 0) {
      throw new IOException("invalid section count: " + size);
    }
    entries = new ItemInfo[size];
    for(byte b = 0; b < size; b++)
      entries[b] = new ItemInfo(dis);

    int count = dis.readInt();
    if(count < 0) {
      throw new IOException("invalid block count: " + count);
    }
    Vector blockList = new Vector();
    for(int i = 0; i < count; i++)
      blockList.addElement(new SkippedEntry(dis));
    blocks = new SkippedEntry[blockList.size()];
    blockList.copyInto(blocks);

    int dataLength = dis.readInt();
    if(dataLength < 0) {
      throw new IOException("invalid data length: " + dataLength);
    }
    data = readBlock(dis, dataLength);
    // Reading the trailing string leaves the stream positioned after this event.
    dis.readUTF();
  }

  private static byte[] readBlock(DataInputStream dis, int length) throws IOException {
    // Reads in chunks of at most 4096 bytes, so 10000 bytes takes at least three reads. A length
    // of 0 reads nothing and yields an empty array.
    ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 4096));
    byte[] buffer = new byte[Math.min(length, 4096)];
    int remaining = length;
    while(remaining > 0) {
      int n = dis.read(buffer, 0, Math.min(remaining, buffer.length));
      // At end of stream the bytes read so far are returned, which may be fewer than requested.
      if(n < 0) {
        break;
      }
      out.write(buffer, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }
  public ItemInfo[] entries;
  private SkippedEntry[] blocks;
  private byte[] data;
}
