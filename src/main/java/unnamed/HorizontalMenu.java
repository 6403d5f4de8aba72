/*
 * Lays out a row of child widgets inside a styled panel, paints them, and moves keyboard focus
 * among them. onShown computes the inner bounds and places the children in left, center and right
 * groups by kind bits, then calls the parent's onShown. paintContent clips to those bounds and
 * shifts the children left by scrollOffset. advanceFocus and retreatFocus keep that offset in step
 * with the focused child. selectedIndex records a chosen child so that activate can return to it
 * when rememberSelection is set.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class HorizontalMenu extends WidgetGroup {
    private Rect bounds;
    private PanelStyle panelStyle;
    /**
     * A value of -1 means no child has been chosen yet; when rememberSelection is on, activate
     * fills it with the first or last enabled index.
     */
    private int selectedIndex = -1;
    private PanelStyle cursor;
    /**
     * Number of pixels the row is shifted left when painting; only adjustScroll changes it.
     */
    private int scrollOffset = 0;
    public boolean showCursor = true;
    public boolean rememberSelection = false;
    public boolean deferToParent = false;

    public HorizontalMenu(int i, Rect rect, int j) {
        super(i, rect, null, j);
        this.panelStyle = PanelStyle.getPreset(0);
        this.panelStyle.setBorderWidth(2);
        this.cursor = new PanelStyle(-1, -1, 8757443);
    }

    public final void show() {
        super.show();
        if (this.panelStyle != null) {
            this.panelStyle.onEnter();
        }
    }

    public final void hide() {
        super.hide();
        if (this.panelStyle != null) {
            this.panelStyle.onExit();
        }
    }

    /**
     * bounds stays null until onShown runs, so this must not be called before the menu has been
     * shown.
     */
    public final void paintContent(Graphics graphics, int i, int j) {
        saveClip(graphics);
        Rect rect = new Rect(this.bounds.x + i, this.bounds.y + j,
                this.bounds.width,
                this.bounds.height);
        // Nothing is painted when the inner bounds, offset by the given origin, do not overlap the
        // saved clip.
        if (!rect.intersect(clip)) {
            return;
        }
        graphics.setClip(rect.x, rect.y, rect.width, rect.height);
        this.panelStyle.paint(graphics, this.bounds, i, j);
        for (int k = 0; k < children.length; k++) {
            Widget widget = childAt(k);
            if (widget.isVisible()) {
                // The x origin of each child is the inner left edge minus scrollOffset. For
                // example, a child at x 30 with scrollOffset 20 is drawn 10 pixels past bounds.x.
                widget.paintContent(graphics, this.bounds.x - scrollOffset + i, this.bounds.y + j);
                // The cursor is drawn only over the selected child, and only while the menu itself
                // is not active.
                if (showCursor && k == selectedIndex && !isActive()) {
                    cursor.paint(graphics, widget.copy(), this.bounds.x - scrollOffset + i, this.bounds.y + j);
                }
            }
        }
        restoreClip(graphics);
    }

    /**
     * Grouping tests bit 4, then bit 1, then bit 8, so a child with several bits joins the first
     * group that matches. A child with none of these bits keeps its current x.
     */
    public final void onShown() {
        this.bounds = this.panelStyle.getInnerBounds(copy());
        Vector leftItems = new Vector();
        Vector centerItems = new Vector();
        Vector rightItems = new Vector();
        int i = children.length;
        int centerWidth = 0;
        for (int k = 0; k < i; k++) {
            Widget widget = childAt(k);
            if ((widget.kind & 4) != 0) {
                leftItems.addElement(widget);
            } else if ((widget.kind & 1) != 0) {
                centerWidth += widget.width;
                centerItems.addElement(widget);
            } else if ((widget.kind & 8) != 0) {
                rightItems.addElement(widget);
            }
        }

        int l = leftItems.size();
        int leftX = 0;
        // Right-hand items are packed against the menu's own width, not against bounds.width.
        int rightX = width;
        for (int k1 = 0; k1 < l; k1++) {
            Widget widget1 = (Widget) leftItems.elementAt(k1);
            Rect rect = (widget1);
            (widget1).setX(leftX);
            leftX += rect.width;
        }

        // Walking backwards keeps the right-hand items in list order from left to right, with the
        // last one ending at width.
        for (int l1 = rightItems.size() - 1; l1 >= 0; l1--) {
            Widget widget2 = (Widget) rightItems.elementAt(l1);
            rightX -= widget2.width;
            (widget2).setX(rightX);
        }

        // Minus binds tighter than the shift, so the free gap is halved. Example: leftX 40, rightX
        // 200 and centerWidth 60 leave a gap of 100, so the center group starts at 90. A center
        // group wider than the gap starts before leftX.
        int middleX = leftX + (rightX - leftX - centerWidth >> 1);
        int j2 = centerItems.size();
        for (int k2 = 0; k2 < j2; k2++) {
            Widget widget3 = (Widget) centerItems.elementAt(k2);
            Rect rect1 = (widget3);
            (widget3).setX(middleX);
            middleX += rect1.width;
        }

        // The parent's onShown runs only after every child has its final x.
        super.onShown();
    }

    /**
     * Codes 0 and 2 focus the first enabled child, and code 1 the last. With rememberSelection
     * set, the saved index is used instead and is filled on first use. The focused child is then
     * activated with 2 or 1 respectively. An empty menu, or one with no enabled child, focuses
     * nothing.
     */
    public final void activate(int i) {
        super.activate(i);
        switch (i) {
            case 0:
            case 2:
                if (children.length <= 0) {
                    return;
                }
                int j;
                if (!rememberSelection) {
                    j = firstEnabledIndex();
                } else {
                    if (selectedIndex == -1) {
                        selectedIndex = firstEnabledIndex();
                    }
                    j = selectedIndex;
                }
                if (j == -1) {
                    return;
                }
                Widget widget;
                if ((widget = focusChild(j)) != null) {
                    widget.activate(2);
                    if (bounds == null) {
                        return;
                    }
                }
                break;
            case 1:
                if (children.length <= 0) {
                    return;
                }
                int k;
                if (!rememberSelection) {
                    k = lastEnabledIndex();
                } else {
                    if (selectedIndex == -1) {
                        selectedIndex = lastEnabledIndex();
                    }
                    k = selectedIndex;
                }
                if (k == -1) {
                    return;
                }
                Widget widget1;
                if ((widget1 = focusChild(k)) != null) {
                    widget1.activate(1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Defers to the parent class when the active child is in state 4 or when deferToParent is set;
     * otherwise it always answers true.
     */
    public final boolean isInteractive() {
        Widget widget;
        if ((widget = getActive()) != null && widget.getState() == 4) {
            return super.isInteractive();
        }
        if (deferToParent) {
            return super.isInteractive();
        } else {
            return true;
        }
    }

    /**
     * Follows the same rule as isInteractive: the parent class decides only for an active child in
     * state 4 or when deferToParent is set.
     */
    public final boolean isFocusable() {
        Widget widget;
        if ((widget = getActive()) != null && widget.getState() == 4) {
            return super.isFocusable();
        }
        if (deferToParent) {
            return super.isFocusable();
        } else {
            return true;
        }
    }

    /**
     * Does nothing without an active child. A child in state 4 receives keys through the parent
     * class. Otherwise actions 24 and 25 move focus back and forward, and action 32 records the
     * active child's index whether or not rememberSelection is set.
     */
    public final void onKeyPressed(int keyCode, int action) {
        Widget widget;
        if ((widget = getActive()) == null) {
            return;
        }
        if (widget.getState() == 4) {
            super.onKeyPressed(keyCode, action);
            return;
        }
        if (action == 24) {
            retreatFocus();
            if (rememberSelection) {
                selectedIndex = indexOfActive();
            }
        }
        if (action == 25) {
            advanceFocus();
            if (rememberSelection) {
                selectedIndex = indexOfActive();
            }
        }
        if (action == 32) {
            selectedIndex = indexOfActive();
        }
    }

    public final Widget retreatFocus() {
        Widget widget;
        if ((widget = super.retreatFocus()) == null) {
            return null;
        }
        // Only a direct child moves the scroll; a widget with any other parent leaves scrollOffset
        // unchanged.
        if (widget.getParent() == this) {
            adjustScroll(widget);
        }
        return widget;
    }

    public final Widget advanceFocus() {
        Widget widget;
        if ((widget = super.advanceFocus()) == null) {
            return null;
        }
        if (widget.getParent() == this) {
            adjustScroll(widget);
        }
        return widget;
    }

    // Scrolls horizontally so that the given child lies inside the inner bounds.
    private void adjustScroll(Widget widget) {
        int i = widget.x;
        int j = widget.width;
        // The left-edge check runs first, so for a child wider than bounds the right-edge rule
        // below wins. Example: bounds.width 100 and a child at x 150 with width 30 give 180 > 100,
        // so scrollOffset becomes 80.
        if (i < scrollOffset) {
            scrollOffset = i;
        }
        if (i + j > this.bounds.width + scrollOffset) {
            scrollOffset = j + i - this.bounds.width;
        }
    }
}
