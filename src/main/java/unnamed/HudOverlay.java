package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HudOverlay {

    private Indicator bkIcons = null;
    private PaddedLabel iconSheet = null;
    private SoftKey leftBadge = null;
    private SoftKey rightBadge = null;
    private boolean loaded = false;
    private static HudOverlay current = null;
    private static HudOverlay fallback = null;

    public final void updateText(int side, int kind, String text) {
        SoftKey i = getBadge(side);
        if (i == null || i.kind != kind) {
            return;
        }
        i.label = text;
    }

    public final void showBadge(int kind, String text, int side, int color, int iconIndex) {
        if (text == null) {
            return;
        }
        setBadge(side, new SoftKey(kind, text, color, iconIndex));
    }

    public final SoftKey getBadge(int side) {
        switch (side) {
            case 1:
                return leftBadge;
            case 2:
                return rightBadge;
        }
        return null;
    }

    public final void setBadge(int side, SoftKey wd) {
        switch (side) {
            case 1:
                leftBadge = wd;
                break;
            case 2:
                rightBadge = wd;
                break;
        }
    }

    public final void copyBadgesFrom(HudOverlay other) {
        if (other != null) {
            SoftKey i;
            if (getBadge(1) == null && (i = other.getBadge(1)) != null) {
                showBadge(i.kind, i.label, 1, i.offset, i.frame);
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

    private void drawBar(Graphics dc, int x1, int x2) {
        x2 -= 10;
        while (x1 < x2) {
            this.bkIcons.draw(dc, 0, 0, 10, 18, 0, x1, 302, 0);
            x1 += 10;
        }
        this.bkIcons.draw(dc, 0, 0, 10, 18, 0, x2, 302, 0);
    }

    public final void drawLeft(Graphics dc) {
        int ico = this.leftBadge != null ? this.leftBadge.frame : -1;
        if (ico == -1) {
            return;
        }
        BitmapFont fnt = BitmapFont.getFont(1);
        String str = this.leftBadge != null ? this.leftBadge.label : new String("");
        int x2 = Math.min(Math.max(24 + fnt.stringWidth(str) + 10 + 5, 60), 118);
        this.drawBar(dc, 0, x2);
        this.bkIcons.draw(dc, 20, 0, 10, 18, 0, x2, 302, 0);
        Rect r2 = new Rect(0, 302, 24, 18);
        this.iconSheet.setFrame(ico);
        this.iconSheet.paint(dc, r2, 0, 0);
        fnt.drawString(dc, str, 29, 322 - fnt.getLineHeight() - (18 - fnt.getLineHeight()) / 2, 0);
    }

    public final void drawRight(Graphics dc) {
        int labelW;
        int ico = this.rightBadge != null ? this.rightBadge.frame : -1;
        if (ico == -1) {
            return;
        }
        BitmapFont fnt = BitmapFont.getFont(1);
        String str = this.rightBadge != null ? this.rightBadge.label : new String("");
        int x2 = Math.min(Math.max(24 + (labelW = fnt.stringWidth(str)) + 10 + 5, 60), 118);
        int x1 = 240 - x2;
        this.bkIcons.draw(dc, 10, 0, 10, 18, 0, x1 - 10, 302, 0);
        this.drawBar(dc, x1, x1 + x2);
        Rect r2 = new Rect(240 - 24, 302, 24, 18);
        this.iconSheet.setFrame(ico);
        this.iconSheet.paint(dc, r2, 0, 0);
        int textY = 322 - fnt.getLineHeight() - (18 - fnt.getLineHeight()) / 2;
        fnt.drawString(dc, str, 240 - (x2 + 24 + labelW - 10) / 2, textY, 0);
    }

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
        showBadge(kind, text, side, 0, side == 1 ? 0 : 1);
    }

    public final void setSoftKey(int side, int kind, String text) { setLabel(side, kind, text); }
    public final void setCommand(int side, int kind, String text) { setLabel(side, kind, text); }
    public final void addCommand(int side, int kind, String text) { setLabel(side, kind, text); }
    public final void setTitle(int side, int kind, String text) { setLabel(side, kind, text); }
    public final void addKey(int kind, String text, int side, int color, int iconIndex) { showBadge(kind, text, side, color, iconIndex); }
    public final void setTitleText(int side, int kind, String text) { setLabel(side, kind, text); }
}
