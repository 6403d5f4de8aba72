package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The widgets' fonts by index: 0 title (small bold), 1 soft keys, 2 body text, 3 buttons.
// No glyph images ship with the app, so each sits on the phone's own lcdui Font with its colour.
public final class BitmapFont {

	private static final int[] STYLES = { Font.STYLE_BOLD, Font.STYLE_BOLD, Font.STYLE_PLAIN, Font.STYLE_BOLD };

	private static final int[] COLORS = { 0x000000, 0xFFFFFF, 0x000000, 0xFFFFFF };

	private static final BitmapFont[] fonts = new BitmapFont[STYLES.length];

	private final Font font;

	private final int color;

	private BitmapFont(Font font, int color) {
		this.font = font;
		this.color = color;
	}

	public static BitmapFont getFont(int index) {
		if (index < 0 || index >= fonts.length) {
			return null;
		}
		if (fonts[index] == null) {
			fonts[index] = new BitmapFont(Font.getFont(Font.FACE_PROPORTIONAL, STYLES[index], Font.SIZE_SMALL), COLORS[index]);
		}
		return fonts[index];
	}

	public int stringWidth(String s) {
		return s == null ? 0 : font.stringWidth(s);
	}

	// width of the len characters from offset
	public int stringWidth(String s, int offset, int len) {
		if (s == null || offset >= s.length() || len <= 0) {
			return 0;
		}
		return font.substringWidth(s, offset, Math.min(len, s.length() - offset));
	}

	public int charWidth(char c) {
		return font.charWidth(c);
	}

	public int getLineHeight() {
		return font.getHeight();
	}

	// anchor bits as in lcdui: 1 h-centre, 2 v-centre, 4 left, 8 right, 16 top, 32 bottom, 64 baseline; 0 = top left
	public void drawString(Graphics g, String s, int x, int y, int anchor) {
		if (s == null) {
			return;
		}
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= font.stringWidth(s) / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= font.stringWidth(s);
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= font.getHeight() / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= font.getHeight();
		} else if ((anchor & Graphics.BASELINE) != 0) {
			y -= font.getBaselinePosition();
		}
		g.setFont(font);
		g.setColor(color);
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}

	// align bits: 1 h-centre, 2 v-centre, 4 left, 8 right, 0x10 top, 0x20 bottom
	public void drawStringInRect(Graphics g, String s, Rect r, int align) {
		if (s == null || r == null) {
			return;
		}
		int x = r.x;
		int y = r.y;
		if ((align & 1) != 0) {
			x += (r.width - font.stringWidth(s)) / 2;
		} else if ((align & 8) != 0) {
			x += r.width - font.stringWidth(s);
		}
		if ((align & 2) != 0) {
			y += (r.height - font.getHeight()) / 2;
		} else if ((align & 0x20) != 0) {
			y += r.height - font.getHeight();
		}
		drawString(g, s, x, y, 0);
	}
}
