/*
 * Paints a vertical scroll bar 10 pixels wide whose thumb follows a scroll range. setRange derives
 * the track length and thumb height from the widget height and from the total and visible counts,
 * then resets the position to 0. setPosition maps a position onto the track, and paintContent
 * draws the track and the thumb.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollBar extends Widget {
    private int thumbY;
    private int thumbHeight;
    private int startY;
    private int sizeY;
    private int posY;
    private int maxPosY;
    private int w;

    public ScrollBar() {
        super(0, "", 0);
        thumbY = 0;
        thumbHeight = 0;
        startY = 0;
        sizeY = 0;
        posY = 0;
        maxPosY = 0;
        w = 10;
        copyFrom(new Rect(0, 0, w, 0));
    }

    /**
     * right is the x of the bar's right edge; the bar fills the w pixels to its left.
     */
    public ScrollBar(int height, int right, int y, int total, int visible) {
        super(0, "", 0);
        thumbY = 0;
        thumbHeight = 0;
        startY = 0;
        sizeY = 0;
        posY = 0;
        maxPosY = 0;
        w = 10;
        copyFrom(new Rect(-w + right, y, w, height));
        setRange(total, visible);
    }

    public final void show() {
    }

    public final void hide() {
    }

    public final void setRange(int total, int visible) {
        try {
            if (total <= 0) {
                total = 1;
            }
            startY = 2;
            sizeY = (super.height - (startY << 1));
            // Example: height 104 gives a track of 100 pixels, and total 50 with visible 10 gives
            // a thumb of 20. The checks below keep the thumb between 6 pixels and the track
            // length.
            thumbHeight = sizeY * visible / total;

            if (thumbHeight > sizeY) {
                thumbHeight = sizeY;
            }
            if (thumbHeight < 6) {
                thumbHeight = 6;
            }
            maxPosY = total - visible;
            // Keeping maxPosY at 1 or more avoids division by zero in setPosition.
            if (maxPosY <= 0) {
                maxPosY = 1;
            }
            setPosition(0);
        } catch (Throwable localThrowable) {
            throw localThrowable;
        }
    }

    public final void setPosition(int i) {
        try {
            posY = i;
            // Positions at or past maxPosY pin the thumb to the end of the track. Continuing the
            // example, position 20 with maxPosY 40 gives thumbY = 2 + 20 * 80 / 40 = 42.
            if (posY >= maxPosY) {
                posY = maxPosY;
                thumbY = (startY + (sizeY - thumbHeight));
            } else {
                thumbY = (startY + posY * (sizeY - thumbHeight) / maxPosY);
            }
        } catch (Throwable localThrowable) {
            throw localThrowable;
        }
    }

    public final void paintContent(Graphics g, int x, int y) {
        int x1 = x + this.x + 3;
        int y1 = y + this.y;
        saveClip(g);
        g.setColor(4347759);
        g.drawLine(x1, y1, x1, y1 + height);
        g.drawLine(x1 + 1, y1, x1 + 1, y1 + height);
        y1 = y1 + thumbY;
        g.fillRect(x1 - 3, y1, 8, thumbHeight);
        // Only the inner colour of the thumb shows whether the bar is active.
        g.setColor(isActive() ? 7269725 : 13293311);
        g.fillRect(x1 - 1, y1 + 2, 4, thumbHeight - 4);
        restoreClip(g);
    }
}
