package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class CategoryListScreen extends Screen{

	private Rect area;
	private Rect listArea; 
	
	private ListView list;
	private AppSettings texts;
	private int target;
	private static int lastIndex = 0;
	private static int categoryId = 0;
	private static String categoryName = "";
	
	public CategoryListScreen (int target)
	{
		super(256, new Rect(0, 0, 240, 320), 0, Screen.DEFAULT_STYLE, 3);
		reset();
		texts = AppSettings.getInstance();
		area = new Rect(0, 32, 240, 270);
		listArea = new Rect(10, 42, 220, 230);
		initHeader();
		setTopFrame(createTitle(texts.getText(339), 18));			
		
		Panel topBar = new Panel(0, null, area, 0);		
		topBar.setStyles(Style.get(0), new TitleStyle(null));
		topBar.setFocusable(false);
		
		add(topBar);
		
		list = new ListView(257, listArea, null, 0);
		list.setStyle(Style.get(0));				
		add(list);
		
		Panel button = new Panel(0, texts.getText(327), new Rect(((Rect) list).x, topBar.y + ((Rect) topBar).height - 20, ((Rect) list).width, 20), 3);
		button.setStyles(Style.get(0), Style.get(0));
		button.setFocusable(false);
		add(button);
				
		this.target = target;				
	}
	
	public void onShow()
	{	
		super.onShow();
				
				try
				{		
					Connection.getInstance().startWaiting("Getting cathegories list", 125000, 60);
					Connection.getSender(false).send(Requests.categoriesRequest(texts.getLogin(), texts.getPassword(), (byte) 0));
				}
				catch (IOException exception)
				{
					Connection.getInstance().setWaiting(false);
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
			if (hasDialog()) break;
			KeyEvent keyEvent = (KeyEvent) event;		
			if (keyEvent.keyCode == 20 || keyEvent.keyAction == 20) 
			{
				showDialog(new MessageDialog(this, 258, texts.getText(193), 1));	 			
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
				selectCategory(clicked.id, clicked.getText());
				return true;
			}
			break;	

	
		case 2: 
			MessageEvent msgEvent = (MessageEvent) event;
			
			if (msgEvent.target == 258)
			{
				closeDialog();
				return true;
			}
		
			break;
		
		case 5:
			CommandEvent commandEvent = (CommandEvent) event;						
			boolean consumed = false;
			switch (commandEvent.command)
			{
			case 1:			
				if (commandEvent.sourceId == 256)
				{	
					Widget item = list.getSelected(); 								
					if (item != null)
					{
						selectCategory(item.id, item.getText());
					}
					consumed = true;
				}
				break;	
			case 2:					
					Navigator.getInstance().show(target);
					consumed = true;	
			default: break;
			}
			if (consumed) return true;
			break;	
			
		case 6:			
			TimerEvent timerEvent = (TimerEvent) event;		
			if (timerEvent.value == 60)
			{
				Connection.getInstance().setWaiting(false);
				Navigator.getInstance().show(target);
				return true;
			}
			break;		
		case 266:
			CategoriesEvent listDataEvent = (CategoriesEvent) event;
			CategoryListScreen self = this;
			Category[] categories = listDataEvent.entries;
			    
			clearList(self.list, 5);
			if (categories.length > 0)
			{	
				for (int i = 0; i < categories.length; i++)
				{
					ListView list = self.list;
					String label = categories[i].label;
					int id = categories[i].id;
					
					String number = "" + (i + 1);
					int style = (i == 0) ? 5 : 4;		

					String number1 = number;
					ListButton cathegoryItem = new ListButton(id, label, new Rect(0, 0, 100, 16));
					
					
					cathegoryItem.setIcon(new Icon(new Rect(0, 0, 18, 16), "button_square", false, 20, 16, 16));
					
					Style style1 = new Style(-1, -1, 4281709);
					style1.setBackground(-1);
					style1.setFontStyle(style);			
					cathegoryItem.setStyles(style1, style1);
					cathegoryItem.setAlignment(6);
					cathegoryItem.setMargins(0, 0);
					cathegoryItem.setMarker(number1);
					cathegoryItem.updateSize();
					
					list.addItem(cathegoryItem);
				}					
									
				self.list.setFocusable(true);	
				self.setFocus(257);
			}
			else
			{
			    self.list.addItem(new TextItem(self.texts.getText(194), 0, 0, 0, 20, 3, 0));
			    self.list.setFocusable(false);
			    self.clearFocus();
			}	
			
			Connection.getInstance().setWaiting(false);
			return true;
		}
		return super.handleEvent(event);
	}

	// Remembers the chosen category and opens screen 26
	private void selectCategory(int id, String name)
	{
		categoryName = name;
		lastIndex = list.getSelectedIndex() - 1;
		categoryId = id;
		
		Navigator.getInstance().show(26);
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
