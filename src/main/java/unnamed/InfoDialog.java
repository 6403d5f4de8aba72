/*
 * A dialog with a message, a progress bar and one button that reports back to the screen that
 * opened it. The constructor lays out its children relative to the dialog's own width and height.
 * handleEvent sends both a click on the button widget (id 4097) and key code 1 of a type 5 event
 * to notifyParent. notifyParent passes an ActionEvent built from this dialog's id and 2 to the
 * parent screen. While the dialog is busy, all input goes to the base Screen handling.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class InfoDialog extends Screen {

    ProgressBar progressBar;
    long limit;
    private Screen parentScreen;

    public InfoDialog(Screen parentScreen, int id, String message, int limit, String buttonLabel) {
        super(222, new Rect(24, 96, 192, 128), 0, Screen.defaultStyle, 1);
        // A limit of zero or below throws before any field or child is set up.
        if (limit <= 0) {
            throw new IllegalArgumentException();
        }
        this.parentScreen = parentScreen;
        this.limit = limit;
        GameSettings.getInstance();
        // Asks the inherited handler to put the button label on side 1 for kind 1.
        this.handler.updateText(1, 1, buttonLabel);
        BorderFrame bg = new BorderFrame("mbox_lightgreen_border", 32, 32);
        bg.frameBottom = 3;
        bg.frameBottomLeft = 5;
        bg.frameLeft = 3;
        bg.frameCenter = 3;
        bg.setBorderWidth(2);
        this.setPanelStyle(bg);
        int btnY = this.height - 40;
        WrappedTextItem messageItem = new WrappedTextItem(100, new Rect(5, 55, this.width - 10, this.height), message, 3, 0, 0, 2);
        messageItem.setDefaultFont(2);
        super.addChild(messageItem);
        // Centres the button: with a width of 192, btnW is 73 and its x is 96 - 36 = 60.
        int btnW = (this.width - 45) / 2;
        super.addChild(ScrollingTextWidget.create(4097, buttonLabel, (this.width >> 1) - btnW / 2, btnY, btnW, 20));
        this.progressBar = new ProgressBar(32424, new Rect(0, 31, this.width, 20));
        this.progressBar.setBarWidth(this.width - 30);
        super.addChild(this.progressBar);
    }

    public final void onShow() {
        super.onShow();
        this.findChildById(4097);
    }

    private void notifyParent() {
        ActionEvent ev = new ActionEvent(this.id, 2);
        this.parentScreen.handleEvent(ev);
    }

    public final boolean handleEvent(Event ev) {
        switch (ev.type) {
            case 1:
                if (!this.isBusy()) {
                    KeyPressEvent ed = (KeyPressEvent) ev;
                    this.onKeyPressed(ed.keyCode, ed.keyAction);
                    return true;
                }
                break;
            case 4:
                if (!this.isBusy()) {
                    ItemEvent ie = (ItemEvent) ev;
                    Widget wd = ie.item;
                    if (wd != null) {
                        switch (wd.id) {
                            case 4097:
                                this.notifyParent();
                                return true;
                        }
                    }
                }
                break;
            case 5:
                // When not busy, every type 5 event is consumed, including key codes that trigger
                // nothing.
                if (!this.isBusy()) {
                    KeyPressEvent key = (KeyPressEvent) ev;
                    switch (key.keyCode) {
                        case 1:
                            this.notifyParent();
                            break;
                    }
                    return true;
                }
                break;
        }
        return super.handleEvent(ev);
    }

    /**
     * A failure while painting is printed instead of escaping from paint.
     */
    public final void paint(Graphics dc) {
        try {
            super.paint(dc);
            return;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
