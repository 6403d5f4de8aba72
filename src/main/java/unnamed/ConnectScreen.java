package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Screen that asks the server for a list of banks, then fetches each bank's records one reply at a
 * time and shows them as checkboxes grouped into sections by record type. Choosing a checkbox
 * opens a MenuScreen whose result comes back as an action with target 288.
 */
public final class ConnectScreen
extends Screen {

    private GameSettings resources;
    private Vector sectionLists;
    private Vector items;
    private CheckBox lastItem;
    private int firstItemId;
    private StringRecord[] banks;
    /**
     * Number of banks whose records have not arrived yet. Requests run from the last bank down, so
     * each record reply belongs to banks[pendingBanks - 1].
     */
    private int pendingBanks;
    private Rect listBounds;
    private ListPanel optionList;

    public ConnectScreen(int sessionId) {
        super(40, new Rect(0, 0, 240, 320), 0, defaultStyle, 3);
        this.sectionLists = new Vector();
        this.items = new Vector();
        // -1 means no record has arrived yet.
        this.firstItemId = -1;
        this.pendingBanks = 0;
        this.listBounds = new Rect(4, 30, 232, 266);
        this.init();
        this.resources = GameSettings.getInstance();
        ScrollingTextWidget optionBox = new ScrollingTextWidget(0, null, this.listBounds, 0);
        optionBox.setImages(PanelStyle.getPreset(0), new TitledBorder(this.resources.getString(403)));
        optionBox.setLocked(false);
        super.addChild(optionBox);
        // Set default background
        PanelStyle style = new PanelStyle(16777215, 16777215, 0);
        style.setBorderWidth(2);
        this.setPanelStyle(style);
        // Id 256 is the id that setFocus(256) targets.
        this.optionList = new ListPanel(256, new Rect(16, 55, 208, 223), null, 0);
        this.optionList.setContent(PanelStyle.getPreset(0));
        this.optionList.showHighlight = false;
        // Placed right below the option list: y = 55 + 223 = 278.
        TextItem connectLabel = new TextItem(GameSettings.getInstance().getString(118), 0, ((Rect) this.optionList).y + ((Rect) this.optionList).height, 240, 18, 3, 2);
        connectLabel.setLocked(false);
        this.addChild(connectLabel);
        this.addChild(this.optionList);
        super.addChild(this.createHeader(this.resources.getString(404), 14));
        this.resources = GameSettings.getInstance();
    }

    public void onShow() {
        super.onShow();
        this.setFocus(256);
        // If record 5 exists, dialog 102 asks first. Answer value 4 connects and any other answer
        // cancels.
        if (this.resources.findRecord(5) != null) {
            this.openDialog(new DialogBox(this, 102, this.resources.getString(336), 2));
            return;
        }
        this.connect();
    }
    
    /**
     * Send connect request to the server
     */
    private void connect() {
        try {
            byte[] packet = PacketFactory.createConnectPacket(this.resources.getUserId(), this.resources.getSessionId());
            GameView.openConnection(false).send(packet);
            // If the request fails, id 5459 comes back as an IntMessage, which handleEvent turns
            // into dialog 5460.
            GameView.getInstance().showDialogWithParam("Connecting ...", 160000L, 5459);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private CheckBox findSelectedItem() {
        CheckBox item;
        int i = 0;
        while (i < this.items.size()) {
            item = (CheckBox) this.items.elementAt(i);
            if (item.checked) {
                return item;
            }
            ++i;
        }
        return null;
    }

    public void handleKeyPress(int key, int scancode) {
        // This does not return, so the same key still goes through the checks below and to the
        // base handler.
        if (key == 20) {
            openDialog(new DialogBox(this, -100, GameSettings.getInstance().getString(331), 1));
        }
        Widget active;
        // Key 32 submits only when focus is on the checked item. Any other focus falls through to
        // normal handling.
        if ((key == 32 || scancode == 32) && !this.isFinished() && (active = this.getActive()) != null) {
            CheckBox selection = this.findSelectedItem();
            if (active == selection) {
                this.submitChoice(selection);
                return;
            }
        }
        super.handleKeyPress(key, scancode);
    }

    public boolean handleEvent(Event event) {
        switch (event.type) {
            case 1: {
                if (!this.isFinished()) {
                    KeyPressEvent key2 = (KeyPressEvent)event;
                    this.handleKeyPress(key2.keyCode, key2.keyAction);
                    return true;
                }
                break;
            }
            case 6: {
                IntMessage message = (IntMessage)event;
                if (message.value == 5459) { // connection request failed
                    this.openDialog(new DialogBox(this, 5460, "Can't establish connection to the server", 1));
                    GameView.getInstance().setPaused(false);
                    return true;
                }
                // Other messages fall through to the action handling below
            }
            // Results of dialogs this screen opened, keyed by the id each dialog was given.
            case 2: {
                // Check the response to the top dialog.
                ActionEvent action = (ActionEvent)event;
                boolean consumed;
                switch (action.target) {
                    case -300: {
                        this.cancelSession();
                        consumed = true;
                        break;
                    }
                    case 102: {
                        this.dismiss();
                        if (action.value == 4) {
                            this.connect();
                        } else {
                            this.cancelSession();
                        }
                        consumed = true;
                        break;
                    }
                    // Result of the MenuScreen from submitChoice. Value 1 is success, and its note
                    // depends on whether data came back. Value 7 shows the server text. Anything
                    // else just closes.
                    case 288: {
                        if (action.value == 1) {
                            if (action.data == null) {
                                this.openDialog(new DialogBox(this, 5458, GameSettings.getInstance().getString(332), 1));
                            } else {
                                this.openDialog(new DialogBox(this, 321, GameSettings.getInstance().getString(330), 1));
                            }
                            consumed = true;
                            break;
                        }
                        if (action.value == 7) {
                            this.openDialog(new DialogBox(this, 321, action.text, 1));
                        } else {
                            this.dismiss();
                        }
                        consumed = true;
                        break;
                    }
                    // Both success notes end the same way: the tick limits are restored and this
                    // screen posts action 1.
                    case 321:
                    case 5458: {
                        GameView.setTickLimits(180000, 15000);
                        GameView.addMessage(new ActionEvent(this.id, 1));
                        consumed = true;
                        break;
                    }
                    case 5460: {
                        GameView.setTickLimits(180000, 15000);
                        this.cancelSession();
                        consumed = true;
                        break;
                    }
                    // Unknown targets close the top dialog but stay unconsumed, so the base
                    // handler still sees them.
                    default: {
                        this.dismiss();
                        consumed = false;
                    }
                }
                if (consumed) {
                    return true;
                }
                break;
            }
            case 5: {
                KeyPressEvent key1 = (KeyPressEvent)event;
                if (!this.isFinished()) {
                    switch (key1.keyCode) {
                        case 1: {
                            CheckBox selection = this.findSelectedItem();
                            if (selection != null) { // none until the list has come
                                this.submitChoice(selection);
                            }
                            break;
                        }
                        case 2: {
                            if (this.isFinished()) {
                                this.dismiss();
                                break;
                            }
                            GameView.addMessage(new NavigateEvent(this.id, this));
                            break;
                        }
                    }
                    return true;
                }
                break;
            }
            // The bank list has arrived. Records are requested for the last bank first, and case
            // 268 counts down from there.
            case 256: {
                this.banks = ((StringListEvent)event).entries;
                this.pendingBanks = this.banks.length;
                if (this.pendingBanks == 0) { // nothing on offer: the note of an empty list, as after the last bank
                    this.openDialog(new DialogBox(this, -300, this.resources.getString(190), 1));
                    GameView.getInstance().setPaused(false);
                    return true;
                }
                try {
                    GameView.openConnection(false).send(PacketFactory.createPacket(this.resources.getUserId(), this.resources.getSessionId(), 5, MenuScreen.encodeIntOnly(this.banks[this.pendingBanks-1].id)));
                } catch (IOException e) {
                    // Zero means no bank is awaited. The pause is lifted so the screen takes input
                    // again.
                    this.pendingBanks = 0;
                    GameView.getInstance().setPaused(false);
                    e.printStackTrace();
                    return true;
                }
                
                GameView.getInstance().showDialogWithParam("Connecting ...", 160000L, 5459);
                return true;
            }
            // Records for banks[pendingBanks - 1]. Each record's type picks its section: 0 ic
            // credit, 1 cards, 2 SMS.
            case 268: {
                BlobRecord[] source = ((ResourceList)event).entries;
                int i = 0;
                while (i < source.length) {
                    BlobRecord record = source[i];
                    StringRecord bank = this.banks[this.pendingBanks - 1];
                    // Set only when a new section is created for this record
                    ListPanel newSection = null;
                    int sl1bankId = record.type;
                    String sl1bankTitle = bank.text;
                    String sl1cardMask = record.label;
                    int sel1ChId = 0;
                    if (this.firstItemId == -1) {
                        // This is set only by the first record ever received. For example, type 1
                        // gives 257.
                        this.firstItemId = sl1bankId + 256;
                    }
                    ListPanel container;
                    // Sections are keyed by type + 256, so records of the same type from different
                    // banks share one section. For example, every type 2 record lands in section
                    // 258.
                    if ((container = (ListPanel)this.optionList.getChildById(sl1bankId + 256)) == null) {
                        ListPanel section = new ListPanel(sl1bankId + 256, new Rect(0, 0, 240, 150), null, 0);
                        section.showHighlight = false;
                        newSection = section;
                        section.setContent(PanelStyle.getPreset(0));
                        ListPanel titleBar = new ListPanel(889977, new Rect(0, 0, 240, 60), null, 0);
                        titleBar.highlightColor = 65280;
                        titleBar.showHighlight = false;
                        titleBar.showScrollBar = false;
                        titleBar.showScrollBar = false;
                        BorderFrame frame = new BorderFrame();
                        frame.useCornersAndFill();
                        frame.setAllMargins(-30);
                        titleBar.setContent(frame);
                        String title = "";
                        switch (sl1bankId) {
                            case 0: {
                                title = "ic credit";
                                titleBar.addChild(new TiledItem(new Rect(), "icredit", false, 17));
                                break;
                            }
                            case 1: {
                                title = GameSettings.getInstance().getString(117);
                                HorizontalMenu buttonMenu = new HorizontalMenu(0, new Rect(0, 0, 240, 26), 3);
                                buttonMenu.addChild(new TiledItem(new Rect(), "ico_mastercard", false, 17));
                                buttonMenu.addChild(new TiledItem(new Rect(), "ico_visa", false, 17));
                                titleBar.addChild(buttonMenu);
                                break;
                            }
                            case 2: {
                                title = GameSettings.getInstance().getString(116);
                                titleBar.addChild(new TiledItem(new Rect(), "ico_SMS", false, 17));
                                break;
                            }
                        }
                        ScrollingTextWidget labelWidget = new ScrollingTextWidget(0, title, new Rect(0, 0, 0, 16), 3);
                        labelWidget.setAlignment(3);
                        labelWidget.setFonts(0, 0);
                        PanelStyle tmpstyle = PanelStyle.getPreset(0);
                        labelWidget.setImages(tmpstyle, tmpstyle);
                        titleBar.addChild(labelWidget);
                        section.addChild(titleBar);
                        Screen.configure(section, 2);
                        container = section;
                        this.optionList.addChild(container);
                    }
                    int sl1bankNum = bank.id;
                    // Label is the bank text plus the record label in parentheses, e.g. "Bank" and
                    // "1234" give "Bank (1234)".
                    sl1bankTitle = new StringBuffer().append(sl1bankTitle).append(" (").append(sl1cardMask).append(")").toString();
                    // Only the first checkbox created on this screen starts checked.
                    if (this.lastItem == null) {
                        sel1ChId = 1;
                    }
                    // The checkbox id is the bank id, so all records of one bank share it. The
                    // record itself travels in tag for submitChoice.
                    CheckBox cb1 = new CheckBox(sl1bankNum, sl1bankTitle, new Rect(10, 0, 130, 20), sel1ChId != 0);
                    cb1.setAttachedIcon(new TiledItem(new Rect(0, 0, 15, 15), "checkbox", false, 6, 15, 15));
                    PanelStyle tmpstyle = new PanelStyle(14871794, 14871794, 8757443);
                    tmpstyle.setBorderWidth(2);
                    cb1.setImages(tmpstyle, PanelStyle.getPreset(0));
                    cb1.hasChildren = true;
                    cb1.tag = record;
                    this.items.addElement(cb1);
                    // Checkboxes form one linked chain across all sections in arrival order.
                    if (this.lastItem != null) {
                        cb1.parent = this.lastItem;
                        this.lastItem.child = cb1;
                    }
                    this.lastItem = cb1;
                    container.addChild(cb1);
                    container.clearActive();
                    // A section is added to sectionLists only in the iteration that created it, so
                    // it is sized once below.
                    if (newSection != null) {
                        this.sectionLists.addElement(newSection);
                    }
                    ++i;
                }
                // One reply is consumed per bank. At zero all sections are sized and shown.
                // Otherwise the next lower bank is requested.
                --this.pendingBanks;
                if (this.pendingBanks == 0) {
                    i = 0;
                    while (i < this.sectionLists.size()) {
                        ListPanel section = (ListPanel)this.sectionLists.elementAt(i);
                        // 10 pixels of padding below the content.
                        section.setHeight(section.totalHeight() + 10);
                        // A failure in one section does not stop the others from being shown.
                        try {
                            section.show();
                        }
                        catch (Throwable t) {
                            t.printStackTrace();
                        }
                        ++i;
                    }
                    this.optionList.onShown();
                    // No sections means no records came back. This shows the same note as an empty
                    // bank list, and its dialog -300 cancels the session.
                    if (this.optionList.children.length == 0) {
                        this.openDialog(new DialogBox(this, -300, this.resources.getString(190), 1));
                    }
                    this.setFocus(256);
                    GameView.getInstance().setPaused(false);
                } else {
                    try {
                        GameView.openConnection(false).send(PacketFactory.createPacket(this.resources.getUserId(), this.resources.getSessionId(), 5, MenuScreen.encodeIntOnly(this.banks[this.pendingBanks-1].id)));
                    } catch (IOException e) {
                        // Report connection errors and cancel the operation
                        this.pendingBanks = 0;
                        GameView.getInstance().setPaused(false);
                        e.printStackTrace();
                        return true;
                    }
                }
                return true;
            }
            // Event 306 lifts the pause only while the screen is active.
            case 306: {
                if (!this.isFinished()) {
                    GameView.getInstance().setPaused(false);
                    return true;
                }
                break;
            }
        }
        return super.handleEvent(event);
    }
    
    /**
     * Action value 2 reports cancellation, and value 1 reports success.
     */
    private void cancelSession() {
        GameView.addMessage(new ActionEvent(this.id, 2));
    }

    /**
     * The MenuScreen gets id 288, the bank id encoded as the request payload, and the chosen
     * record.
     */
    private void submitChoice(Widget item) {
        MenuScreen accountMenu;
        byte[] packet = MenuScreen.encodeIntOnly(item.id);
        BlobRecord sessionBlob = (BlobRecord) item.tag;
        accountMenu = new MenuScreen(this, 288, 5, packet, sessionBlob);
        this.openDialog(accountMenu);
    }

    public void paint(Graphics g) {
        super.paint(g);
        // The overlay is drawn after the base so it sits on top.
        super.paintOverlay(g);
    }
}
