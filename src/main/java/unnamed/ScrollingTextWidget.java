/*
 * A text label widget with separate focused and unfocused backgrounds, fonts, and frames for an
 * optional attached icon. onShown lays out the inner text rectangle and the icon, and must run
 * before onTick and paintContent, which read textBounds. When the label is wider than that
 * rectangle, the unfocused state draws a copy cut down with an ellipsis, while the focused state
 * draws the whole label and onTick slides it back and forth. Setters mark the widget dirty, and
 * onShown clears the flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollingTextWidget extends Widget {
	/**
	 * Frame indices set on the icon's tile image when focused and when unfocused.
	 */
	protected int focusedStyle = 1;
	protected int unfocusedStyle = 0;

	protected int alignment = 3;

	/**
	 * Pixels the focused label is shifted left; it can go slightly negative before the direction
	 * flips.
	 */
	private int scrollOffset = 0;
	
	/**
	 * Milliseconds accumulated in onTick; a negative value is a pause before scrolling starts.
	 */
	private int scrollTimer = 0;

	/**
	 * Added to scrollOffset on each tick; it is always 1 or -1.
	 */
	private int scrollStep = -1;

	/**
	 * Full label width in the current state's font, or 0 when there is no label or the font is -1.
	 */
	protected int textWidth;
	
	protected PanelStyle focusedImage, unfocusedImage, currentImage;

	protected Rect textBounds;
	
	protected Rect clipBounds = new Rect();

	protected TiledItem attachedIcon;

	private int padding = 0;
	
	/**
	 * Truncated label drawn when unfocused and too wide; only updateText rebuilds it.
	 */
	private String text = "";
	
	/**
	 * A font of -1 means no text is drawn in that state.
	 */
	private int unfocusedFont = 2, focusedFont = 2;

	protected boolean disabled = false;
	
	public final void disable() {
		disabled = true;
	}
	
	public final void setFonts(int unfocusedFont, int focusedFont) {
		this.unfocusedFont = unfocusedFont;
		this.focusedFont = focusedFont;
	}
	
	public ScrollingTextWidget(int id, String text, Rect bounds, int kind) {
		this(id, text, bounds, null, 0, 0, 5, 3, kind);
	}

	public ScrollingTextWidget(int id, String text, Rect bounds) {
		this(id, text, bounds, 0);
	}

	public ScrollingTextWidget(int id, String text, Rect bounds,
			int imageFocused, int imageUnfocused, int kind) {
		this(id, text, bounds, null, 0, 0, imageFocused, imageUnfocused, kind);
	}

	/**
	 * The icon is built only when an image name is given; the width is measured now, before
	 * textBounds exists.
	 */
	public ScrollingTextWidget(int id, String text,
			Rect bounds, String imageName, int imageWidth, int imageHeight,
			int imageFocused, int imageUnfocused, int kind) {
		super(id, text, kind);

		state = 1;

		super.copyFrom(bounds);

		focusedImage = PanelStyle.getPreset(imageFocused);
		unfocusedImage = PanelStyle.getPreset(imageUnfocused);

		if (imageName != null) {
			attachedIcon = new TiledItem(new Rect(0, 0, imageWidth, imageHeight),
					imageName, true, 0, imageWidth, imageHeight);
		}

		measureText();
	}

	public static ScrollingTextWidget create(int id, String text,
			int x, int y, int width, int height) {
		ScrollingTextWidget w = new ScrollingTextWidget(id,
				text, new Rect(x, y, width, height),
				19, 20,
				3);
		w.setFonts(3, 3);
		return w;
	}

	public static ScrollingTextWidget createCompact(int id, String text,
			int width, int height) {
		ScrollingTextWidget w = new ScrollingTextWidget(id,
				text, new Rect(0, 0, width, height),
				21,
				21, 3);
		w.setFonts(3, 3);
		return w;
	}

	public final void setPadding(int padding) {
		this.padding = padding;
		dirty = true;
	}
	
	// text inset inside the background, horizontal and vertical (negative widens)
	private int insetX = 0, insetY = 0;

	public final void setMargins(int insetX, int insetY) {
		this.insetX = insetX;
		this.insetY = insetY;
		dirty = true;
	}

	public final void setAlignment(int align) {
		this.alignment = align;
		dirty = true;
	}

	public final int getFocusedStyle() {
		return focusedStyle;
	}

	public final void setStyles(int focusedStyle, int unfocusedStyle) {
		this.focusedStyle = focusedStyle;
		this.unfocusedStyle = unfocusedStyle;
		if (attachedIcon != null && attachedIcon.tileImage != null) attachedIcon.tileImage.setFrame(isActive() ? focusedStyle : unfocusedStyle); // a check box ticked while focused
	}

	public void onShown() {
		if (isActive()) {
			currentImage = focusedImage;
		} else {
			currentImage = unfocusedImage;
		}

		// With no background, or when disabled, the text uses the whole widget rectangle;
		// otherwise it uses the background's inner area.
		if( currentImage == null || disabled)
			textBounds = copy(); // the padding below moves the text, not the widget
		else
			textBounds = currentImage.getInnerBounds(this);
		// Insets apply on both sides: width 100 with insetX 4 becomes x+4, width 92.
		if (insetX != 0 || insetY != 0)
			textBounds = new Rect(textBounds.x + insetX, textBounds.y + insetY, textBounds.width - 2 * insetX, textBounds.height - 2 * insetY);

		if (attachedIcon != null && super.height > 0) {
			int labelX;
			int labelY;

			// The icon position follows the Graphics anchor bits in kind; for left placement the
			// text moves right by padding, e.g. x 10, width 100 and padding 20 give x 30, width
			// 80.
			if ((kind & Graphics.HCENTER) != 0) {
				labelX = textBounds.x + (textBounds.width >> 1)
						- (attachedIcon.width >> 1);
			} else if( ( kind & Graphics.RIGHT ) != 0) {
				labelX = textBounds.x + textBounds.width - (attachedIcon.width);
				textBounds.setWidth( textBounds.width - padding );
			} else {
				labelX = textBounds.x;
				textBounds.setX( textBounds.x + padding );
				textBounds.setWidth( textBounds.width - padding );
			}
			
			// Large padding could make the width negative, so it is clamped at 0.
			if( textBounds.width < 0 )
				textBounds.setWidth( 0 );

			if( (kind & Graphics.TOP) != 0 ) {
				labelY = textBounds.y;
			} else {
				if ((kind & Graphics.VCENTER) != 0) {
					labelY = textBounds.y + (textBounds.height >> 1)
							- (attachedIcon.height >> 1);
				} else if ((kind & Graphics.BOTTOM) != 0) {
					labelY = textBounds.y + textBounds.height - (attachedIcon.height);
				} else {
					labelY = textBounds.y;
				}
			}

			attachedIcon.setX(labelX);
			attachedIcon.setY(labelY);
			attachedIcon.onShown();

			if (isActive()) {
				if (attachedIcon.tileImage != null) {
					attachedIcon.tileImage.setFrame(focusedStyle);
				}
			} else {
				if (attachedIcon.tileImage != null) {
					attachedIcon.tileImage.setFrame(unfocusedStyle);
				}
			}
		}

		// Too wide: only bit 2 of alignment is kept (e.g. 3 becomes 2), and the truncated text is
		// built.
		if ( textWidth > textBounds.width) {
			alignment = alignment & 2;
			
			updateText( isActive() );
		}

		dirty = false;
	}

	/**
	 * Measures the label in the state's font and, when it overflows textBounds, rebuilds text:
	 * characters are added until the width reaches the bounds minus the ellipsis width, then the
	 * last one is swapped for the ellipsis. Nothing is truncated before onShown has set
	 * textBounds.
	 */
	protected final void updateText(boolean active) {
		String labelText = getLabel();
		BitmapFont fnt;
		if( active ) {
			if( focusedFont == -1 ) {
				textWidth = 0;
				return;
			}
			fnt = BitmapFont.getFont(focusedFont);
		} else {
			if( unfocusedFont == -1 ) {
				textWidth = 0;
				return;
			}
			fnt = BitmapFont.getFont(unfocusedFont);
		}

		if (labelText != null) {
			textWidth = fnt.stringWidth(labelText);
			if (textBounds == null)
				return;

			if (textWidth > textBounds.width ) {
				
				String ELLIPSIS = "...";
				
				int maxWidth = textBounds.width - fnt.stringWidth(ELLIPSIS);
				text = "";
				for (int i = 0; i < labelText.length(); i++) {
					text += labelText.charAt(i);
					if (fnt.stringWidth(text) >= maxWidth)
						break;
				}
				// With 2 or fewer characters the text is kept as built, with no ellipsis.
				if(text.length() > 2) {
					text = text.substring(0, text.length() - 1);
					text += ELLIPSIS;
				}
			}
		} else {
			textWidth = 0;
		}
	}

	/**
	 * Old styles get onExit and, when the widget is shown, the new ones get onEnter, each
	 * depending on isOpaque; errors from onEnter are printed, not thrown.
	 */
	public final void setImages(PanelStyle focusedImage, PanelStyle unfocusedImage) {
		if( this.focusedImage != null && this.focusedImage.isOpaque() )
			this.focusedImage.onExit();
		if( this.unfocusedImage != null && this.unfocusedImage.isOpaque() )
			this.unfocusedImage.onExit();
		
		this.focusedImage = focusedImage;
		this.unfocusedImage = unfocusedImage;
		
		if( isShown() ) {
			if( !this.focusedImage.isOpaque() ) {
				try {
					this.focusedImage.onEnter();
				} catch( Throwable e ) {
					e.printStackTrace();
				}
			}
			if( !this.unfocusedImage.isOpaque() ) {
				try {
					this.unfocusedImage.onEnter();
				} catch( Throwable e ) {
					e.printStackTrace();
				}
			}
		}
		
		dirty = true;
		
	}
	
	/**
	 * Hides the old icon and, when the widget is shown, shows the new one, which is then
	 * dereferenced and so must not be null.
	 */
	public final void setAttachedIcon(TiledItem attachedIcon) {
		if( this.attachedIcon != null && this.attachedIcon.isShown() )
			this.attachedIcon.hide();
		
		this.attachedIcon = attachedIcon;
		
		if( isShown() ) {
			if( !this.attachedIcon.isShown() ) {
				try {
					this.attachedIcon.show();
				} catch( Throwable e ) {
					e.printStackTrace();
				}
			}
		}
		
		dirty = true;
	}
	
	public void paintContent(Graphics g, int ox, int oy) {
		try {
			if (!isVisible())
				return;

			// Reuses one Rect per widget, so painting does not allocate.
			Rect clip = clipBounds;

			clip.copyFrom(this);

			clip.translate(ox, oy);

			saveClip(g);

			// Nothing is drawn when the widget lies outside the current clip.
			if (!clip.overlaps(super.clip))
				return;

			if (currentImage != null && !disabled)
				currentImage.paint(g, clip,
						0,0);
			clip.copyFrom(textBounds);

			clip.translate(ox, oy);

			// The text area is clipped to this intersection, so scrolled text is cut at its edges.
			if (!clip.intersect(super.clip))
				return;

			if (attachedIcon != null) {
				attachedIcon.paintContent(g, ox, oy);
			}

			g.setClip(clip.x, clip.y, clip.width, clip.height);

			String text = getLabel();
			if (text != null) {
				BitmapFont fnt;

				clip.copyFrom(textBounds);
				clip.translate(ox, oy);

				if (isActive()) {
					if( focusedFont != -1 ) {
						fnt = BitmapFont.getFont(focusedFont);

						// A positive offset moves the full label left inside the clip.
						clip.translate(-scrollOffset, 0);
						fnt.drawStringInRect(g, text, clip, alignment);
					}
				} else {
					
					if( unfocusedFont != -1 ) {
						fnt = BitmapFont.getFont(unfocusedFont);
						// Unfocused overflow draws the truncated copy instead of the label.
						if ( textWidth > textBounds.width ) {
							fnt.drawStringInRect(g, this.text, clip, alignment);
						} else {
							fnt.drawStringInRect(g, text, clip, alignment);
						}
					}
				}
			}

			restoreClip(g);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The icon and both styles are entered before the base show; any Throwable is printed.
	 */
	public void show() {
		try {
			if (attachedIcon != null) {
				attachedIcon.show();
			}
			if (focusedImage != null) {
				focusedImage.onEnter();
			}
			if (unfocusedImage != null) {
				unfocusedImage.onEnter();
			}
			super.show();
		} catch( Throwable e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets a 2000 ms pause before scrolling and re-measures with the focused font.
	 */
	public final void activate(int kind) {
		if (attachedIcon != null) {
			if (attachedIcon.tileImage != null) {
				attachedIcon.tileImage.setFrame(focusedStyle);
			}
		}

		currentImage = focusedImage;

		scrollTimer = -2000;

		super.activate(kind);

		updateText(true);
	}

	/**
	 * Resets the scroll and rebuilds the truncated text for the unfocused font.
	 */
	public final void clearActive() {
		if (attachedIcon != null) {
			if (attachedIcon.tileImage != null) {
				attachedIcon.tileImage.setFrame(unfocusedStyle);
			}
		}

		currentImage = unfocusedImage;

		super.clearActive();

		scrollOffset = 0;

		updateText(false);
	}
	
	public void hide() {
		if( attachedIcon != null )
			attachedIcon.hide();
		if( focusedImage != null )
			focusedImage.onExit();
		if( unfocusedImage != null )
			unfocusedImage.onExit();
		
		super.hide();
	}

	/**
	 * Example: textWidth 150 in a 100-wide area. The offset first moves negative until a check
	 * flips the step to +1, then grows until 150 minus offset drops below 100 (offset above 50)
	 * and reverses. The direction is checked only after more than 100 ms of ticks while the offset
	 * moves every tick, so it can overshoot.
	 */
	public final void onTick(long ms) {
		if (!isActive()) {
			return;
		}

		if (textWidth < textBounds.width) {
			return;
		}

		scrollTimer += ms;

		if (scrollTimer < 0)
			return;

		if (scrollTimer > 100) {
			scrollTimer = 0;

			if (textWidth - scrollOffset < textBounds.width && scrollStep > 0) {
				scrollStep = -1;
			}

			if (scrollOffset < 0 && scrollStep < 0) {
				scrollStep = 1;
			}
		}

		scrollOffset += scrollStep;

	}

	/**
	 * Stores the label width in the current state's font without any truncation; the constructor
	 * and setLabel use it.
	 */
	private void measureText() {
		String text = getLabel();
		if (text != null) {
			if (isActive()) {
				if( focusedFont == -1 ) {
					textWidth = 0;
					return;
				}
				BitmapFont fnt = BitmapFont.getFont(focusedFont);
				textWidth = fnt.stringWidth(text);
			}
			else {
				if( unfocusedFont == -1 ) {
					textWidth = 0;
					return;
				}
				BitmapFont fnt = BitmapFont.getFont(unfocusedFont);
				textWidth = fnt.stringWidth(text);
			}
		} else {
			textWidth = 0;
		}
	}

	public void setLabel(String lbl) {
		super.setLabel(lbl);
		measureText();
		dirty = true;
	}

}
