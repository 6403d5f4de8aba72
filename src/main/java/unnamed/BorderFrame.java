package unnamed;

import javax.microedition.lcdui.Graphics;

public class BorderFrame extends PaddedLabel {
    int 	borderWidth2;
    int 	borderHeight;
    
    public  int colorTop        = 0;
    private int colorLeft       = 1;
    private int colorRight      = 2;
    private int colorBottomLeft = 3;
    private int colorBottomRight= 4;

    public int  cornerTop       = 5;
    public int  cornerBottom    = 6;
    public int  cornerLeft      = 7;
    public int  cornerRight     = 8;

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
        super.setFrame(colorTop);
        super.paint(g, new Rect(x, y, this.borderWidth2, this.borderHeight), dx, dy);

        super.setFrame(colorLeft);
        super.paint(g, new Rect(x + this.borderWidth2, y, newWidth - (this.borderWidth2 << 1), this.borderHeight), dx, dy);

        super.setFrame(colorRight);
        super.paint(g, new Rect(x + newWidth - this.borderWidth2, y, this.borderWidth2, this.borderHeight), dx, dy);

        super.setFrame(cornerBottom);
        super.paint(g, new Rect(x, y + newHeight - this.borderHeight, this.borderWidth2, this.borderHeight), dx, dy);

        super.setFrame(this.cornerTop);
        super.paint(g, new Rect(x + this.borderWidth2, y + newHeight - this.borderHeight, newWidth - (this.borderWidth2 << 1), this.borderHeight), dx, dy);

        super.setFrame(colorBottomRight);
        super.paint(g, new Rect(x + newWidth - this.borderWidth2, y + newHeight - this.borderHeight, this.borderWidth2, this.borderHeight), dx, dy);

        super.setFrame(this.cornerLeft);
        super.paint(g, new Rect(x, y + this.borderHeight, this.borderWidth2, newHeight - (this.borderHeight << 1)), dx, dy);

        super.setFrame(colorBottomLeft);
        super.paint(g, new Rect(x + newWidth - this.borderWidth2, y + this.borderHeight, this.borderWidth2, newHeight - (this.borderHeight << 1)), dx, dy);

        super.setFrame(cornerRight);
        super.paint(g, new Rect(x + this.borderWidth2, y + this.borderHeight, newWidth - (this.borderWidth2 << 1), newHeight - (this.borderHeight << 1)), dx, dy);
    }

    public final int getBorderWidth() {
        return this.borderHeight;
    }

    public final void resetColors() {
        this.colorTop           = 0;
        this.colorLeft          = 2;
        this.colorRight         = 1;
        this.colorBottomLeft    = 2;
        this.colorBottomRight   = 3;

        this.cornerTop          = 2;
        this.cornerBottom       = 4;
        this.cornerLeft         = 2;
        this.cornerRight        = 2;
    }

}
