package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class OperatorServicesScreen extends Screen{

	private AppSettings settings;
	private ListView list;
	private int selectedIndex = 0;
	
	
	public OperatorServicesScreen ()
	{
		super();	
		settings = AppSettings.getInstance();
		initHeader();
		setTopFrame(createTitle(settings.getText(148), 13));			
		
		Rect base = new Rect(4, 36, 232, 262);		
		Panel topBar = new Panel(0, null, base, 0);		
		topBar.setStyles(Style.get(0), new TitleStyle(settings.getText(147)));
		topBar.setFocusable(false);
		super.add(topBar);
		
				
		base.set(base.x + 4, base.y + 20, base.width - 8, base.height - 20 - 2 - 20);
				
		list = new ListView(1000, base, null, 0);
		list.setStyle(Style.get(0));		
		super.add(list);	
		settings.beginEdit();
		
		Panel button = new Panel(0, settings.getText(292), new Rect(((Rect) topBar).x, topBar.y + ((Rect) topBar).height - 20, ((Rect) topBar).width, 20), 3);
		button.setMargins(2, 2);
		
		button.setFocusable(false);
		button.setStyles(Style.get(0), Style.get(0));
		super.add(button);
		
		
	}	
	
	public void onShow()
		{		
			super.onShow();		
			
			Operator[] operators = settings.getOperators();
			try
			{
							
				Connection.getSender(false).send(Requests.servicesRequest(settings.getLogin(), settings.getPassword(), operators[0].id));
				Connection.getInstance().startWaiting("Connecting ...", 160000, 10);
					
			} catch (IOException exception) {exception.printStackTrace();}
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
								showDialog(new MessageDialog(this, 5465, settings.getText(293), 1));	 			
							}
							else
								handleKey(keyEvent.keyCode,  keyEvent.keyAction);
						
							return true;			

			case 2: 
								closeDialog();
								MessageEvent msgEvent = (MessageEvent) event;					
								if (msgEvent.target == 60)
									{
										settings.cancelEdit();
										Connection.execute(new ScreenTask(id, this));
										}
									
									return true;
			case 4:
									if (hasDialog()) break;	
									handleItemEvent(event);
									return true;			
			case 5:
											if (hasDialog()) break;	
															CommandEvent commandEvent = (CommandEvent) event;					
															if (commandEvent.command == 1)
																{
																	settings.commitEdit();
																	settings.save();
																}
															else 
																	{
																	settings.cancelEdit();
																	}
																	Connection.execute(new ScreenTask(id, this));
					
																	return true;
			case 6: 
																		TimerEvent timerEvent = (TimerEvent) event;					
																		if (timerEvent.value == 10)
																			{
																				showDialog(new MessageDialog(this, 60, "Can't establish connection to the server", 1));	
																				Connection.getInstance().setWaiting(false);
																				return true;
																				}	
					
																	break;
																				
			case 274: 
																							Operator [] operators = settings.getOperators();		
																								ServicesEvent info = (ServicesEvent) event;
																							Service[] services = info.entries;
																							
																							this.list.clear();
																							// Other operators are shown collapsed, the selected one lists its services
																							for (int i = 0; i < operators.length; i++)
																							{
																								if (i != selectedIndex)
																									{
																										Panel operatorPanel = new Panel(operators[i].id, operators[i].name, new Rect(0, 0, 0, 20), 3);
																										operatorPanel.setAlignment(3);
																										operatorPanel.setStyles(Style.get(0), Style.get(0));
																										this.list.addItem(operatorPanel);
																									}
																									else
																								{
																									for (int j = 0; j < services.length; j++)
																									{
																									
																									int id = services[j].number;
																									String label = services[j].label;
																									byte type = services[j].kind;
																									
																									boolean visible = settings.indexOfService(id) >= 0;
																									visible |= type == 0;

																									
																									CheckItem selector = new CheckItem(id, label, new Rect(0, 0, 240, 20), visible);
																									if (type == 0) selector.setIcon(new Icon(new Rect(0, 0, 15, 15), "checkbox2", false, 6, 15, 15));
																									else selector.setIcon(new Icon(new Rect(0, 0, 15, 15), "checkbox", false, 6, 15, 15));
																										
																									selector.tag = new Integer(type);
																									Style style = Style.get(0);
																									selector.setStyles(style, style);
																									selector.updateSize();
																									
																									list.addItem(selector);
																									}
																								}
																							}								
																								
																							
																							list.updateLayout();
																								setFocus(1000);
																								Connection.getInstance().setWaiting(false);
																							
																							return true; 	
					
			
					}
					
		return super.handleEvent(event);
					}


private boolean handleItemEvent(Event event) 
		 {
			 Widget selector = ((ItemEvent) event).item;			
		 				
		 	
		 	
					if (selector instanceof CheckItem)
						{	
							boolean checked;
							
							if (selector.isChecked())
						 						{
							 						int itemType = ((Integer) selector.tag).intValue();						 							
							 						checked = settings.addService(selector.id, selector.getText(), itemType);
							 						if (!checked)
							 						{
							 							
								 							((CheckItem) selector).setChecked(false);
								 							showDialog(new MessageDialog(this, 1001, settings.getText(149), 1));					 								
							 						}
						 							
							 						
						 				}
							 				else 	
							 				{
							 					settings.removeService(selector.id);						 					
							 				}
							 				return true;
							 			} 
				 				
					
				// Selecting an operator requests its services
				int selectedId = selector.id;				
				int index = 0;
				Operator [] operators =  settings.getOperators();
				for (int i = 0; i < operators.length; i++)
									{
										if (operators[i].id == selectedId)
										{
											index = i;
											break;
										}
									}
									selectedIndex = index;	
									try
										{
											Connection.getSender(false).send(Requests.servicesRequest(settings.getLogin(), settings.getPassword(), selector.id));
											Connection.getInstance().startWaiting("Connecting ...", 160000, 10);
											}
									catch (IOException exception)
									{
											exception.printStackTrace();
									}
	
	
	
	return true;
	}
		 			
}
