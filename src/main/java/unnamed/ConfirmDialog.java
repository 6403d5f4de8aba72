/*
 * Builds a confirmation dialog and reports the user's answer to the screen passed in as its
 * listener. The message is built from a template and includes pendingCount, and the dialog also
 * has two buttons and a check box. The constructor lays the widgets out top to bottom, each placed
 * from the bounds of the one above it. handleEvent turns button selections and soft-key presses
 * into sendChoice calls. sendChoice writes the check box state and the streak into the shared
 * GameSettings singleton before it forwards an ActionEvent, so the listener already sees the
 * updated settings when it handles that event.
 */
package unnamed;

public final class ConfirmDialog extends Screen
{
    private GameSettings settings; 
    /**
     * This count is shown in the message and is stored as the streak on confirm; a decline stores
     * 0 instead.
     */
    private int pendingCount;
    private CheckBox optionCheckBox;
    /**
     * Receives the result ActionEvent from sendChoice and is set once by the constructor.
     */
    private Screen commandListener = null;


    public ConfirmDialog(Screen commandlistener, int aId, int pendingCount)
    {
        // The same 107 is passed to createButtons below, so the button menu's id matches the id
        // that handleEvent compares against the selected item's parent.
        super(107, new Rect(0, 0, 240, 320), 0, Screen.defaultStyle, 3);
        commandListener = commandlistener;
        this.pendingCount = pendingCount;
        init();
        ScrollingTextWidget frame = new ScrollingTextWidget(0, null,
                new Rect(5, 20, 230, 250), 0);
        BorderFrame simpleborder = new BorderFrame("mbox_red_border", 32, 32);
        simpleborder.frameBottom = 3;
        simpleborder.frameBottomLeft = 5;
        simpleborder.frameLeft = 3;
        simpleborder.frameCenter = 3;
        simpleborder.setBorderWidth(2);
        frame.setImages(PanelStyle.getPreset(0), simpleborder);
        // The frame is added hidden, but its bounds still size the message view below.
        frame.setVisible(false);
        super.addChild(frame);
        settings = GameSettings.getInstance();
        String templateArgs[] = new String[1];
        // The count is wrapped in font tags, so it renders in font 0 and the text after it returns
        // to font 2.
        templateArgs[0] = "<font 0>" + pendingCount + "<font 2>";
        String msgCaption = "<font 2>" + GameSettings.formatTemplate(settings.getString(119), templateArgs);
        // With the frame at x 5 and height 250, the view starts at x 10 and is 240 - 20 = 220 wide
        // and 250 - 50 - 32 = 168 tall.
        RichTextView messageView = new RichTextView(0, new Rect(
                frame.x + 5, 52, 240 - ((frame.x + 5) << 1), frame.height - 50 - 32),
                msgCaption, 0, 0, null, true);
        messageView.autoScroll = true;
        super.addChild(messageView);
        String buttonLabels[] = new String[2];
        buttonLabels[0] = GameSettings.getInstance().getString(120);
        buttonLabels[1] = GameSettings.getInstance().getString(121);
        // The buttons sit 5 pixels under the message view at its width, and item ids 1 and 2 are
        // the values handleEvent checks for confirm and decline.
        HorizontalMenu buttons = Screen.createButtons(107, new Rect(messageView.x, messageView.y + messageView.height + 5, messageView.width, 22), buttonLabels[0], 1, 0,
                buttonLabels[1], 2, 4);
        super.addChild(buttons);
        String checkBoxLabels[] = new String[1];
        checkBoxLabels[0] = GameSettings.getInstance().getString(122);
        String checkBoxLabel = checkBoxLabels[0];
        // The width is the label's pixel width in font 3 plus 30, capped at the message width; a
        // 100-pixel label gives 130 and an x of (240 - 130) >> 1 = 55, which centres the box.
        int textWidth = BitmapFont.getFont(3).stringWidth(checkBoxLabel) + 30;
        final int width = Math.min(textWidth, messageView.width);
        int top = buttons.y + buttons.height;
        Rect r = new Rect(240 - width >> 1, top, width, 20);
        // The initial checked state comes from settings.isPaused(), and sendChoice writes it back
        // through setPaused.
        optionCheckBox = new CheckBox(3, checkBoxLabel, r, settings.isPaused());
        optionCheckBox.setFonts(3, 3);
        optionCheckBox.setAttachedIcon(new TiledItem(new Rect(0, 0, 15, 15), "checkbox", false, 6, 15, 15));
        optionCheckBox.setImages(PanelStyle.getPreset(4), PanelStyle.getPreset(0));
        super.addChild(optionCheckBox);
    }

    /**
     * Stores the check box state and either pendingCount on confirm or 0 on decline, then sends an
     * ActionEvent with this dialog's id and value 4 for confirm or 5 for decline.
     */
    private void sendChoice(boolean choice) {
        settings = GameSettings.getInstance();
        settings.setPaused(optionCheckBox.checked);
        settings.setStreak(choice ? pendingCount : 0);
        ActionEvent action = new ActionEvent(id, choice ? 4 : 5);
        commandListener.handleEvent(action);
    }

    public final boolean handleEvent(Event event) {
        boolean flag = false;
        ItemEvent itemevent = null;
        Widget item = null;
        switch (event.type) {
            // Only items whose parent is this dialog's button menu are consumed; any other item
            // falls through to the base class.
            case 4:
                itemevent = (ItemEvent) event;
                item = itemevent.item;
                if (item.getParent().id == id) {
                    if (item.id == 1) {
                        sendChoice(true);
                    }
                    if (item.id == 2) {
                        sendChoice(false);
                    }
                    flag = true;
                }
                if (flag) {
                    return true;
                }
                break;

            case 1:
                // While the screen is busy, key presses go to the base class instead of handleKey.
                if (!isBusy()) {
                    KeyPressEvent keyPress = (KeyPressEvent) event;
                    handleKey(keyPress.keyCode, keyPress.keyAction);
                    return true;
                }
                break;

            case 5:
                KeyPressEvent keyEvent = (KeyPressEvent) event;
                boolean flag4 = false;
                // Key code 1 confirms even while busy, but any other code declines only when the
                // screen is not busy.
                if (keyEvent.keyCode == 1) {
                    sendChoice(true);
                    flag4 = true;
                } else
                if (!isBusy()) {
                        sendChoice(false); // as the on-screen button: the check box kept, the streak reset
                        flag4 = true; 
                }
                if (flag4) {
                    return true;
                }
                break;

        }
        return super.handleEvent(event);
    }
}
