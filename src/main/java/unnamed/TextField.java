package unnamed;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// The in-canvas text editor. Keys come as GameView delivers them: keyCode 10..19 the digits 0..9, 20 '*', 21 '#';
// keyAction 50 clears. Letters are typed by multi-tap as on a phone keypad; '#' cycles abc / Abc / ABC / 123.
// Listener events: 4 the text changed, 6 editing ended (fire pressed).
public final class TextField extends ScrollingTextWidget {

	private static final String[] KEYS = { " 0", ".,?!'-@:/1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };

	private static final String SYMBOLS = "*+#=()&%\"";

	private static final long TAP_TIMEOUT = 1000;

	// ctor mode 1: digits only; 4: a phone number, digits with '*' giving '+'; 5: a date, digits with '*' giving '/'; any other: text
	private final int mode;

	private boolean multiline;

	private FieldListener listener;

	public Object data;

	private int maxLength = 255;

	private int minLength = 0;

	private int caseMode;

	private boolean password;

	private boolean editable = true;

	private TextField linked;

	private int linkMode;

	private int lastKey = -1;

	private int tapIndex;

	private long lastTap;

	public TextField(int id, String text, Rect bounds, int mode, int style) {
		this(id, text, bounds, mode, style, false, null);
	}

	public TextField(int id, String text, Rect bounds, int mode, int style, boolean multiline) {
		this(id, text, bounds, mode, style, multiline, null);
	}

	public TextField(int id, String text, Rect bounds, int mode, int style, boolean multiline, FieldListener listener) {
		super(id, text == null ? "" : text, bounds, multiline ? 22 : 17, multiline ? 22 : 17, 2);
		this.mode = mode;
		this.multiline = multiline;
		this.listener = listener;
		// modes 2 (e-mail) and 3 (login, password, nick) start in small letters, free text as a sentence
		this.caseMode = (mode == 1 || mode == 4 || mode == 5) ? 3 : (mode == 2 || mode == 3) ? 0 : 1;
		setAlignment(style);
		setFonts(2, 2);
		// keys reach a state-4 child through HorizontalMenu rows, as for ChoiceField
		state = 4;
	}

	public String getText() {
		return getLabel();
	}

	public String getText(boolean trim) {
		return trim ? getLabel().trim() : getLabel();
	}

	public void setText(String text) {
		setText(text, false);
	}

	public void setText(String text, boolean notify) {
		lastKey = -1;
		if (text == null) {
			text = "";
		}
		if (text.length() > maxLength) {
			text = text.substring(0, maxLength);
		}
		setLabel(text);
		if (notify) {
			notifyListener(4);
		}
	}

	// clears what the user may type; a read-only field keeps the text it was given (ComposeScreen's recipient)
	public void clearText() {
		if (editable) {
			setText("");
		}
	}

	public boolean hasText() {
		return getLabel().length() > 0;
	}

	public boolean hasContent() {
		return hasText();
	}

	// filled enough: not empty and as long as asked (InputScreen's check)
	public boolean isFilled() {
		return hasText() && isValid();
	}

	public boolean isValid() {
		String text = getLabel();
		int len = text.length();
		if (len < minLength || len > maxLength) {
			return false;
		}
		if (mode == 5 && len > 0) {
			// yyyy/mm/dd, as BirthDate reads it and the forms ask for it
			if (len != 10 || text.charAt(4) != '/' || text.charAt(7) != '/') {
				return false;
			}
			for (int i = 0; i < len; i++) {
				if (i != 4 && i != 7 && (text.charAt(i) < '0' || text.charAt(i) > '9')) {
					return false;
				}
			}
			// a date of birth: a real month and day, at least 10 years ago ("Minimum age restrictions of 10 years apply.")
			BirthDate born = new BirthDate(text);
			Calendar now = Calendar.getInstance();
			int month = now.get(Calendar.MONTH) + 1, day = now.get(Calendar.DAY_OF_MONTH);
			int age = now.get(Calendar.YEAR) - born.year - (month < born.month || (month == born.month && day < born.day) ? 1 : 0);
			if (born.month < 1 || born.month > 12 || born.day < 1 || born.day > 31 || age < 10) {
				return false;
			}
		}
		if (linked != null) {
			if (linkMode == 2) {
				// a number not below the linked field's (e.g. a maximum age after the minimum)
				if (len > 0 && linked.hasText()) {
					try {
						return Integer.parseInt(text) >= Integer.parseInt(linked.getText());
					} catch (NumberFormatException e) {
						return false;
					}
				}
			} else if (!text.equals(linked.getText())) {
				return false;
			}
		}
		return true;
	}

	// ends the letter being tapped and checks the text
	public boolean validate() {
		lastKey = -1;
		return isValid();
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		if (getLabel().length() > maxLength) {
			setLabel(getLabel().substring(0, maxLength));
		}
	}

	// the characters a field must at least hold (InputScreen: 8 for the phone number, 1 for the text it sends)
	public void setMinChars(int chars) {
		setMinLength(chars);
	}

	// LoginScreen's login and password: setMinSize(6) the fewest characters, setConstraints(16) the most
	public void setMinSize(int chars) {
		setMinLength(chars);
	}

	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}

	// 0 abc, 1 Abc, 2 ABC, 3 digits; other bits are ignored
	public void setInputMode(int inputMode) {
		if (mode != 1 && mode != 4 && mode != 5) {
			caseMode = inputMode & 3;
		}
	}

	public void setConstraints(int chars) {
		setMaxLength(chars);
	}

	public void enablePasswordMode() {
		password = true;
	}

	public void enableMultiline() {
		multiline = true;
		setImages(PanelStyle.getPreset(22), PanelStyle.getPreset(22));
	}

	// ends the letter being tapped; when editable the caret also shows while a letter is being tapped unfocused
	public void setEditable(boolean editable) {
		this.editable = editable;
		lastKey = -1;
	}

	public void setEnabled(boolean enabled) {
		setEditable(enabled);
	}

	public void setIcon(TiledItem icon) {
		setAttachedIcon(icon);
	}

	public void setAttachedItem(TiledItem icon) {
		setAttachedIcon(icon);
	}

	public void setLabelWidth(int width) {
		setPadding(width);
	}

	public void setShowBorder(boolean show) {
		disabled = !show;
		dirty = true;
	}

	public void setMatchField(TextField field) {
		setNextField(field, 0);
	}

	// the field this one is checked against: 2 a number not below it, otherwise the same text
	public void setNextField(TextField field, int linkMode) {
		this.linked = field;
		this.linkMode = linkMode;
	}

	public void setListener(FieldListener listener) {
		this.listener = listener;
	}

	public void activateField() {
		activate(2);
	}

	public void init() {
		onShown();
	}

	public void initialize() {
		onShown();
	}

	public void refresh() {
		onShown();
	}

	public void refreshLayout() {
		onShown();
	}

	public void layout() {
		onShown();
	}

	public void update(long ms) {
		onTick(ms);
	}

	public void paint(Graphics g, int ox, int oy) {
		paintContent(g, ox, oy);
	}

	public void handleKeyPress(int keyCode, int keyAction) {
		onKeyPressed(keyCode, keyAction);
	}

	public void onKeyPressed(int keyCode, int keyAction) {
		if (keyCode == 0 && keyAction == 0) {
			return;
		}
		String text = getLabel();
		long now = System.currentTimeMillis();
		if (keyCode >= 10 && keyCode <= 19) {
			int digit = keyCode - 10;
			if (caseMode == 3) {
				insert(text, (char) ('0' + digit));
			} else {
				tap(text, keyCode, KEYS[digit], now);
			}
		} else if (keyCode == 20) {
			if (mode == 5 || mode == 4) {
				insert(text, mode == 5 ? '/' : '+');
			} else if (caseMode != 3) {
				tap(text, keyCode, SYMBOLS, now);
			}
		} else if (keyCode == 21) {
			if (mode != 1 && mode != 4 && mode != 5) {
				caseMode = (caseMode + 1) & 3;
				lastKey = -1;
			}
		} else if (keyAction == 32) {
			// fire ends the editing
			lastKey = -1;
			notifyListener(6);
		} else if (keyAction == 50) {
			lastKey = -1;
			if (text.length() > 0) {
				setLabel(text.substring(0, text.length() - 1));
				notifyListener(4);
			}
		}
	}

	private void tap(String text, int key, String chars, long now) {
		if (key == lastKey && now - lastTap < TAP_TIMEOUT && text.length() > 0) {
			// the same key again soon: replace the last letter by the next one on the key
			tapIndex = (tapIndex + 1) % chars.length();
			setLabel(text.substring(0, text.length() - 1) + applyCase(text.substring(0, text.length() - 1), chars.charAt(tapIndex)));
			lastTap = now;
			notifyListener(4);
			return;
		}
		if (insert(text, applyCase(text, chars.charAt(0)))) {
			lastKey = key;
			tapIndex = 0;
			lastTap = now;
		}
	}

	private char applyCase(String before, char c) {
		if (caseMode == 2 || (caseMode == 1 && (before.trim().length() == 0 || before.trim().endsWith(".")))) {
			return Character.toUpperCase(c);
		}
		return c;
	}

	private boolean insert(String text, char c) {
		lastKey = -1;
		if (text.length() >= maxLength) {
			return false;
		}
		setLabel(text + c);
		notifyListener(4);
		return true;
	}

	private void notifyListener(int event) {
		if (listener != null) {
			listener.onFieldEvent(id, event);
		}
	}

	// the text as shown: stars in password mode, but the letter being tapped stays readable while its tap is open
	private String shownText() {
		String text = getLabel();
		if (!password) {
			return text;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			sb.append(i == text.length() - 1 && lastKey != -1 && System.currentTimeMillis() - lastTap < TAP_TIMEOUT ? text.charAt(i) : '*');
		}
		return sb.toString();
	}

	public void paintContent(Graphics g, int ox, int oy) {
		if (!isVisible()) {
			return;
		}
		saveClip(g);
		Rect r = clipBounds;
		r.copyFrom(this);
		r.translate(ox, oy);
		if (!r.overlaps(clip)) {
			return;
		}
		if (currentImage != null && !disabled) {
			currentImage.paint(g, r, 0, 0);
		}
		if (attachedIcon != null) {
			attachedIcon.paintContent(g, ox, oy);
		}
		Rect inner = textBounds != null ? textBounds : this;
		r.copyFrom(inner);
		r.translate(ox, oy);
		if (!r.intersect(clip)) {
			restoreClip(g);
			return;
		}
		g.setClip(r.x, r.y, r.width, r.height);
		r.copyFrom(inner);
		r.translate(ox, oy);
		BitmapFont font = BitmapFont.getFont(2);
		String text = shownText();
		boolean caret = (isActive() || (editable && lastKey != -1)) && (System.currentTimeMillis() / 500 & 1) == 0;
		int caretX;
		int caretY;
		if (multiline) {
			Vector lines = wrap(font, text, r.width - 2);
			int lineHeight = font.getLineHeight();
			int first = Math.max(0, lines.size() - Math.max(1, r.height / lineHeight));
			int y = r.y;
			String last = "";
			for (int i = first; i < lines.size(); i++) {
				last = (String) lines.elementAt(i);
				font.drawString(g, last, r.x, y, 0);
				y += lineHeight;
			}
			caretX = r.x + font.stringWidth(last);
			caretY = y - lineHeight;
		} else {
			// keep the end of the text, where the caret is, in view
			int start = 0;
			while (start < text.length() && font.stringWidth(text.substring(start)) > r.width - 2) {
				start++;
			}
			String visible = text.substring(start);
			int w = font.stringWidth(visible);
			int x = (alignment & 1) != 0 ? r.x + (r.width - w) / 2 : (alignment & 8) != 0 ? r.x + r.width - w - 2 : r.x;
			font.drawStringInRect(g, visible, new Rect(x, r.y, w + 2, r.height), alignment & 0x32);
			caretX = x + w;
			caretY = (alignment & 2) != 0 ? r.y + (r.height - font.getLineHeight()) / 2 : (alignment & 0x20) != 0 ? r.y + r.height - font.getLineHeight() : r.y;
		}
		if (caret) {
			g.setColor(0);
			g.drawLine(caretX, caretY, caretX, caretY + font.getLineHeight() - 1);
		}
		restoreClip(g);
	}

	private static Vector wrap(BitmapFont font, String text, int width) {
		Vector lines = new Vector();
		int start = 0;
		int lastSpace = -1;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				lines.addElement(text.substring(start, i));
				start = i + 1;
				lastSpace = -1;
				continue;
			}
			if (c == ' ') {
				lastSpace = i;
			}
			if (font.stringWidth(text.substring(start, i + 1)) > width && i > start) {
				int end = lastSpace > start ? lastSpace : i;
				lines.addElement(text.substring(start, end));
				start = end == lastSpace ? end + 1 : end;
				lastSpace = -1;
			}
		}
		lines.addElement(text.substring(start));
		return lines;
	}
}
