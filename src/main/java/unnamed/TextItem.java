/*
 * A widget that draws its label with a bitmap font chosen by styleIndex, inside its own rectangle
 * shifted by the offset passed to paintContent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextItem extends Widget
{
    private int styleIndex;
    private Rect bounds;

    /**
     * Uses id -1 and kind 36; the width is measured from the font's stringWidth of the text, and
     * the height is left unset.
     */
    TextItem(final String s, final int y, final int styleIndex) {
        super(-1, s, 36);
        this.bounds = new Rect();
        this.setY(y);
        this.styleIndex = styleIndex;
        this.setWidth(BitmapFont.getFont(styleIndex).stringWidth(s));
    }

    public TextItem(final String s, final int x, final int y, final int width, final int height, final int kind, final int styleIndex) {
        super(0, s, kind);
        this.bounds = new Rect();
        this.setX(x);
        this.setY(y);
        this.setWidth(width);
        this.setHeight(height);
        this.styleIndex = styleIndex;
    }

    public TextItem(final String s, final int y, final int width, final int height, final int kind, final int styleIndex) {
        this(s, 0, y, width, height, kind, styleIndex);
    }

    @Override
    public final void paintContent(final Graphics graphics, final int dx, final int dy) {
        // One Rect is reused for every paint: it copies this widget's rectangle and shifts it by
        // dx and dy, so the widget's own position never changes. kind is passed on to the font
        // when drawing.
        this.bounds.copyFrom(this);
        this.bounds.translate(dx, dy);
        BitmapFont.getFont(this.styleIndex).drawStringInRect(graphics, super.getLabel(), this.bounds, super.kind);
    }
}
