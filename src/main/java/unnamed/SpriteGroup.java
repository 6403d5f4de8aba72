/*
 * Batches a fixed number of image pieces placed relative to an origin, keeping their bounding box
 * so the whole group can be skipped when it is off screen. Groups chain through next and carry a
 * groupId.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteGroup {
    public static int renderCount = 0;

    private int originX;
    private int originY;
    private short[] srcXs;
    private byte[] srcYs;
    private byte[] widths;
    private byte[] heights;
    private short[] xs;
    private short[] ys;
    private byte[] transforms;
    ImageResource[] images;
    ViewBounds bounds;
    private int size;
    short groupId;
    SpriteGroup next;

    /**
     * The box starts inverted at 10000 and -10000 so the first add sets all four edges.
     */
    public SpriteGroup(short groupId, int count, int originX, int originY) {
        this.originX = originX;
        this.originY = originY;
        this.groupId = groupId;
        this.images = new ImageResource[count];
        srcXs = new short[count];
        srcYs = new byte[count];
        widths = new byte[count];
        heights = new byte[count];
        xs = new short[count];
        ys = new short[count];
        transforms = new byte[count];
        bounds = new ViewBounds((short)10000, (short)10000, (short)-10000, (short)-10000);
        size = 0;
        next = null;
    }

    /**
     * At most count pieces fit, and the next add throws ArrayIndexOutOfBoundsException; srcY,
     * width and height are narrowed to bytes, keeping -128 to 127.
     */
    public final void add(int srcX, int srcY, int width, int height, int x, int y, int transform, ImageResource image) {
        srcXs[size] = (short)srcX;
        srcYs[size] = (byte)srcY;
        widths[size] = (byte)width;
        heights[size] = (byte)height;
        xs[size] = (short)(x - originX);
        ys[size] = (short)(y - originY);
        transforms[size] = (byte)transform;
        images[size] = image;

        // Example: with origin 10, 10, a 16 by 16 piece at 50, 30 is stored at 40, 20 and grows
        // the box to 40, 20 through 56, 36.
        if (bounds.left > xs[size]) {
            bounds.left = xs[size];
        }
        if (bounds.top > ys[size]) {
            bounds.top = ys[size];
        }
        if (bounds.right < xs[size] + widths[size]) {
            bounds.right = (short)(xs[size] + widths[size]);
        }
        if (bounds.bottom < ys[size] + heights[size]) {
            bounds.bottom = (short)(ys[size] + heights[size]);
        }
        size++;
    }

    public final void draw(Graphics graphics, int offsetX, int offsetY) {
        // skip the whole group when it lies outside the 240x320 screen
        if (bounds.right + offsetX < 0 || bounds.left + offsetX > 240 || bounds.bottom + offsetY < 0 || bounds.top + offsetY > 320) {
            // With that box, an offsetX of -60 puts the right edge at -4, so nothing is drawn.
            return;
        }
        for (int j = 0; j < size; j++) {
            try {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT; a failing piece is skipped so the
                // rest still draw.
                images[j].draw(graphics, srcXs[j], srcYs[j], widths[j], heights[j], transforms[j], xs[j] + offsetX, ys[j] + offsetY, 20);
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Passes each non-null piece's image to Resources.release; the arrays keep their references.
     */
    public final void releaseAll() {
        for (int i = 0; i < size; i++) {
            if (images[i] != null) {
                Resources.release(images[i].image);
            }
        }
    }
}
