/*
 * Cuts one image into a grid of equal frames and draws the selected frame, or a clipped part of
 * it. Both constructors get the image and then call computeFrames, which fills frames with one {x,
 * y, width, height} row per cell in row-major order. setFrame picks the row that the size getters
 * and both draw methods read. In dispose, an image obtained through Resources is released by its
 * source, while one built directly is disposed directly.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FrameImage {

    public int[][] frames;
    private int frameIndex;
    private ImageResource image;
    private Object source;

    public FrameImage(String name, int frameW, int frameH) {
        this.source = name;
        this.image = Resources.acquire(name);
        this.computeFrames(frameW, frameH);
    }

    public FrameImage(Object obj, byte[] data, int flags) {
        this.source = obj;
        if (obj != null) {
            this.image = Resources.acquire(obj, data, 0, flags);
        } else {
            this.image = new ImageResource((String) obj, data, 0, flags);
        }
        this.computeFrames(0, 0);
    }

    /**
     * A size of zero or less means the whole image width or height, so the byte-array constructor
     * gets a single frame. For a 64x32 image with 16x16 frames, cols is 4 and rows is 2, giving 8
     * frames; frame 5 is row 1, column 1, so {16, 16, 16, 16}.
     */
    private void computeFrames(int frameW, int frameH) {
        int w = frameW <= 0 ? image.image.getWidth() : frameW;
        int h = frameH <= 0 ? image.image.getHeight() : frameH;
        int cols = image.image.getWidth() / w;
        int rows = image.image.getHeight() / h;
        frames = new int[cols * rows][4];
        int idx = 0;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                frames[idx][0] = Math.min(c * w, image.image.getWidth() - 1);
                frames[idx][1] = Math.min(r * h, image.image.getHeight() - 1);
                frames[idx][2] = Math.min(w, image.image.getWidth() - frames[idx][0]);
                frames[idx][3] = Math.min(h, image.image.getHeight() - frames[idx][1]);
                idx++;
            }
        }
    }

    /**
     * The index wraps around the frame count, so with 8 frames setFrame(10) selects frame 2.
     */
    public final void setFrame(int frame) {
        frameIndex = frame % frames.length;
    }

    public final int getFrameWidth() {
        return frames[frameIndex][2];
    }

    public final int getFrameHeight() {
        return frames[frameIndex][3];
    }

    /**
     * Uses the larger of the requested and frame source origins and the smaller of the requested
     * and frame sizes.
     */
    public final void drawClipped(Graphics g, int srcX, int srcY, int width, int height, int x, int y) {
        image.draw(g, Math.max(srcX, frames[frameIndex][0]), Math.max(srcY, frames[frameIndex][1]), Math.min(width, frames[frameIndex][2]), Math.min(height, frames[frameIndex][3]), 0, x, y, 0);
    }

    public final void drawFrame(Graphics g, int x, int y) {
        image.draw(g, frames[frameIndex][0], frames[frameIndex][1], frames[frameIndex][2], frames[frameIndex][3], 0, x, y, 3);
    }

    public final void dispose() {
        if (source == null) {
            image.dispose();
        } else {
            Resources.release(source);
            source = null;
        }
        // After this, size queries and drawing no longer work on this object.
        frames = null;
    }

    public final String toString() {
        if (source != null) {
            return (String) source;
        }
        return super.toString();
    }
}
