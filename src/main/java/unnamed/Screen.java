package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A full screen or a popup. GameView hands it the events and calls update and render;
 * a Screen added as a child is a modal dialog that gets the events first.
 */
public class Screen extends WidgetGroup {

    public static PanelStyle defaultStyle = PanelStyle.getPreset(4);

    public int option;
    protected PanelStyle style;
    private Vector dialogs = new Vector();
    private boolean overlayPainted;
    private long idleTime;

    // mode bit 1: the screen has a soft-key bar
    public Screen(int id, Rect bounds, int option, PanelStyle style, int mode) {
        super(id, bounds, null, mode);
        this.option = option;
        this.style = style;
        if ((mode & 1) != 0) {
            handler = new HudOverlay();
            handler.showSoftKey(1, "Select", 1, 0, 0); // the left soft key, which the dialogs rename with updateText(1, 1, ..)
        }
    }

    // the full screens built this way set up their soft keys before init()
    public Screen() {
        this(0, new Rect(0, 0, 240, 320), 0, defaultStyle, 0);
        handler = new HudOverlay();
    }

    // gives the screen its soft-key bar and drops any dialog
    public void init() {
        if (handler == null) {
            handler = new HudOverlay();
        }
        dialogs.removeAllElements();
    }

    public void layout() {
        for (int i = 0; i < children.length; i++) {
            children[i].onShown();
        }
    }

    public void onShown() {
        layout();
    }

    public final void setPanelStyle(PanelStyle s) {
        if (isShown()) {
            if (style != null) style.onExit();
            if (s != null) s.onEnter();
        }
        style = s;
    }

    public void onShow() {
        if (style != null) style.onEnter();
        show();
        if (getActive() == null) focusChild(firstEnabledIndex()); // a list filled after it was added takes the focus now
        for (int i = 0; i < dialogs.size(); i++) {
            ((Screen) dialogs.elementAt(i)).onShow();
        }
        HudOverlay.setCurrent(hasDialog() ? getOverlay().handler : handler);
    }

    public void onHide() {
        while (hasDialog()) {
            closeDialog();
        }
        if (style != null) style.onExit();
        flags &= 65527; // not shown, but the children stay: GameView's showNotify shows this screen again (hide() drops them)
    }

    public void onResume() {
        if (!isShown()) { // a screen kept under SM.restart() was never hidden: showing it again would enter its styles twice
            if (style != null) style.onEnter();
            show();
        }
        HudOverlay.setCurrent(handler);
    }

    // a Screen becomes the modal dialog, anything else an ordinary child
    public void addChild(Widget w) {
        if (!(w instanceof Screen)) {
            super.addChild(w);
            return;
        }
        w.setParent(this);
        if (isShown()) {
            ((Screen) w).onShow(); // shown whole before the loop's paintDialogs can see it
        }
        dialogs.addElement(w);
    }

    public void closeDialog() {
        Screen top = getOverlay();
        if (top == null) return;
        dialogs.removeElement(top);
        top.onHide();
        top.hide(); // a closed dialog is not shown again: its images go
        HudOverlay.setCurrent(hasDialog() ? getOverlay().handler : currentBar());
    }

    public final boolean hasDialog() {
        return !dialogs.isEmpty();
    }

    public final Screen getOverlay() {
        return dialogs.isEmpty() ? null : (Screen) dialogs.lastElement();
    }

    // busy while a dialog is open or the input lock set by setIdleTimeout runs
    public boolean isBusy() {
        return hasDialog() || idleTime > 0;
    }

    public final void setIdleTimeout(int ms) {
        idleTime = ms;
    }

    // the soft-key bar of the focused widget, or the screen's own
    private HudOverlay currentBar() {
        for (Widget w = getActive(); w != null && w != this; w = w.getParent()) {
            if (w.handler != null) return w.handler;
        }
        return handler;
    }

    public boolean handleEvent(Event e) {
        if (e.type == 10 && hasDialog() && ((NavigateEvent) e).target == getOverlay()) { // the dialog asks to be closed (Back)
            closeDialog();
            return true;
        }
        if (hasDialog()) {
            return getOverlay().handleEvent(e);
        }
        if (e.type == 1) {
            KeyPressEvent k = (KeyPressEvent) e;
            onKeyPressed(k.keyCode, k.keyAction);
            return true;
        }
        return false;
    }

    // soft keys 48/49 become the command event (width 5): keyCode = command 1 or 2,
    // keyAction = id of the screen or widget whose soft-key bar is current
    public void onKeyPressed(int keyCode, int action) {
        if (hasDialog()) {
            getOverlay().onKeyPressed(keyCode, action);
            return;
        }
        if (action == 48 || action == 49) {
            int owner = id;
            for (Widget w = getActive(); w != null && w != this; w = w.getParent()) {
                if (w.handler != null && w.handler == HudOverlay.getCurrent()) {
                    owner = w.id;
                    break;
                }
            }
            KeyPressEvent command = new KeyPressEvent(action == 48 ? 1 : 2, owner);
            command.type = 5;
            GameView.addMessage(command);
            return;
        }
        if (action == 26) {
            retreatFocus();
        } else if (action == 27) {
            advanceFocus();
        } else if (action == 32 && getActive() != null) {
            // fire chooses the focused item: the screen gets it as an ItemEvent (width 4)
            GameView.addMessage(new ItemEvent(getActive()));
        }
        super.onKeyPressed(keyCode, action);
    }

    public void update(long dt) {
        if (idleTime > 0) idleTime -= dt;
        updateFade(dt);
        tick(dt);
        for (int i = 0; i < dialogs.size(); i++) {
            ((Screen) dialogs.elementAt(i)).update(dt);
        }
    }

    public final void render(Graphics g) {
        overlayPainted = false;
        paint(g);
        paintFade(g);
        if (!overlayPainted) {
            paintOverlay(g);
        }
    }

    public void paint(Graphics g) {
        if (style != null) {
            style.paint(g, this, 0, 0);
        }
        paintContent(g, 0, 0);
    }

    // the dialogs, then the current soft-key bar
    public void paintOverlay(Graphics g) {
        overlayPainted = true;
        paintDialogs(g);
        paintSoftKeys(g);
    }

    public final void paintSoftKeys(Graphics g) {
        HudOverlay bar = HudOverlay.getCurrent();
        if (bar != null) {
            bar.load();
            bar.drawLeft(g);
            bar.drawRight(g);
        }
    }

    private void paintDialogs(Graphics g) {
        for (int i = 0; i < dialogs.size(); i++) {
            Screen s = (Screen) dialogs.elementAt(i);
            if (!s.isShown()) continue; // added while this screen was hidden: its images come with onShow
            s.paint(g);
            s.paintDialogs(g);
        }
    }

    public static Panel createTitle(String title, int icon) {
        Panel bar = new Panel(title);
        bar.selectItem(icon);
        bar.setLocked(false); // a title bar never takes the focus
        return bar;
    }

    // a row of two buttons; an id of -1 leaves that button out
    public static HorizontalMenu createButtonRow(int id, Rect r, String first, int firstId, String second, int secondId) {
        HorizontalMenu row = new HorizontalMenu(id, r, 0);
        int w = r.width / 2;
        if (firstId != -1) row.addChild(ScrollingTextWidget.create(firstId, first, 0, 0, w, r.height));
        if (secondId != -1) row.addChild(ScrollingTextWidget.create(secondId, second, 0, 0, w, r.height));
        return row;
    }

    // other names of the members above, kept for the many screens that use them
    public void showDialog(Widget w) { addChild(w); }
    public void showScreen(Widget w) { addChild(w); }
    public void openDialog(Widget w) { addChild(w); }
    public void openScreen(Widget w) { addChild(w); }
    public void pushScreen(Widget w) { addChild(w); }
    public void pushDialog(Widget w) { addChild(w); }
    public void add(Widget w) { addChild(w); }
    public void addWidget(Widget w) { addChild(w); }
    public void addItem(Widget w) { addChild(w); }
    public void attachItem(Widget w) { addChild(w); }
    public void showModal(Widget w) { addChild(w); }
    public void clearPending() { closeDialog(); }
    public void dismissDialog() { closeDialog(); }
    public void dismiss() { closeDialog(); }
    public void closeOverlay() { closeDialog(); }
    public final boolean hasOverlay() { return hasDialog(); }
    public final boolean hasPendingDialog() { return hasDialog(); }
    public final boolean isDialogOpen() { return hasDialog(); }
    public final boolean isDialogShown() { return hasDialog(); }
    public final boolean isOverlayActive() { return hasDialog(); }
    public final boolean hasModal() { return hasDialog(); }
    public final Screen getModal() { return getOverlay(); }
    public final boolean isBlocked() { return isBusy(); }
    public final boolean isReady() { return isBusy(); }
    public final boolean isLocked() { return isBusy(); }
    public final boolean isLoading() { return isBusy(); }
    public final boolean isFinished() { return isBusy(); }
    public void initLayout() { init(); }
    public void initScreen() { init(); }
    public final HudOverlay getCommandBar() { return handler; }
    // the soft keys kept: bit 1 the left one, bit 2 the right one; the others are cleared
    public final void setSoftKeyMode(int mode) { if ((mode & 1) == 0) handler.setSoftKey(1, null); if ((mode & 2) == 0) handler.setSoftKey(2, null); }
    public final void setCommandMode(int mode) { setSoftKeyMode(mode); }
    public final void resetSoftKeys() { setSoftKeyMode(0); }
    public final Widget setFocus(int id) { return findChildById(id); }
    public final Widget focusById(int id) { return findChildById(id); }
    public final Widget setFocusId(int id) { return findChildById(id); }
    public void keyPressed(int keyCode, int action) { onKeyPressed(keyCode, action); }
    public void handleKeyPress(int keyCode, int action) { onKeyPressed(keyCode, action); }
    public void handleKey(int keyCode, int action) { onKeyPressed(keyCode, action); }
    public void onKey(int keyCode, int action) { onKeyPressed(keyCode, action); }
    public void onFire(int keyCode, int action) { onKeyPressed(keyCode, action); }
    public final void setResult(int ms) { setIdleTimeout(ms); }
    public void finish() { while (hasDialog()) closeDialog(); }

    // the title bar under other names
    public static Panel createPanel(String title, int icon) { return createTitle(title, icon); }
    public static Panel createHeader(String title, int icon) { return createTitle(title, icon); }
    public static Panel createCommand(String title, int icon) { return createTitle(title, icon); }
    public static Panel makeButton(String title, int icon) { return createTitle(title, icon); }

    // the framed box with a title tab (bg_border4) around a part of the screen
    public static ScrollingTextWidget createLabel(Rect r, String title) {
        ScrollingTextWidget box = new ScrollingTextWidget(0, null, r, 0);
        box.setImages(PanelStyle.getPreset(0), new TitledBorder(title));
        box.setLocked(false);
        return box;
    }
    public static ScrollingTextWidget createTitle(Rect r, String title) { return createLabel(r, title); }
    public static ScrollingTextWidget createPanel(Rect r, String title) { return createLabel(r, title); }
    public static ScrollingTextWidget createFrame(Rect r, String title) { return createLabel(r, title); }

    // the inner box (bg_border2) a list sits in
    public static ScrollingTextWidget createBox(Rect r) {
        ScrollingTextWidget box = new ScrollingTextWidget(0, null, r, 0);
        BorderFrame frame = new BorderFrame();
        frame.useCornersAndFill();
        box.setImages(PanelStyle.getPreset(0), frame);
        box.setLocked(false);
        return box;
    }
    public static ScrollingTextWidget createScrollPanel(Rect r) { return createBox(r); }
    public static ScrollingTextWidget createScrollBar(Rect r) { return createBox(r); }

    // a row with one button
    public static HorizontalMenu createButton(int id, Rect r, String label, int buttonId) {
        return createButtonRow(id, r, label, buttonId, null, -1);
    }
    public static HorizontalMenu createButton(int id, Rect r, String first, int firstId, String second, int secondId) {
        return createButtonRow(id, r, first, firstId, second, secondId);
    }

    // a row of two buttons with its own soft-key bar: while the row has the focus the left/right soft key
    // repeats the first/second button, with the given icon frames of "soft_icons"
    public static HorizontalMenu createButtons(int id, Rect r, String first, int firstId, int firstIcon, String second, int secondId, int secondIcon) {
        HorizontalMenu row = createButtonRow(id, r, first, firstId, second, secondId);
        row.handler = new HudOverlay();
        if (firstId != -1) row.handler.showSoftKey(1, first, 1, 0, firstIcon);
        if (secondId != -1) row.handler.showSoftKey(2, second, 2, 0, secondIcon);
        return row;
    }
    public static HorizontalMenu createButton(int id, Rect r, String first, int firstId, int firstIcon, String second, int secondId, int secondIcon) {
        return createButtons(id, r, first, firstId, firstIcon, second, secondId, secondIcon);
    }

    // a message box with frame `frame` of a 48x48 icon sheet shown above it
    public static DialogBox createDialog(String text, Screen owner, String iconSheet, int frame) {
        DialogBox box = new DialogBox(owner, 0, text, 0);
        if (iconSheet != null) {
            box.background = new TiledItem(new Rect(96, 40, 48, 48), iconSheet, false, 0, 48, 48);
            box.background.frame = frame;
        }
        return box;
    }

    // a gap of `size` pixels (height in a list, width in a button row), painted with `style`
    public static void applyStyle(WidgetGroup group, int size, PanelStyle style) {
        ScrollingTextWidget gap = new ScrollingTextWidget(0, "", new Rect(0, 0, size, size), 1);
        gap.setImages(style, style);
        gap.setLocked(false);
        group.addChild(gap);
    }
    public static void addSpacing(WidgetGroup group, int size) { applyStyle(group, size, PanelStyle.getPreset(0)); }
    public static void addSpacer(WidgetGroup group, int size) { addSpacing(group, size); }
    public static void addWithSpacing(WidgetGroup group, int size) { addSpacing(group, size); }
    public static void configure(WidgetGroup group, int size) { addSpacing(group, size); }
    public static void applyFrame(WidgetGroup group, int size) { addSpacing(group, size); }
    public static void setAlignment(WidgetGroup group, int size) { addSpacing(group, size); }
    public static void placeWidget(WidgetGroup group, int size) { addSpacing(group, size); }

    // fade over the screen: 255 covers it, 0 leaves it clear; update() moves the level to the target
    private int fadeLevel, fadeFrom, fadeTarget;
    private long fadeTime, fadeElapsed;

    public final void fadeTo(int level, int ms) {
        fadeFrom = fadeLevel;
        fadeTarget = level;
        fadeTime = ms;
        fadeElapsed = 0;
    }

    public final int getFadeLevel() {
        return fadeLevel;
    }

    public final void resetFade() {
        fadeLevel = fadeFrom = fadeTarget = 255;
        fadeTime = fadeElapsed = 0;
    }

    private void updateFade(long dt) {
        if (fadeLevel == fadeTarget) return;
        fadeElapsed += dt;
        if (fadeElapsed >= fadeTime) {
            fadeLevel = fadeTarget;
        } else {
            fadeLevel = fadeFrom + (int) ((fadeTarget - fadeFrom) * fadeElapsed / fadeTime);
        }
    }

    // a white veil with alpha = fade level, row by row
    private void paintFade(Graphics g) {
        if (fadeLevel <= 0) return;
        int[] row = new int[width];
        int argb = (fadeLevel << 24) | 0xFFFFFF;
        for (int i = 0; i < row.length; i++) row[i] = argb;
        for (int j = 0; j < height; j++) {
            g.drawRGB(row, 0, width, x, y + j, width, 1, true);
        }
    }
}
