/*
 * Drives a handset registration screen. On show it fetches init data over HTTP, and on success it
 * opens the game connection and sends a key exchange packet. Later server events bring config
 * data, which it answers with a "manufacturer:code" model packet, and a handset list that fills a
 * scrolling panel. Picking a row asks for confirmation, and confirming saves the handset settings
 * and switches to screen type 4. Until the list arrives currentForm is null, so keys go to the
 * base screen and no form is painted or ticked.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class RegisterScreen extends Screen {

	/**
	 * Pending init-data request, set in onShow and cleared on its first result event (target 8),
	 * so a repeated result finds it null and shows the error dialog.
	 */
	private HttpTransfer loader;
	private ListPanel resultList;
	/**
	 * Filled when a list row is picked and read when the confirm dialog (target 256) or the retry
	 * dialog (target 512) answers; it stays 0 or null if no row was picked.
	 */
	private int selectedId;
	private String selectedModel;
	private String selectedMake;
	private Screen rootForm;
	/**
	 * Null until populateList assigns rootForm; paint, update and key routing all check it.
	 */
	private Screen currentForm;
	private GameSettings store;

	public RegisterScreen() {
		init();
		// Same screen type 18 that the error dialog (target 768) and the status text event (294)
		// switch to.
		GameView.afterErrorType = 18;
		this.store = GameSettings.getInstance();
		super.addChild(createTitle("Register", 14));

		String frameTitle = "Handsets";

		Screen container = new Screen(4, new Rect(0, 32, 240, 288), 20,
				Screen.defaultStyle, 3);
		container.layout();

		ScrollingTextWidget handsetFrame = new ScrollingTextWidget(0, null,
				new Rect(2, 0, 236, 270), 20);
		handsetFrame.setImages(new TitledBorder(frameTitle), new TitledBorder(
				frameTitle));
		handsetFrame.setLocked(false);
		container.addChild(handsetFrame);

		BorderFrame innerFrame = new BorderFrame();
		BorderFrame border = new BorderFrame();
		innerFrame.useCornersAndFill();
		border.useCornersAndFill();

		ScrollingTextWidget detailBox = new ScrollingTextWidget(0, null,
				new Rect(4, 28, 232, 232), 20);
		detailBox.setImages(innerFrame, border);
		detailBox.setLocked(false);
		container.addChild(detailBox);

		this.rootForm = container;

		// height left for the list below the header and the margins
		int resultListHeight = ((Rect) this.rootForm).height - 18 - 38 - 10 - 10;
		// Id 3 is the parent id the ItemEvent handler matches for a picked row; the root container
		// is 288 high, so the list gets 288 - 18 - 38 - 10 - 10 = 212.
		this.resultList = new ListPanel(3, new Rect(4, 38, 232,
				resultListHeight), null, 0);
		this.resultList.setContent(PanelStyle.getPreset(0));
		this.resultList.highlightColor = 16777215;
		this.rootForm.addChild(this.resultList);
	}

	public final void onShow() {
		this.rootForm.onShow();
		super.onShow();

		// Id 8 comes back as the ActionEvent target handled in handleEvent; the view stays paused
		// until that result, the list or an error unpauses it.
		this.loader = new HttpTransfer(8, this, GameSettings.initDataUrl, 0,
				15000L);
		this.loader.setMethod("GET");
		this.loader.startAsync();

		GameView.getInstance().setPaused(true);
	}

	private void showConnectionError() {
		String message = "Can\'t establish connection to the server";
		// Id 768 ties this dialog to the handler that switches to screen type 18 on any answer.
		DialogBox dialog = new DialogBox(this, 768, message, 1);
		this.addChild(dialog);
		GameView.getInstance().setPaused(false);
	}

	public final void paint(Graphics g) {
		// The form is drawn after the base screen and before the overlay and soft keys, so those
		// appear on top of it.
		super.paint(g);
		if (this.currentForm != null) {
			this.currentForm.paint(g);
		}

		super.paintOverlay(g);
		super.paintSoftKeys(g);
	}

	private RichTextView createEmptyMessage() {
		RichTextView emptyView = new RichTextView(0, this.resultList,
				"<anchor C>No results were found.", 3, 0, null, false);
		emptyView.setLocked(false);
		emptyView.setDefaultFont(0);

		// A failure in show() is only printed; the view is still returned and added to the list.
		try {
			emptyView.show();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return emptyView;
	}

	private void populateList(Event event) {
		HandsetListEvent itemList = (HandsetListEvent) event;
		ItemInfo[] items = itemList.items;
		// Old rows are dropped first, so a second list event replaces the rows instead of
		// appending to them.
		this.resultList.clearChildren();
		if (items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				ItemInfo info = items[i];
				ScrollingTextWidget itemView = new ScrollingTextWidget(i,
						info.label, new Rect(0, 0, 240, 18), 3);
				itemView.setAlignment(3);
				// the first row also gets a border on top
				int borderSides = i == 0 ? 5 : 4;
				itemView.setFonts(2, 2);
				PanelStyle style = new PanelStyle(-1, -1, 4281709);
				style.setAllMargins(-1);
				style.setBorderSides(borderSides);
				itemView.setImages(style, style);
				itemView.show();
				// The ItemInfo stored here is read back when the row is picked, giving the id and
				// label.
				itemView.tag = items[i];
				this.resultList.addChild(itemView);
			}
		} else {
			RichTextView emptyView = this.createEmptyMessage();
			this.resultList.addChild(emptyView);
		}

		this.resultList.onShown();
		// From here on, keys, ticks and painting go through the form.
		this.currentForm = this.rootForm;
		this.currentForm.findChildById(3);
		if (items.length == 0) {
			// With no rows there is nothing to select, so soft key 1 is removed.
			this.currentForm.getHandler().setSoftKey(1, null);
		}

		GameView.getInstance().setPaused(false);
	}

	public final void update(long time) {
		super.update(time);
		if (this.currentForm != null) {
			this.currentForm.onTick(time);
		}
	}

	public final boolean handleEvent(Event event) {
		switch (event.type) {
			case 1: {
				// While busy the key is not consumed here and reaches super.handleEvent.
				if (!this.isBusy()) {
					KeyPressEvent keyEvent = (KeyPressEvent) event;
					if (this.currentForm != null) {
						this.currentForm.handleEvent(event);
					} else {
						this.onKeyPressed(keyEvent.keyCode, keyEvent.keyAction);
					}

					return true;
				}

				break;
			}
			case 2: {
				ActionEvent actionEvent = (ActionEvent) event;
				if (actionEvent.target == 8) {
					GameView.getInstance().setPaused(false);
					// Only value 0 is treated as success; any other value shows the error dialog.
					if (actionEvent.value == 0) {
						if (this.loader != null) {
							byte[] response = this.loader.getResponse();
							this.loader = null;
							// A reply that fails to parse stops here, before any socket is opened.
							if (!GameSettings.parseServerResponse(response)) {
								this.showConnectionError();
								return true;
							}

							GameView.getInstance().showDialog("Connecting ...",
									160000L);

							try {
								byte[] payload = LoginScreen
										.buildRandomizedPayload();
								GameView.openConnection(true).sendPacket(
										PacketFactory.createKeyExchange(payload));
							} catch (IOException e) {
								this.showConnectionError();
							}

							return true;
						}

						this.showConnectionError();
						return true;
					}

					this.showConnectionError();
					return true;
				}

				if (actionEvent.target == 768) {
					ScreenManager.getInstance().setType(18);
					return true;
				}

				// Answers from the confirm dialog: 4 saves the chosen handset and leaves the
				// screen, 5 just closes the dialog.
				if (actionEvent.target == 256) {
					switch (actionEvent.value) {
						case 4: {
							GameSettings.setHandsetCode(this.selectedId);
							GameSettings.setManufacturer(this.selectedMake);
							GameSettings.setModel(this.selectedModel);
							GameSettings.saveHandsetConfig();
							ScreenManager.getInstance().setType(4);
							break;
						}
						case 5: {
							this.closeDialog();
							break;
						}
						default:
							break;
					}

					return true;
				}

				// Answers from the dialog raised when the model packet fails; value 4 sends the
				// chosen handset id and shows a connecting dialog with param 30, the value case 6
				// reports as a connection failure.
				if (actionEvent.target == 512) {
					switch (actionEvent.value) {
						case 4: {
							this.closeDialog();

							try {
								GameView.openConnection(true).sendPacket(
										PacketFactory.createHandsetChoice(this.selectedId));
							} catch (IOException e) {
								e.printStackTrace();
							}

							GameView.getInstance().showDialogWithParam(
									"Connecting ...", 160000L, 30);
						}
						case 5: {
							this.closeDialog();
							break;
						}
						default:
							break;
					}

					return true;
				}

				break;
			}
			case 4: {
				// The form sees the ItemEvent first, before this screen reads the selection.
				if (this.currentForm != null) {
					this.currentForm.handleEvent(event);
				}

				ItemEvent itemEvent = (ItemEvent) event;
				Widget item = itemEvent.item;
				boolean handled;
				if (item == null) {
					handled = true;
				} else {
					// Only rows whose parent is the result list (id 3) count as a handset choice.
					switch (item.getParent().id) {
						case 3: {
							ItemInfo itemInfo = (ItemInfo) item.tag;
							this.selectedId = itemInfo.id;
							this.selectedModel = itemInfo.label;
							// The make comes from the stored settings, not from the picked row.
							this.selectedMake = GameSettings.getManufacturer();
							String[] args = new String[2];
							args[0] = this.selectedMake;
							args[1] = itemInfo.label;
							// %1 and %2 take args[0] and args[1], so make "M" and label "X1" give
							// "You have chosen\nM X1.".
							String prompt = GameSettings.formatTemplate(
									"You have chosen\n%1 %2.\n Are you sure this is the right model",
									args);
							this.addChild(new DialogBox(this, 256, prompt, 2));
							handled = true;
							break;
						}
						default:
							handled = false;
							break;
					}
				}

				if (handled) {
					return true;
				}

				break;
			}
			case 6: {
				IntMessage intEvent = (IntMessage) event;
				// Value 30 matches the param passed with the connecting dialog after a handset
				// choice.
				if (intEvent.value == 30) {
					String message = "Can\'t establish connection to the server";
					this.addChild(new DialogBox(this, 6, message, 1));
					GameView.getInstance().setPaused(false);
					return true;
				}
			}
			// falls through to case 5
			case 5: {
				if (!this.isBusy()) {
					KeyPressEvent keyEvent = (KeyPressEvent) event;
					// Key code 1 is passed to the form as 32, 32; key code 2 leaves for screen
					// type 11.
					if (keyEvent.keyCode == 1 && this.currentForm != null) {
						this.currentForm.onKeyPressed(32, 32);
					}

					if (keyEvent.keyCode == 2 && this.currentForm != null) {
						ScreenManager.getInstance().setType(11);
					}

					return true;
				}

				break;
			}
			case 288: {
				DataEvent dataEvent = (DataEvent) event;
				// Config data is stored before the reply is built, and the reply reads the
				// manufacturer and handset code from settings.
				GameSettings.setConfigData(dataEvent.timestamp,
						dataEvent.payload);

				try {
					// With manufacturer "M" and handset code 7 the packet carries "M:7".
					GameView.openConnection(true).sendPacket(
							PacketFactory.createHandsetModel(new StringBuffer()
									.append(GameSettings.getManufacturer())
									.append(":")
									.append(GameSettings.getHandsetCode())
									.toString()));
				} catch (Throwable e) {
					this.addChild(new DialogBox(this, 512,
							"Can\'t establish connection to the server", 1));
					e.printStackTrace();
				}

				return true;
			}
			case 294: {
				TextEvent textEvent = (TextEvent) event;
				// The status text is stored before the switch, so it is already set when screen
				// type 18 takes over.
				this.store.setStatusText(textEvent.text);
				ScreenManager.getInstance().setType(18);
				return true;
			}
			case 295: {
				this.populateList(event);
				return true;
			}
			default:
				break;
		}

		return super.handleEvent(event);
	}
}
