/*
 * Fills its bounds with one frame of a FrameImage, drawn once or repeated as tiles. show() loads
 * the named image when a path was given and takes the frame size for a zero width or height.
 * hide() disposes the image, and isShown() only reports whether one is held. onShown() derives the
 * anchored origin and tile start from position, kind bits and offsetX/offsetY, and paintContent
 * draws with the values from the last onShown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TiledItem extends Widget {

    private boolean tiled;
    private String imageName;

    public FrameImage tileImage;
    private int tileWidth, tileHeight;
    /**
     * Tile phase copied into the tile start by onShown in tiled mode; changes apply only after the
     * next onShown.
     */
    public int offsetX, offsetY;
    /**
     * Cached by onShown for paintContent: origin is the anchored image position, and tileStart is
     * the pixel offset into the first tile, reduced modulo the frame size.
     */
    private int originX, originY, tileStartX, tileStartY;

    /**
     * Frame index applied to the image on each show.
     */
    int frame = 0;

    /**
     * Tile size passed to FrameImage when show loads the path; the other constructors leave it 0.
     */
    public TiledItem(Rect bounds, String path, boolean tiled, int w, int tileWidth, int tileHeight) {
        this(bounds, path, tiled, w);
        this.tileHeight = tileHeight;
        this.tileWidth = tileWidth;
    }

    /**
     * Wraps an existing image, never tiled; with no path, show cannot reload it once hide has
     * disposed it.
     */
    public TiledItem(Rect bounds, FrameImage tileImage, int w) {
        super(0, (String) null, w);
        this.copyFrom(bounds);

        this.tiled = false;
        this.setLocked(false);

        this.tileImage = tileImage;
    }

    public TiledItem(Rect bounds, String path, boolean tiled, int w) {
        super(0, (String) null, w);
        this.copyFrom(bounds);

        this.imageName = path;
        this.tiled = tiled;
        this.setLocked(false);
    }

    /**
     * Tiled mode walks columns then rows; the first column and row start tileStart pixels into the
     * tile, so later tiles align. E.g. frame 16, tileStartX 6, width 40 draws widths 10, 16, 14 at
     * x 0, 10, 26.
     */
    public synchronized final void paintContent(Graphics g, int offsetX, int offsetY) {
        // For tiled mode, we'll repeat content
        if (this.tiled) {
            // Draw tile pattern for the entire widget area
            int ty = tileStartY, tx = tileStartX;

            final int dx0 = ((this.x - originX) + offsetX), dy0 = ((this.y - originY) + offsetY);
            for (int x = 0, nextX; x < this.width; x = nextX + tileImage.getFrameWidth()) {
                // Draw the entire width
                for (int y = 0, nextY; y < this.height; y = nextY + tileImage.getFrameHeight()) {
                    tileImage.drawClipped(g, tx, ty, Math.min(tileImage.getFrameWidth() - tx, width - x),
                            Math.min(tileImage.getFrameHeight() - ty, height - y), dx0 + x + originX, dy0 + y + originY);
                    nextY = y - ty;
                    ty = 0;
                }
                nextX = x - tx;
                tx = 0;
                // Each new column restarts its rows at the tile start.
                ty = this.tileStartY;
            }
        }
        // Otherwise we'll draw a single uncropped image
        else {
            tileImage.drawClipped(g, Math.max(0, this.x - originX), Math.max(0, this.y - originY),
                    Math.min(tileImage.getFrameWidth(), width), Math.min(tileImage.getFrameHeight(), height), originX + offsetX, originY + offsetY);
        }
    }

    /**
     * Disposes the previous image before replacing it.
     */
    public final void setTileImage(FrameImage image) {
        if (this.tileImage != null) {
            this.tileImage.dispose();
        }
        this.tileImage = image;
    }

    /**
     * A path reloads the image on every show.
     */
    public final void show() {
        if (this.imageName != null) {
            tileImage = new FrameImage(imageName, tileWidth, tileHeight);
        }

        if (tileImage != null) {
            if (this.width <= 0) {
                this.setWidth(tileImage.getFrameWidth());
            }
            if (this.height <= 0) {
                this.setHeight(tileImage.getFrameHeight());
            }
            tileImage.setFrame(frame);
        }

        super.show();
    }

    public final void hide() {
        if (tileImage != null) {
            tileImage.dispose();
        }
        tileImage = null;
    }

    public final boolean isShown() {
        if (tileImage != null) {
            return true;
        }
        return false;
    }

    /**
     * Kind bit 1 centres horizontally and bit 2 vertically; the tile start shifts so a tile edge
     * falls where the centred image begins. E.g. width 100, frame 16: originX gains 42, and
     * tileStartX becomes 16 - 42%16 = 6.
     */
    public final void onShown() {
        // Copy current position
        this.originX = this.x;
        this.originY = this.y;

        // Update translation
        if (this.tiled) {
            this.tileStartX = this.offsetX;
            this.tileStartY = this.offsetY;
        }

        // Compute anchored origin
        if (tileImage != null) {
            if ((kind & 1) != 0) {
                this.originX += ((this.width / 2) - (tileImage.getFrameWidth() / 2));

                if (this.tiled) {
                    this.tileStartX += (tileImage.getFrameWidth() - ((this.originX - this.x) % tileImage.getFrameWidth()));
                }
            }
            if ((kind & 2) != 0) {
                this.originY += ((this.height / 2) - (tileImage.getFrameHeight() / 2));

                if (this.tiled) {
                    this.tileStartY += (tileImage.getFrameHeight() - ((this.originY - this.y) % tileImage.getFrameHeight()));
                }
            }

            // Wrap the tile start into a single tile
            if (this.tiled) {
                this.tileStartX = this.tileStartX % tileImage.getFrameWidth();
                this.tileStartY = this.tileStartY % tileImage.getFrameHeight();
            }
        }

        super.onShown();
    }

}
