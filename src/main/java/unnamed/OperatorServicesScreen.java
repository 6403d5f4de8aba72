/*
 * Lets the user choose, operator by operator, which services to keep as items in GameSettings. The
 * constructor backs up the current items. onShow requests services for the first operator, and
 * each type 274 reply rebuilds the list, with the other operators shown as collapsed panels and
 * the selected operator's services as checkboxes. Ticking a box adds the service through putItem
 * and clearing it removes the service; clicking an operator panel records its index and requests
 * that operator's services. Command 1 discards the backup and saves the config, any other command
 * restores the backup, and both then post a NavigateEvent.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class OperatorServicesScreen extends Screen{

	private GameSettings settings;
	private ListPanel list;
	/**
	 * Index into getOperators() of the operator whose services are listed; it starts at 0 to match
	 * the request sent by onShow.
	 */
	private int selectedIndex = 0;
	
	
	public OperatorServicesScreen ()
	{
		super();	
		settings = GameSettings.getInstance();
		init();
		add(createTitle(settings.getString(148), 13));			
		
		Rect base = new Rect(4, 36, 232, 262);		
		ScrollingTextWidget topBar = new ScrollingTextWidget(0, null, base, 0);		
		topBar.setImages(PanelStyle.getPreset(0), new TitledBorder(settings.getString(147)));
		topBar.setLocked(false);
		super.add(topBar);
		
				
		// Shrinks base to fit inside the top bar: x 8, y 56, width 224, height 262 - 42 = 220,
		// leaving room for the title and the 20-pixel button.
		base.set(base.x + 4, base.y + 20, base.width - 8, base.height - 20 - 2 - 20);
				
		list = new ListPanel(1000, base, null, 0);
		list.setContent(PanelStyle.getPreset(0));		
		super.add(list);	
		// Taken before any edits, so that cancelling or a failed connection can restore the items.
		settings.backupItems();
		
		// The button covers the bottom 20 pixels of the top bar, at y = 36 + 262 - 20 = 278.
		ScrollingTextWidget button = new ScrollingTextWidget(0, settings.getString(292), new Rect(topBar.x, topBar.y + topBar.height - 20, topBar.width, 20), 3);
		button.setMargins(2, 2);
		
		button.setLocked(false);
		button.setImages(PanelStyle.getPreset(0), PanelStyle.getPreset(0));
		super.add(button);
		
		
	}	
	
	public void onShow()
		{		
			super.onShow();		
			
			// Requires at least one operator, because operators[0] is read unconditionally.
			IdName[] operators = settings.getOperators();
			try
			{
							
				GameView.openConnection(false).send(PacketFactory.servicesRequest(settings.getUserId(), settings.getSessionId(), operators[0].id));
				// The 10 passed here matches the timer value that case 6 treats as a failed
				// connection.
				GameView.getInstance().showDialogWithParam("Connecting ...", 160000, 10);
					
			} catch (IOException exception) {exception.printStackTrace(); GameView.addMessage(new IntMessage(10));}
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
						
						// While a dialog is open, key presses go to super.handleEvent.
						if (hasDialog()) break;
						KeyPressEvent keyEvent = (KeyPressEvent) event;		
						// Code 20 in either keyCode or keyAction opens confirmation dialog 5465.
						if (keyEvent.keyCode == 20 || keyEvent.keyAction == 20) 
							{
								showDialog(new DialogBox(this, 5465, settings.getString(293), 1));	 			
							}
							else
								handleKey(keyEvent.keyCode,  keyEvent.keyAction);
						
							return true;			

			case 2: 
								// Any action event closes the open dialog; only target 60, the
								// connection-failure dialog, also restores the backup and leaves.
								closeDialog();
								ActionEvent msgEvent = (ActionEvent) event;					
								if (msgEvent.target == 60)
									{
										settings.restoreItems();
										GameView.addMessage(new NavigateEvent(id, this));
										}
									
									return true;
			case 4:
									// Item clicks are ignored while a dialog is shown.
									if (hasDialog()) break;	
									handleItemEvent(event);
									return true;			
			case 5:
											if (hasDialog()) break;	
															KeyPressEvent commandEvent = (KeyPressEvent) event;					
															// Command 1 keeps the edits and persists them, any
															// other command reverts them, and both then navigate
															// away.
															if (commandEvent.keyCode == 1)
																{
																	settings.discardItemsBackup();
																	settings.saveGameConfig();
																}
															else 
																	{
																	settings.restoreItems();
																	}
																	GameView.addMessage(new NavigateEvent(id, this));
					
																	return true;
			case 6: 
																		IntMessage timerEvent = (IntMessage) event;					
																		// Value 10 marks a failed or timed-out request and
																		// opens dialog 60, which case 2 handles.
																		if (timerEvent.value == 10)
																			{
																				showDialog(new DialogBox(this, 60, "Can't establish connection to the server", 1));	
																				GameView.getInstance().setPaused(false);
																				return true;
																				}	
					
																	break;
																				
			case 274: 
																							IdName [] operators = settings.getOperators();		
																								ServicesEvent info = (ServicesEvent) event;
																							FileRecord[] services = info.entries;
																							
																							this.list.clearChildren();
																							// Other operators are shown collapsed, the selected one lists its services
																							for (int i = 0; i < operators.length; i++)
																							{
																								if (i != selectedIndex)
																									{
																										ScrollingTextWidget operatorPanel = new ScrollingTextWidget(operators[i].id, operators[i].name, new Rect(0, 0, 0, 20), 3);
																										operatorPanel.setAlignment(3);
																										operatorPanel.setImages(PanelStyle.getPreset(0), PanelStyle.getPreset(0));
																										this.list.addChild(operatorPanel);
																									}
																									else
																								{
																									for (int j = 0; j < services.length; j++)
																									{
																									
																									int id = services[j].number;
																									String label = services[j].label;
																									byte type = services[j].kind;
																									
																									// A service starts ticked when it is already stored
																									// as an item or when its kind is 0; kind 0 also uses
																									// the "checkbox2" icon.
																									boolean visible = settings.indexOfItem(id) >= 0;
																									visible |= type == 0;

																									
																									CheckBox selector = new CheckBox(id, label, new Rect(0, 0, 240, 20), visible);
																									if (type == 0) selector.setAttachedIcon(new TiledItem(new Rect(0, 0, 15, 15), "checkbox2", false, 6, 15, 15));
																									else selector.setAttachedIcon(new TiledItem(new Rect(0, 0, 15, 15), "checkbox", false, 6, 15, 15));
																										
																									// The kind is stored in the tag so that
																									// handleItemEvent can pass it to putItem.
																									selector.tag = new Integer(type);
																									PanelStyle style = PanelStyle.getPreset(0);
																									selector.setImages(style, style);
																									selector.onShown();
																									
																									list.addChild(selector);
																									}
																								}
																							}								
																								
																							
																							list.onShown();
																								// Focus goes to the list (id 1000) once it has been
																								// rebuilt.
																								setFocus(1000);
																								GameView.getInstance().setPaused(false);
																							
																							return true; 	
					
			
					}
					
		return super.handleEvent(event);
					}


private boolean handleItemEvent(Event event) 
		 {
			 Widget selector = ((ItemEvent) event).item;			
		 				
		 	
		 	
					// A checkbox click toggles the stored item and never triggers a new request.
					if (selector instanceof CheckBox)
						{	
							boolean checked;
							
							if (((CheckBox) selector).checked)
						 						{
							 						int itemType = ((Integer) selector.tag).intValue();						 							
							 						// When putItem returns false, the box is cleared
							 						// again and dialog 1001 shows string 149.
							 						checked = settings.putItem(selector.id, selector.getLabel(), itemType);
							 						if (!checked)
							 						{
							 							
								 							((CheckBox) selector).setChecked(false);
								 							showDialog(new DialogBox(this, 1001, settings.getString(149), 1));					 								
							 						}
						 							
							 						
						 				}
							 				else 	
							 				{
							 					// Clearing a box removes the service's item by id.
							 					settings.removeItem(selector.id);						 					
							 				}
							 				return true;
							 			} 
				 				
					
				// Selecting an operator requests its services
				int selectedId = selector.id;				
				// If the id matches no operator, the index falls back to 0, while the request
				// still uses the clicked id.
				int index = 0;
				IdName [] operators =  settings.getOperators();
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
											GameView.openConnection(false).send(PacketFactory.servicesRequest(settings.getUserId(), settings.getSessionId(), selector.id));
											GameView.getInstance().showDialogWithParam("Connecting ...", 160000, 10);
											}
									catch (IOException exception)
									{
											exception.printStackTrace();
											// A send failure takes the same path as a timeout,
											// through IntMessage(10) and case 6.
											GameView.addMessage(new IntMessage(10));
									}
	
	
	
	return true;
	}
		 			
}
