/*
 * Holds a screen's left and right soft keys and draws them as bars in the strip 18 pixels high
 * from y 302, with 240 as the right edge. Side 1 is the left key and side 2 the right; other side
 * values are ignored on set and give null on get. load must run before drawLeft or drawRight,
 * since both draw with the bar image and icon sheet it acquires; unload releases them so a later
 * load can run again. The static current and fallback fields hold instances shared across screens.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HudOverlay {

    private ImageResource bkIcons = null;
    private PaddedLabel iconSheet = null;
    private SoftKey leftSoftKey = null;
    private SoftKey rightSoftKey = null;
    private boolean loaded = false;
    private static HudOverlay current = null;
    private static HudOverlay fallback = null;

    /**
     * The label changes only when a key is already on that side and its kind matches; otherwise
     * the call does nothing.
     */
    public final void updateText(int side, int kind, String text) {
        SoftKey key = getSoftKey(side);
        if (key == null || key.kind != kind) {
            return;
        }
        key.label = text;
    }

    /**
     * A null text leaves the side unchanged; otherwise any earlier key on that side is replaced.
     */
    public final void showSoftKey(int kind, String text, int side, int color, int iconIndex) {
        if (text == null) {
            return;
        }
        setSoftKey(side, new SoftKey(kind, text, color, iconIndex));
    }

    public final SoftKey getSoftKey(int side) {
        switch (side) {
            case 1:
                return leftSoftKey;
            case 2:
                return rightSoftKey;
        }
        return null;
    }

    public final void setSoftKey(int side, SoftKey key) {
        switch (side) {
            case 1:
                leftSoftKey = key;
                break;
            case 2:
                rightSoftKey = key;
                break;
        }
    }

    /**
     * Copies the other overlay's left key only when this overlay has none, passing its offset as
     * the color and its frame as the icon index.
     */
    public final void copyLeftSoftKeyFrom(HudOverlay other) {
        if (other != null) {
            SoftKey key;
            if (getSoftKey(1) == null && (key = other.getSoftKey(1)) != null) {
                showSoftKey(key.kind, key.label, 1, key.offset, key.frame);
            }
        }
    }

    public static HudOverlay getCurrent() {
        return current;
    }

    public static void setCurrent(HudOverlay cur) {
        current = cur;
    }

    public static HudOverlay getFallback() {
        return fallback;
    }

    public static void setFallback(HudOverlay fb) {
        fallback = fb;
    }

    /**
     * Tiles the first 10-pixel slice from x1, then places one last tile ending exactly at the
     * original x2. For x1 0 and x2 60, tiles go at 0, 10, 20, 30 and 40, and the last at 50.
     */
    private void drawBar(Graphics dc, int x1, int x2) {
        x2 -= 10;
        while (x1 < x2) {
            this.bkIcons.draw(dc, 0, 0, 10, 18, 0, x1, 302, 0);
            x1 += 10;
        }
        this.bkIcons.draw(dc, 0, 0, 10, 18, 0, x2, 302, 0);
    }

    /**
     * If there is no key, or its frame is -1, nothing is drawn.
     */
    public final void drawLeft(Graphics dc) {
        int ico = this.leftSoftKey != null ? this.leftSoftKey.frame : -1;
        if (ico == -1) {
            return;
        }
        BitmapFont fnt = BitmapFont.getFont(1);
        String str = this.leftSoftKey != null ? this.leftSoftKey.label : new String("");
        // The width is 24 for the icon, plus the label width, plus 15, kept between 60 and 118. A
        // 40-pixel label gives 79.
        int x2 = Math.min(Math.max(24 + fnt.stringWidth(str) + 10 + 5, 60), 118);
        this.drawBar(dc, 0, x2);
        this.bkIcons.draw(dc, 20, 0, 10, 18, 0, x2, 302, 0);
        Rect r2 = new Rect(0, 302, 24, 18);
        this.iconSheet.setFrame(ico);
        this.iconSheet.paint(dc, r2, 0, 0);
        // With a 12-pixel line height, the text y is 322 - 12 - 3 = 307.
        fnt.drawString(dc, str, 29, 322 - fnt.getLineHeight() - (18 - fnt.getLineHeight()) / 2, 0);
    }

    public final void drawRight(Graphics dc) {
        int labelW;
        int ico = this.rightSoftKey != null ? this.rightSoftKey.frame : -1;
        if (ico == -1) {
            return;
        }
        BitmapFont fnt = BitmapFont.getFont(1);
        String str = this.rightSoftKey != null ? this.rightSoftKey.label : new String("");
        int x2 = Math.min(Math.max(24 + (labelW = fnt.stringWidth(str)) + 10 + 5, 60), 118);
        // The right bar mirrors the left one: it ends at 240, and its end cap sits just before x1.
        // A 40-pixel label gives x2 79, x1 161 and text x 240 - 133/2 = 174.
        int x1 = 240 - x2;
        this.bkIcons.draw(dc, 10, 0, 10, 18, 0, x1 - 10, 302, 0);
        this.drawBar(dc, x1, x1 + x2);
        Rect r2 = new Rect(240 - 24, 302, 24, 18);
        this.iconSheet.setFrame(ico);
        this.iconSheet.paint(dc, r2, 0, 0);
        int textY = 322 - fnt.getLineHeight() - (18 - fnt.getLineHeight()) / 2;
        fnt.drawString(dc, str, 240 - (x2 + 24 + labelW - 10) / 2, textY, 0);
    }

    /**
     * Errors are printed and swallowed, and loaded is still set, so later load calls do nothing
     * until unload.
     */
    public final void load() {
        if (!this.loaded) {
            if (this.bkIcons == null) {
                try {
                    this.bkIcons = Resources.acquire("bkSoft");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            this.iconSheet = new PaddedLabel("soft_icons", 36, 24, 18);
            try {
                this.iconSheet.textLabel.show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        this.loaded = true;
    }

    public final void unload() {
        if (this.bkIcons != null) {
            Resources.release("bkSoft");
            this.bkIcons = null;
        }
        if (this.iconSheet != null) {
            this.iconSheet.onExit();
            this.iconSheet = null;
        }
        this.loaded = false;
    }

    // puts a soft key on one side: the command id it sends and its label
    public final void setLabel(int side, int kind, String text) {
        // Left keys use icon frame 0 and right keys frame 1, both with color 0.
        showSoftKey(kind, text, side, 0, side == 1 ? 0 : 1);
    }

    /**
     * Each of these forwards to setLabel, except addKey, which passes its arguments straight to
     * showSoftKey in the same order.
     */
    public final void setSoftKey(int side, int kind, String text) { setLabel(side, kind, text); }
    public final void setCommand(int side, int kind, String text) { setLabel(side, kind, text); }
    public final void addCommand(int side, int kind, String text) { setLabel(side, kind, text); }
    public final void setTitle(int side, int kind, String text) { setLabel(side, kind, text); }
    public final void addKey(int kind, String text, int side, int color, int iconIndex) { showSoftKey(kind, text, side, color, iconIndex); }
    public final void setTitleText(int side, int kind, String text) { setLabel(side, kind, text); }
}
