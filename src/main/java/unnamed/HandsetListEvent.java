/*
 * Decodes a list of ItemInfo records from a stream: a signed 16-bit count, rejected when negative,
 * then that many records in order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class HandsetListEvent extends Event {

	public ItemInfo[] items;

	public HandsetListEvent(DataInputStream is) throws IOException {
		type = 295;
		short count = is.readShort();
		if (count < 0) {
			throw new IOException("invalid item count");
		}
		items = new ItemInfo[count];
		for (short i = 0; i < count; i++) {
			items[i] = new ItemInfo(is);
		}
	}
}
