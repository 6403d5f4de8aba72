package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextItem extends Widget
{
    private int styleIndex;
    private Rect bounds;

    TextItem(final String s, final int n, final int styleIndex) {
        super(-1, s, 36);
        this.bounds = new Rect();
        this.setY(n);
        this.styleIndex = styleIndex;
        this.setWidth(BitmapFont.getFont(styleIndex).stringWidth(s));
    }

    public TextItem(final String s, final int n, final int n2, final int n3, final int n4, final int n5, final int styleIndex) {
        super(0, s, n5);
        this.bounds = new Rect();
        this.setX(n);
        this.setY(n2);
        this.setWidth(n3);
        this.setHeight(n4);
        this.styleIndex = styleIndex;
    }

    public TextItem(final String s, final int n, final int n2, final int n3, final int n4, final int n5) {
        this(s, 0, n, n2, n3, n4, n5);
    }

    @Override
    public final void paintContent(final Graphics graphics, final int n, final int n2) {
        this.bounds.copyFrom(this);
        this.bounds.translate(n, n2);
        BitmapFont.getFont(this.styleIndex).drawStringInRect(graphics, super.getLabel(), this.bounds, super.kind);
    }
}
