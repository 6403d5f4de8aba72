/*
 * Screen that fetches two server-side entry lists, lets the user pick one entry and hands it on to
 * a MenuScreen. onShow sends an initial request, and the ListEvent reply (event 259) stores the
 * lists and fills the labels of the two text buttons. Pressing button 10001 or 10002 sends one
 * query per slot or per extra entry. Event 268 collects the ResourceList replies until one has
 * arrived per entry, then builds a choice menu. The numbered dialog actions in handleEvent move
 * through confirm steps, with selectedItem carrying the chosen reply between them; failures end in
 * dialogs whose dismissal switches the screen through the type given to the constructor.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ServerListForm extends Screen {

    private GameSettings session;
    /**
     * Screen type passed to ScreenManager by openSelected.
     */
    private int serverId;

    private RichTextView cancelButton;
    private RichTextView connectButton;

    /**
     * Null until event 259 arrives; handleCommand ignores both buttons until then. Its slots feed
     * button 10001 and its extras feed button 10002.
     */
    private ListEvent serverList;
    /**
     * Replies with timestamp 3, one per slot; cleared before each round of slot queries so the
     * count check in event 268 sees only the current round.
     */
    private Vector firstListResponses	= new Vector();
    /**
     * Same role for timestamp 4 replies to the extra-entry queries.
     */
    private Vector secondListResponses	= new Vector();
    /**
     * Set when a menu option is confirmed; showNextStep and action 10011 read it, so they depend
     * on a choice having been made first.
     */
    private ResourceList selectedItem;

    public ServerListForm(int demoId) {
        initScreen();
        session		= GameSettings.getInstance();
        serverId	= demoId;

        init();
        init();

        String title = session.getString(169);
        add(createTitle(title, 23));

        Rect serverListRect = new Rect(6, 34, 228, 262);
        ScrollingTextWidget widget = new ScrollingTextWidget(0, null, serverListRect, 0);
        widget.setImages(PanelStyle.getPreset(0), new TitledBorder(session.getString(170)));
        widget.setLocked(false);
        add(widget);

        // Footer strip over the bottom 20 pixels of the list area: y = 34 + 262 - 20 = 276.
        widget = new ScrollingTextWidget(0, session.getString(273), new Rect(serverListRect.x, serverListRect.y + serverListRect.height - 20, serverListRect.width, 20), 3);
        widget.setFonts(2, 2);
        widget.setLocked(false);
        widget.setImages(PanelStyle.getPreset(0), PanelStyle.getPreset(0));
        add(widget);

        BorderFrame activeBorder = new BorderFrame();
        activeBorder.useCornersAndFill();
        activeBorder.setAllMargins(-20);
        // Configured exactly like activeBorder, so the message widget looks the same with or
        // without focus.
        BorderFrame inactiveBorder = new BorderFrame();
        inactiveBorder.useCornersAndFill();
        inactiveBorder.setAllMargins(-20);

        RichTextView messageWidget = new RichTextView(0, new Rect(8, 64, 224, 70), session.getString(175), 3, 2, null, true);
        messageWidget.setDefaultFont(2);
        messageWidget.autoScroll = true;
        messageWidget.setStyles(activeBorder, inactiveBorder);
        add(messageWidget);

        connectButton = new RichTextView(0, new Rect(20, 140, 190, 36), session.getString(172), 3, 0, null, false);
        connectButton.setDefaultFont(0);
        connectButton.setLocked(false);
        add(connectButton);

        cancelButton = new RichTextView(0, new Rect(20, 182, 190, 36), session.getString(171), 3, 0, null, false);
        cancelButton.setDefaultFont(0);
        cancelButton.setLocked(false);
        add(cancelButton);

        // Ids 10001 and 10002 are the ones handleCommand reacts to.
        add(ScrollingTextWidget.create(10001, session.getString(176), 70, 224, 100, 20));
        add(ScrollingTextWidget.create(10002, session.getString(177), 70, 250, 100, 20));
    }

    private void openSelected() {
        // Called after the connection-failure and error dialogs are dismissed, and for key code 2
        // in event 5.
        ScreenManager.getInstance().setType(serverId);
    }

    private void connect() {
        try	{
            GameView.openConnection(false).sendPacket(PacketFactory.createRequestPacket(session.getUserId(), session.getSessionId(), (byte) 1, (byte)1));
        } catch (IOException ioe) {
            // A failed send is queued as IntMessage 1235, which event 6 turns into the
            // connection-failure dialog.
            ioe.printStackTrace();
            GameView.addMessage(new IntMessage(1235));
        }
        
        // Shown even when the send failed.
        GameView.getInstance().showDialogWithParam("Connecting ...", 160000L, 1235);
    }

    public final void onShow() {
        super.onShow();
        // Each time the screen is shown it sends a fresh request.
        connect();
    }

    // The first int of a response payload is the id of the entry it describes
    private static ResourceList findResponseById(int id, Vector responses) {
        // Returns the first match in vector order, so a duplicate reply is shadowed by the earlier
        // one; null when nothing matches.
        for (int i = 0; i < responses.size(); i++) {
            ResourceList sc = (ResourceList)responses.elementAt(i);
            DataInputStream in;

            try {
                in = new DataInputStream(new ByteArrayInputStream(sc.payload, 0, sc.payload.length));

                int	sid = in.readInt();
                in.close();
                if (sid == id) {
		    return sc;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    private void showServerList() {

        // Menu 10004 lists the extra entries; its confirm action is handled in handleEvent.
        MessageBox menu = new MessageBox(this, 10004, session.getString(289), null, 1, null, 3, false);
        menu.setListHeight(70);

        ServerEntry[] slots = serverList.extras;
        for (int i = 0; i < slots.length; i++) {
            ResourceList desc = findResponseById(slots[i].id, secondListResponses);
            // Label is the entry name, a space and the reply's first label, e.g. name Alpha with
            // label 5 gives Alpha 5; the first option starts selected and carries its reply as
            // data.
            String slotName = slots[i].name + " " + desc.entries[0].label;
            menu.addOptionWithData(slots[i].id, slotName, (i == 0), desc);
        }
        add(menu);
    }

    private boolean handleCommand(Event evt) {
        ItemEvent itemEvent;

        // A blocked screen returns false so the event falls through to the parent handler.
        if (isBlocked() == true) {
            return false;
        }

        itemEvent = (ItemEvent)evt;
        Widget item	= itemEvent.item;
        
        if (item.id == 10001) {
            if (serverList != null) {
                ServerEntry[] slots = serverList.slots;
                if (slots.length == 0) {
                    showMessage(328);
                } else {
                    // For each slot one query and one connecting dialog are issued; a send failure
                    // queues message 1235 but the loop continues.
                    firstListResponses.removeAllElements();
                    for (int i = 0; i < slots.length; i++) {
                        try	{
                            // Kind 3 here, kind 4 for button 10002; event 268 sorts replies with
                            // timestamp 3 and 4 into the matching vectors.
                            GameView.openConnection(false).sendPacket(PacketFactory.createQueryPacket(session.getUserId(), session.getSessionId(), 3, MenuScreen.encodeInt(slots[i].id)));
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            GameView.addMessage(new IntMessage(1235));
                        }
                        GameView.getInstance().showDialogWithParam("Connecting ...", 160000L, 1235);
                    }
                }
            }
            return true;
        }

        if (item.id == 10002) {
            if (serverList != null) {
                ServerEntry[] slots = serverList.extras;
                if (slots.length == 0) {
                    showMessage(329);
                } else {
                    secondListResponses.removeAllElements();
                    for (int i = 0; i < slots.length; i++) {
                        try	{
                            GameView.openConnection(false).sendPacket(PacketFactory.createQueryPacket(session.getUserId(), session.getSessionId(), 4, MenuScreen.encodeInt(slots[i].id)));
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            GameView.addMessage(new IntMessage(1235));
                        }
                        GameView.getInstance().showDialogWithParam("Connecting ...", 160000L, 1235);
                    }
                }
            }
            return true;
        }

        return false;
    }

    /**
     * The new MenuScreen gets the chosen reply's timestamp, payload and first entry; its type is
     * 10011 or 10012 depending on the path taken.
     */
    private void showNextStep(int type) {
        closeDialog(); // the purchase takes the place of the offer list
        add( new MenuScreen(this, type, selectedItem.timestamp, selectedItem.payload, selectedItem.entries[0]) );
    }

    public final void onKeyPressed(int code, int gameAction) {
	// Only code or game action 20 opens dialog 10009 (string 274), which action 10009 closes;
	// every other key goes to the parent.
	if (code != 20 && gameAction != 20) {
		super.onKeyPressed(code, gameAction);
		return;
	}
	DialogBox dialog = new DialogBox(this, 10009, session.getString(274), 1);
	add(dialog);
    }

    public final boolean handleEvent(Event evt) {

        switch (evt.type) {
        case 1:
            KeyPressEvent pressEvent = (KeyPressEvent)evt;
            if (isBlocked() == false) {
                onKeyPressed(pressEvent.keyCode, pressEvent.keyAction);
                return true;
            }
            break;
        case 4:
            if (handleCommand(evt)) {
                return true;
            }
            break;
        case 2:
            ActionEvent actionEvent = (ActionEvent)evt;
            boolean processed = false;
            
            switch (actionEvent.target) {
                case 10006:
                case 10007:
                    openSelected();
                    processed = true;
                    break;
                // Option chosen from menu 10003 (slots): confirming leads straight to a MenuScreen
                // of type 10012.
                case 10003:
                    if (actionEvent.value == 1) {
                        // The option widget's tag holds the reply attached as data when the menu
                        // was built.
                        selectedItem = (ResourceList)((Widget)actionEvent.data).tag;
                        showNextStep(10012);
                    } else {
                        closeDialog();
                    }
                    processed = true;
                    break;
                case 10004:
                    if	(actionEvent.value == 1) {
                        selectedItem = (ResourceList)((Widget)actionEvent.data).tag;
                        // Entries of type 1 first show confirm dialog 10010, whose action reaches
                        // the same showNextStep(10011); other types skip it.
                        if (selectedItem.entries[0].type == 1) {
                            DialogBox donate = new DialogBox(this, 10010, session.getString(290), 1);
                            add(donate);
                        } else {
                            showNextStep(10011);
                        }
                    } else {
                        closeDialog();
                    }
                    processed = true;
                    break;
                case 10009:
                case 10013:
                    closeDialog();
                    processed = true;
                    break;
                // Confirming dialog 10008 closes it and sends the initial request again.
                case 10008:
                    closeDialog();
                    connect();
                    processed = true;
                    break;
                case 10010:
                    showNextStep(10011);
                    processed = true;
                    break;
                // Results 10012 and 10011 match the types given to MenuScreen in showNextStep; on
                // value 1 both open dialog 10008, whose text for 10011 depends on the entry type.
                case 10012:
                    if (actionEvent.value == 1) {
                        DialogBox dialog = new DialogBox(this, 10008, session.getString(203), 1);
                        add(dialog);
                        GameView.setTickLimits(60000, 5000);
                    } else {
                        closeDialog();
                    }
                    processed = true;
                    break;
                case 10011:
                    if	(actionEvent.value == 1) {
                        DialogBox dialog = null;
                        if (selectedItem.entries[0].type == 1) {
                            dialog = new DialogBox(this, 10008, session.getString(203), 1);
                        } else {
                            dialog = new DialogBox(this, 10008, session.getString(291), 1);
                        }
                        add(dialog);GameView.setTickLimits(60000, 5000);
                    } else {
                        closeDialog();
                    }
                    processed = true;
                    break;
            }
            if (processed) {
                return true;
            }
            break;
        case 5:
            if (isBlocked() == false) {
                KeyPressEvent keyEvent = (KeyPressEvent)evt;
                // Handled only when the key event's action equals this screen's id; code 1
                // forwards a space (32), which is not 20, so it reaches the parent key handler.
                if (keyEvent.keyAction == id) {
                    if (keyEvent.keyCode == 1) {
                        onKeyPressed(' ', ' ');
                    } else if (keyEvent.keyCode == 2) {
                        openSelected();
                    }
                    return true;
                }
            }
            break;
        case 6:
            {
		IntMessage intmsg = (IntMessage)evt;
                // Every IntMessage is consumed; only 1235 shows failure dialog 10006, whose
                // dismissal switches screens via openSelected.
                if (intmsg.value == 1235) {
                    DialogBox dialog = new DialogBox(this, 10006, "Can't establish connection to the server", 9);
                    add(dialog);
                    GameView.getInstance().setPaused(false);
                    return true;
                }
                return true;
            }
        case 268:
            {
            if (isBlocked() == true) {
                return true;
            }
            ResourceList info = (ResourceList)evt;
		
            // Each reply must hold exactly one entry, otherwise the view is unpaused and error
            // dialog 10007 shown.
            if (info.entries.length != 1) {
                GameView.getInstance().setPaused(false);
		showErrorMessage();
		return true;
            }

            if (info.timestamp == 3) {
                // Slot replies must have entry type 1; extra replies below accept type 0 or 1.
                if (info.entries[0].type != 1) {
                    GameView.getInstance().setPaused(false);
                    showErrorMessage();
                    return true;
		}

                firstListResponses.addElement(info);
                // The menu is built once the reply count equals the slot count; duplicate replies
                // also count toward it.
                if (firstListResponses.size() == serverList.slots.length) {
                    MessageBox menu = new MessageBox(this, 10003, session.getString(288), null, 1, null, 3, false);
                    menu.setListHeight(70);
                    
                    ServerEntry[] slots = serverList.slots;
                    for (int i = 0; i < slots.length; i++) {
                        ResourceList desc = findResponseById(slots[i].id, firstListResponses);
                        String slotName = slots[i].name + " " + desc.entries[0].label;
                        menu.addOptionWithData(slots[i].id, slotName, (i == 0), desc);
                    }
                    add(menu);
                    GameView.getInstance().setPaused(false);
                }
                return true;
            } else if (info.timestamp == 4) {
                if (info.entries[0].type != 1  && info.entries[0].type != 0) {
                    GameView.getInstance().setPaused(false);
                    showErrorMessage();
                    return true;
                }

                secondListResponses.addElement(info);
                if	(secondListResponses.size() == serverList.extras.length) {
                    showServerList();
                    GameView.getInstance().setPaused(false);
                }
                return true;
            }
            }
            // Replies with any other timestamp fall through to the parent handler.
            break;

        case 259:
            // Stores the lists and formats the button labels from templates 172 and 171 with the
            // list's title and text.
            serverList = (ListEvent)evt;
            String[] param = new String[1];

            param[0] = serverList.title;
            connectButton.setLabel(GameSettings.formatTemplate(session.getString(172), param));
            connectButton.onShown();

            param[0] = serverList.text;
            cancelButton.setLabel(GameSettings.formatTemplate(session.getString(171), param));
            cancelButton.onShown();
            GameView.getInstance().setPaused(false);
            return true;
        }
        return super.handleEvent(evt);
    }

    private void showMessage(int resID) {
        DialogBox dialog = new DialogBox(this, 10013, session.getString(resID), 9);
        add(dialog);
    }

    private void showErrorMessage() {
        DialogBox dialog = new DialogBox(this, 10007, session.getString(179), 9);
        add(dialog);
    }

}
