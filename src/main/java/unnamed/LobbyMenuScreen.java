package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class LobbyMenuScreen extends Screen
{
private GameSettings resources;
private RotaryPicker menu;
private static int selectedIndex = 401;
private Panel titleLabel;

public LobbyMenuScreen()
{
super(0, new Rect(0, 0, 240, 320), 0, Screen.defaultStyle, 0);
init();
layout();
resources = GameSettings.getInstance();
titleLabel = createTitle(resources.getString(434), 13);
super.addChild(titleLabel);
menu = new RotaryPicker(101, new Rect(4, 36, 232, 262), null);
ScrollingTextWidget icon1 = new ScrollingTextWidget(400, resources.getString(132), new Rect(0, 0, 48, 48), "icons_all_8bit", 48, 48, 0, 0, 3);
icon1.tag = resources.getString(113);
menu.setItem(icon1, 4);
ScrollingTextWidget icon2 = new ScrollingTextWidget(401, resources.getString(123), new Rect(0, 0, 48, 48), "icons_all_8bit", 48, 48, 0, 0, 3);
icon2.tag = resources.getString(104);
menu.setItem(icon2, 0);
ScrollingTextWidget icon3 = new ScrollingTextWidget(402, resources.getString(126), new Rect(0, 0, 48, 48), "icons_all_8bit", 48, 48, 0, 0, 3);
icon3.tag = resources.getString(107);
menu.setItem(icon3, 1);
ScrollingTextWidget icon4 = new ScrollingTextWidget(403, resources.getString(125), new Rect(0, 0, 48, 48), "icons_all_8bit", 48, 48, 0, 0, 3);
icon4.tag = resources.getString(106);
menu.setItem(icon4, 6);
ScrollingTextWidget icon5 = new ScrollingTextWidget(404, resources.getString(128), new Rect(0, 0, 48, 48), "icons_all_8bit", 48, 48, 0, 0, 3);
icon5.tag = resources.getString(109);
menu.setItem(icon5, 2);
ScrollingTextWidget icon6 = new ScrollingTextWidget(405,resources.getString(124), new Rect(0, 0, 48, 48), "icons_all_8bit", 48, 48, 0, 0, 3);
icon6.tag = resources.getString(105);
menu.setItem(icon6, 18);


ScrollingTextWidget icon21 = new ScrollingTextWidget(406,resources.getString(151), new Rect(0, 0, 48, 48), "icons_all_8bit", 48, 48, 0, 0, 3);
icon21.tag = resources.getString(152);
menu.setItem(icon21, 22);

ScrollingTextWidget icon22 = new ScrollingTextWidget(407,resources.getString(280), new Rect(0, 0, 48, 48), "icons_all_8bit", 48, 48, 0, 0, 3);
icon22.tag = resources.getString(281);
menu.setItem(icon22, 14);

ScrollingTextWidget icon23 = new ScrollingTextWidget(413,resources.getString(490), new Rect(0, 0, 48, 48), "icons_all_8bit", 48, 48, 0, 0, 3);
icon23.tag = resources.getString(283);
menu.setItem(icon23, 8);

ScrollingTextWidget icon18 = new ScrollingTextWidget(408,resources.getString(127), new Rect(0, 0, 48, 48), "icons_all_8bit", 48, 48, 0, 0, 3);
icon18.tag = resources.getString(108);
menu.setItem(icon18, 24);

ScrollingTextWidget icon19 = new ScrollingTextWidget(409,resources.getString(129), new Rect(0, 0, 48, 48), "icons_all_8bit", 48, 48, 0, 0, 3);
icon19.tag = resources.getString(110);
menu.setItem(icon19, 23);

ScrollingTextWidget icon20 = new ScrollingTextWidget(410,resources.getString(173), new Rect(0, 0, 48, 48), "icons_all_8bit", 48, 48, 0, 0, 3);
icon20.tag = resources.getString(174);
menu.setItem(icon20, 21);

ScrollingTextWidget icon24 = new ScrollingTextWidget(411,resources.getString(131), new Rect(0, 0, 48, 48), "icons_all_8bit", 48, 48, 0, 0, 3);
icon24.tag = resources.getString(112);
menu.setItem(icon24, 17);

ScrollingTextWidget icon25 = new ScrollingTextWidget(412,resources.getString(130), new Rect(0, 0, 48, 48), "icons_all_8bit", 48, 48, 0, 0, 3);
icon25.tag = resources.getString(111);
menu.setItem(icon25, 20);

super.addChild(menu);
}

private void refreshTitle()
{
Widget widget = getActive();
ScrollingTextWidget item;
if (widget != null && widget.getParent().id == 101 && (widget instanceof ScrollingTextWidget))
	{
	item = (ScrollingTextWidget)widget;
	titleLabel.selectItem(item.getFocusedStyle());
	}
}

public static void setSelectedIndex(int index)
{
selectedIndex = 400 + index;
}

public final void paint(Graphics graphics)
{
super.paint(graphics);
super.paintOverlay(graphics);
}

public final void onShow()
{
super.onShow();
this.menu.findChildById(selectedIndex);
String pendingText;
if (selectedIndex == 405)
	this.showConfirmMenu();
this.refreshTitle();
pendingText = this.resources.takeWelcomeText();
if (this.resources.isShowWelcome() && pendingText.length() > 0)
	{
	MessageBox welcomeBox = new MessageBox(this, 1004, pendingText, null, 3, null, 1, false);
	welcomeBox.titleText.setDefaultFont(2);
	welcomeBox.addCheckItem(1111, this.resources.getString(602), 12, false, null, true);
	welcomeBox.allowAutoSelect = false;

	String okLabel = "Ok";
		if (welcomeBox.submitButton != null) {
			welcomeBox.submitButton.setLabel(okLabel);
			welcomeBox.handler.updateText(1, 1, okLabel);
		}
		this.openScreen(welcomeBox);
	welcomeBox.findChildById(53248);
	}

}

public final boolean handleEvent(Event message)
{
switch (message.type)
	{
	case 1:
		KeyPressEvent event = (KeyPressEvent)message;
		if (!this.isDialogOpen())
			{
			this.handleKeyPress(event.keyCode, event.keyAction);
			this.refreshTitle();
			return true;
			}
		else if (event.keyCode == 20 || event.keyAction == 20)
			{
			boolean handled = false;
			if (this.isDialogOpen())
				{
				Widget activeItem = (Widget)this.getOverlay();
				switch (activeItem.id)
					{
					case 121:
						this.openScreen(new DialogBox(this, 1001, this.resources.getString(193), 1));
						handled = true;
						break;
					}
				}

			if (handled)
				{
				return true;
				}
			}
		break;
	case 2:
		if (this.handleCommand(message))
			{
			return true;
			}
		break;
	case 4:
		ItemEvent itemEvent = (ItemEvent)message;
		Widget item = itemEvent.item;
		boolean itemHandled = false;

		if (!this.isDialogOpen() && item.getParent().id == 101)
			{
			selectedIndex = item.id;
			switch (item.id)
				{
				case 400:
					this.openScreen(new DialogBox(this, 110, this.resources.getString(134), 2));
					itemHandled = true;
					break;
				case 401:
					if (this.resources.getCities().length == 0)
						{
						this.openScreen(new DialogBox(this, 111, this.resources.getString(133), 1));
						}
					else
						{
						ScreenManager.getInstance().setType(13);
						}
					itemHandled = true;
					break;
				case 402:
					MessageBox selectBox = new MessageBox(this, 120, this.resources.getString(317), null, 2, null, 3, false);
					selectBox.getHandler().updateText(1, 1, "Select");
					selectBox.setListHeight(70);
					selectBox.addOption(1, this.resources.getString(319), false);
					selectBox.addOption(3, this.resources.getString(321), false);
					selectBox.addOption(0, this.resources.getString(318), true);
					selectBox.addOption(2, this.resources.getString(320), false);
					this.openScreen(selectBox);
					itemHandled = true;
					break;
				case 403:
					ScreenManager.getInstance().setTypeWithParam(6, 12);
					itemHandled = true;
					break;
				case 404:
					MessageBox listBox = new MessageBox(this, 1002, this.resources.getString(486), null, 2, null, 3, false);
					listBox.setListHeight(70);
					listBox.addOption(1, this.resources.getString(457), false);
					listBox.addOption(2, this.resources.getString(485), false);
					listBox.addOption(3, this.resources.getString(484), false);
					listBox.setConfirmText(this.resources.getString(178));
					this.openScreen(listBox);
					itemHandled = true;
					break;
				case 405:
					showConfirmMenu();
					itemHandled = true;
					break;
				case 406:
					ScreenManager.getInstance().setTypeWithParam(37, 12);
					itemHandled = true;				
					break;
				case 407:
					ScreenManager.getInstance().setTypeWithParam(33, 12);
					itemHandled = true;				
					break;
				case 408:
					ScreenManager.getInstance().setTypeWithParam(15, 12);
					itemHandled = true;				
					break;
				case 409:
					ScreenManager.getInstance().setTypeWithParam(39, 12);
					itemHandled = true;					
					break;
				case 410:
		            AccountScreen accountScreen = new AccountScreen(this, 1000);
		            this.setIdleTimeout(0);
		            this.openScreen(accountScreen);
					itemHandled = true;					
					break;
				case 411:
					this.setIdleTimeout(0);
					this.openScreen(new PaymentScreen());
					itemHandled = true;
					break;
				case 412:
					ScreenManager.getInstance().setTypeWithParam(38, 12);
					itemHandled = true;					
					break;
				case 413:
					MediaCentreScreen.setSearchTerm(this.resources.getString(490));
					ScreenManager.getInstance().setTypeWithParam(15, 12);
					itemHandled = true;					
					break;
				}
			}
		if (itemHandled)
			{
			return true;
			}
		break;
		
	case 10:
		NavigateEvent navigateEvent = (NavigateEvent)message;
		setIdleTimeout(100);
		if (navigateEvent.screenId == 512) {
			finish();
			showConfirmMenu();
			return true;
		}
		break;
	case 6:
		IntMessage intMessage = (IntMessage)message;
		if (intMessage.value == 666999666) {
			GameView.getInstance().setPaused(false);
			ScreenManager.getInstance().setTypeForced(8);
		return true;
		
		}
		break;
	case 306:
		if (!this.isDialogOpen())
			{
			ResponseEvent responseEvent = (ResponseEvent)message;

			if(responseEvent.status == 0 && responseEvent.code ==2048){
				GameView.getInstance().setPaused(false);
				ScreenManager.getInstance().setTypeForced(8);
				return true;
			}

			
			return true;
			}

	default:
	}

return super.handleEvent(message);
}

private void showConfirmMenu() 
{
    MessageBox menu3 = new MessageBox(this, 121, this.resources.getString(276), null, 2, null, 3, false);
    menu3.setListHeight(70);
    menu3.addOption(1, this.resources.getString(322), false);
    menu3.addOption(2, this.resources.getString(323), false);
    menu3.addOption(3, this.resources.getString(475), false);
    this.openScreen(menu3);
}
  
private boolean handleCommand(Event message)
{
ActionEvent action = (ActionEvent)message;
switch (action.target)
	{
	case 110:
		super.dismissDialog();
		super.setIdleTimeout(100);
		if (action.value == 4)
			{
			try{			
                KeepAliveTimer.stop();
                GameView.setTickLimits(0, 0);
                GameView.openConnection(false).clearQueue();
                NetClient init = GameView.openConnection(false);
               
                //push the scores to the server
                init.send(PacketFactory.createQuit(resources.getUserId(), resources.getSessionId()));

				GameView.getInstance().showDialogWithParam("Connecting ...", 160000L, 666999666);
                
			} catch (IOException ex) {
				ex.printStackTrace();
				GameView.handleError(ex);
			}    
			}
		return true;
	case 111:
		super.dismissDialog();
		super.setIdleTimeout(100);
		return true;
	case 116:
	case 1003:
		super.dismissDialog();
		super.setIdleTimeout(100);
		return true;
	case 117:
		if (action.value == 4)
			{
			ScreenManager.getInstance().setTypeWithParam(15, 12);
			}
		super.dismissDialog();
		super.setIdleTimeout(100);
		return true;
	case 120:
		super.dismissDialog();
		super.setIdleTimeout(100);
		if (action.value == 1)
			{
			if (((Widget)action.data).id == 1)
				{
				ScreenManager.getInstance().setTypeWithParam(32, 12);
				}
			else if (((Widget)action.data).id == 2)
				{
				ScreenManager.getInstance().setTypeWithParam(27, 12);
				}
			else if (((Widget)action.data).id == 0)
				{
				ScreenManager.getInstance().setTypeWithParam(28, 12);
				}
				else if (((Widget)action.data).id == 3)
				{
				ScreenManager.getInstance().setTypeWithParam(40, 12);
				}


			}

		return true;
	case 121:
		if (action.value == 1)
			{
			switch (((Widget)action.data).id)
				{
				case 1:
					super.setIdleTimeout(0);
					this.openScreen(new AuctionListScreen(0, 12));
					break;
				case 2:
					ScreenManager.getInstance().setTypeWithParam(25, 12);
					break;
				case 3:
					super.setIdleTimeout(0);
					this.openScreen(new AuctionListScreen(2, 12));
					break;
				}
			}
		else
			{
			super.dismissDialog();
			super.setIdleTimeout(100);
			}

		return true;
	case 1000:
		if (action.value != 1)
			{
			super.dismissDialog();
			super.setIdleTimeout(100);
			}

		return true;
	case 1001:
		super.dismissDialog();
		super.setIdleTimeout(100);
		this.showConfirmMenu();
		return true;
	case 1002:
		if (action.value == 1)
			{
			switch (((Widget)action.data).id)
				{
				case 1:
					ScreenManager.getInstance().setTypeWithParam(16, 12);
					break;
				case 2:
					ScreenManager.getInstance().setTypeWithParam(48, 12);
					break;
				case 3:
					ScreenManager.getInstance().setTypeWithParam(49, 12);
					break;
				}
			}
		else
			{
			super.dismissDialog();
			super.setIdleTimeout(100);
			}

		return true;
	case 1004:
		if ((Widget)action.data != null)
			{
			this.resources.loadGameConfig();
			this.resources.dismissWelcome();
			this.resources.saveGameConfig();
			}

		super.dismissDialog();
		super.setIdleTimeout(100);
		return true;
	default:
		return false;
	}
}

public final void tick(long time)
{
super.tick(time);
}
}
