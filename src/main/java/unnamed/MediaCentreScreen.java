/*
 * Shows a rotary picker with one icon per media category from GameSettings, plus a final My
 * Content entry, and turns picks into navigation. Picking a category opens a MediaTypeScreen built
 * from the item's id and label and from a type code derived from the mode passed in. Picking My
 * Content or pressing back hands control to ScreenManager. Three static fields outlive each
 * instance: the last picked id, the last mode, and a search term. A term set through setSearchTerm
 * before the screen shows makes onShow open the category with exactly that name, and onHide clears
 * it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MediaCentreScreen extends Screen
{
	private static int selectedMode;
	private static String searchTerm = "";
	/**
	 * Id of the item last picked from the list; back resets it to -1.
	 */
	private static int lastFocusId = -1;
	private RotaryPicker list;
	/**
	 * Mode given to the constructor: back returns ScreenManager to it, and getMediaTypeCode maps
	 * it to a type code.
	 */
	private int contentMode;
	private Panel titleLabel;
	private Rect listBounds;

	public MediaCentreScreen(int mode)
	{
		initLayout();
		init();

		titleLabel = createTitle("Media centre", 8);

		super.addChild(titleLabel);

		contentMode = mode;
		this.selectedMode = mode;
		listBounds = new Rect(8, 40, 224, 254);

		Widget widget;

		// The picker, its entries and the back button are built only when no child with id 100
		// exists yet.
		if ((widget = findChildById(100)) == null)
		{
			GameSettings g = GameSettings.getInstance();
			int iconStyle;
			ScrollingTextWidget thumb;
			String n;
			MediaCategory[] buttons;

			if (list == null)
			{
				// one icon per media category, followed by the user's own content
				list = new RotaryPicker(100, listBounds, "MEDIA CENTRE");
				buttons = g.getMediaCategories();
				for (int i = 0; i < buttons.length; i++)
				{
					// Style 1 is the icon for any category name not matched below; matching is
					// exact and case-sensitive.
					iconStyle = 1;

					if ((n = buttons[i].name).compareTo("Games") == 0)
						iconStyle = 7;
					else if (n.compareTo("Music") == 0)
						iconStyle = 11;
					else if (n.compareTo("Ringtones") == 0)
						iconStyle = 10;
					else if (n.compareTo("Videos") == 0)
						iconStyle = 9;
					else if (n.compareTo("Film") == 0)
						iconStyle = 9;
					else if (n.compareTo("Wallpapers") == 0)
						iconStyle = 25;
					else if (n.compareTo("Showcase") == 0)
						iconStyle = 8;

					// Each icon's id is the category id, so the item event in handleEvent carries
					// it back to open the right MediaTypeScreen.
					thumb = new ScrollingTextWidget(buttons[i].id, buttons[i].name, new Rect(0, 0, 48, 48), "icons_all_8bit", 48, 48, 0, 0, Graphics.HCENTER | Graphics.VCENTER);
					thumb.setStyles(iconStyle, iconStyle);
					// The tag holds a description: string 283 for Showcase, otherwise string 282
					// followed by the name in lower case and a period, e.g. string 282 plus "
					// music." for Music.
					if (buttons[i].name.compareTo("Showcase") == 0)
						thumb.tag = g.getString(283);
					else
						thumb.tag = g.getString(282) + " " + buttons[i].name.toLowerCase() + ".";

					list.addChild(thumb);
				}
				// Id 0xffff marks My Content; handleEvent treats any picked item with this id as
				// My Content, so no category may use it.
				thumb = new ScrollingTextWidget(0xffff, "My Content",
				                                new Rect(0, 0, 48, 48), "icons_all_8bit", 48, 48, 0, 0, Graphics.HCENTER | Graphics.VCENTER);
				thumb.setStyles(14, 14);
				thumb.tag = g.getString(281);
				list.addChild(thumb);

				// If the screen is already visible, the picker gets its onShown call now; anything
				// it throws is printed and not passed on.
				if (isShown())
				{
					try
					{
						list.onShown();
					}
					catch (Throwable e)
					{
						e.printStackTrace();
					}
				}
			}

			if (lastFocusId > 0)
				list.findChildById(lastFocusId);
			else
				list.focusChild(0);

			super.addChild(list);

			// The back button has id 0 and covers the bottom 20 pixels of the list area.
			ScrollingTextWidget backBtn = new ScrollingTextWidget(0, g.getString(423),
			        new Rect(list.x, list.y + list.height - 20, list.width, 20), Graphics.HCENTER | Graphics.VCENTER);
			backBtn.setImages(PanelStyle.getPreset(0), PanelStyle.getPreset(0));
			backBtn.setLocked(false);

			addChild(backBtn);
			layout();
		}
	}

	public static int getSelectedMode()
	{
		return selectedMode;
	}

	public final void paint(Graphics g)
	{
		super.paint(g);

		if (isOverlayActive())
			super.paintOverlay(g);
	}

	/**
	 * Key code or action 20 asks for exit confirmation through a DialogBox whose answer comes back
	 * as action 109; any other key goes to the base handler, and then the title follows the new
	 * focus.
	 */
	public final void handleKeyPress(int code, int action)
	{
		if (code == 20 || action == 20)
			openScreen(new DialogBox(this, 109, GameSettings.getInstance().getString(424), 1));
		else
		{
			super.handleKeyPress(code, action);
			refreshTitleFromFocus();
		}
	}

	public final boolean handleEvent(Event ev)
	{
		Widget w;
		switch (ev.type)
		{
			default:
				break;
			// Soft keys: code 1 acts as fire (action 32), and code 2 forgets the remembered pick
			// and returns ScreenManager to the constructor's mode; while no overlay is up, every
			// soft key is consumed.
			case 5:
				int key = ((KeyPressEvent)ev).keyCode;
				if (!isOverlayActive())
				{
					if (key == 1)
					{
						handleKeyPress(32, 32);
					}
					else if (key == 2)
					{
						lastFocusId = -1;
						ScreenManager.getInstance().setType(contentMode);
					}

					return true;
				}
				break;
			case 1:
				if (!isOverlayActive())
				{
					KeyPressEvent kev = (KeyPressEvent)ev;
					handleKeyPress(kev.keyCode, kev.keyAction);
					return true;
				}
				break;
			case 2:
				ActionEvent aev = (ActionEvent)ev;
				boolean handled = false;
				switch (aev.target)
				{
					// Actions 105 and 109 both refocus the picker and close the open dialog.
					case 105:
						setFocusId(100);
						closeDialog();
						handled = true;
						break;

					case 109:
						setFocusId(100);
						closeDialog();
						handled = true;
						break;
				}
				if (handled) return true;
				break;
			case 4:
				ItemEvent iev = (ItemEvent)ev;
				handled = false;
				// An item event with no item is consumed; items from other containers fall through
				// to the base handler.
				if ((w = iev.item) == null)
					handled = true;
				else if ((w = iev.item).getParent() == list) // its own list's, not the map's side menu (id 100 too)
				{
					// The pick is remembered before navigating away.
					lastFocusId = w.id;
					if (w.id == 0xffff)
						ScreenManager.getInstance().setTypeWithParam(33, 15);
					else
					{
						// Focus moves to id 0 before the category screen opens over this one.
						MediaTypeScreen panel = new MediaTypeScreen(w.id, w.getLabel(), getMediaTypeCode());
						setFocusId(0);
						openScreen(panel);
					}

					handled = true;
				}
				if (handled) return true;
				break;
		}
		return super.handleEvent(ev);
	}

	public final void onHide()
	{
		super.onHide();
		// Because the term is cleared only here, a term set with setSearchTerm stays in effect for
		// every onShow until the screen is hidden.
		searchTerm = "";
	}

	/**
	 * The title changes only when focus sits on an icon inside the container with id 100; it then
	 * gets the icon's focused style, which the constructor set to the category's icon number.
	 */
	private void refreshTitleFromFocus()
	{
		Widget w;
		if ((w = getActive()) != null && w.getParent().id == 100)
		{
			if (w instanceof ScrollingTextWidget)
			{
				titleLabel.selectItem(((ScrollingTextWidget)w).getFocusedStyle());

			}
		}
	}

	public static void setSearchTerm(String term)
	{
		MediaCentreScreen.searchTerm = term;
	}

	// maps the content mode to the type code passed to the content screen
	private byte getMediaTypeCode()
	{
		// Mode 14 gives 1, mode 12 gives 2, and every other mode gives 0.
		return (byte)(contentMode == 14 ? 1 :
		              contentMode == 12 ? 2 : 0);
	}

	public final void onShow()
	{
		super.onShow();

		// A pending term opens the category whose name equals it exactly; with no match, only the
		// title is refreshed.
		if (searchTerm != null && searchTerm.length() > 0)
		{
			String term = searchTerm;
			GameSettings g = GameSettings.getInstance();
			MediaCategory[] buttons;
			MediaCategory found = null;

			buttons = g.getMediaCategories();
			for (int i = 0; i < buttons.length; i++)
			{
				// The first exact match wins.
				if (buttons[i].name.compareTo(term) == 0)
				{
					found = buttons[i];
					break;
				}
			}
			if (found != null)
			{
				MediaTypeScreen panel = new MediaTypeScreen(found.id, found.name, getMediaTypeCode());
				setFocusId(0);
				openScreen(panel);
			}
		}
		refreshTitleFromFocus();
	}
}
