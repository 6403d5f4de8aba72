package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TitledBorder extends BorderFrame {
	private String title = null;

	private int titleWidth = 48;

	private int titleOffsetY = 0;

	public TitledBorder(String title) {
		super("bg_border4", 16, 16);

		this.title = title;
		if (this.title != null) {
			this.titleWidth = BitmapFont.getFont(0).stringWidth(
					this.title);
			this.titleOffsetY = borderHeight;
		}

		setAllMargins(-(this.borderWidth2 / 2));
	}

	public final void paint(Graphics screenGraphics, Rect bounds, int originX,
			int originY) {
		Rect middleBounds = new Rect(bounds.x, bounds.y + this.titleOffsetY,
				bounds.width, bounds.height - this.titleOffsetY);

		super.paint(screenGraphics, middleBounds, originX, originY);

		final int paintX = bounds.x;
		final int paintY = bounds.y;
		final int contentWidth = this.titleWidth + (2 * this.borderWidth2);
		if (this.title != null) {

			// draw top-left
			super.paintPart(
					screenGraphics,
					0,
					new Rect(paintX, paintY, this.borderWidth2,
							this.borderHeight), originX, originY);

			// draw top
			super.paintPart(
					screenGraphics,
					1,
					new Rect(paintX + this.borderWidth2, paintY,
							contentWidth - (this.borderWidth2 << 1),
							this.borderHeight), originX, originY);

			// draw top-right
			super.paintPart(
					screenGraphics,
					2,
					new Rect(paintX + contentWidth - this.borderWidth2,
							paintY, this.borderWidth2, this.borderHeight),
					originX, originY);
			// draw bottom-left
			super.paintPart(
					screenGraphics,
					7,
					new Rect(paintX, paintY + this.borderHeight,
							this.borderWidth2, this.borderHeight),
					originX, originY);

			// draw bottom
			super.paintPart(
					screenGraphics,
					8,
					new Rect(paintX + this.borderWidth2, paintY
							+ this.borderHeight, contentWidth
							- (this.borderWidth2 << 1), this.borderHeight),
					originX, originY);

			// draw bottom-right
			super.paintPart(
					screenGraphics,
					9,
					new Rect(paintX + contentWidth - this.borderWidth2,
							paintY + this.borderHeight, this.borderWidth2,
							this.borderHeight), originX, originY);

			BitmapFont.getFont(0).drawString(
					screenGraphics,
					this.title,
					paintX + this.borderWidth2 + originX,
					paintY + originY + this.borderHeight
							- BitmapFont.getFont(0).getLineHeight(),
					0);

		}

	} // public final void paint

	/**
	 * Content area inside the margins and the border, below the title tab.
	 */
	public final Rect getInnerBounds(Rect bounds) {
		return new Rect(bounds.x + marginLeft + marginRight
				+ (this.borderWidth2), bounds.y + marginLeft + marginTop
				+ (this.borderHeight << 1), bounds.width - (marginLeft << 1)
				- (marginRight + paddingRight)
				- (this.borderWidth2 << 1),
				bounds.height - (marginLeft << 1)
						- (marginTop + marginBottom)
						- (this.borderHeight << 1) - this.borderHeight);

	}

}
