/*
 * Holds one decoded MIDP image, the key it is cached under in Resources, and a reference count
 * that Resources maintains. The image comes either from a bundled PNG or from a byte array. It can
 * be drawn centred on a point or as a region with a transform.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageResource {
    public Image image;
    public Object key;
    /**
     * Package-private so Resources can lower it directly when an image is released.
     */
    int refCount;

    public ImageResource(String path) throws IOException {
        // A key such as "icons/x" loads the resource "/icons/x.png".
        image = Image.createImage(new StringBuffer().append("/").append(path).append(".png").toString());
        key = path;
    }

    public ImageResource(String key, byte[] data, int offset, int length) {
        image = Image.createImage(data, offset, length);
        this.key = key;
    }

    protected final void retain() {
        refCount++;
    }

    public final void dispose() {
        image = null;
        refCount = 0;
    }

    public final void draw(Graphics g, int srcX, int srcY, int w, int h, int transform, int dstX, int dstY, int anchor) {
        g.drawRegion(image, srcX, srcY, w, h, transform, dstX, dstY, anchor);
    }

    public final void draw(Graphics g, int x, int y) {
        g.drawImage(image, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }
}
