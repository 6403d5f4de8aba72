/*
 * A text panel whose wrapped label scrolls up and down when it is taller than its content area,
 * with a small tiled icon drawn in its top-left corner. setTitle re-wraps the text and clamps the
 * content height to between 22 and 106 pixels. It then resizes the widget through the style's
 * outer bounds, and updateBoundsOfIcon matches the icon to the new height. onTick moves scrollY
 * one step every 400 ms only while the text overflows. paintContent draws the icon clipped to the
 * widget's own rectangle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedIcon extends WrappedTextItem
{
  private int direction = 1;
  private int phaseMillis;
  private int elapsedMillis;

  public AnimatedIcon(Rect bounds)
  {
    this(bounds, "");
  }

  private AnimatedIcon(Rect bounds, String text)
  {
    this(0, bounds, text);
  }

  private AnimatedIcon(int style, Rect bounds, String text)
  {
    super(0, bounds, text, 3, 16, 16, 2);
    setLocked(false);
    elapsedMillis = 0;
    // The icon is an 18x18 tile at x 2, which sits inside the 30-pixel left strip that reset keeps
    // clear of text.
    iconSprite = new TiledItem(new Rect(2, 0, 18, 18), "I_small",
      false, 6, 18, 18);
  }

  private TiledItem iconSprite;

  public final HudOverlay getHandler()
  {
    return null;
  }

  public final String getLabel()
  {
    return super.getLabel(); // the text onShown wraps and setTitle sets
  }

  /**
   * Scrolls the text back and forth when it does not fit.
   * @param timeMillis Elapsed time in milliseconds.
   */
  public final void onTick(long timeMillis)
  {
    this.phaseMillis += timeMillis;
    this.elapsedMillis -= timeMillis;

    // When the text fits, the method returns before scrolling, but phaseMillis keeps growing. The
    // first tick after the text starts to overflow therefore scrolls at once.
    if (textHeight <= contentRect.height)
    {
      return;
    }
    if (phaseMillis > 400)
    {
      phaseMillis = 0;
      // scrollY turns back only after it passes maxScroll. With maxScroll 2 and 400 ms between
      // steps, it runs 0, 1, 2, 3, then 2, 1, 0, -1, and is then clamped to 0 with the direction
      // set forward again.
      this.scrollY += direction;
      if (this.scrollY > this.maxScroll)
        direction = -1;
      if (this.scrollY < 0)
      {
        this.scrollY = 0;
        direction = 1;
      }
    }
  }
  
  public final void paintContent(Graphics g, int x_, int y_)
  {
    if (!isVisible())
      return;
    super.paintContent(g, x_, y_);
    super.saveClip(g);
    // The clip is the widget's own bounds moved by the paint offset, so the icon cannot draw
    // outside the widget.
    clipRect.copyFrom(this);
    clipRect.translate(x_, y_);
  
    g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
     
    iconSprite.paintContent(g, clipRect.x, clipRect.y);
    super.restoreClip(g);
  }

  public final void hide()
  {
    super.hide();
    iconSprite.hide();
    
  }

  public final void show()
  {
    super.show();
    iconSprite.show();
    
  }

  private void updateBoundsOfIcon()
  {
    if (iconSprite != null)
    {
      this.iconSprite.setHeight(this.height);
      this.iconSprite.onShown();
    }

  }

  // recomputes contentRect from the currentStyle
  public final void reset()
  {

    if (currentStyle != null)
    {
      contentRect = currentStyle.getInnerBounds(this);

      // The content area starts at x 30 and is 38 pixels narrower than the widget. A 200-pixel
      // widget gets a 162-pixel text column, leaving room for the icon on the left and 8 pixels on
      // the right.
      contentRect.setX(30);
      contentRect.setWidth(width - 38);
    }
    else
    {
      contentRect = this;
    }

  }

  public final void onShown()
  {
    super.onShown();
    super.activate(2);
    needsClip = false;
    updateBoundsOfIcon();
  }

  public final void setTitle(String text)
  {
    super.setLabel(text);
    
    super.onShown();
    // Example: text 10 pixels high becomes 22, text 150 pixels high gives a content height of 106,
    // and text 60 pixels high is used as it is.
    if (textHeight < 22)
    {
      textHeight = 22;
    }
    if (textHeight < 106)
    {
      contentRect.setHeight(textHeight);
    }
    else
    {
      contentRect.setHeight(106);
    }
    if (currentStyle != null)
    {
      Rect paddingClip;
      // The outer bounds add the style's border back around the clamped content, so the widget's
      // height and y follow the text height.
      paddingClip = currentStyle.getOuterBounds(contentRect);
    
      setHeight(paddingClip.height);
      setY(paddingClip.y);
      updateBoundsOfIcon();
    }
    dirty = false;
    needsClip = false;
  }
  
  public final boolean isFocusable()
  {
    return true;
    
  }

  public final boolean isInteractive()
  {
    return true;
    
  }
}
