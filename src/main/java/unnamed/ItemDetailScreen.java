/*
 * Shows one item's details as a titled scrolling panel: an optional banner image, the title and
 * body as rich text, then a labelled action widget for each listed resource. Selecting a resource
 * widget opens a MenuScreen for it. Results from dialogs and child screens come back as action
 * events in handleMessage, which mostly closes the screen with result 100. A folder-picker result
 * can start a TransferScreen save, and a confirmed restart hands control to ScreenManager.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ItemDetailScreen extends Screen {
    private ListPanel mainPanel;
    private String title;
    /**
     * Together with ownerKind, this is packed by MenuScreen.encodeTwoInts for the menu opened on a
     * resource.
     */
    private int ownerId;
    private int ownerKind;
    /**
     * Source path; the part after its last '/' names the saved file.
     */
    private String savePath = "";
    /**
     * Key under which the chosen folder is stored in the settings.
     */
    private int requestId;
    private GameSettings strings;
    private Rect bounds;

    public ItemDetailScreen(int id, int ownerId, int ownerKind, ConnectInfo info, ResourceList list) {
        super(305, new Rect(0, 0, 240, 320), 0, Screen.defaultStyle, 3);
        this.init();
        this.ownerId = ownerId;
        this.ownerKind = ownerKind;
        // Content area; the panel sits 16 in from each side, 50 down and 35 up from the bottom,
        // giving a 200 by 177 rect at 20, 86.
        this.bounds = new Rect(4, 36, 232, 262);
        this.strings = GameSettings.getInstance();
        this.init();
        Widget label = Screen.createTitle(strings.getString(368), 14);
        this.addItem(label);
        Widget label2 = Screen.createLabel(bounds, strings.getString(367));
        this.addItem(label2);
        this.mainPanel = new ListPanel(512, new Rect(bounds.x + 16, bounds.y + 50, bounds.width - 32, bounds.height - 50 - 35), null, 0);
        BorderFrame border = new BorderFrame();
        border.useCornersAndFill();
        border.setAllMargins(-30);
        this.mainPanel.setContent(border);
        this.addItem(this.mainPanel);
        TiledItem image = null;
        String imgStr = "BannerDetailsInfo";
        // A missing or empty image, or a failure while building it, leaves image null, so no <item
        // 0> tag is added and no image array is passed.
        if (info.imageData != null && info.imageData.length > 0) {
            try {
                image = new TiledItem(new Rect(0, 0, 0, 0), new FrameImage(imgStr, info.imageData, info.imageData.length), 0);
                image.show();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        TiledItem[] images = { image };
        String content = "";
        if (image != null) {
            content += "<item 0>";
        }
        content += "<font 2>" + info.title + "\n\n" + info.body;
        // The view starts at the panel height minus 4; each resource row added below shrinks it so
        // the rows still fit in the panel.
        RichTextView rtv = new RichTextView(0, new Rect(0, 0, 0, mainPanel.height - 4), content, 0, 2, image != null ? images : null, true);
        rtv.setStyles(PanelStyle.getPreset(10), PanelStyle.getPreset(10));
        rtv.autoScroll = true;
        this.mainPanel.addChild(rtv);
        Screen.setAlignment(this.mainPanel, 4);
        this.title = info.title;
        // Entries are handled in order until one labelled "0", which adds a single accept button
        // with id 500 and ends the list.
        BlobRecord[] invItems = list.entries;
        int i = 0;
        while (i < invItems.length) {
            if (invItems[i].label.compareTo("0") != 0) {
                String label3 = "";
                Widget item = null;
                // Types 0, 1 and 2 map to widget ids 500, 501 and 502 and label prefixes from
                // strings 371, 372 and 373; any other type adds nothing.
                switch (invItems[i].type) {
                    case 0:
                        label3 = strings.getString(371) + invItems[i].label;
                        item = ScrollingTextWidget.create(500, strings.getString(370), 0, 0, 100, 20);
                        break;
                    case 1:
                        label3 = strings.getString(372) + invItems[i].label;
                        item = ScrollingTextWidget.create(501, strings.getString(370), 0, 0, 100, 20);
                        break;
                    case 2:
                        label3 = strings.getString(373) + invItems[i].label;
                        item = ScrollingTextWidget.create(502, strings.getString(370), 0, 0, 100, 20);
                        break;
                }
                if (item != null) {
                    WrappedTextItem wrappedText = new WrappedTextItem(0, new Rect(0, 0, 240, 12), label3, 3, 0, 0, 1);
                    wrappedText.setLocked(false);
                    this.mainPanel.addChild(wrappedText);
                    // The record stays on the widget so the item event can pass it to the
                    // MenuScreen.
                    item.tag = invItems[i];
                    this.mainPanel.addChild(item);
                    // Each label and button pair takes 40 off the text view; the lone accept
                    // button takes 28.
                    rtv.setHeight(rtv.height - 40);
                }
                i++;
            } else {
                Widget acceptBtn = ScrollingTextWidget.create(500, strings.getString(369), 0, 0, 100, 20);
                // It shares id 500 with type 0 rows, so pressing it takes the same MenuScreen path
                // with this record.
                acceptBtn.tag = invItems[i];
                this.mainPanel.addChild(acceptBtn);
                rtv.setHeight(rtv.height - 28);
                break;
            }
        }
        this.requestId = info.requestId;
    }

    @Override
    public void paint(Graphics g) {
        // While busy, the screen underneath is painted only behind a DialogBox overlay, and the
        // overlay is always painted on top.
        if (!this.isBusy()) {
            super.paint(g);
            return;
        }
        if (this.getOverlay() instanceof DialogBox) {
            super.paint(g);
        }
        super.paintOverlay(g);
    }

    @Override
    public boolean handleEvent(Event event) {
        // Types 1 and 5 are read as key presses, 2 as actions, 3 as a pointer event and 4 as an
        // item event; anything not consumed falls through to the base handler.
        switch (event.type) {
            case 1:
                if (!this.isBusy()) {
                    KeyPressEvent ke = (KeyPressEvent) event;
                    this.onKeyPressed(ke.keyCode, ke.keyAction);
                    return true;
                }
                break;
            case 2:
                if (this.handleMessage((ActionEvent) event)) {
                    return true;
                }
                break;
            case 3:
                GameView.getInstance().setPaused(false);
                // A yPos of 7 asks for confirmation with dialog 308, whose result closes the
                // screen in handleMessage; any other value closes it at once.
                if (((PointerEvent) event).yPos == 7) {
                    DialogBox dlg = new DialogBox(this, 308, strings.getString(374), 1);
                    this.showScreen(dlg);
                } else {
                    this.setResult(100);
                    this.finish();
                }
                return true;
            case 4:
                if (!this.isBusy()) {
                    ItemEvent ie = (ItemEvent) event;
                    boolean handled = false;
                    Widget item = ie.item;
                    if (item != null) {
                        switch (item.id) {
                            case 500:
                            case 501:
                            case 502:
                                BlobRecord rec = (BlobRecord) item.tag;
                                MenuScreen menuScreen = new MenuScreen(this, 320, 1, MenuScreen.encodeTwoInts(this.ownerId, this.ownerKind), rec);
                                // Result 0 is set here, unlike the 100 used when closing.
                                this.setResult(0);
                                this.showScreen(menuScreen);
                                handled = true;
                                break;
                            default:
                                handled = false;
                                break;
                        }
                    }
                    if (handled) {
                        return true;
                    }
                }
                break;
            case 5:
                KeyPressEvent ke2 = (KeyPressEvent) event;
                boolean uiHandled = false;
                if (!this.isBusy()) {
                    switch (ke2.keyCode) {
                        // Key code 1 is replayed as onKeyPressed(32, 32) and 2 posts a
                        // NavigateEvent for this screen; both are ignored while busy.
                        case 1:
                            this.onKeyPressed(32, 32);
                            uiHandled = true;
                            break;
                        case 2:
                            GameView.addMessage(new NavigateEvent(this.id, this));
                            uiHandled = true;
                            break;
                    }
                }
                if (uiHandled) {
                    return true;
                }
                break;
        }
        return super.handleEvent(event);
    }

    private boolean handleMessage(ActionEvent event) {
        // Targets 21, 34, 307, 308 and 313 close with result 100; 34, 307 and 308 are the ids
        // given to the error dialog, transfer screen and confirm dialog opened here.
        switch (event.target) {
            case 21:
            case 34:
            case 307:
            case 308:
            case 313:
                this.setResult(100);
                this.finish();
                return true;
            case 306:
                // Only value 1 saves; other values return false, so the event reaches the base
                // handler.
                if (event.value == 1) {
                    String folder = ((FolderPickerScreen) this.getOverlay()).getSelectedPath();
                    try {
                        // 47 is '/', so "dir/file.bin" yields "file.bin", and a path with no slash
                        // is used whole.
                        String name = savePath.substring(savePath.lastIndexOf(47) + 1, savePath.length());
                        // The game view is paused around the storage check and resumed on every
                        // outcome, including both exceptions.
                        GameView.getInstance().setPaused(true);
                        if (FileStore.canFit("file://" + folder + name, savePath)) {
                            strings.putTextEntry(requestId, folder);
                            strings.saveGameConfig();
                            TransferScreen transfer = new TransferScreen(this, 307, 3);
                            transfer.onShow();
                            transfer.useDefaultPath = true;
                            transfer.urlPrefix = "/" + folder;
                            transfer.enqueueItem(savePath, name, "GameData", false);
                            this.showScreen(transfer);
                        } else {
                            DialogBox errorDlg = new DialogBox(this, 34, strings.getString(375), 1);
                            this.showScreen(errorDlg);
                        }
                        GameView.getInstance().setPaused(false);
                    } catch (IOException ex) {
                        GameView.getInstance().setPaused(false);
                        ex.printStackTrace();
                    } catch (SecurityException sec) {
                        GameView.getInstance().setPaused(false);
                        // Error type 18 becomes the resultCode of the error dialog that
                        // ScreenManager builds for type 23.
                        GameView.afterErrorType = 18;
                        ScreenManager.getInstance().setType(23);
                    }
                    return true;
                }
                break;
            case 314:
                this.setResult(100);
                this.finish();
                GameView.addMessage(new NavigateEvent(this.id, this));
                return true;
            // Like the default case, 319 closes but returns false, so the base handler also
            // receives the event.
            case 319:
                this.setResult(100);
                this.finish();
                break;
            case 320:
                // Value 1 asks for confirmation with template 150 filled in with the title; value
                // 7 or any text shows that text, and anything else closes.
                if (event.value == 1) {
                    GameView.setTickLimits(180000, 15000);
                    String[] args = new String[] { this.title };
                    DialogBox confirmDlg = new DialogBox(this, 321, GameSettings.formatTemplate(strings.getString(150), args), 16);
                    confirmDlg.setButtonLabels(strings.getString(280), strings.getString(279));
                    this.showScreen(confirmDlg);
                } else if (event.value == 7) {
                    DialogBox errorDlg2 = new DialogBox(this, 321, event.text, 1);
                    this.showScreen(errorDlg2);
                } else if (event.text != null) {
                    DialogBox dlg2 = new DialogBox(this, 321, event.text, 1);
                    this.showScreen(dlg2);
                } else {
                    this.setResult(100);
                    this.finish();
                }
                return true;
            case 321:
                // Confirming posts a NavigateEvent, then restarts into ScreenManager type 33 with
                // param 0.
                if (event.value == 1) {
                    GameView.addMessage(new NavigateEvent(this.id, this));
                    ScreenManager.getInstance().restart();
                } else {
                    this.setResult(100);
                    this.finish();
                }
                return true;
            default:
                this.setResult(100);
                this.finish();
                break;
        }
        return false;
    }
}
