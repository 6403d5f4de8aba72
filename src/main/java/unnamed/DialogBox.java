/*
 * Shows a message in a bordered modal box that slides in from the right and reports which button
 * was chosen. The constructor picks the border colour and buttons from style bits. update() eases
 * x toward 10 each tick, and layout() stacks the text above the buttons and centres the box on
 * y=160. handleEvent turns soft keys and button selection into okResult or backResult. sendResult
 * then delivers that to the owner as an ActionEvent or, when resultCode is set, to ScreenManager.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DialogBox extends Screen {

    private Screen owner = null;

    /**
     * -1 routes results to owner as an ActionEvent with this dialog's id; any other value goes to
     * ScreenManager.setType instead, and the result itself is dropped.
     */
    public int resultCode = -1;

    public TiledItem background;
    private ScrollingTextWidget closeButton;
    private HorizontalMenu buttons;
    private RichTextView messageText;
    /**
     * Current and target x of the slide-in; update() halves the gap each tick.
     */
    private int slideX = 0, slideTargetX = 0;
    /**
     * Codes sent for the positive and negative choice, set by the style branch in the constructor.
     */
    private int okResult = 0, backResult = 0;

    /**
     * Text for the nested dialog opened by key 20; the constructor does not fill it, so that key
     * does nothing until setMessage supplies text.
     */
    private String message = "";

    public DialogBox(Screen owner, int id, String message, int style) {
        super(id, new Rect(10, 100, 220, 120), 0, defaultStyle, 1);

        // Bootstrap the screen (after the call to super)
        init();
        this.owner = owner;

        // Update title
        setLabel(message);

        // Generate a decorative border
        String borderImage;
        // Style bit 8 selects the red border; every other style gets the light green one.
        if ((style & 8) != 0)
            borderImage = "mbox_red_border";
        else
            borderImage = "mbox_lightgreen_border";

        BorderFrame window;
        (window = new BorderFrame(borderImage, 32, 32)).frameBottom = 3;
        window.frameBottomLeft = 5;
        window.frameLeft = 3;
        window.frameCenter = 3;
        window.setBorderWidth(2);
        this.setPanelStyle(window);

        // Create the message text
        this.messageText = new RichTextView(100, new Rect(8, 0, this.width - 16, this.height),
                "<anchor C>" + message, 0x01, 2, null, true);
        this.messageText.setDefaultFont(0);
        this.messageText.autoScroll = true;
        super.addChild(this.messageText);

        GameView.getInstance().setPaused(false);

        // Buttons for the requested style
        okResult = 1;
        // Bits are tested as 0x10, then 2, then 4, so only the first set one takes effect. Each
        // row uses id 819 with buttons 273 (positive) and 546 (negative), which handleEvent and
        // setButtonLabels rely on.
        if ((style & 0x10) != 0) {
            handler.updateText(1, 1, "Ok");
            handler.showSoftKey(2, "Back", 2, 0, 1);
            okResult = 1;
            backResult = 2;
            this.buttons = this.createButtonRow(819, new Rect(0, 0, 200, 30),
                    "Ok", 273, "Back", 546);
            super.addChild(this.buttons);
        } else if ((style & 2) != 0) {
            handler.updateText(1, 1, "Yes");
            handler.showSoftKey(2, "No", 2, 0, 3);
            okResult = 4;
            backResult = 5;
            this.buttons = this.createButtonRow(819, new Rect(0, 0, 200, 30),
                    "Yes", 273, "No", 546);
            super.addChild(this.buttons);
        } else if ((style & 4) != 0) {
            handler.updateText(1, 1, "Retry");
            handler.showSoftKey(2, "Abort", 2, 0, 3);
            okResult = 6;
            backResult = 2;
            this.buttons = this.createButtonRow(819, new Rect(0, 0, 200, 30),
                    "Retry", 273, "Abort", 546);
            super.addChild(this.buttons);
        }

        // Slide in from the right
        this.slideX = 240;
        this.slideTargetX = 10;
        this.setX(this.slideX);

        // Create action button
        if ((style & 1) != 0) {
            final String actionText = "Close";
            this.closeButton = ScrollingTextWidget.create(273, actionText, 0, 0, 100, 26);
            this.getHandler().updateText(1, 1, actionText);
            this.addChild(this.closeButton);
        }
    }

    /**
     * Null is ignored, so the previous text stays.
     */
    public final void setMessage(String newMessage) {
        if (newMessage != null) {
            this.message = newMessage;
        }
    }

    /**
     * With a Close button, only its label and soft key 1 change and back is unused. Otherwise both
     * soft keys are relabelled, and the row is rebuilt from the old row's bounds with the same ids
     * so key handling keeps matching.
     */
    public final void setButtonLabels(String ok, String back) {
        if (this.closeButton != null) {
            this.closeButton.setLabel(ok);
            getHandler().updateText(1, 1, ok);
            if (isShown()) {
                this.closeButton.onShown();
            }
            return;
        }

        // Update handler
        getHandler().updateText(1, 1, ok);
        getHandler().updateText(2, 2, back);

        // Update buttons
        if (this.buttons != null) {
            this.removeChildById(819);
            HorizontalMenu newButtons = createButtonRow(819, this.buttons,
                    ok, 273, back, 546);

            // While shown, the new row must be shown itself; failures are printed, not rethrown.
            if (isShown()) {
                // Hide old buttons
                try {
                    this.buttons.hide();
                    this.buttons = newButtons;
                    this.buttons.show();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else {
                this.buttons = newButtons;
            }

            // Add new menu to dialog
            this.addChild(this.buttons);
        }
    }

    /**
     * Height is 32 above the text, the text, 32 below, plus the button height; buttons sit 32
     * above the bottom, centred. E.g. text 40 and buttons 30 give height 134, buttons at y=102 and
     * the box at y=160-67=93.
     */
    public final void layout() {
        super.layout();

        // Customize text field
        Widget text = this.getChildById(100);
        text.setY(32);
        int height = 32 + text.height + 32;

        if (this.closeButton != null) {
            height += this.closeButton.height;
            this.closeButton.setY(height - 32);
            this.closeButton.setX((this.width - this.closeButton.width) >> 1);
            this.closeButton.onShown();
            findChildById(this.closeButton.id);
        } else if (this.buttons != null) {
            height += this.buttons.height;
            this.buttons.setY(height - 32);
            this.buttons.setX((this.width - this.buttons.width) / 2);
            this.buttons.onShown();
            findChildById(this.buttons.id);
        }

        this.setHeight(height);
        this.setY(160 - height / 2);
        this.dirty = false; // these moves need no second layout (each one focuses the buttons again)

        if (getParent() == null || ((Screen) getParent()).getOverlay() == this) HudOverlay.setCurrent(this.handler); // only the top dialog takes the soft keys
        // The background is shown again after every layout; failures are printed.
        if (background != null) {
            try {
                background.show();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public final void onHide() {
        super.onHide();
        if (background != null) {
            background.hide();
        }
    }

    /**
     * Background is painted first, at offset 0,0, so the dialog draws over it.
     */
    public final void paint(Graphics g) {
        if (background != null) {
            background.paintContent(g, 0, 0);
        }
        super.paint(g);
    }

    public final boolean handleEvent(Event event) {
        switch (event.type) {
            // Type 5: keyCode 1 sends okResult, 2 sends backResult, any other sends 0; while busy,
            // super handles the event instead.
            case 5:
                if (isBusy())
                    break;

                {
                    int result = 0;
                    switch (((KeyPressEvent) event).keyCode) {
                        case 1:
                            result = okResult;
                            break;
                        case 2:
                            result = backResult;
                            break;
                    }
                    sendResult(result);
                }
                return true;
            case 1:
                if (isBusy())
                    break;

                KeyPressEvent kpe = (KeyPressEvent) event;

                // If we have long text
                if ((kpe.keyAction == 20 ||
                        kpe.keyCode == 20) && message.length() > 0) {
                    showScreen(new DialogBox(this, 666999, this.message, 1));

                    // Stop here
                    return true;
                }

                // Try to detect a selection event
                if (kpe.keyAction == 32 ||
                        kpe.keyCode == 15) {
                    Widget active = getActive();

                    if (active != null) {
                        // Dig for active item
                        int id = active.id;

                        if (id == 819) {
                            // Use the active button inside the button row
                            Widget button = buttons.getActive();

                            if (button != null)
                                id = button.id;
                        }

                        switch (id) {
                            case 273:
                                sendResult(this.okResult);
                                return true;
                            case 546:
                                sendResult(this.backResult);
                                return true;
                        }
                    }
                }

                // Dispatch key commands
                onKeyPressed(kpe.keyCode, kpe.keyAction);
                return true;
            case 2:
                // Get a reference to the event
                ActionEvent actionEvent = (ActionEvent) event;

                // Determine origin of this event
                if (actionEvent.target == 666999) {
                    // Detect when we close the dialog
                    closeDialog();
                    return true;
                }
                break;
        }

        return super.handleEvent(event);
    }

    /**
     * Integer halving, e.g. 240, 125, 68, 39, 25, 18, 14, 12, 11; a gap of 1 halves to 0, so x
     * stops there.
     */
    public final void update(long timestep) {
        super.update(timestep);

        // Slide the dialog in
        this.slideX -= ((this.slideX - this.slideTargetX) / 2);
        if (this.x != this.slideX) setX(this.slideX); // at rest, no new x: it would lay the dialog out again (as MessageBox.onTick)
    }

    /**
     * Exactly one channel is used: the owner's handleEvent when resultCode is -1, otherwise
     * ScreenManager.setType(resultCode).
     */
    private void sendResult(int result) {
        // Determine if an action was specified
        if (resultCode == -1) {
            // Send the event to the parent screen
            ActionEvent e = new ActionEvent(id, result);
            owner.handleEvent(e);
        } else {
            ScreenManager.getInstance().setType(resultCode);
        }
    }

}
