package unnamed;

import javax.microedition.lcdui.Graphics;

// a list row with a marker square (button_square): the row keeps the text it was made with,
// and a label set afterwards is the hint drawn in the square
public final class ChoiceItem extends ScrollingTextWidget {
	private String hint;

	public ChoiceItem(int id, String text, Rect bounds) {
		super(id, text, bounds);
	}

	public final void setLabel(String hint) {
		this.hint = hint;
	}

	public final void setMarker(String hint) {
		this.hint = hint;
	}

	public final void onShown() {
		if (attachedIcon != null)
			setPadding(attachedIcon.width + 4); // the text starts after the square
		super.onShown();
	}

	public final void paintContent(Graphics g, int ox, int oy) {
		super.paintContent(g, ox, oy);
		if (hint != null && attachedIcon != null && isVisible())
			BitmapFont.getFont(3).drawStringInRect(g, hint, new Rect(attachedIcon.x + ox, attachedIcon.y + oy, attachedIcon.width, attachedIcon.height), 3);
	}
}
