/*
 * Shows the list of server lobbies and handles joining one. The constructor builds the list panel
 * and sends a list request, and update repeats that request every 30 seconds while GameView is not
 * waiting. handleEvent merges lobby-list replies into the panel and turns a selected row into a
 * join request. When game data arrives, it stores the data in GameSettings and switches screens.
 * Failures and error responses open a dialog and unpause GameView, and events this screen does not
 * claim fall through to Screen.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class LobbyScreen extends Screen {

	private ListPanel list;
	private int refreshTimer = 0;

	public LobbyScreen() {
		initScreen();

		Rect bound = new Rect(4, 36, 232, 264);
		list = new ListPanel(100, bound, null, 20);
		TitledBorder border = new TitledBorder("select lobby");
		list.setContent(border);

		super.addChild(list);
		super.addChild(createTitle("select lobby", 13));

		// The first list request goes out as soon as the screen is built, without waiting for the
		// refresh timer.
		connect();
	}

	public final void paint(Graphics g) {
		super.paint(g);
		super.paintOverlay(g);
	}

	public final boolean handleEvent(Event event) {
		boolean result = false;
		switch (event.type) {
		case 2: {
			ActionEvent action = (ActionEvent) event;
			switch (action.target) {
			case 200:
			case 201: {
				closeDialog();
				GameView.closeConnection();
				ScreenManager.getInstance().setType(8);
				break;
			}
			}
			result = true;
			break;
		}
		case 6: {
			GameView.closeConnection();
			GameView.getInstance().setPaused(false);
			openDialog(new DialogBox(this, 201, "Can't establish connection to the server", 9));
			result = true;
			break;
		}
		case 4:
			joinLobby(event);
			result = true;
			break;
		case 1:
			// While a dialog is open, keys are left unclaimed, so they fall through to
			// Screen.handleEvent.
			if (!isDialogShown()) {
				KeyPressEvent key = (KeyPressEvent) event;
				handleKey(key.keyCode, key.keyAction);
				result = true;
			}
			break;
		case 5:
			if (!isDialogShown()) {
				KeyPressEvent command = (KeyPressEvent) event;
				switch (command.keyCode) {
				case 1:
					// Command 1 is handled as key code 32 with action 32; command 2 leaves the
					// screen the same way the dialog buttons do.
					handleKey(32, 32);
					result = true;
					break;
				case 2:
					GameView.closeConnection();
					ScreenManager.getInstance().setType(8);
					result = true;
					break;
				}
			}
			break;
		case 306: {
			ResponseEvent response = (ResponseEvent) event;
			// Status 0 with code 2048 forces a switch to screen type 8. Any other response shows
			// its message, or a generic text when the message is empty.
			if ((response.status == 0) && (response.code == 2048)) {
				ScreenManager.getInstance().setTypeForced(8);
				result = true;
			} else {
				if (response.message.length() == 0) {
					openDialog(new DialogBox(this, 201, "Can't establish connection to the server", 9));
				} else {
					openDialog(new DialogBox(this, 200, response.message, 9));
				}
				GameView.getInstance().setPaused(false);
				result = true;
			}
			break;
		}
		case 299: {
			GameView.getInstance().setPaused(false);

			// The focused row index is saved so that focus can be restored after rows are added or
			// relabelled.
			int idx = list.indexOfActive();
			EntryListMessage message = (EntryListMessage) event;
			LobbyEntry[] entries = message.entries;

			for (int i = 0; i < entries.length; i++) {
				LobbyEntry entry = entries[i];

				// reuse the row already shown for this entry, if any
				int index = -1;
				// A row matches only when both title and id are equal; rows without a tag are
				// skipped.
				for (int j = 0; j < list.children.length; j++) {
					Widget item = list.childAt(j);
					if (item.tag != null) {
						LobbyEntry cur = (LobbyEntry) item.tag;
						if ((cur.title.compareTo(entry.title) != 0) || (entry.id != cur.id)) {
							continue;
						}
						index = j;
						break;
					}
				}

				if (index == -1) {
					// A new row gets id i, the entry's position in this reply, and a label of the
					// form title (version/length), e.g. "A (3/8)".
					ScrollingTextWidget item = new ScrollingTextWidget(i, entry.title + " (" + entry.version + "/" + entry.length + ")",
							new Rect(0, 0, 100, 16));
					item.setAttachedIcon(new TiledItem(new Rect(0, 0, 16, 16), "states", false, 6, 10, 10));
					item.setImages(PanelStyle.getPreset(0), PanelStyle.getPreset(0));
					item.tag = entries[i];
					item.setPadding(6);
					item.setMargins(2, 2);
					item.setState(2);
					list.addChild(item);
					item.onShown();
				} else {
					Widget item = list.childAt(index);
					// A matching row keeps its widget and only gets the new label and entry, so
					// rows absent from this reply stay in the list.
					item.setLabel(entry.title + " (" + entry.version + "/" + entry.length + ")");
					item.tag = entries[i];
				}
			}

			list.show();
			findChildById(100);
			list.focusChild(idx);
			result = true;
			break;
		}
		case 287: {
			// Game data is applied only while a connection is open; otherwise it is just claimed.
			if (GameView.hasConnection()) {
				GameView.setTickLimits(4000, 1000);
				GameSettings config = GameSettings.getInstance();
				config.loadGameConfig();

				GameDataChunk gameData = (GameDataChunk) event;

				config.setPlayerName(gameData.playerName);
				config.setCities(gameData.cities);
				config.setPowerUps(gameData.powerUps);
				config.loadStringTable(gameData.strings);
				config.setMediaTypes(gameData.mediaTypes);
				config.setMediaCategories(gameData.mediaCategories);
				config.setRewards(gameData.rewards);
				config.setOperators(gameData.operators);
				config.setWelcomeText(gameData.welcomeText);

				LobbyMenuScreen.setSelectedIndex(gameData.menuIndex);
				config.setAvatarId(gameData.avatarId);
				config.saveGameConfig();

				// A nonzero user id opens a further connection and hands it, with the user and
				// session ids and 300000, to KeepAliveTimer.
				if (config.getUserId() != 0) {
					NetClient con = GameView.openConnection(false);
					KeepAliveTimer.schedule(con, config.getUserId(), config.getSessionId(), 300000);
				}

				ScreenManager.getInstance().setType(12);
				GameView.getInstance().setPaused(false);
			}
			result = true;
			break;
		}
		}

		if (!result) {
			result = super.handleEvent(event);
		}

		return result;
	}

	private boolean joinLobby(Event event) {
		ItemEvent action = (ItemEvent) event;
		Widget item = (Widget) null;
		// The parent's id tells which panel the row came from; only rows of the lobby list (id
		// 100) trigger a join.
		Widget parent = (item = action.item).getParent();
		switch (parent.id) {
		case 100:
			LobbyEntry entry = (LobbyEntry) item.tag;

			GameSettings config = GameSettings.getInstance();
			config.loadGameConfig();
			config.setLobbyUrl(entry.url);

			GameView.getInstance().showDialog("Connecting ...", 160000L);
			// Resetting the timer holds off the next automatic list request for a full 30 seconds.
			refreshTimer = 0;
			try {
				NetClient connection = GameView.openConnection(false);
				connection.send(PacketFactory.createJoinPacket(config.getUserId(), config.getSessionId(),
						(short) 240, (short) 320, GameSettings.getBuildVersion(), GameSettings.getHandsetCode()));
			} catch (IOException e) {
				GameView.getInstance().setPaused(false);
				GameView.addMessage(new IntMessage(0));
			}
			break;
		}
		return true;
	}

	public final void update(long millis) {
		// request the lobby list again every 30 seconds while nothing is pending
		if (!GameView.getInstance().isWaiting()) {
			refreshTimer += millis;
			// The timer accumulates millis. For example, with 50 ms updates it reaches 30050 on
			// the 601st update, which triggers connect and resets the timer to 0.
			if (refreshTimer > 30000) {
				refreshTimer = 0;
				connect();
			}
		}
		super.update(millis);
	}

	/**
	 * Static so that both the constructor and update can call it; send failures end the wait and
	 * post an IntMessage instead of throwing.
	 */
	private static void connect() {
		GameSettings config = GameSettings.getInstance();

		GameView.getInstance().showDialog("Connecting ...", 160000L);
		try {
			NetClient connection = GameView.openConnection(true);
			connection.send(PacketFactory.createListPacket(config.getUserId(), config.getSessionId()));
		} catch (IOException e) {
			GameView.getInstance().setPaused(false);
			e.printStackTrace();
			GameView.addMessage(new IntMessage(0));
		}
	}
}
