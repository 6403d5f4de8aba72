/*
 * A horizontal bar drawn from two tiled sprites: "timer1" supplies the frame's left cap, body and
 * right cap as frames 0 to 2, and "timer2" supplies the fill. onShown works out the fill width
 * from percent and places a barWidth by 14 rectangle inside the widget according to the alignment
 * bits in kind. show creates the sprites and hide drops them. setPercent and setBarWidth both
 * rerun onShown, so each change takes effect on the next paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar extends Widget
{
  private int innerWidth;
  private int fillWidth;
  private TiledItem activeSprite;
  private TiledItem frameSprite;
  private int percent = 0;
  private int barWidth;
  private Rect clipRect = new Rect();

  public ProgressBar(int itemId, Rect bounds)
  {
    super(itemId, "", 3);
    copyFrom(bounds);
    // The bar fills the widget width unless setBarWidth narrows it.
    this.barWidth = bounds.width;
  }

  public final void onShown()
  {
    super.onShown();

    // The fill is inset 2 pixels at each end of the frame, which is why paintContent draws it at
    // minX + 2.
    this.innerWidth = this.barWidth - 4;

    // The fill width is percent of the inner width, computed through Layout.percentOf.
    this.fillWidth = Layout.percentOf(this.innerWidth, this.percent);
    this.clipRect.setHeight(14);
    this.clipRect.setWidth(this.barWidth);
    this.clipRect.setX(x);
    this.clipRect.setY(y);

    // horizontal
    if ((kind & 8) != 0)
    {
      this.clipRect.setX(x + width - this.barWidth);
    }
    else if ((kind & 1) != 0)
    {
      this.clipRect.setX(x + ((width - this.barWidth) >> 1));
    }
    else if ((kind & 4) != 0)
    {
      this.clipRect.setX(x);
    }

    // vertical
    if ((kind & 0x10) != 0)
    {
      this.clipRect.setY(y);
    }
    else if ((kind & 2) != 0)
    {
      this.clipRect.setY(y + ((height - clipRect.height) >> 1));
    }
    else if ((kind & 0x20) != 0)
    {
      this.clipRect.setY(y + (height - clipRect.height));
    }
  }

  /**
   * @param g
   * @param minX
   * @param minY
   */
  public final void paintContent(Graphics g, int minX, int minY)
  {
    if (!isVisible() || activeSprite.tileImage == null || frameSprite.tileImage == null) // show() could not load "timer1"/"timer2"
      return;
    {
      Rect screenRect = new Rect();//holds this rect moved by the paint offset
      screenRect.copyFrom(this);
      screenRect.translate(minX, minY);
      saveClip(g);

      // If the bar lies outside the current clip, the clip is restored before returning, so every
      // saveClip stays paired with a restoreClip.
      if (!screenRect.overlaps(clip))
      {
        restoreClip(g);
        return;
      }

//------------------------Draw Progress Bar Frame--------------------------
      {
        int curWidth = 0;
        //Draw left end
        frameSprite.copyFrom(clipRect);
        frameSprite.tileImage.setFrame(0);
        frameSprite.setWidth(14);
        frameSprite.paintContent(g, minX, minY);

        //Draw center line (body)
        frameSprite.tileImage.setFrame(1);
        curWidth = barWidth - 28;//14*2
        frameSprite.setWidth(curWidth);
        frameSprite.paintContent(g, minX + 14, minY);
        //Draw right end
        curWidth += 14;
        frameSprite.tileImage.setFrame(2);
        frameSprite.setWidth(14);
        frameSprite.paintContent(g, minX + curWidth, minY);
      }
//-----------------------Draw Active "ProgressBar"-------------------------

      activeSprite.tileImage.setFrame(1);
      // The fill starts from the same rectangle as the frame but is cut to fillWidth.
      activeSprite.copyFrom(clipRect);
      activeSprite.setWidth(fillWidth);

      //---------------Draw the active progress bar
      activeSprite.paintContent(g, minX + 2, minY);

      restoreClip(g);
    }
  }

  public final void show()
  {
    try
    {
      super.show();
      // Both sprites span the widget width and are 14 pixels high.
      activeSprite = new TiledItem(new Rect(0, 0, width, 14), "timer2", true, 36, 14, 14);

      frameSprite = new TiledItem(new Rect(0, 0, width, 14), "timer1", true, 36, 14, 14);

      activeSprite.show();
      frameSprite.show();
      
    }
    catch (Throwable t)
    {
      // A load failure is only printed. paintContent then skips drawing while a sprite has no
      // image.
      t.printStackTrace();
    }
  }

  public final void hide()
  {
    super.hide();
    activeSprite.hide();
    activeSprite = null;
    frameSprite.hide();
    frameSprite = null;
  }

  public final void onTick(long t)
  {
    super.onTick(t);
  }

  /**
   * @param percentDone
   */
  public final void setPercent(int percentDone)
  {
    // Values outside 0 to 100 throw before any state changes.
    if ((percentDone > 100) || (percentDone < 0))
    {
      throw new IndexOutOfBoundsException();
    }

    this.percent = percentDone;
    onShown();
  }

  public final void setBarWidth(int barWidth_)
  {
    this.barWidth = barWidth_;
    onShown();
  }
  
}
