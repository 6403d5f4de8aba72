/*
 * Text block that splits its label into one child TextItem per line and scrolls so the selected
 * line is in view. onShown picks the focus or normal panel style and derives the inner content
 * area from it. When the style is absent or opaque, it rebuilds the lines: mode 1 keeps one
 * unwrapped line, other modes word-wrap on measured character widths, and mode 2 also shrinks the
 * widget to fit. Focus moves between lines through the parent group, after which
 * updateScrollLimits takes scrollY from the selected line's y and clamps it to the overflow.
 * paintContent draws the style, then the lines shifted by scrollY inside the content clip, plus a
 * scroll bar when text overflows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class WrappedTextItem extends WidgetGroup{

    private int 		fontIndex;
    /**
     * 1 keeps one unwrapped line, 2 wraps and shrinks to fit, others wrap; set to 0 once text
     * overflows.
     */
    private int			wrapMode;
    private int 		wrapWidth;
    private int 		lineHeight;
    private ScrollBar   scrollBar;
    protected int		textHeight;
    protected Rect		contentRect;
    protected Rect		clipRect			= new Rect();
    protected boolean	needsClip;

    private int 		scrollOffset;
    /**
     * Vertical text offset: the selected line's y clamped to maxScroll; negative values push short
     * vertically centred text down.
     */
    protected int 		scrollY;
    protected int 		maxScroll;

    private int 		lineY = 0;

    private PanelStyle	focusStyle;
    private PanelStyle	normalStyle;
    protected PanelStyle	currentStyle;

    public WrappedTextItem(int id, Rect bounds, String label, int align, int focusPalette, int normalPalette, int wrapMode) {
        super(id, bounds, label, align);
        this.state          = 3;
        this.wrapMode       = wrapMode;

        if (wrapMode != 1) {
            // Only wrapping modes get a scroll bar; the rebuild code relies on this.
            this.scrollBar  = new ScrollBar();
        }

        focusStyle	= PanelStyle.getPreset(focusPalette);
        normalStyle	= PanelStyle.getPreset(normalPalette);
    }

    public final void setDefaultFont(int index) {
        fontIndex = index;
        dirty = true;
    }

    public void updateBounds() {
        if (currentStyle != null) {
            contentRect = currentStyle.getInnerBounds(this);
        } else {
            // With no style the content area is this widget itself, so resizing contentRect
            // resizes the widget.
            contentRect = this;
        }
    }

    public void onShown() {
        if (isActive()) {
            currentStyle = focusStyle;
        } else {
            currentStyle = normalStyle;
        }

        updateBounds();

        // A non-opaque style skips the rebuild entirely, leaving lines and the dirty flag as they
        // were.
        if (currentStyle == null || currentStyle.isOpaque()) {
            super.clearChildren();
            lineY = 0;
            BitmapFont font = BitmapFont.getFont(fontIndex);
            lineHeight = font.getLineHeight();

            if (wrapMode != 1) {
                    lineHeight += 2;
                    
                    String value = getLabel();

                    if (scrollBar != null) {
                        wrapWidth = contentRect.width - scrollBar.width;
                    } else {
                        wrapWidth = contentRect.width;
                    }

                    // Below 10 pixels no lines are added, so textHeight becomes 0.
                    if (wrapWidth >= 10) {

                        if (value == null) {
                            value = "";
                        }

                        if	(value.length() == 0) {
                            // An empty or null label still yields one blank line, so the widget
                            // keeps one line of height.
                            super.addChild(new TextItem("", 0, wrapWidth, lineHeight, kind, fontIndex));
                        } else {
                            
                            int startChar = 0;
                            int last = 0;
                            int pixelWidth = 0;
                            int i = 0;
                            while (i < value.length()) {
                                String textToAdd;
                                char ch = value.charAt(i);

                                // A newline ends the line without being drawn and resets the
                                // measured width.
                                if (ch == '\n') {
                                    textToAdd = value.substring(startChar, i);
                                    super.addChild(new TextItem(textToAdd, lineY, wrapWidth, lineHeight, kind, fontIndex));
                                    startChar	= i + 1;
                                    pixelWidth	= 0;
                                    lineY += lineHeight;
                                    i++; last = i;
                                } else {
                                    pixelWidth += BitmapFont.getFont(fontIndex).charWidth(ch);
                                    if (pixelWidth < wrapWidth) {
                                        i++; last = i;
                                    } else {
                                        // Break the line at the last space, or before the overflowing char
                                        while (last >= startChar) {
                                            if (value.charAt(last) == ' ') {
                                                textToAdd = value.substring(startChar, last);
                                                super.addChild(new TextItem(textToAdd, lineY, wrapWidth, lineHeight, kind, fontIndex));
                                                last++;
                                                i = last;
                                                break;
                                            }
                                            last--;
                                        }
                                        // No space found: the scan left last below startChar, so
                                        // the line ends just before the overflowing char, which
                                        // starts the next line. Example with 6px chars, wrapWidth
                                        // 30 and text ab cdefg: d overflows and the space split
                                        // gives ab; then g overflows with no space, giving cdef,
                                        // and g becomes the last line.
                                        if	(startChar > last) {
                                            last = i;
                                            textToAdd = value.substring(startChar, i);
                                            super.addChild(new TextItem(textToAdd, lineY, wrapWidth, lineHeight, kind, fontIndex));
                                        }
                                        // After a space split, startChar skips past the space.
                                        startChar = last;
                                        pixelWidth = 0;
                                        lineY += lineHeight;
                                    }
                                }
                            }

                            // Adds the trailing text that never filled a line.
                            if (startChar < value.length()) {
                                String textToAdd = value.substring(startChar, value.length());
                                super.addChild(new TextItem(textToAdd, lineY, wrapWidth, lineHeight, kind, fontIndex));
                            }

                            selectChild(0);
                        }
                    }

                    // Example: three lines with a 10px font give lineHeight 12 and textHeight 36.
                    textHeight = children.length * lineHeight;

                    // Mode 2 shrinks a taller content area to the text plus 2 pixels and resizes
                    // the widget to the style's outer bounds around it.
                    if (wrapMode == 2 && this.contentRect.height > textHeight) {
                        this.contentRect.setHeight(textHeight + 2);
                        if (currentStyle != null) {
                            super.setHeight( currentStyle.getOuterBounds(this.contentRect).height );
                        } else {
                            super.copyFrom(this.contentRect);
                        }
                    }

                    if (contentRect.height < textHeight) {
                        needsClip = true;
                        // scrollBar exists here because this branch runs only for modes other than
                        // 1, the constructor's own condition.
                        scrollBar.setRange(textHeight, contentRect.height);

                        int scrollX = contentRect.x + contentRect.width - scrollBar.width;
                        scrollBar.setX(scrollX);
                        scrollBar.setY(contentRect.y);
                        scrollBar.setHeight(contentRect.height);

                        if (scrollBar != null) {
                            scrollOffset = textHeight;
                            if (scrollOffset < 0) {
                                scrollOffset = 0;
                            }
                            scrollBar.setRange(scrollOffset, contentRect.height);
                        }

                        // Dropping to mode 0 stops later rebuilds from shrinking the widget.
                        wrapMode = 0;
                    } else {
                        needsClip = false;
                    }
            } else {
                    String text = getLabel();
                    if (text == null) {
                        text = "";
                    }
                    int textWidth = font.stringWidth(text, 0, text.length());

                    lineHeight = contentRect.height;

                    if (textWidth > contentRect.width) {
                        // kind & VCENTER keeps only the vertical-centre bit, so an over-wide line
                        // loses its horizontal alignment and gets its full text width.
                        super.addChild(new TextItem(text, 0, textWidth, lineHeight, kind & Graphics.VCENTER, fontIndex));
                    } else {
                        super.addChild(new TextItem(text, 0, contentRect.width, lineHeight, kind, fontIndex));
                    }

                    textHeight = lineHeight;
            }

            updateScrollLimits();
            dirty = false;
        }
    }
    

    /**
     * No-op so outside code cannot add children; the rebuild uses super.addChild.
     */
    public final void addChild(Widget item) {
    }

    public void hide() {
        if (focusStyle != null) {
            focusStyle.onExit();
        }
        if (normalStyle != null) {
            normalStyle.onExit();
        }
        if (scrollBar != null) {
            scrollBar.hide();
        }
        super.hide();
    }

    public void show() {
        if (focusStyle != null) {
            focusStyle.onEnter();
        }
        if (normalStyle != null) {
            normalStyle.onEnter();
        }
        if	(scrollBar != null) {
            scrollBar.show();
        }
        super.show();
    }

    public void paintContent(Graphics g, int dx, int dy) {
        if (!isVisible()) {
            return;
        }

        clipRect.copyFrom(this);
        clipRect.translate(dx, dy);

        saveClip(g);
        // Nothing is drawn when the widget lies outside the saved clip.
        if (clipRect.overlaps(super.clip) == false) {
            return;
        }

        if (currentStyle != null) {
            currentStyle.paint(g, clipRect, 0, 0);
        }

        clipRect.copyFrom(contentRect);
        clipRect.translate(dx, dy);

        if (clipRect.intersect(super.clip) == false) {
            return;
        }

        g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);

        int textX = contentRect.x + dx;
        // Lines are shifted up by scrollY; e.g. scrollY 24 puts the line at y 24 at the top of the
        // content area.
        int textY = contentRect.y + dy - scrollY;
        for (int i = 0; i < children.length; i++) {
            super.childAt(i).paintContent(g, textX, textY);
        }

        if (scrollBar != null && needsClip) {
            scrollBar.paintContent(g, dx, dy);
        }

        restoreClip(g);
    }

    public final void setLabel(String label) {
        super.setLabel(label);
        dirty = true;
    }

    public final void activate(int method) {
        super.activate(method);
        currentStyle = focusStyle;
        if (contentRect == null) {
            return;
        }

        switch (method) {
        case 0:
        case 2:
                selectChild(0);
                break;
        case 1:
            // Example: maxScroll 30 and lineHeight 12 give 30/12+1 = 3; with only three lines it
            // is clamped to index 2.
            int index = maxScroll / lineHeight + 1;
            if (index >= children.length) {
                index = children.length - 1;
            }
            selectChild(index);
            break;
            }

        updateScrollLimits();
    }

    public final void clearActive() {
        super.clearActive();
        currentStyle = normalStyle;
    }

    /**
     * True only when scrolled to the bottom; once limits are computed, text that fits has scrollY
     * equal to maxScroll, so it is focusable.
     */
    public boolean isFocusable() {
        if (scrollY >= maxScroll) {
            return true;
        }
        return false;
    }

    /**
     * The block reports itself as the focused widget, not one of its lines.
     */
    public final Widget getActive() {
        return this;
    }

    private void updateScrollLimits() {

        // The selected line's y becomes the scroll offset, bringing it to the top before clamping.
        Rect r = super.getActive();
        if(r != null) {
            scrollY = r.y;
            if(scrollBar != null) {
                scrollBar.setPosition(r.y);
            }
        }

        if (contentRect == null) {
            return;
        }

        // A negative offset is reset to 0 and maxScroll is left as it was.
        if (scrollY < 0) {
                scrollY = 0;
            return;
        }

        maxScroll = textHeight - contentRect.height;
        if	(maxScroll < 0) {
            // Vertically centred short text gets a negative limit: textHeight 12 in a 40px area
            // gives -14, so scrollY becomes -14 and the line is drawn 14 pixels down.
            if ((kind & Graphics.VCENTER) != 0) {
                maxScroll = (textHeight - contentRect.height) >> 1;
            } else {
                maxScroll = 0;
            }
        }

        // Example: lines at 0, 12, 24, 36 in a 30px area give maxScroll 18, so selecting the last
        // line scrolls only to 18.
        if (scrollY > maxScroll) {
                scrollY = maxScroll;
        }
    }

    public Widget retreatFocus() {
        super.retreatFocus();
        updateScrollLimits();
        // Returns the first line whatever line is now selected.
        return childAt(0);
    }

    public Widget advanceFocus() {
        super.advanceFocus();
        updateScrollLimits();
        return childAt(0);
    }
}
