/*
 * Draws a horizontal bar: an optional list box tile and a text label in a title area, a 30-pixel
 * action area, and the remaining content area. onShown computes the three rectangles from the
 * panel's bounds, and paintContent paints barIcon frames 0, 1 and 2 into them, so onShown must run
 * before painting. An optional scroll bar is centred in the content area.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Panel extends Widget {
    private Rect actionRect;
    private Rect titleRect;
    private Rect textRect;
    private Rect contentRect;
    /**
     * Extra width added to the label's measured string width.
     */
    private int textPadding = 10;
    private PaddedLabel barIcon = null;
    TiledItem listBox;
    TiledItem scrollBar;
    /**
     * Font index passed to BitmapFont.getFont both when measuring and when drawing the label.
     */
    private int mode = 1;
    
    public Panel(String p)
    {
	// Default bar icon and a 240 by 30 bar; the panel starts hidden.
	this(p, "windowBar", new Rect(0, 0, 240, 30));
    }
    
    private Panel(String p, String icon, Rect size)
    {
	super(0, p, 0);
	
	copyFrom(size);

	barIcon = new PaddedLabel(icon, 0, 30, 30);
	
	contentRect = new Rect();
	textRect = new Rect();
	titleRect = new Rect();
	actionRect = new Rect();

	setVisible(false);
    }

    /**
     * Shows frame index of the list box tile; negative or out-of-range indexes and a missing tile
     * are ignored.
     */
    public final void selectItem(int index)
    {	
	if (index < 0) return;
	if (listBox != null)
	{
	    FrameImage tile = listBox.tileImage;
	    if (tile == null) return;
	    if (index < tile.frames.length)
	    {
		tile.setFrame(index);
	    }
	}
    }

    /**
     * Layout runs only when barIcon.isOpaque() is true, leaving the rectangles empty otherwise.
     * Example: x 0, width 240, list box 30 wide, label 50 wide: text width 60, title width 90,
     * action at 90 width 30, content at 120 width 120.
     */
    public final void onShown()
    {
	if (barIcon == null) return;
	if (!barIcon.isOpaque()) return;

	titleRect.setX(x);
	titleRect.setY(y);
	titleRect.setHeight(height);

	textRect.setY(y);
	textRect.setHeight(height);

	if (listBox != null)
	{
	    listBox.setX(x);
	    listBox.setY(y);
	    titleRect.setWidth(listBox.width);

	    textRect.setX(titleRect.x + listBox.width);
	}
	else
	{
	    titleRect.setWidth(0);
	}

	String text = getLabel();
	
	if (text != null)
	{		
	    BitmapFont f = BitmapFont.getFont(mode);
	    textRect.setWidth(f.stringWidth(text) + textPadding);
	}
	else
	{
	    textRect.setWidth(0);
	}

	// titleRect.width already holds the list box width (or 0), so the title spans list box plus
	// text.
	titleRect.setWidth(titleRect.width + textRect.width);

	actionRect.setX(titleRect.x + titleRect.width);
	actionRect.setY(titleRect.y);
	actionRect.setHeight(titleRect.height);
	
	// The action area appears only when the title has content.
	if (titleRect.width > 0)
	{
	    actionRect.setWidth(30);
	}
	else
	{
	    actionRect.setWidth(0);
	}

	contentRect.setX(actionRect.x + actionRect.width);
	contentRect.setY(y);
	contentRect.setWidth(width - titleRect.width - actionRect.width);
	contentRect.setHeight(height);

	if (scrollBar != null)
	{
	    scrollBar.setY(y);
	    // Centre the scroll bar in the content area, keeping it inside the panel
	    int xOffset = ((contentRect.width - scrollBar.width) >> 1) + contentRect.x;
	    if (actionRect.width > 0) xOffset -= 7;
	    if (xOffset + scrollBar.width  > x + width)
	    {
		xOffset = (x + width) - scrollBar.width;
	    }
	    scrollBar.setX(xOffset);
	    scrollBar.onShown();
	}
    }
    
    public final void show()
    {
	if (listBox != null) listBox.show();
	if (scrollBar != null) scrollBar.show();
	if (barIcon != null) barIcon.textLabel.show();
	super.show();
    }
    
    public final void hide()
    {
	if (listBox != null) listBox.hide();
	if (scrollBar != null) scrollBar.hide();
	if (barIcon != null) barIcon.onExit();
	super.hide();
    }
    
    /**
     * The same barIcon is repainted with different frames, so the setFrame before each paint
     * decides which piece appears.
     */
    public final void paintContent(Graphics g, int dx, int dy)
    {
	if (barIcon == null) return;
	barIcon.setFrame(0);
	barIcon.paint(g, titleRect, dx, dy);

	if (listBox != null)
	    listBox.paintContent(g, dx, dy);

	if (getLabel() != null)
	{
	    BitmapFont f = BitmapFont.getFont(mode);	    
	    f.drawStringInRect(g, getLabel(), textRect, 3);
	}
	
	barIcon.setFrame(1);
	barIcon.paint(g, actionRect, dx, dy);

	barIcon.setFrame(2);
	barIcon.paint(g , contentRect, dx, dy);
	
	if (scrollBar != null)
	{
	    scrollBar.paintContent(g, dx, dy);
	}
	
    }
}
