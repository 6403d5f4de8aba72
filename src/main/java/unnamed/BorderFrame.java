package unnamed;

import javax.microedition.lcdui.Graphics;

public class BorderFrame extends PaddedLabel {
    int 	borderWidth2;
    int 	borderHeight;
    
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
        this.borderWidth2 = wid;
        this.borderHeight = ht;
    }

    protected final void paintPart(Graphics g, int frame, Rect clip, int dx, int dy) {
        super.setFrame(frame);
        super.paint(g, clip, dx, dy);
    }

    public void paint (Graphics g, Rect clip, int dx, int dy) {
        int x = clip.x;
        int y = clip.y;
        int newWidth = clip.width;
        int newHeight = clip.height;
        super.setFrame(frameTopLeft);
        super.paint(g, new Rect(x, y, this.borderWidth2, this.borderHeight), dx, dy);

        super.setFrame(frameTop);
        super.paint(g, new Rect(x + this.borderWidth2, y, newWidth - (this.borderWidth2 << 1), this.borderHeight), dx, dy);

        super.setFrame(frameTopRight);
        super.paint(g, new Rect(x + newWidth - this.borderWidth2, y, this.borderWidth2, this.borderHeight), dx, dy);

        super.setFrame(frameBottomLeft);
        super.paint(g, new Rect(x, y + newHeight - this.borderHeight, this.borderWidth2, this.borderHeight), dx, dy);

        super.setFrame(this.frameBottom);
        super.paint(g, new Rect(x + this.borderWidth2, y + newHeight - this.borderHeight, newWidth - (this.borderWidth2 << 1), this.borderHeight), dx, dy);

        super.setFrame(frameBottomRight);
        super.paint(g, new Rect(x + newWidth - this.borderWidth2, y + newHeight - this.borderHeight, this.borderWidth2, this.borderHeight), dx, dy);

        super.setFrame(this.frameLeft);
        super.paint(g, new Rect(x, y + this.borderHeight, this.borderWidth2, newHeight - (this.borderHeight << 1)), dx, dy);

        super.setFrame(frameRight);
        super.paint(g, new Rect(x + newWidth - this.borderWidth2, y + this.borderHeight, this.borderWidth2, newHeight - (this.borderHeight << 1)), dx, dy);

        super.setFrame(frameCenter);
        super.paint(g, new Rect(x + this.borderWidth2, y + this.borderHeight, newWidth - (this.borderWidth2 << 1), newHeight - (this.borderHeight << 1)), dx, dy);
    }

    public final int getBorderWidth() {
        return this.borderHeight;
    }

    public final void resetColors() {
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
