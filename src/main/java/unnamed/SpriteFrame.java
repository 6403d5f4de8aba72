/*
 * Reads one sprite frame: a short byte count, then that many bytes decoded by Image.createImage
 * into a new ImageHolder, then the width and height as one byte each. Any failure is rethrown
 * unchecked.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class SpriteFrame {

    protected SpriteFrame(DataInputStream dataInputStream, ImageHolder imageHolder) {
        try {
            this.image = imageHolder;
            int n = dataInputStream.readShort();
            byte[] arrby = new byte[n];
            dataInputStream.readFully(arrby, 0, n);
            this.image = new ImageHolder(Image.createImage(arrby, 0, arrby.length));
            // Masking with 255 reads the byte as unsigned, so the byte 0xC8 gives 200 rather than
            // -56, for a range of 0 to 255.
            this.width = (short)(dataInputStream.readByte() & 255);
            this.height = (short)(dataInputStream.readByte() & 255);
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    short width;
    short height;
    ImageHolder image;
}
