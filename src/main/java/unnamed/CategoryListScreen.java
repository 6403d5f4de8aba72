/*
 * Shows a list of categories fetched from the server and records the one the user picks. onShow
 * opens a waiting dialog and sends a categories request; the type 266 reply rebuilds the list as
 * numbered ChoiceItems and clears the pause. A pick, made either by clicking an item or by command
 * 1 with action 256, stores its id, name and index in static fields and switches to screen type
 * 26. Command 2, or the timer event carrying 60, returns to the screen type given to the
 * constructor.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class CategoryListScreen extends Screen{

	private Rect area;
	private Rect listArea; 
	
	private ListPanel list;
	private GameSettings texts;
	private int target;
	/**
	 * Static, so the last selection stays readable through the static getters after this screen
	 * has been replaced.
	 */
	private static int lastIndex = 0;
	private static int categoryId = 0;
	private static String categoryName = "";
	
	public CategoryListScreen (int target)
	{
		super(256, new Rect(0, 0, 240, 320), 0, Screen.defaultStyle, 3);
		init();
		texts = GameSettings.getInstance();
		area = new Rect(0, 32, 240, 270);
		listArea = new Rect(10, 42, 220, 230);
		init();
		add(createTitle(texts.getString(339), 18));			
		
		ScrollingTextWidget topBar = new ScrollingTextWidget(0, null, area, 0);		
		topBar.setImages(PanelStyle.getPreset(0), new TitledBorder(null));
		topBar.setLocked(false);
		
		add(topBar);
		
		list = new ListPanel(257, listArea, null, 0);
		list.setContent(PanelStyle.getPreset(0));				
		add(list);
		
		// The button sits on the bottom 20 pixels of the top bar, at y = 32 + 270 - 20 = 282, and
		// lines up with the list's x and width.
		ScrollingTextWidget button = new ScrollingTextWidget(0, texts.getString(327), new Rect(((Rect) list).x, topBar.y + ((Rect) topBar).height - 20, ((Rect) list).width, 20), 3);
		button.setImages(PanelStyle.getPreset(0), PanelStyle.getPreset(0));
		button.setLocked(false);
		add(button);
				
		// Screen type to return to on command 2 or on the timer event.
		this.target = target;				
	}
	
	public void onShow()
	{	
		super.onShow();
				
				try
				{		
					// The 60 passed here matches the timer value checked in case 6, which gives up
					// and leaves the screen.
					GameView.getInstance().showDialogWithParam("Getting cathegories list", 125000, 60);
					GameView.openConnection(false).send(PacketFactory.categoriesRequest(texts.getUserId(), texts.getSessionId(), (byte) 0));
				}
				catch (IOException exception)
				{
					// When the send fails, this clears the pause that case 266 or case 6 would
					// otherwise clear.
					GameView.getInstance().setPaused(false);
					exception.printStackTrace();
				}
				
		
	}
	
	public void paint(Graphics g)
		{
			super.paint(g);
			super.paintOverlay(g);		
		}
	
	
	public boolean handleEvent(Event event)
	{
		switch (event.type)
		{
		case 1:
			// While a dialog is open, key presses fall through to super.handleEvent.
			if (hasDialog()) break;
			KeyPressEvent keyEvent = (KeyPressEvent) event;		
			// Code 20, found in either keyCode or keyAction, opens a dialog with id 258; case 2
			// closes it.
			if (keyEvent.keyCode == 20 || keyEvent.keyAction == 20) 
			{
				showDialog(new DialogBox(this, 258, texts.getString(193), 1));	 			
			}
			else
				handleKey(keyEvent.keyCode,  keyEvent.keyAction);
			
			return true;			
						
		case 4:
			ItemEvent menuItemEvent = (ItemEvent) event;
			Widget clicked = menuItemEvent.item;
			// Only items of the category list (id 257) select a category
			if (clicked.getParent().id == 257)
			{
				selectCategory(clicked.id, clicked.getLabel());
				return true;
			}
			break;	

	
		case 2: 
			ActionEvent msgEvent = (ActionEvent) event;
			
			// Only actions from dialog 258 are handled here; any other target goes to the
			// superclass.
			if (msgEvent.target == 258)
			{
				closeDialog();
				return true;
			}
		
			break;
		
		case 5:
			KeyPressEvent commandEvent = (KeyPressEvent) event;						
			boolean consumed = false;
			switch (commandEvent.keyCode)
			{
			case 1:			
				// Action 256 selects the focused item; with no active item the command is still
				// consumed.
				if (commandEvent.keyAction == 256)
				{	
					Widget item = list.getActive(); 								
					if (item != null)
					{
						selectCategory(item.id, item.getLabel());
					}
					consumed = true;
				}
				break;	
			// Command 2 leaves for the target screen without making a selection.
			case 2:					
					ScreenManager.getInstance().setType(target);
					consumed = true;	
			default: break;
			}
			if (consumed) return true;
			break;	
			
		case 6:			
			IntMessage timerEvent = (IntMessage) event;		
			// Value 60 comes from the waiting dialog opened in onShow, so the screen leaves and
			// unpauses.
			if (timerEvent.value == 60)
			{
				GameView.getInstance().setPaused(false);
				ScreenManager.getInstance().setType(target);
				return true;
			}
			break;		
		case 266:
			DataPackEvent listDataEvent = (DataPackEvent) event;
			CategoryListScreen self = this;
			ItemInfo[] categories = listDataEvent.entries;
			    
			// The gap added here puts a spacer at child index 0, and selectCategory accounts for
			// it.
			clearList(self.list, 5);
			if (categories.length > 0)
			{	
				for (int i = 0; i < categories.length; i++)
				{
					ListPanel list = self.list;
					String label = categories[i].label;
					int id = categories[i].id;
					
					// Markers count from 1, and only the first item gets border sides 5 while the
					// rest get 4.
					String number = "" + (i + 1);
					int style = (i == 0) ? 5 : 4;		

					ChoiceItem categoryItem = new ChoiceItem(id, label, new Rect(0, 0, 100, 16));
					
					
					categoryItem.setAttachedIcon(new TiledItem(new Rect(0, 0, 18, 16), "button_square", false, 20, 16, 16));
					
					PanelStyle style1 = new PanelStyle(-1, -1, 4281709);
					style1.setAllMargins(-1);
					style1.setBorderSides(style);			
					categoryItem.setImages(style1, style1);
					categoryItem.setAlignment(6);
					categoryItem.setMargins(0, 0);
					categoryItem.setMarker(number);
					categoryItem.show();
					
					list.addChild(categoryItem);
				}					
									
				// Focus moves to the list (id 257) only when it has items.
				self.list.setLocked(true);	
				self.setFocus(257);
			}
			else
			{
			    // An empty reply shows a single text line, unlocks the list and clears the active
			    // widget.
			    self.list.addChild(new TextItem(self.texts.getString(194), 0, 0, 0, 20, 3, 0));
			    self.list.setLocked(false);
			    self.clearActive();
			}	
			
			// The pause ends in both branches once the reply has been handled.
			GameView.getInstance().setPaused(false);
			return true;
		}
		return super.handleEvent(event);
	}

	// Empties the list and puts a gap of `gap` pixels at its top (index 0, see selectCategory)
	private static void clearList(ListPanel list, int gap)
	{
		list.clearChildren();
		Screen.addSpacing(list, gap);
	}

	// Remembers the chosen category and opens screen 26
	private void selectCategory(int id, String name)
	{
		categoryName = name;
		// Subtracting 1 skips the spacer, so the first category (child 1) gives lastIndex 0.
		lastIndex = list.indexOfActive() - 1;
		categoryId = id;
		
		ScreenManager.getInstance().setType(26);
	}
	
	public static int getCategoryId()
	{
		return categoryId;
	}
	public static int getLastIndex()
	{		
		return lastIndex;
	}	
	public static String getCategoryName()
	{
		return categoryName;
	}
	

}
