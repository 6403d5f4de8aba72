/*
 * Builds a dialog panel that slides in from the right and stacks a title, an optional progress
 * bar, an optional subtitle and a list whose items depend on mode. Modes 1 and 3 hold check boxes,
 * with mode 3 adding a Submit button; mode 2 holds buttons; mode 4 holds plain text items. Items
 * are added through addItem or addCheckItem, then layout sizes the box and centers it vertically
 * around y 160. A choice goes to the parent screen through sendResult as an ActionEvent carrying
 * this box's id and code 1 for select or 2 for back. When a ChoiceField was given, soft keys and
 * mode-2 fire go to that listener instead. With timerActive set, key codes 10 to 19 type into the
 * hint field, which moves list focus to the first matching label.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MessageBox extends Screen implements FieldListener
{
	/**
	 * Current and target x of the box; onTick moves scrollOffset toward scrollTarget and places
	 * the box there.
	 */
	private int scrollOffset = 0;
	private int scrollTarget = 0;
	/**
	 * Receives every ActionEvent built by sendResult, so it must be set before any result can be
	 * sent.
	 */
	private Screen parentScreen = null;

	public RichTextView titleText = null;
	private RichTextView subtitleText = null;
	public ListPanel itemList = null;
	ScrollingTextWidget submitButton = null;
	private ProgressBar progressItem = null;

	// 1: radio list, 2: choice buttons, 3: radio list with submit button, 4: plain list
	private int mode = 0;
	private ChoiceField choiceListener = null;
	/**
	 * Widest check box so far, by label text or item width; layout centers the check boxes by it.
	 */
	private int maxItemWidth = 0;
	/**
	 * When non-empty, key 20 first asks for confirmation with this text.
	 */
	private String confirmText = "";
	boolean allowAutoSelect = true; // used in modes 1 and 3
	/**
	 * Turns on the hint field's typing, countdown and painting.
	 */
	public boolean timerActive = false;

	public TextField hint = null;
	/**
	 * Milliseconds left before the hint text is cleared; each typed key resets it to 5000.
	 */
	private long hintTimeout;

	/**
	 * Space kept free of the list in layout: the list may use at most 320 minus this minus 36,
	 * less the title and subtitle heights.
	 */
	public int reservedHeight = 135;

	/**
	 * Bit 1 of actions adds a Select soft key and bit 2 a Back soft key, so 3 gives both and 0
	 * gives none.
	 */
	public MessageBox(Screen parent, int id, String title, String subtitle,
	                  int mode, ChoiceField choiceListener, int actions, boolean showProgress)
	{
		this(parent, id, title, subtitle, mode, choiceListener, showProgress);
		if (actions != 0)
		{
			if ((actions & 1) != 0)
				handler.addKey(1, "Select", 1, 0, 0);
			if ((actions & 2) != 0)
				handler.addKey(2, "Back", 2, 0, 1);
		}
	}

	private MessageBox(Screen parent, int id, String title, String subtitle, int mode, ChoiceField choiceListener, boolean showProgress)
	{
		// Starts as a 220 by 120 panel at (10, 100); layout later recomputes the height and y.
		super(id, new Rect(10, 100, 220, 120), 0, Screen.defaultStyle, 1);

		init();

		parentScreen = parent;
		this.mode = mode;
		this.choiceListener = choiceListener;

		setLabel(title);

		BorderFrame mBorder = new BorderFrame("mbox_lightgreen_border", 32, 32);
		mBorder.frameBottom = 3;
		mBorder.frameBottomLeft = 5;
		mBorder.frameLeft = 3;
		mBorder.frameCenter = 3;
		mBorder.setBorderWidth(2);
		setPanelStyle(mBorder);

		titleText = new RichTextView(100, new Rect(8, 8, width - 16, height), title, 20, 2, null, true);
		titleText.setDefaultFont(0);
		titleText.setLocked(false);
		super.addChild(titleText);

		// The progress bar (id 103) exists only on request; without it, setProgressPercent does
		// nothing.
		if (showProgress)
		{
			progressItem = new ProgressBar(103, new Rect(8, 8, width - 16, 30));
			progressItem.setLocked(false);
			super.addChild(progressItem);
		}

		if (subtitle != "")
		{
			subtitleText = new RichTextView(101, new Rect(8, 8, width - 16, height), subtitle, 1, 2, null, true);
			subtitleText.setDefaultFont(2);
			subtitleText.autoScroll = true;
			super.addChild(subtitleText);
		}

		int optX, optW;
		optX = 8;
		// The list spans the width less 8 on each side, e.g. 204 wide at x 8 for a 220-wide box.
		optW = width - (optX << 1);
		itemList = new ListPanel(102, new Rect((width - optW) >> 1, 0, optW, 50), null, 0);
		itemList.showScrollBar = true;
		itemList.setLocked(true);
		itemList.setContent(PanelStyle.getPreset(0));
		super.addChild(itemList);


		if (this.mode == 3)
		{
			// The Submit button (id 53248) is inset by w on each side; firing it in handleKeyPress
			// sends result 1.
			int w = Layout.scale(30, 240);
			submitButton = ScrollingTextWidget.create(53248, "Submit",
			               w, 0, width - (w << 1), 20);
			super.addChild(submitButton);
		}

		// the box slides in from the right
		scrollOffset = 240;
		// Offset 240 puts the box off to the right; onTick halves the gap toward 10 on each tick.
		scrollTarget = 10;
	}

	/**
	 * A null text keeps the previous one.
	 */
	public final void setConfirmText(String confirmText)
	{
		if (confirmText != null)
			this.confirmText = confirmText;
	}

	public final void setProgressPercent(int percents)
	{
		if (progressItem != null)
			progressItem.setPercent(percents);
	}

	/**
	 * Positions the list items, stacks all children from y 32 with 10-pixel gaps, then resizes and
	 * centers the box.
	 */
	public final void layout()
	{
		int n;
		// Layout waits until the title and subtitle are shown, leaving dirty as it was.
		if (subtitleText != null && !subtitleText.isShown()) return;
		if (titleText != null && !titleText.isShown()) return;

		WidgetGroup panel;
		if (mode == 1 || mode == 3)
		{
			panel = itemList;
			n = panel.children.length;
			int iW, iX;
			iW = maxItemWidth;
			// Check boxes share one x, centered on the widest item and never less than 8, e.g.
			// (220 - 100 - 16) / 2 = 52 for a 100-wide widest item.
			iX = (width - iW - 16) / 2;
			iX = Math.max(iX, 8);
			for (int i = 0; i < n; i++) panel.childAt(i).setX(iX);
		}
		else if (mode == 4)
		{
			// Plain items in mode 4 are indented to x 24.
			panel = itemList;
			n = panel.children.length;
			int itemX = 24;
			for (int i = 0; i < n; i++) panel.childAt(i).setX(itemX);
		}

		// Base layout runs first; the stacking below then sets each child's y and the list height.
		super.layout();

		n = children.length;
		int y = 32;
		int usedHeight = 0;
		// With the default reservedHeight of 135, this is 149 pixels.
		int remainingSpace = 320 - reservedHeight - 36;
		for (int i = 0; i < n; i++)
		{
			Widget item = childAt(i);
			if (item instanceof ListPanel)
			{
				// The list wants its content height plus 5 but is capped by the space left after
				// the title and subtitle; below 20, the subtitle is set to 50 high and the list
				// kept at 20.
				int h = ((ListPanel)item).totalHeight() + 5;
				int availHeight = remainingSpace - (subtitleText != null ? subtitleText.height : 0) - (titleText != null ? titleText.height : 0);
				h = Math.min(h, availHeight);
				if (h < 20)
				{
					if (subtitleText != null) { subtitleText.setHeight(50); subtitleText.layout(); }
					h = 20;
				}
				item.setHeight(h);
				usedHeight += h;
			}
			else
				usedHeight += item.height;

			item.setY(y);
			item.layout();
			y += item.height + 10;
		}

		// Box height is content plus 80 pixels, at most 284, centered on y 160: e.g. 100 used
		// gives a box 180 high at y 70.
		int boxHeight = Math.min(usedHeight + 64 + 16, 284);
		setHeight(boxHeight);
		setY(160 - (boxHeight >> 1));

		// The hint is centered horizontally, 24 pixels above the box's bottom edge.
		if (hint != null)
		{
			hint.setX(x + ((width - hint.width) / 2));
			hint.setY(this.y + height - 24);
			hint.layout();
		}
		dirty = false;
	}

	public void onShow()
	{
		super.onShow();
		HudOverlay.setCurrent(handler);
	}

	public boolean handleEvent(Event ev)
	{
		boolean handled = false;
		switch (ev.type)
		{
			// Key presses are forwarded unless an overlay is up.
			case 1:
				if (!isOverlayActive())
				{
					KeyPressEvent kev = (KeyPressEvent)ev;
					handleKeyPress(kev.keyCode, kev.keyAction);
					handled = true;
				}
				break;
			// Soft keys: code 1 selects and code 2 backs out, either as result 1 or 2 to the
			// parent or as the active item or null to the listener.
			case 5:
				KeyPressEvent key = (KeyPressEvent)ev;
				if (!isOverlayActive())
				{
					if (key.keyCode == 1)
					{
						if (choiceListener == null) sendResult(1);
						else choiceListener.selectItem(itemList.getActive());
					}
					else if (key.keyCode == 2)
					{
						if (choiceListener == null) sendResult(2);
						else choiceListener.selectItem(null);
					}

					handled = true;
				}
				break;
			case 2:
				ActionEvent aev = (ActionEvent)ev;
				switch (aev.target)
				{
					// Action 666999 is the answer from the confirmation dialog opened in
					// handleKeyPress.
					case 666999:
						closeDialog();
						handled = true;
						break;
				}
				break;
		}
		return handled || super.handleEvent(ev);
	}

	public final void onTick(long ms)
	{
		super.onTick(ms);

		// Each step is half the remaining gap with integer division: 240 goes to 125, 68, 39, 25
		// and so on, and movement stops once the gap is 1.
		scrollOffset -= ((scrollOffset - scrollTarget) / 2);

		// The box is laid out again only while it is still moving.
		if (x != scrollOffset)
		{
			setX(scrollOffset);
			layout();
		}

		// While the timer runs, the hint counts down by the elapsed ms, and reaching zero clears
		// its text.
		if (timerActive && hintTimeout > 0)
		{
			hintTimeout -= ms;
			if (hintTimeout <= 0)
			{
				hint.setText("", true);
				return;
			}
			if (hint != null) hint.update(ms);
		}
	}

	/**
	 * In mode 4, a ScrollingTextWidget is added as is. A CheckBox is accepted only in modes 1 and
	 * 3 and a ScrollingTextWidget only in mode 2; otherwise an unchecked exception is thrown. Any
	 * other widget is wrapped for modes 1, 2 and 3 and ignored in other modes.
	 */
	public final void addItem(Widget widget)
	{
		if (widget instanceof ScrollingTextWidget && mode == 4)
		{
			itemList.addChild(widget);
			itemList.layout();
		}
		else if (widget instanceof CheckBox)
		{
			if (mode == 1 || mode == 3)
				addCheckItem((CheckBox)widget);
			else
			{
				try
				{
					throw new Exception("Wrong item type. Expected checkbox in MB_RADIO mode!");
				}
				catch (Throwable e)
				{
					// rethrow lets the checked Exception leave without a throws clause.
					throw rethrow(e);
				}
			}
		}
		else if (widget instanceof ScrollingTextWidget)
		{
			if (mode == 2)
				addButtonItem((ScrollingTextWidget)widget);
			else
			{
				try
				{
					throw new Exception("Wrong item type. Expected ImageButton in MB_CHOICE mode!");
				}
				catch (Throwable e)
				{
					throw rethrow(e);
				}
			}
		}
		else
		{
			Rect aw;
			Widget b;
			switch (mode)
			{
				case 3:
				case 1:
					// The wrapper takes the widget's id, label and a copy of its bounds, and
					// starts unchecked.
					b = new CheckBox(widget.id, widget.getLabel(), widget.copy(), false);
					addCheckItem((CheckBox)b);
					break;

				case 2:
					aw = widget.copy();
					// The button keeps the widget's id, label, kind and tag.
					b = new ScrollingTextWidget(widget.id, widget.getLabel(), aw, widget.kind);
					b.tag = widget.tag;
					addButtonItem((ScrollingTextWidget)b);
					break;
			}
		}
	}

	/**
	 * Creates a check box in modes 1 and 3, or a kind-4 button in mode 2, 100 wide with the given
	 * height; other modes add nothing.
	 */
	public final void addCheckItem(int id, String label, int itemHeight,
	                               boolean checked, Object tag, boolean inactive)
	{
		Widget widget;
		switch (mode)
		{
			case 3:
			case 1:
				widget = new CheckBox(id, label, new Rect(0, 0, 100, itemHeight), checked);
				widget.tag = tag;
				addCheckItem((CheckBox)widget);
				// This must run after addCheckItem, which sets hasChildren to true.
				if (inactive)
				{
					((CheckBox)widget).hasChildren = false;
				}
				break;

			case 2:
				widget = new ScrollingTextWidget(id, label, new Rect(0, 0, 100, itemHeight), 4);
				widget.tag = tag;
				addButtonItem((ScrollingTextWidget)widget);
				break;
		}
	}

	public final void addOptionWithData(int id, String label, boolean checked, Object tag)
	{
		addCheckItem(id, label, 20, checked, tag, false);
	}

	public final void addOption(int id, String label, boolean checked)
	{
		addCheckItem(id, label, 20, checked, null, false);
	}

	/**
	 * The height holds only until the next layout, which sets its own computed list height.
	 */
	public final void setListHeight(int listHeight)
	{
		itemList.setHeight(listHeight);
		itemList.layout();
	}

	/**
	 * Returns the first checked item or null; each child is cast to CheckBox, so it suits only
	 * modes 1 and 3.
	 */
	private CheckBox getCheckedItem()
	{
		Widget w;
		int n = itemList.children.length;
		for (int i = 0; i < n; i++)
		{
			w = itemList.childAt(i);
			if (((CheckBox)w).checked)
			{
				return (CheckBox)w;
			}
		}
		return null;
	}

	// jumps to the first item whose label is not before the typed text
	public final void onFieldEvent(int id, int actionType)
	{
		// Only the hint field's id -141414 with action type 4 triggers the jump.
		if (id == -141414 && actionType == 4 && hint != null)
		{
			String text = hint.getLabel().toUpperCase();
			int n;
			int startingIndex = 0;
			WidgetGroup panel = itemList;
			if ((n = panel.children.length) > 0)
			{
				int compareVal;
				for (int i = 0; i < n; i++)
				{
					// The match is case-insensitive: typing M over Apple, Mango, Zoo finds APPLE
					// before M, then MANGO not before M, giving index 1; if every label sorts
					// before, focus goes to index 0.
					compareVal = itemList.childAt(i).getLabel().toUpperCase().compareTo(text);
					if (compareVal >= 0)
					{
						startingIndex = i;
						break;
					}
				}
				itemList.focusChild(startingIndex);
				itemList.layout();
			}
		}
	}

	public void paint(Graphics g)
	{
		super.paint(g);
		// The hint is drawn over the box only while its countdown runs.
		if (timerActive && hintTimeout > 0 && hint != null)
		{
			hint.paint(g, 0, 0);
		}
	}

	public void handleKeyPress(int code, int action)
	{
		// Key 20 asks for confirmation only when confirmText was set; the answer arrives as action
		// 666999.
		if ((code == 20 || action == 20) && confirmText.length() > 0)
		{
			openScreen(new DialogBox(this, 666999, confirmText, 1));
		}
		else
		{
			Widget widget;
			boolean handled = false;
			if (action == 32)
			{
				// In modes 1 and 3, fire on the item already checked sends result 1 when
				// allowAutoSelect holds; otherwise the base handler gets the key.
				if (mode == 3 || mode == 1)
				{
					widget = getActive();
					CheckBox item = getCheckedItem();
					if (widget != null && item != null)
					{
						if (item.id == widget.id && allowAutoSelect) { handled = true; sendResult(1); }
					}
				}
				else if (mode == 4)
				{
					// In mode 4, fire on any list item sends result 1.
					widget = getActive();
					if (widget != null && widget.getParent() == itemList)
					{ handled = true; sendResult(1); }
				}
			}

			if (!handled)
			{
				// While the timer runs, key codes 10 to 19 go to the hint field and restart its
				// 5000 ms countdown instead of reaching the base handler.
				if (timerActive)
				{
					switch (code)
					{
						case 10:
						case 11:
						case 12:
						case 13:
						case 14:
						case 15:
						case 16:
						case 17:
						case 18:
						case 19:
							hint.handleKeyPress(code, action);
							hintTimeout = 5000;
							return;
					}
				}
				super.handleKeyPress(code, action);
				switch (action)
				{
					// After base handling, fire in mode 3 sends result 1 only when the Submit
					// button is active; in mode 2 it sends result 1 or passes the active item to
					// the listener.
					case 32:
						if (mode == 3)
						{
							widget = getActive();
							if (widget != null)
							{
								if (widget.id == 53248)
									sendResult(1);
							}
						}
						else if (mode == 2)
						{
							if (choiceListener == null)
								sendResult(1);
							else
								choiceListener.selectItem(itemList.getActive());
						}
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * The data is the checked item in modes 1 and 3 and the active item in mode 2; in mode 4 it is
	 * the active item, except that code 2 carries null. The parent handles the event at once.
	 */
	protected final void sendResult(int code)
	{
		ActionEvent ev = new ActionEvent(id, code);
		switch (mode)
		{
			case 3:
			case 1:
				ev.data = getCheckedItem();
				break;
			case 2:
				ev.data = itemList.getActive();
				break;
			case 4:
				if (code != 2)
					ev.data = itemList.getActive();
				else
					ev.data = null;
				break;
		}
		parentScreen.handleEvent(ev);
	}

	/**
	 * The label gets two leading spaces before it is measured, and maxItemWidth grows to the
	 * larger of its font-2 width and the item's width.
	 */
	private void addCheckItem(CheckBox item)
	{
		item.setLabel("  " + item.getLabel());
		maxItemWidth = Math.max(
		                   Math.max(BitmapFont.getFont(2).stringWidth(item.getLabel()),
		                            item.width),
		                   maxItemWidth);
		item.hide();

		item.hasChildren = true;
		item.setX(0);
		// Each item gets a 15 by 15 checkbox icon.
		item.setAttachedIcon(new TiledItem(new Rect(0, 0, 15, 15), "checkbox", false, 6, 15, 15));
		item.setFonts(2, 2);
		item.setAlignment(6);

		PanelStyle s = new PanelStyle(0xe2ecf2, 0xe2ecf2, 0x85a0c3);
		item.setImages(s, s);
		item.layout();

		// link the new item with the previous check box of the list
		Widget w;
		// The previous last check box takes the new item as its child, and the new item takes it
		// as its parent.
		if ((w = itemList.childAt(itemList.children.length - 1)) instanceof CheckBox)
		{
			((CheckBox)w).child = item;
			item.parent = ((CheckBox)w);
		}
		itemList.addChild(item);
		itemList.layout();
	}

	/**
	 * Buttons take alignment 3, font 2 and the preset 0 background for both states.
	 */
	final void addButtonItem(ScrollingTextWidget item)
	{
		item.setAlignment(3);
		item.setFonts(2, 2);
		PanelStyle background = PanelStyle.getPreset(0);
		item.setImages(background, background);
		itemList.addChild(item);
		itemList.layout();
	}

	// throws any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// T is inferred as RuntimeException at each call, so the erased cast checks nothing and
		// the original throwable leaves as is; the return type only lets callers write throw
		// rethrow(e).
		throw (T)thrown;
	}
}
