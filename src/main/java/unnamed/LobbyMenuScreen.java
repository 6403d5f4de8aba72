/*
 * Builds the main lobby menu as a rotary picker of fourteen icons with ids 400 to 413, and turns
 * the player's choices into screen switches through ScreenManager or into dialogs opened over this
 * screen. handleEvent dispatches by event type. Item selections are routed by icon id. Dialog
 * results arrive as type-2 events and go to handleCommand, which matches the id each dialog was
 * created with. Strings and settings come from the GameSettings singleton. The static
 * selectedItemId outlives each instance, so onShow can refocus the icon chosen last time and
 * reopen the services menu.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class LobbyMenuScreen extends Screen
{
/**
 * GameSettings singleton that supplies localized strings by numeric key, the city list, the
 * pending welcome text and the welcome setting that is saved to the game config.
 */
private GameSettings resources;
private RotaryPicker menu;
/**
 * Static, so a new lobby screen starts on the icon picked last time. It defaults to 401, the city
 * icon. It is updated by every handled picker selection and by setSelectedIndex.
 */
private static int selectedItemId = 401;
/**
 * Its selected item follows the focused icon through refreshTitle.
 */
private Panel titleLabel;

public LobbyMenuScreen()
{
super(0, new Rect(0, 0, 240, 320), 0, Screen.defaultStyle, 0);
init();
layout();
resources = GameSettings.getInstance();
titleLabel = createTitle(resources.getString(434), 13);
super.addChild(titleLabel);
// The picker has id 101. refreshTitle and the item-selection branch of handleEvent both test
// getParent().id == 101, so they react only to items inside this menu.
menu = new RotaryPicker(101, new Rect(4, 36, 232, 262), null);
// Each icon's id (400 upward) is the case handled in handleEvent, and its tag holds a second
// localized string. Id 400 is logout, which opens confirm dialog 110.
ScrollingTextWidget logoutIcon = new ScrollingTextWidget(400, resources.getString(132), new Rect(0, 0, 48, 48), "icons_all_8bit", 48, 48, 0, 0, 3);
logoutIcon.tag = resources.getString(113);
menu.setItem(logoutIcon, 4);
ScrollingTextWidget cityIcon = new ScrollingTextWidget(401, resources.getString(123), new Rect(0, 0, 48, 48), "icons_all_8bit", 48, 48, 0, 0, 3);
cityIcon.tag = resources.getString(104);
menu.setItem(cityIcon, 0);
ScrollingTextWidget communityIcon = new ScrollingTextWidget(402, resources.getString(126), new Rect(0, 0, 48, 48), "icons_all_8bit", 48, 48, 0, 0, 3);
communityIcon.tag = resources.getString(107);
menu.setItem(communityIcon, 1);
ScrollingTextWidget avatarIcon = new ScrollingTextWidget(403, resources.getString(125), new Rect(0, 0, 48, 48), "icons_all_8bit", 48, 48, 0, 0, 3);
avatarIcon.tag = resources.getString(106);
menu.setItem(avatarIcon, 6);
ScrollingTextWidget quizIcon = new ScrollingTextWidget(404, resources.getString(128), new Rect(0, 0, 48, 48), "icons_all_8bit", 48, 48, 0, 0, 3);
quizIcon.tag = resources.getString(109);
menu.setItem(quizIcon, 2);
ScrollingTextWidget servicesIcon = new ScrollingTextWidget(405,resources.getString(124), new Rect(0, 0, 48, 48), "icons_all_8bit", 48, 48, 0, 0, 3);
servicesIcon.tag = resources.getString(105);
menu.setItem(servicesIcon, 18);


ScrollingTextWidget mailboxIcon = new ScrollingTextWidget(406,resources.getString(151), new Rect(0, 0, 48, 48), "icons_all_8bit", 48, 48, 0, 0, 3);
mailboxIcon.tag = resources.getString(152);
menu.setItem(mailboxIcon, 22);

ScrollingTextWidget myContentIcon = new ScrollingTextWidget(407,resources.getString(280), new Rect(0, 0, 48, 48), "icons_all_8bit", 48, 48, 0, 0, 3);
myContentIcon.tag = resources.getString(281);
menu.setItem(myContentIcon, 14);

// The search icon has id 413 even though it is added between 407 and 408. Behaviour follows the
// id, not the order of construction.
ScrollingTextWidget searchIcon = new ScrollingTextWidget(413,resources.getString(490), new Rect(0, 0, 48, 48), "icons_all_8bit", 48, 48, 0, 0, 3);
searchIcon.tag = resources.getString(283);
menu.setItem(searchIcon, 8);

ScrollingTextWidget mediaCentreIcon = new ScrollingTextWidget(408,resources.getString(127), new Rect(0, 0, 48, 48), "icons_all_8bit", 48, 48, 0, 0, 3);
mediaCentreIcon.tag = resources.getString(108);
menu.setItem(mediaCentreIcon, 24);

ScrollingTextWidget subscriptionsIcon = new ScrollingTextWidget(409,resources.getString(129), new Rect(0, 0, 48, 48), "icons_all_8bit", 48, 48, 0, 0, 3);
subscriptionsIcon.tag = resources.getString(110);
menu.setItem(subscriptionsIcon, 23);

ScrollingTextWidget accountIcon = new ScrollingTextWidget(410,resources.getString(173), new Rect(0, 0, 48, 48), "icons_all_8bit", 48, 48, 0, 0, 3);
accountIcon.tag = resources.getString(174);
menu.setItem(accountIcon, 21);

ScrollingTextWidget buyCreditIcon = new ScrollingTextWidget(411,resources.getString(131), new Rect(0, 0, 48, 48), "icons_all_8bit", 48, 48, 0, 0, 3);
buyCreditIcon.tag = resources.getString(112);
menu.setItem(buyCreditIcon, 17);

ScrollingTextWidget inviteIcon = new ScrollingTextWidget(412,resources.getString(130), new Rect(0, 0, 48, 48), "icons_all_8bit", 48, 48, 0, 0, 3);
inviteIcon.tag = resources.getString(111);
menu.setItem(inviteIcon, 20);

super.addChild(menu);
}

/**
 * Updates the title only when the focused widget is a ScrollingTextWidget inside picker 101. It
 * passes that widget's focused style to titleLabel. In every other case the title keeps its
 * current item.
 */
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

/**
 * Maps a zero-based index to an icon id. For example, index 5 gives 405, so the next onShow
 * reopens the services menu.
 */
public static void setSelectedIndex(int index)
{
selectedItemId = 400 + index;
}

public final void paint(Graphics graphics)
{
super.paint(graphics);
// The overlay is painted after the base screen, so open dialogs appear on top of the menu.
super.paintOverlay(graphics);
}

public final void onShow()
{
super.onShow();
// Refocuses the remembered icon before refreshTitle reads the active widget.
this.menu.findChildById(selectedItemId);
String pendingText;
if (selectedItemId == 405)
	this.showServicesMenu();
this.refreshTitle();
// The welcome text is fetched on every show, before the check. It must not be null, because
// length() is called on it.
pendingText = this.resources.takeWelcomeText();
// The welcome box appears only when the setting allows it and there is text. Its id 1004 routes
// its result to the case 1004 branch of handleCommand.
if (this.resources.isShowWelcome() && pendingText.length() > 0)
	{
	MessageBox welcomeBox = new MessageBox(this, 1004, pendingText, null, 3, null, 1, false);
	welcomeBox.titleText.setDefaultFont(2);
	// Adds check item 1111. When the box closes with a non-null widget, handleCommand stores that
	// the welcome has been dismissed.
	welcomeBox.addCheckItem(1111, this.resources.getString(602), 12, false, null, true);
	welcomeBox.allowAutoSelect = false;

	String okLabel = "Ok";
		// The submit label is replaced with "Ok" only when the box has a submit button. updateText
		// keeps the handler's text for slot 1 in step with it.
		if (welcomeBox.submitButton != null) {
			welcomeBox.submitButton.setLabel(okLabel);
			welcomeBox.handler.updateText(1, 1, okLabel);
		}
		this.openScreen(welcomeBox);
	welcomeBox.findChildById(53248);
	}

}

/**
 * Types handled here: 1 key press, 2 dialog command, 4 item selected, 10 navigation, 6 integer
 * message, 306 server response. Anything not consumed falls through to super.handleEvent.
 */
public final boolean handleEvent(Event message)
{
switch (message.type)
	{
	case 1:
		KeyPressEvent event = (KeyPressEvent)message;
		// With no dialog open, every key is consumed and the title is refreshed, because the key
		// may have moved focus in the picker.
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
				// Key 20 is handled only over the services menu (id 121). It opens info dialog
				// 1001, and closing that dialog reopens the services menu through handleCommand.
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

		// Acts only with no dialog open and for items of picker 101. selectedItemId is recorded
		// before dispatch. An id with no case leaves itemHandled false, and the event goes to
		// super.
		if (!this.isDialogOpen() && item.getParent().id == 101)
			{
			selectedItemId = item.id;
			switch (item.id)
				{
				case 400:
					this.openScreen(new DialogBox(this, 110, this.resources.getString(134), 2));
					itemHandled = true;
					break;
				case 401:
					// With an empty city list, a message dialog 111 opens instead of the switch to
					// screen type 13.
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
					// The community chooser's option ids 0 to 3 map to screen types in the case
					// 120 branch of handleCommand. Only option 0 is added with true.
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
					// The quiz list has id 1002. Its options 1 to 3 map to screen types 16, 48 and
					// 49 in handleCommand.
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
					showServicesMenu();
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
		            // The idle timeout is set to 0 before the account screen or the payment screen
		            // opens. Closing a dialog generally restores it to 100.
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
					// Search stores string 490 as the media-centre search term, then switches to
					// the same screen type (15) as the media-centre icon.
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
		// Every navigation event resets the idle timeout to 100. Screen id 512 also finishes the
		// current overlay and reopens the services menu.
		setIdleTimeout(100);
		if (navigateEvent.screenId == 512) {
			finish();
			showServicesMenu();
			return true;
		}
		break;
	case 6:
		IntMessage intMessage = (IntMessage)message;
		// 666999666 is the parameter given to showDialogWithParam during logout. When it comes
		// back, the game is unpaused and screen type 8 is forced.
		if (intMessage.value == 666999666) {
			GameView.getInstance().setPaused(false);
			ScreenManager.getInstance().setTypeForced(8);
		return true;
		
		}
		break;
	case 306:
		// With no dialog open, every response is consumed. Status 0 with code 2048 ends the same
		// way as a completed logout. With a dialog open, control falls through default to
		// super.handleEvent.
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

private void showServicesMenu() 
{
    MessageBox servicesMenu = new MessageBox(this, 121, this.resources.getString(276), null, 2, null, 3, false);
    servicesMenu.setListHeight(70);
    servicesMenu.addOption(1, this.resources.getString(322), false);
    servicesMenu.addOption(2, this.resources.getString(323), false);
    servicesMenu.addOption(3, this.resources.getString(475), false);
    this.openScreen(servicesMenu);
}
  
/**
 * Called only for type-2 events, so the cast to ActionEvent holds. target is the id of the dialog
 * that produced the result. The list dialogs report a chosen option with value 1 and the option
 * widget in data, while dialogs 110 and 117 act on value 4. Unknown targets return false so super
 * can handle them.
 */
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
			// Logout order: stop the keep-alive, zero the tick limits, clear the connection's
			// queue, send the quit packet with the user and session ids, then show a "Connecting
			// ..." dialog. Its parameter later returns as the case 6 message. An IOException is
			// printed and passed to GameView.handleError.
			try{			
                KeepAliveTimer.stop();
                GameView.setTickLimits(0, 0);
                GameView.openConnection(false).clearQueue();
                NetClient client = GameView.openConnection(false);
               
                //tell the server the player quits
                client.send(PacketFactory.createQuit(resources.getUserId(), resources.getSessionId()));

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
	// Value 4 switches to screen type 15 before the dialog closes. Any other value only closes it.
	case 117:
		if (action.value == 4)
			{
			ScreenManager.getInstance().setTypeWithParam(15, 12);
			}
		super.dismissDialog();
		super.setIdleTimeout(100);
		return true;
	// The chooser is dismissed first. Then the chosen option id selects screen type 32, 27, 28 or
	// 40. Any other value only closes the chooser.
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
		// Options 1 and 3 open an AuctionListScreen (mode 0 or 2) on top of the services menu
		// without dismissing it. Option 2 switches to screen type 25. Any other value closes the
		// menu.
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
		// The account screen stays open on value 1 and closes on any other value.
		if (action.value != 1)
			{
			super.dismissDialog();
			super.setIdleTimeout(100);
			}

		return true;
	// Closing the info dialog returns the player to the services menu.
	case 1001:
		super.dismissDialog();
		super.setIdleTimeout(100);
		this.showServicesMenu();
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
		// When data is non-null, the config is reloaded, the welcome is marked dismissed and the
		// config is saved. The dialog is closed in every case.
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

/**
 * Adds nothing to the base tick.
 */
public final void tick(long time)
{
super.tick(time);
}
}
