/*
 * Base for UI elements: a Rect with an id, a label, a kind, a parent link and a flags bit set that
 * the final accessors read and write. Positions are relative to the parent, and getAbsoluteY adds
 * them up. show and hide set or clear the shown bit and load or unload the attached HudOverlay.
 * onShown, onKeyPressed and paintContent are empty hooks for subclasses; onTick and layout both
 * call onShown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget extends Rect {
    public int id;
    private String label;
    protected int state;
    // bit 1: active, 2: selected, 4: locked, 8: shown, 16: hidden
    protected int flags;
    /**
     * Set true by the constructor, but isVisible and setVisible use bit 16 of flags rather than
     * this field.
     */
    protected boolean visible;
    Rect clip;
    public int kind;
    protected Widget parent;
    public Object tag;
    public HudOverlay handler;

    public int getAbsoluteY() {
        // A widget at y 5 inside a parent at y 20 that has no parent of its own reports 25.
        if (this.parent != null) {
            return this.parent.getAbsoluteY() + this.y;
        }
        return this.y;
    }

    public HudOverlay getHandler() {
        return this.handler;
    }

    public final int getState() {
        return this.state;
    }

    protected Widget(int id, String label, int kind) {
        this.id = id;
        this.label = label;
        this.kind = kind;
        this.visible = true;
    }

    protected final void saveClip(Graphics graphics) {
        // Saves the current clip so that restoreClip can put it back later; restoreClip needs
        // saveClip to have run first.
        this.clip = new Rect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
    }

    protected final void restoreClip(Graphics graphics) {
        graphics.setClip(this.clip.x, this.clip.y, this.clip.width, this.clip.height);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public final Widget getParent() {
        return this.parent;
    }

    final void setParent(Widget parent) {
        this.parent = parent;
    }

    public void paintContent(Graphics graphics, int dx, int dy) {
    }

    public void show() {
        this.onShown();
        this.flags |= 8;
        if (this.handler != null) {
            this.handler.load();
        }
    }

    public void hide() {
        // 65527 is 0xFFF7, which clears the shown bit 8.
        this.flags &= 65527;
        if (this.handler != null) {
            this.handler.unload();
        }
    }

    public void onKeyPressed(int keyCode, int keyAction) {
    }

    public void onTick(long l) {
        // dirty is cleared before onShown runs, so a widget marked dirty again during onShown is
        // handled on the next tick.
        boolean bl = this.dirty;
        this.dirty = false;
        if (bl) {
            this.onShown();
        }
    }

    public boolean isInteractive() {
        return true;
    }

    public boolean isFocusable() {
        return true;
    }

    public void clearActive() {
        // 65534 clears the active bit 1.
        this.flags &= 65534;
    }

    public void activate(int n) {
        this.flags |= 1;
    }

    protected final boolean isActive() {
        if ((this.flags & 1) != 0) {
            return true;
        }
        return false;
    }

    public boolean isUnlocked() {
        if ((this.flags & 4) != 0) {
            return false;
        }
        return true;
    }

    public final boolean isVisible() {
        if ((this.flags & 16) != 0) {
            return false;
        }
        return true;
    }

    // true lets the widget take the focus (isUnlocked), false locks it out (bit 4): the callers rest on this
    public final void setLocked(boolean unlocked) {
        this.flags = unlocked ? (this.flags &= 65531) : (this.flags |= 4);
    }

    public final void setVisible(boolean bl) {
        // Only bit 16 changes here; the visible field stays as it is.
        this.flags = bl ? (this.flags &= 65519) : (this.flags |= 16);
    }

    public final boolean isSelected() {
        if ((this.flags & 2) != 0) {
            return true;
        }
        return false;
    }

    public final void setSelected(boolean bl) {
        // 65533 clears the selected bit 2.
        this.flags = bl ? (this.flags |= 2) : (this.flags &= 65533);
    }

    public void onShown() {
    }

    public boolean isShown() {
        if ((this.flags & 8) != 0) {
            return true;
        }
        return false;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public void layout() {
        onShown();
    }
}
