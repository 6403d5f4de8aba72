package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A three-segment frame drawn within a panel: left edge, stretchable middle, and right edge.
 *
 * <p>Uses {@link TiledItem#setFrame(int)} to select which segment of the image to draw for
 * each part, and adjusts the drawing rect accordingly before calling
 * {@link TiledItem#paintContent(Graphics, int, int)}.
 *
 * <p>Flag bit {@code 0x02}: vertically center the frame within the given bounds.
 */
public final class SegmentedFrame extends PanelStyle {
    // <fields>

    /** TiledItem holding the segment image. */
    private TiledItem tiledItem;

    /** Width of each edge segment (left and right) in pixels. */
    private int width;

    /** Height of the frame image in pixels. */
    private int height;

    /** Control flags; bit {@code 0x02}: vertically center the frame within bounds. */
    private int flags;

    /** Horizontal inset applied to inner/outer bounds calculations. */
    private int insetX;

    /** Vertical inset applied to inner/outer bounds calculations. */
    private int insetY;

    // </fields>

    /** Constructs an empty unconfigured frame; no image is loaded. */
    public SegmentedFrame() {}

    /**
     * Loads the image and configures the three-segment layout.
     *
     * @param imageName resource name of the image
     * @param segW    width of each edge segment in pixels
     * @param segH    full image height in pixels
     * @param insetXp horizontal inset added to content bounds
     * @param insetYp vertical inset added to content bounds
     * @see TiledItem
     */
    public SegmentedFrame(String imageName, int segW, int segH, int insetXp, int insetYp) {
        super();
        this.width  = segW;
        this.height = segH;
        // Only this constructor sets the flag; the no-arg constructor leaves flags at 0 and
        // tiledItem null.
        this.flags  = 2;  // vertically centered by default
        this.insetX = insetXp;
        this.insetY = insetYp;
        this.tiledItem = new TiledItem(new Rect(), imageName, true, 2, segW, segH);
    }

    /**
     * Renders the three-segment frame: left segment at x, middle stretched to fill the middle
     * region, and right segment at the right end. Each segment is drawn by first activating the
     * corresponding frame via {@link #setPart(int)}, then updating the drawing rect and
     * calling {@link TiledItem#paintContent(Graphics, int, int)}.
     *
     * @see TiledItem
     */
    public final void paint(Graphics graphics, Rect drawRect, int parentX, int parentY) {
        Rect scratch     = new Rect();
        int  originX     = drawRect.x;
        int  originY     = drawRect.y;

        // center vertically if flag set
        if ((flags & 2) != 0) {
            // This centres the image, for example a 30 px rect and a 20 px image gives an offset
            // of 5; the shift rounds down.
            originY += (drawRect.height - height) >> 1;
        }

        scratch.setX(originX);
        scratch.setY(originY);
        scratch.setWidth(width);
        scratch.setHeight(height);

        // ── Left segment (part 0) ────────────────────────────────────────────
        setPart(0);
        this.tiledItem.copyFrom(scratch);
        this.tiledItem.onShown();
        this.tiledItem.paintContent(graphics, parentX, parentY);

        // ── Middle segment (part 1) — stretched horizontally to fill the gap ─
        setPart(1);
        scratch.setX(originX + width);
        // The middle fills what the edges leave, for example a 100 px rect with 8 px edges gives
        // an 84 px middle starting at x + 8.
        scratch.setWidth(drawRect.width - 2 * width);
        this.tiledItem.copyFrom(scratch);
        this.tiledItem.paintContent(graphics, parentX, parentY);

        // ── Right segment (part 2) ───────────────────────────────────────────
        setPart(2);
        // The right segment starts at x + width - edge (x + 92 in the example above), so its right
        // side meets the rect's right side.
        scratch.setX(scratch.x + scratch.width);
        scratch.setWidth(width);
        this.tiledItem.copyFrom(scratch);
        this.tiledItem.paintContent(graphics, parentX, parentY);
    }

    /**
     * Delegates to {@link TiledItem#setFrame(int)} to select which segment to render.
     * Silently ignores calls before the image is loaded.
     *
     * @param part part index (0 = left, 1 = middle, 2 = right)
     * @see #paint(Graphics, Rect, int, int)
     */
    private void setPart(int part) {
        // This is a no-op until an image exists, so the part is only selected on a loaded image.
        if (this.tiledItem == null || this.tiledItem.tileImage == null) return;
        this.tiledItem.tileImage.setFrame(part);
    }

    /** Returns {@code true} when the underlying TiledItem is shown. */
    public final boolean isOpaque() {
        // An unconfigured frame reports false.
        return this.tiledItem != null ? this.tiledItem.isShown() : false;
    }

    /** Shows the TiledItem. */
    public final void onEnter() {
        this.tiledItem.show();
    }

    /** Hides the TiledItem: its image goes, {@link #onEnter()} loads it again. */
    public final void onExit() {
        this.tiledItem.hide();
    }

    /**
     * Returns the inner content bounds derived from the given outer rect, applying this frame's
     * margins and insets.
     *
     * @param rect outer rectangle
     * @return inset rectangle for children
     * @see #getOuterBounds(Rect)
     */
    public final Rect getInnerBounds(Rect rect) {
        // For example, insets 4,2 and all margins 1 turn (0,0,100,40) into (5,3,90,34).
        return new Rect(
            rect.x + this.insetX + this.marginLeft,
            rect.y + this.insetY + this.marginTop,
            rect.width  - 2 * this.insetX - (this.marginLeft + this.marginRight),
            rect.height - 2 * this.insetY - (this.marginTop  + this.marginBottom));
    }

    /**
     * Returns the outer bounds derived from the given inner rect by expanding for margins and insets.
     *
     * @param rect inner rectangle
     * @return expanded outer rectangle
     * @see #getInnerBounds(Rect)
     */
    public final Rect getOuterBounds(Rect rect) {
        // This is the exact inverse of getInnerBounds, so getOuterBounds(getInnerBounds(r)) has
        // r's values.
        return new Rect(
            rect.x - this.insetX - this.marginLeft,
            rect.y - this.insetY - this.marginTop,
            rect.width  + 2 * this.insetX + (this.marginLeft + this.marginRight),
            rect.height + 2 * this.insetY + (this.marginTop  + this.marginBottom));
    }
}
