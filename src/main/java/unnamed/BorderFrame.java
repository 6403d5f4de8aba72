/*
 * Paints a nine-part frame from one framed image: fixed-size corner tiles, edges stretched between
 * them and a center fill. Each part is drawn by selecting an image frame and painting the parent
 * label into a sub-rectangle of the clip. Default frame indices run 0 to 7 clockwise from the
 * top-left corner, with 8 for the center.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BorderFrame extends PaddedLabel {
    /**
     * Corner size; edges are this thick and the center shrinks by twice this on each axis.
     */
    int 	tileWidth;
    int 	tileHeight;
    
    public  int frameTopLeft    = 0;
    private int frameTop        = 1;
    private int frameTopRight   = 2;
    private int frameRight      = 3;
    private int frameBottomRight= 4;

    public int  frameBottom     = 5;
    public int  frameBottomLeft = 6;
    public int  frameLeft       = 7;
    public int  frameCenter     = 8;

    public BorderFrame() {
        this("bg_border2", 32, 32);
    }

    public BorderFrame(String image, int wid, int ht) {
        super(image, 0, wid, ht);
        this.tileWidth = wid;
        this.tileHeight = ht;
    }

    protected final void paintPart(Graphics g, int frame, Rect clip, int dx, int dy) {
        super.setFrame(frame);
        super.paint(g, clip, dx, dy);
    }

    /**
     * The clip is the frame's outer rectangle and must be at least two tiles wide and high for
     * edge sizes to stay non-negative. Example with 32px tiles and a 100x80 clip at 0,0: corners
     * at x 0 and 68, y 0 and 48; top edge at x 32, 36 wide; side edges at y 32, 16 high; center
     * 36x16.
     */
    public void paint (Graphics g, Rect clip, int dx, int dy) {
        int x = clip.x;
        int y = clip.y;
        int newWidth = clip.width;
        int newHeight = clip.height;
        super.setFrame(frameTopLeft);
        super.paint(g, new Rect(x, y, this.tileWidth, this.tileHeight), dx, dy);

        super.setFrame(frameTop);
        super.paint(g, new Rect(x + this.tileWidth, y, newWidth - (this.tileWidth << 1), this.tileHeight), dx, dy);

        super.setFrame(frameTopRight);
        super.paint(g, new Rect(x + newWidth - this.tileWidth, y, this.tileWidth, this.tileHeight), dx, dy);

        super.setFrame(frameBottomLeft);
        super.paint(g, new Rect(x, y + newHeight - this.tileHeight, this.tileWidth, this.tileHeight), dx, dy);

        super.setFrame(this.frameBottom);
        super.paint(g, new Rect(x + this.tileWidth, y + newHeight - this.tileHeight, newWidth - (this.tileWidth << 1), this.tileHeight), dx, dy);

        super.setFrame(frameBottomRight);
        super.paint(g, new Rect(x + newWidth - this.tileWidth, y + newHeight - this.tileHeight, this.tileWidth, this.tileHeight), dx, dy);

        super.setFrame(this.frameLeft);
        super.paint(g, new Rect(x, y + this.tileHeight, this.tileWidth, newHeight - (this.tileHeight << 1)), dx, dy);

        super.setFrame(frameRight);
        super.paint(g, new Rect(x + newWidth - this.tileWidth, y + this.tileHeight, this.tileWidth, newHeight - (this.tileHeight << 1)), dx, dy);

        super.setFrame(frameCenter);
        super.paint(g, new Rect(x + this.tileWidth, y + this.tileHeight, newWidth - (this.tileWidth << 1), newHeight - (this.tileHeight << 1)), dx, dy);
    }

    /**
     * Reports the tile height as the border thickness.
     */
    public final int getBorderWidth() {
        return this.tileHeight;
    }

    /**
     * Corners keep frames 0, 1, 3 and 4 clockwise from top-left, while all four edges and the
     * center share frame 2.
     */
    public final void useCornersAndFill() {
        this.frameTopLeft        = 0;
        this.frameTop            = 2;
        this.frameTopRight       = 1;
        this.frameRight          = 2;
        this.frameBottomRight    = 3;

        this.frameBottom         = 2;
        this.frameBottomLeft     = 4;
        this.frameLeft           = 2;
        this.frameCenter         = 2;
    }

}
