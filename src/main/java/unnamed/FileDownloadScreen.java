/*
 * Lists the media files the server offers and starts a download of the one the user picks. Showing
 * the screen sends a file-list request and opens a wait dialog; the list event (type 273) then
 * fills the ListPanel with one row per file, and each row keeps its MediaFile in its tag. Picking
 * a row of kind 1 chooses a local folder from the file type. The file then goes either to the
 * platform or to a free-space check, which leads to a TransferScreen or to a dialog that offers a
 * folder picker. Dialog replies come back as ActionEvents keyed by dialog ids 105 to 112, so
 * fileType, fileUrl, fileName and expectedSize must stay set between the selection and those
 * replies.
 */
package unnamed;

import renrara.iCMidlet;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;

public final class FileDownloadScreen extends Screen {
	/**
	 * Panel with id 257 that holds one row per remote file; handleItemSelected acts only on its
	 * children.
	 */
	private ListPanel list;
	/**
	 * Screen type to go back to when key 2 is released; types 15 and 37 also pass a parameter.
	 */
	private int mode;
	private GameSettings settings;
	private int fileType;
	private Rect area;
	/**
	 * Length that fetchLength reported for the chosen file, passed on to the folder picker so it
	 * can check space.
	 */
	private int expectedSize = 0;
	/**
	 * Folder returned by the picker (action 111), used once the save is confirmed (action 112).
	 */
	private String selectedFolder = "";
	private String fileName = "";
	/**
	 * Folder and URL of the file being fetched, kept from the selection until the dialogs reply.
	 */
	private String folderPath;
	private String fileUrl;

	/**
	 * Maps a MediaFile type to the folder the file is saved in. Types 1 and 8 share the sounds
	 * folder, type 3 maps to the root, which makes the caller try the platform first, and any
	 * unlisted type falls to images.
	 */
	private static String folderForType(int type) {
		switch (type) {
		case 1:
			return GameSettings.getSoundsPath();
		case 2:
			return GameSettings.getVideosPath();
		case 8:
			return GameSettings.getSoundsPath();
		case 3:
			return "/";
		case 7:
			return GameSettings.getImagesPath();
		case 6:
			return GameSettings.getBackgroundsPath();
		default:
			return GameSettings.getImagesPath();
		}
	}

	private boolean handleItemSelected(Event event) {
		ItemEvent ev = (ItemEvent) event;
		Widget item = ev.item;
		// A selection with no widget is consumed and nothing else happens.
		if (item == null) {
			return true;
		}
		// Only rows of the file list are handled here; returning false for other widgets lets
		// handleEvent pass the event to the base class.
		if (item.getParent().id == 257) {

			MediaFile file = (MediaFile) item.tag;
			// Only files of kind 1 can be downloaded; any other kind gets the information dialog
			// in the else branch.
			if (file.kind == 1) {

				GameSettings.getInstance();
				fileType = file.fileType;

				lockInput(0);

				folderPath = folderForType(fileType);
				fileUrl = file.url;

				// For the root folder the URL goes to the platform first. When platformRequest
				// returns true the screen switches to type 18. When it returns false or throws,
				// control falls through to the local download below, with "/" as the folder.
				if (folderPath.compareTo("/") == 0) {
					boolean mustExit=false;
					try {
						mustExit=iCMidlet.m_Midlet.platformRequest(file.url);
					} catch (ConnectionNotFoundException cnfe) {
						mustExit=false;
						cnfe.printStackTrace();
					}catch (Exception e) {
						mustExit=false;

					}

					if (mustExit) {
						ScreenManager.getInstance().setType(18);
						return true;
					}
				}
				try {
					// The file name is the text after the last '/': for example "a/b/c.mp3" gives
					// "c.mp3", and a URL with no '/' gives u = -1, so the whole URL is used.
					int u = file.url.lastIndexOf('/');
					fileName = file.url.substring(u + 1, file.url.length());
					// The game view stays paused while the length is fetched and the local file is
					// checked, and it is resumed on the success path and in each catch.
					GameView.getInstance().setPaused(true);
					int size = FileDownloader.fetchLength(file.url);
					expectedSize = size;
					String urlHeader = "file://";
					// The folder and the name are joined with no separator, so folderPath has to
					// end with one.
					String localFile = new StringBuffer(urlHeader).append(
							folderPath).append(fileName).toString();

					FileConnection fc_local = (FileConnection) Connector.open(
							localFile, Connector.READ);

					boolean enough;
					try {
						long emptySpace = fc_local.availableSize();
						long fileSize = fc_local.fileSize();
						// enough room, or a file of the same size is already there
						enough = fileSize == size || size <= emptySpace;
					} finally {
						// Closed in finally so the connection is released even when a size query
						// throws.
						fc_local.close();
					}

					// When there is room, a TransferScreen (id 107) starts the download into
					// folderPath. Otherwise dialog 109 asks whether to use the file manager, and
					// its yes answer (value 4) opens the folder picker in handleEvent.
					if (enough) {
						TransferScreen w = new TransferScreen(this, 107, 3);
						w.useDefaultPath = true;
						w.urlPrefix = folderPath;
						w.enqueueItem(file.url, fileName, "GameData", false);
						showScreen(w);
					} else {

						DialogBox d = new DialogBox(
								this,
								109,
								"There is not enough space to download a file. Would you like to use file manager ?",
								2);
						showScreen(d);
					}
					GameView.getInstance().setPaused(false);
				} catch (IOException ex) {
					resetDownload();
					ex.printStackTrace();
					GameView.getInstance().setPaused(false);
				}catch( SecurityException se) {
					resetDownload();
					GameView.getInstance().setPaused(false);
					GameView.afterErrorType = 18;
					ScreenManager.getInstance().setType(23);
				}
				// Runs after the success path and after either catch, so input is locked for 100
				// ms and the view is resumed in every case.
				lockInput(100);
				GameView.getInstance().setPaused(false);
				return true;
			} else {
				// when other items are selected
				DialogBox dlg = new DialogBox(this, 105,
						settings.getString(278), 1);

				showScreen(dlg);

				return true;
			}

		}
		return false;
	}

	/**
	 * Dispatches on the event type; any case that does not return true ends at the base class
	 * handler at the bottom.
	 */
	public final boolean handleEvent(Event event) {

		switch (event.type) {
		case 1: {
			if (!isBusy()) {
				KeyPressEvent kie = (KeyPressEvent) event;
				handleKeyPress(kie.keyCode, kie.keyAction);
				return true;
			}
			break;
		}
		case 4:
			if (handleItemSelected(event)) {
				return true;
			}
			break;
		// A pointer event with yPos 7 shows dialog 108, whose reply asks for the list again. Any
		// other value asks for the list right away and resets the download.
		case 3:
			GameView.getInstance().setPaused(false);

			PointerEvent pe = (PointerEvent) event;
			if(pe.yPos==7)
			{
				DialogBox dlg = new DialogBox(this, 108,
						settings.getString(374), 1);

				showScreen(dlg);

				break;
			}
			requestFileList();
			lockInput(100);
			resetDownload();
			break;
		case 2: {
			ActionEvent aev = (ActionEvent) event;
			boolean handled = false;
			switch (aev.target) {
			// The picker reports the chosen folder with value 1 and the path in data, and the save
			// is then confirmed through dialog 112.
			case 111:
				if (aev.value == 1) {
					selectedFolder = (String) aev.data;
					DialogBox dlg = new DialogBox(this, 112,
							"You have selected folder for a file. Do you want to save the file here ?",
							2);

					showScreen(dlg);
				}
				handled = true;
				break;
			case 112:
				// A yes answer (value 4) starts the transfer into the picked folder, using the URL
				// and name kept from the selection.
				if (aev.value == 4) {
					TransferScreen w = new TransferScreen(this, 107, 3);
					w.useDefaultPath = true;
					w.urlPrefix = selectedFolder;
					w.enqueueItem(fileUrl, fileName, "GameData", false);
					showScreen(w);
				} else {
					resetDownload();
				}
				handled = true;
				break;
			// Dialogs 110 and 109 both open the folder picker on yes, starting at the folder for
			// the kept fileType and passing expectedSize.
			case 110:
				if (aev.value == 4) {
					FolderPickerScreen fps = new FolderPickerScreen(111, this,
							folderForType(fileType), 1,
							expectedSize);
					showScreen(fps);
				} else {
					lockInput(100);
					resetDownload();
				}
				handled = true;
				break;
			case 109:
				if (aev.value == 4) {
					FolderPickerScreen fps = new FolderPickerScreen(111, this,
							folderForType(fileType), 1,
							expectedSize);
					showScreen(fps);
				} else {
					resetDownload();
					lockInput(100);
				}
				handled = true;
				break;
			case 105:
				lockInput(100);

				resetDownload();
				handled = true;
				break;
			case 108:
				lockInput(100);

				resetDownload();
				requestFileList();
				handled = true;
				break;

			}
			if (handled) {
				return true;
			}
			break;
		}
		case 6: {
			IntMessage imsg = (IntMessage) event;
			// Value 512 is posted when the list request fails to send, and it also serves as the
			// parameter of the list wait dialog; either way it ends in an error dialog.
			if (imsg.value == 512) {
				GameView.getInstance().setPaused(false);
				DialogBox dlg = new DialogBox(this, 105,
						"Can't establish connection to the server",
						1);
				showScreen(dlg);
				return true;
			}
			// Value 513 comes from the short "connecting" dialog that onResume opens, and it
			// triggers a fresh list request.
			if (imsg.value == 513) {
				GameView.getInstance().setPaused(false);
				requestFileList();
				return true;
			}
			break;
		}

		case 273: {
			MediaFileList fileList = (MediaFileList) event;
			MediaFile[] files = fileList.items;
			// A null item array leaves the list as it was, and the event is still consumed.
			if(files!= null)
			{
				list.clearChildren();

				// An empty list shows a single text row with settings string 477 in place of file
				// rows.
				if (files.length == 0) {

					RichTextView t = new RichTextView(0, list, settings
							.getString(477), 3, 0,
							null, false);
					t.setLocked(false);
					if (list.isShown()) {
						try {
							t.show();
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
					list.addChild(t);
				} else {
					for (int i = 0; i < files.length; i++) {
						String rowLabel = files[i].title + "  ("
								+ files[i].size + ")";
						ScrollingTextWidget row = null;
						int kind = 4;
						// The first row gets border sides 5 and the rest get 4, so the top row is
						// framed differently from the rows below it.
						if (i == 0) {
							kind = 5;
						}

						row = new ScrollingTextWidget(i, rowLabel, new Rect(0, 0, 100, 16));

						TiledItem ico = new TiledItem(new Rect(0, 0, 18, 16),
								"ico_medias", false, 20, 16, 16);
						row.setAttachedIcon(ico);

						PanelStyle style1 = new PanelStyle(-1, -1, 0x41556D);
						style1.setAllMargins(-1);
						style1.setBorderSides(kind);
						row.setImages(style1, style1);
						row.setPadding(6);
						row.setMargins(2, 2);

						row.show();
						row.tag = files[i];
						// Rows for files of kind 1 get state 1, and all other rows get state 2.
						if (files[i].kind == 1) {
							row.setState(1);
						} else {
							row.setState(2);
						}
						list.addChild(row);

					}
				}
				list.findChildById(0);
				list.activate(2);
				findChildById(257);
				GameView.getInstance().setPaused(false);
			}
			return true;
		}
		// Key 1 is passed on as key 32 with action 32. Key 2 leaves for the screen type in mode,
		// and both are ignored while the screen is busy.
		case 5:
			KeyPressEvent kev = (KeyPressEvent) event;
			if (!isBusy()) {
				boolean finished = false;
				switch (kev.keyCode) {
				case 1:
					handleKeyPress(32, 32);
					finished = true;
					break;
				case 2:
					// Mode 15 passes the mode currently selected in MediaCentreScreen, and mode 37
					// always passes 12.
					if (mode == 15) {
						ScreenManager.getInstance().setTypeWithParam(mode,
								MediaCentreScreen.getSelectedMode());
					} else if (mode == 37) {
						ScreenManager.getInstance().setTypeWithParam(mode, 12);
					} else {
						ScreenManager.getInstance().setType(mode);
					}
					finished = true;
					break;
				}
				if (finished) {
					return true;
				}
			}
			break;
		}
		return super.handleEvent(event);
	}

	/**
	 * Sends a file-list packet built from the stored user and session ids, then opens a 125-second
	 * wait dialog with parameter 512. When sending fails, the same 512 message is posted directly,
	 * so the error path is the same.
	 */
	private static void requestFileList() {
		try {
			GameSettings gs = GameSettings.getInstance();

			NetClient hc = GameView.openConnection(false);
			int userId = gs.getUserId();
			int sessionId = gs.getSessionId();
			byte[] data = PacketFactory.createFileListPacket(userId, sessionId);
			hc.send(data);
			GameView.getInstance().showDialogWithParam("getting list ...",
					125000L, 512);
		} catch (IOException ex) {
			ex.printStackTrace();
			GameView.addMessage(new IntMessage(512)); // as the timeout: the screen's error dialog
		}
	}

	/**
	 * Resuming does not ask for the list directly: it opens a 2-second dialog with parameter 513,
	 * and handleEvent answers that message with requestFileList.
	 */
	public final void onResume() {
		super.onResume();
		GameView.getInstance().showDialogWithParam("connecting ...",
				2000L,
				513);

	}

	public final void onHide() {
		super.onHide();
		GameView.getInstance().setPaused(false);
	}

	/**
	 * Each time the screen is shown, the file list is requested again.
	 */
	public final void onShow()
	{
		super.onShow();
		requestFileList();
	}

	public FileDownloadScreen(int mode_from) {
		initScreen();
		settings = GameSettings.getInstance();
		mode = mode_from;
		area = new Rect(4, 36, 232, 262);
		init();
		Panel h = createTitle(settings.getString(396), 14);
		addChild(h);

		// The inner frame sits 2 px inside the outer one and leaves room for the title: with area
		// (4, 36, 232, 262) it is (6, 68, 228, 214). The list is inset a further 10 px at the top,
		// giving (6, 78, 226, 194).
		Rect na = new Rect(area.x + 2, area.y + 32, area.width - 4,
				area.height - 32 - 16);

		ScrollingTextWidget l = new ScrollingTextWidget(0, null, area, 0);
		l.setImages(PanelStyle.getPreset(0), new TitledBorder(settings.getString(397)));
		l.setLocked(false);
		addChild(l);
		
		BorderFrame bf = new BorderFrame();
		bf.useCornersAndFill();
		
		l = new ScrollingTextWidget(0, null, na, 0);

		l.setImages(PanelStyle.getPreset(0), bf);
		l.setLocked(false);
		addChild(l);
		
		list = new ListPanel(257, new Rect(na.x, na.y+10,
				na.width-2, na.height-20), null, 0);
		list.highlightColor = 0xffffff;
		list.setContent(PanelStyle.getPreset(0));
		addChild(list);
		handler.setLabel(1, 1, "Select");
		handler.setLabel(2, 2, "Back");

	}

	// input lock after a dialog closes, as setResult
	private void lockInput(int ms) {
		setIdleTimeout(ms);
	}

	// drops the open dialogs of the download
	private void resetDownload() {
		finish();
	}

	/**
	 * The overlay is painted after the base content so it is drawn on top.
	 */
	public final void paint(Graphics g) {
		super.paint(g);
		super.paintOverlay(g);
	}

}
