/*
 * A panel style that paints a tiled image label over the base style and sizes content around the
 * label's frame. getInnerBounds subtracts the frame on both sides plus margins and padding.
 * getOuterBounds adds them back. Example: with an 8×8 frame, zero margins, left and right padding
 * 2 and no bottom padding, bounds (0,0,100,50) give inner bounds (10,8,80,34). Passing those to
 * getOuterBounds gives (2,0,99,49). With no label or no image, both methods return a copy of the
 * bounds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text box style with padding included
 */
public class PaddedLabel extends PanelStyle
{
    //The actual label
    TiledItem textLabel;

    public int paddingLeft = 0;
    public int paddingRight = 0;
    public int paddingBottom = 0;

	public PaddedLabel()
    {
    }

    /**
     * The label is built with an empty Rect, because paint copies the current bounds into it
     * before each draw.
     */
    public PaddedLabel(String tileIcon, int kind, int tileWidth, int tileHeight)
    {
    this();
    this.textLabel = new TiledItem(new Rect (), tileIcon, true, kind, tileWidth, tileHeight);
    }
    
    public void paint(Graphics graphics,  Rect bounds, int offsetX, int offsetY) 
    {
        //Paint the panel style first, the label is drawn over it
        super.paint(graphics, bounds, offsetX, offsetY);
        //Set up text and paint
        this.textLabel.copyFrom(bounds);
        // Called before paintContent, so the label is marked shown for this draw.
        this.textLabel.onShown();
        this.textLabel.paintContent(graphics, offsetX, offsetY);
    }
    
    public final void onEnter() 
    {
        textLabel.show();
    }

    public final void onExit() 
    {
        textLabel.hide(); // its image goes; onEnter loads it again
    }

    public Rect getInnerBounds(Rect bounds) 
    {
        if (textLabel != null && textLabel.tileImage != null)
        {       
            // Top and bottom both reserve the frame height. There is no top padding, only
            // paddingBottom.
            int imageWidth = textLabel.tileImage.getFrameWidth();
            int imageHeight = textLabel.tileImage.getFrameHeight();
            return new Rect(bounds.x + imageWidth + this.marginLeft + this.paddingLeft, 
                            bounds.y + imageHeight + this.marginTop, 
                            (bounds.width - this.paddingLeft - this.paddingRight - (imageWidth << 1) - (this.marginLeft + this.marginRight)), 
                            (bounds.height - this.paddingBottom - (imageHeight << 1) - (this.marginTop + this.marginBottom)));
        }
        return new Rect(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public final Rect getOuterBounds(Rect bounds) 
    {
        if (textLabel != null && textLabel.tileImage != null)
        {
            int imageWidth = textLabel.tileImage.getFrameWidth();
            int imageHeight = textLabel.tileImage.getFrameHeight();
            return new Rect(bounds.x - imageWidth - this.marginLeft, 
                            bounds.y - imageHeight - this.marginTop, 
                            bounds.width + this.paddingLeft + this.paddingRight + (imageWidth << 1) + (this.marginLeft + this.marginRight) - 1, 
                            (bounds.height + this.paddingBottom + (imageHeight << 1) + (this.marginTop + this.marginBottom)) - 1);
        }
        return new Rect(bounds.x, bounds.y, bounds.width, bounds.height);
    }


    public final void setFrame(int frame)
    {
    if (textLabel != null && textLabel.tileImage != null)
        {
        textLabel.tileImage.setFrame(frame);
        }
    }    
    
    
    /**
     * Opaque only while a label exists and is currently shown.
     */
    public final boolean isOpaque()
    {
    if(textLabel != null)
        {
        return textLabel.isShown();
        }else
            {
            return false;
            }
    }


	/**
	 * The border width here is always 1.
	 */
	public int getBorderWidth() 
    {
        return 1;
	}

}
