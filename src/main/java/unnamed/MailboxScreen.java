package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

// The Mailbox: lists the received messages (one MailMessage, 302, per message: the sender id, the sender
// and the text; the 306 echo of the request ends the list), reads or answers one
// with ComposeScreen, writes a new one, and links to My Content (33 with param 37). Back goes to param.
public final class MailboxScreen extends Screen {
	private ListPanel list;
	private GameSettings settings;
	private int backType;
	private Widget chosen;

	public MailboxScreen(int backType) {
		super(0, new Rect(0, 0, 240, 320), 0, Screen.defaultStyle, 0);
		init();
		this.backType = backType;
		settings = GameSettings.getInstance();
		addChild(createTitle(settings.getString(151), 13));

		list = new ListPanel(100, new Rect(4, 36, 232, 226), null, 20);
		list.setContent(PanelStyle.getPreset(0));
		addChild(list);

		addChild(ScrollingTextWidget.create(201, "New message", 8, 270, 108, 20));
		addChild(ScrollingTextWidget.create(202, settings.getString(280), 124, 270, 108, 20));
	}

	public final void onShow() {
		super.onShow();
		requestMessages();
	}

	private void requestMessages() {
		list.clearChildren();
		GameView.getInstance().showDialogWithParam("getting list ...", 125000L, 37);
		try {
			GameView.openConnection(false).enqueue(PacketFactory.createMailboxRequest(settings.getUserId(), settings.getSessionId()));
		} catch (IOException e) {
			e.printStackTrace();
			GameView.getInstance().setPaused(false);
			GameView.addMessage(new IntMessage(37)); // as the timeout: the connection error dialog
		}
	}

	private void select(Widget item) {
		if (item == null) {
			return;
		}
		if (item.id == 201) {
			addChild(new ComposeScreen());
		} else if (item.id == 202) {
			ScreenManager.getInstance().setTypeWithParam(33, 37);
		} else if (item.getParent() == list && item.tag != null) {
			chosen = item;
			MessageBox menu = new MessageBox(this, 600, ((MailMessage) item.tag).sender, null, 2, null, 3, false);
			menu.addOption(1, "Read", true);
			menu.addOption(2, settings.getString(362), false);
			addChild(menu);
		}
	}

	public final boolean handleEvent(Event event) {
		switch (event.type) {
		case 1: {
			if (!isBusy()) {
				KeyPressEvent key = (KeyPressEvent) event;
				if (key.keyAction == 32 && getActive() != null) {
					select(getActive() == list ? list.getActive() : getActive());
				} else {
					onKeyPressed(key.keyCode, key.keyAction);
				}
				return true;
			}
			break;
		}
		case 4: {
			Widget item = ((ItemEvent) event).item;
			if (!isBusy() && item != null) {
				select(item);
				return true;
			}
			break;
		}
		case 5: {
			if (!isBusy()) {
				KeyPressEvent key = (KeyPressEvent) event;
				if (key.keyCode == 1 && getActive() != null) {
					select(getActive() == list ? list.getActive() : getActive());
				} else if (key.keyCode == 2) {
					ScreenManager.getInstance().setType(backType);
				}
				return true;
			}
			break;
		}
		case 2: {
			ActionEvent action = (ActionEvent) event;
			if (action.target == 600) {
				closeDialog();
				if (action.value == 1 && action.data != null) {
					MailMessage message = (MailMessage) chosen.tag;
					if (((Widget) action.data).id == 1) {
						addChild(new ComposeScreen(4, message.senderId, message.sender, message.text));
					} else {
						addChild(new ComposeScreen(2, message.senderId, message.sender, ""));
					}
				}
				return true;
			}
			if (action.target == 601) {
				closeDialog();
				return true;
			}
			break;
		}
		// ComposeScreen is done
		case 10: {
			closeDialog();
			return true;
		}
		case 6: {
			if (((IntMessage) event).value == 37) {
				GameView.getInstance().setPaused(false);
				addChild(new DialogBox(this, 601, "Can't establish connection to the server", 9));
				return true;
			}
			break;
		}
		// one received message
		case 302: {
			MailMessage message = (MailMessage) event;
			ScrollingTextWidget row = new ScrollingTextWidget(list.children.length, message.sender + ": " + message.text,
					new Rect(0, 0, 100, 16), 0);
			row.setImages(PanelStyle.getPreset(0), PanelStyle.getPreset(0));
			row.tag = message;
			list.addChild(row);
			return true;
		}
		case 306: {
			ResponseEvent response = (ResponseEvent) event;
			if (response.code == 2092) {
				GameView.getInstance().setPaused(false);
				if (response.status != 0) {
					addChild(new DialogBox(this, 601, response.message, 9));
				} else if (list.children.length == 0) {
					ScrollingTextWidget empty = new ScrollingTextWidget(0, "No messages", new Rect(0, 0, 100, 16), 0);
					empty.setImages(PanelStyle.getPreset(0), PanelStyle.getPreset(0));
					list.addChild(empty);
				}
				findChildById(list.id); // the messages get the focus
				return true;
			}
			break;
		}
		}
		return super.handleEvent(event);
	}

	public final void paint(Graphics g) {
		super.paint(g);
		super.paintOverlay(g);
	}
}
