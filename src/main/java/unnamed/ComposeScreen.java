/*
 * A screen for writing or viewing a short message. The mode bits choose how it looks and acts: bit
 * 8 adds a button that opens FriendPickerScreen. Bit 4 labels the first field "From:", makes the
 * message multiline and turns confirm into opening a new ComposeScreen in mode 2 for the same
 * recipient. Without bit 4, confirm sends the text through GameView's connection. handleEvent
 * routes key presses, menu items, dialog results and responses. A send shows a "Connecting ..."
 * dialog, and its outcome comes back as a ResponseEvent or an IntMessage of 512. Each outcome
 * opens a DialogBox, and dismissing that dialog finishes the screen.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ComposeScreen extends Screen {

    public ComposeScreen() {
        // Mode 9 sets bit 8 (the picker button) and bit 1, and starts with no recipient and no
        // text.
        this(9, 0, "", "");
    }

    public ComposeScreen(int mode, int recipientId, String recipient, String text) {
        this.mode = mode;
        this.recipientId = recipientId;
        this.recipient = recipient;
        this.strings = GameSettings.getInstance();
        this.init();
        super.addChild(this.createHeader(this.strings.getString(363), 22));
        // With bit 4 set, the confirm command uses string 362, otherwise string 361; command 2
        // uses string 465.
        this.handler.setCommand(1, 1, (mode & 4) != 0 ? this.strings.getString(362) : this.strings.getString(361));
        this.handler.setCommand(2, 2, this.strings.getString(465));
        int n3 = Layout.scale(15, 320);
        int n4 = Layout.scale(72, 320);
        int n5 = Layout.scale(12, 240);
        // A width of 240 - 2*n5 leaves the same margin n5 on both sides of the 240-wide area.
        this.form = new ListPanel(0, new Rect(n5, n3, 240 - (n5 << 1), n4), null, 20);
        this.form.setContent(PanelStyle.newBuilder());
        this.form.showHighlight = false;
        this.form.autoScroll = false;
        this.form.showScrollBar = false;
        this.addChild(this.form);
        if ((mode & 8) != 0) {
            // Item id 127 in this menu is the id that handleEvent answers by opening the picker.
            HorizontalMenu horizontalMenu = this.createButton(126, new Rect(0, 0, 240, 22), this.strings.getString(364), 127, "", -1);
            horizontalMenu.deferToParent = true;
            horizontalMenu.rememberSelection = false;
            this.form.addChild(horizontalMenu);
            this.addSpacing(this.form, 6);
        } else if ((mode & 4) != 0) {
            this.form.addChild(ComposeScreen.createLabel("From:"));
        } else {
            this.form.addChild(ComposeScreen.createLabel("To:"));
        }
        this.recipientField = new TextField(101, recipient, new Rect(0, 0, 100, 16), 0, 17);
        this.recipientField.setEditable(false);
        this.recipientField.setShowBorder(false);
        this.recipientField.clearText();
        this.recipientField.setInputMode(1);
        // The recipient id is stored on the field; sending reads it back from data, and a picked
        // widget replaces it.
        this.recipientField.data = new Integer(recipientId);
        this.form.addChild(this.recipientField);
        this.addSpacing(this.form, 6);
        this.form.addChild(ComposeScreen.createLabel("Message:"));
        this.messageField = new TextField(105, text, new Rect(0, 0, 100, 96), 0, 17, true);
        this.messageField.setEditable(false);
        this.messageField.setInputMode(1);
        this.messageField.setMaxLength(200);
        if ((mode & 4) != 0) {
            this.messageField.enableMultiline();
        }
        this.form.addChild(this.messageField);
        this.addSpacing(this.form, 6);
        // Items 123 (confirm) and 124 (back) are the ids that the item cases in handleEvent act
        // on.
        HorizontalMenu horizontalMenu = this.createButton(125, new Rect(0, 0, 240, 22), (mode & 4) != 0 ? this.strings.getString(362) : this.strings.getString(361), 123, 0, this.strings.getString(465), 124, 1);
        horizontalMenu.deferToParent = true;
        horizontalMenu.rememberSelection = false;
        this.form.addChild(horizontalMenu);
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
        super.paintOverlay(graphics);
    }

    public final boolean handleEvent(Event event) {
        switch (event.type) {
            case 306: {
                ResponseEvent responseEvent = (ResponseEvent)event;
                boolean bl = false;
                // Only code 2093 is handled. Statuses 59, 60, 61 and 65 open dialog 513 with
                // string 366, and status 0 opens dialog 514 with string 365. Any other status or
                // code goes on to super.handleEvent.
                if (responseEvent.code == 2093) {
                    switch (responseEvent.status) {
                        case 65: 
                        case 60: 
                        case 59: 
                        case 61: {
                            // The pause set while connecting is lifted before the dialog is shown.
                            GameView.getInstance().setPaused(false);
                            this.showScreen(new DialogBox(this, 513, this.strings.getString(366), 9));
                            bl = true;
                            break;
                        }
                        case 0: {
                            GameView.getInstance().setPaused(false);
                            this.showScreen(new DialogBox(this, 514, this.strings.getString(365), 1));
                            bl = true;
                            break;
                        }
                    }
                }
                if (!bl) break;
                return true;
            }
            case 1: {
                // While the screen is busy, key presses are not handled here and go on to super.
                if (this.isBusy() == false) {
                    KeyPressEvent keyPressEvent = (KeyPressEvent)event;
                    this.handleKeyPress(keyPressEvent.keyCode, keyPressEvent.keyAction);
                    return true;
                }
                break;
            }
            case 2: {
                ActionEvent actionEvent = (ActionEvent)event;
                switch (actionEvent.target) {
                    // Every action result finishes the screen with result 100; dialog 514 also
                    // posts a NavigateEvent for this screen.
                    case 513: {
                        this.setResult(100);
                        this.finish();
                        break;
                    }
                    case 514: {
                        this.setResult(100);
                        this.finish();
                        GameView.addMessage(new NavigateEvent(this.id, this));
                        break;
                    }
                    case 515: {
                        Widget widget2;
                        // A non-null Widget in the action data replaces the recipient's text and
                        // id with that widget's label and id.
                        if ((widget2 = (Widget)actionEvent.data) != null) {
                            this.recipientField.setText(widget2.getLabel());
                            this.recipientField.data = new Integer(widget2.id);
                        }
                        this.setResult(100);
                        this.finish();
                        break;
                    }
                    default: {
                        this.setResult(100);
                        this.finish();
                    }
                }
                return true;
            }
            case 6: {
                IntMessage intMessage = (IntMessage)event;
                // 512 is the value that sendMessage passes to showDialogWithParam.
                if (intMessage.value == 512) {
                    GameView.getInstance().setPaused(false);
                    this.showScreen(new DialogBox(this, 513, "Can't establish connection to the server", 9));
                    return true;
                }
                break;
            }
            case 4: {
                // Items are ignored while GameView is waiting or the screen is busy, and ids not
                // listed go on to super.
                if (!GameView.getInstance().isWaiting()) {
                    ItemEvent itemEvent = (ItemEvent)event;
                    boolean bl = false;
                    Widget widget2 = itemEvent.item;
                    ComposeScreen composeScreen = this;
                    if (!this.isBusy()) {
                        switch (widget2.id) {
                            case 127: {
                                this.showScreen(new FriendPickerScreen(this));
                                bl = true;
                                break;
                            }
                            case 123: {
                                // Both fields must have content and the recipient must carry an
                                // id. If not, confirm does nothing but still counts as handled.
                                if (composeScreen.messageField.hasContent() && composeScreen.recipientField.hasContent() && composeScreen.recipientField.data != null) {
                                    if ((composeScreen.mode & 4) != 0) {
                                        composeScreen.setResult(0);
                                        // Opens a fresh ComposeScreen in mode 2, which has neither
                                        // bit 4 nor bit 8, for the same recipient with empty text.
                                        composeScreen.showScreen(new ComposeScreen(2, composeScreen.recipientId, composeScreen.recipient, ""));
                                    } else {
                                        composeScreen.sendMessage(((Integer)composeScreen.recipientField.data).intValue(), composeScreen.messageField.getText());
                                    }
                                }
                                bl = true;
                                break;
                            }
                            case 124: {
                                GameView.addMessage(new NavigateEvent(this.id, this));
                                bl = true;
                            }
                        }
                    }
                    if (!bl) break;
                    return true;
                }
                break;
            }
            case 5: {
                if (this.isBusy() == false) {
                    KeyPressEvent keyEvent = (KeyPressEvent)event;
                    boolean bl = false;
                    ComposeScreen composeScreen = this;
                    // Key 2 navigates away, and key 1 repeats the same confirm check as item 123.
                    switch (keyEvent.keyCode) {
                        case 2: {
                            GameView.addMessage(new NavigateEvent(this.id, this));
                            bl = true;
                            break;
                        }
                        case 1: {
                            if (composeScreen.messageField.hasContent() && composeScreen.recipientField.hasContent() && composeScreen.recipientField.data != null) {
                                if ((composeScreen.mode & 4) != 0) {
                                    composeScreen.setResult(0);
                                    composeScreen.showScreen(new ComposeScreen(2, composeScreen.recipientId, composeScreen.recipient, ""));
                                } else {
                                    composeScreen.sendMessage(((Integer)composeScreen.recipientField.data).intValue(), composeScreen.messageField.getText());
                                }
                            }
                            bl = true;
                        }
                    }
                    if (!bl) break;
                    return true;
                }
                break;
            }
        }
        return super.handleEvent(event);
    }

    public final void onResume() {
        super.onResume();
        this.form.onShown();
        if ((this.mode & 4) != 0) {
            this.findChildById(this.recipientField.id);
        }
    }

    private void sendMessage(int recipientId, String text) {
        // Null or empty text sends nothing and shows no dialog.
        if (text == null) {
            return;
        }
        if (text.length() == 0) {
            return;
        }
        // The 512 passed with this dialog comes back as the IntMessage value handled in
        // handleEvent.
        GameView.getInstance().showDialogWithParam("Connecting ...", 160000L, 512);
        try {
            // The packet carries the stored user and session ids, the recipient id and the text.
            GameView.openConnection(false).enqueue(PacketFactory.createMessage(this.strings.getUserId(), this.strings.getSessionId(), recipientId, 0, text, 0L));
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
            // A failed enqueue only lifts the pause and shows no dialog.
            GameView.getInstance().setPaused(false);
        }
    }

    private static WrappedTextItem createLabel(String string) {
        WrappedTextItem wrappedTextItem;
        (wrappedTextItem = new WrappedTextItem(0, new Rect(0, 0, 320, 18), string, 0, 0, 0, 1)).setLocked(false);
        return wrappedTextItem;
    }
    /**
     * Bit 4 and bit 8 of this value are read to choose the layout and the confirm behaviour.
     */
    private int mode;
    private int recipientId;
    private String recipient;
    private TextField recipientField;
    private TextField messageField;
    private GameSettings strings;
    private ListPanel form;
}
