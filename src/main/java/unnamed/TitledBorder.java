/*
 * A border on the "bg_border4" 16x16 tiles. Given a title, it draws a two-tile-high tab above the
 * frame, as wide as the title plus one tile on each side, and writes the title in bitmap font 0 on
 * the tab. The frame itself is moved down by one tile so the tab sits on it. Without a title,
 * titleOffsetY stays 0 and only the plain frame is drawn. getInnerBounds gives the content area
 * below the tab.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TitledBorder extends BorderFrame {
	private String title = null;

	/**
	 * This 48-pixel default is kept only when there is no title.
	 */
	private int titleWidth = 48;

	private int titleOffsetY = 0;

	public TitledBorder(String title) {
		super("bg_border4", 16, 16);

		this.title = title;
		if (this.title != null) {
			this.titleWidth = BitmapFont.getFont(0).stringWidth(
					this.title);
			this.titleOffsetY = tileHeight;
		}

		// All margins are set to minus half a tile width, which is -8 with 16-pixel tiles.
		setAllMargins(-(this.tileWidth / 2));
	}

	public final void paint(Graphics screenGraphics, Rect bounds, int originX,
			int originY) {
		// Example with a title and bounds at y 0 with a height of 100: the frame is drawn at y 16
		// with a height of 84.
		Rect middleBounds = new Rect(bounds.x, bounds.y + this.titleOffsetY,
				bounds.width, bounds.height - this.titleOffsetY);

		super.paint(screenGraphics, middleBounds, originX, originY);

		final int paintX = bounds.x;
		final int paintY = bounds.y;
		// The tab is the title width plus two tiles. A 40-pixel title gives 72, with the top strip
		// 40 wide at x + 16 and the right corner at x + 56.
		final int contentWidth = this.titleWidth + (2 * this.tileWidth);
		if (this.title != null) {

			// draw top-left
			super.paintPart(
					screenGraphics,
					0,
					new Rect(paintX, paintY, this.tileWidth,
							this.tileHeight), originX, originY);

			// draw top
			super.paintPart(
					screenGraphics,
					1,
					new Rect(paintX + this.tileWidth, paintY,
							contentWidth - (this.tileWidth << 1),
							this.tileHeight), originX, originY);

			// draw top-right
			super.paintPart(
					screenGraphics,
					2,
					new Rect(paintX + contentWidth - this.tileWidth,
							paintY, this.tileWidth, this.tileHeight),
					originX, originY);
			// draw bottom-left
			super.paintPart(
					screenGraphics,
					7,
					new Rect(paintX, paintY + this.tileHeight,
							this.tileWidth, this.tileHeight),
					originX, originY);

			// draw bottom
			super.paintPart(
					screenGraphics,
					8,
					new Rect(paintX + this.tileWidth, paintY
							+ this.tileHeight, contentWidth
							- (this.tileWidth << 1), this.tileHeight),
					originX, originY);

			// draw bottom-right
			super.paintPart(
					screenGraphics,
					9,
					new Rect(paintX + contentWidth - this.tileWidth,
							paintY + this.tileHeight, this.tileWidth,
							this.tileHeight), originX, originY);

			// The text starts after the left tab tile and sits with its bottom at the end of the
			// first tile row. Since y is the top-row bottom minus the line height, the origin is
			// added here.
			BitmapFont.getFont(0).drawString(
					screenGraphics,
					this.title,
					paintX + this.tileWidth + originX,
					paintY + originY + this.tileHeight
							- BitmapFont.getFont(0).getLineHeight(),
					0);

		}

	} // public final void paint

	/**
	 * Content area inside the margins and the border, below the title tab.
	 */
	public final Rect getInnerBounds(Rect bounds) {
		// Example with margins of -8, 16-pixel tiles and bounds 0,0,100,100: x is 0, y is 16 and
		// height is 84, while width comes to 92 minus paddingRight. The height loses three tiles:
		// two for the tab and one at the bottom.
		return new Rect(bounds.x + marginLeft + marginRight
				+ (this.tileWidth), bounds.y + marginLeft + marginTop
				+ (this.tileHeight << 1), bounds.width - (marginLeft << 1)
				- (marginRight + paddingRight)
				- (this.tileWidth << 1),
				bounds.height - (marginLeft << 1)
						- (marginTop + marginBottom)
						- (this.tileHeight << 1) - this.tileHeight);

	}

}
