/*
 * Lists the files under a shared static root path in a scrolling list, and deletes the selected
 * file after a confirmation dialog. When the static name filter is non-empty, only names
 * containing it are listed. The constructor builds a titled frame, an inner bordered panel and the
 * list, then loads the files at once, so setRootPath and setNameFilter affect only screens built
 * after they are called. handleEvent opens dialog 101 on event type 4 or on a type-5 key code 1,
 * and dialog 101 with value 4 deletes the file. A listing that throws IllegalArgumentException
 * opens dialog 102, which either retries or leads through dialog 103 back to the screen targetId.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class FileListScreen extends Screen {
    private ListPanel itemList;
    private int targetId;
    private GameSettings localizer = GameSettings.getInstance();
    
    private Rect bounds;
    private static String rootPath = "/";
    private static String nameFilter = "";

    /**
     * Constructor for the file list screen.
     * @param targetId the ID of the screen to return to
     */
    public FileListScreen(int targetId) {
        this.targetId = targetId;
        
        // Outer frame as x, y, width, height; the inner panel below is inset from it, giving x 6,
        // y 68, width 228 and height 262 - 48 = 214.
        bounds = new Rect(4, 36, 232, 262);
        
        initLayout();
        handler.setLabel(1, 1, localizer.getString(431));
        addChild(createTitle(localizer.getString(430), 14));

        // Title widget
        ScrollingTextWidget titleWidget = new ScrollingTextWidget(0, null, bounds, 0);
        titleWidget.setImages(PanelStyle.getPreset(0), new TitledBorder(localizer.getString(397)));
        titleWidget.setLocked(false);
        addChild(titleWidget);

        // Content widget
        Rect contentBounds = new Rect(bounds.x + 2, bounds.y + 32, bounds.width - 4, bounds.height - 32 - 16);
        ScrollingTextWidget contentWidget = new ScrollingTextWidget(0, null, contentBounds, 0);
        BorderFrame border = new BorderFrame();
        border.useCornersAndFill();
        contentWidget.setImages(PanelStyle.getPreset(0), border);
        contentWidget.setLocked(false);
        addChild(contentWidget);

        // File list
        itemList = new ListPanel(100, new Rect(contentBounds.x, contentBounds.y + 10, contentBounds.width - 2, contentBounds.height - 20), null, 0);
        itemList.highlightColor = 0xFFFFFF;
        itemList.setContent(PanelStyle.getPreset(0));
        addChild(itemList);

        loadFiles();
    }

    /**
     * Set the starting directory for file scanning.
     */
    public static void setRootPath(String path) {
        FileListScreen.rootPath = path;
    }

    /**
     * Set filter string for file names.
     */
    public static void setNameFilter(String filter) {
        FileListScreen.nameFilter = filter;
    }

    /**
     * Load files from the root path and populate ListPanel.
     */
    private void loadFiles() {
        GameSettings settings = GameSettings.getInstance();
        try {
            String[] files = FileStore.listFiles(rootPath);
            for (int i = 0; i < files.length; i++) {
                // An empty filter keeps every name; otherwise a case-sensitive substring match is
                // required, so filter "sav" keeps "save1" and drops "Save1".
                if (nameFilter.length() > 0 && files[i].indexOf(nameFilter) == -1)
                    continue;
                // Each entry's id is its index in the full listing, not in the filtered list, so
                // ids can have gaps; deletion later removes the entry by this id.
                ScrollingTextWidget item = new ScrollingTextWidget(i, files[i], new Rect(0, 0, 100, 22));
                item.setAttachedIcon(new TiledItem(new Rect(0, 0, 20, 22), "folder", false, 6, 14, 15));
                item.setAlignment(0);
                item.setImages(PanelStyle.getPreset(0), PanelStyle.getPreset(0));
                item.setPadding(6);
                itemList.addChild(item);
            }
        } catch (IOException e) {
            // A read failure is only printed and leaves the list as built so far.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Dialog 102's answer is handled in handleEvent, where value 4 retries the listing.
            showDialog(new DialogBox(this, 102, settings.getString(308), 2));
        }
    }

    /**
     * Handle events: key input, action triggers, dialog callbacks, etc.
     */
    public final boolean handleEvent(Event event) {
        switch (event.type) {
            // Events of types 4, 1 and 5 are consumed only while no dialog is open; with a dialog
            // open they fall through to super.handleEvent.
            case 4:
                if (!hasDialog()) {
                    showDialog(new DialogBox(this, 101, GameSettings.getInstance().getString(309), 2));
                    return true;
                }
                break;

            case 1:
                if (!hasDialog()) {
                    KeyPressEvent key = (KeyPressEvent) event;
                    onKeyPressed(key.keyCode, key.keyAction);
                    return true;
                }
                break;

            case 5:
                if (!hasDialog()) {
                    KeyPressEvent keyEvent = (KeyPressEvent) event;
                    // Key code 1 asks for deletion, key code 2 leaves to the screen targetId, and
                    // any other code is consumed with no effect.
                    switch (keyEvent.keyCode) {
                        case 1:
                            showDialog(new DialogBox(this, 101, GameSettings.getInstance().getString(309), 2));
                            break;
                        case 2:
                            ScreenManager.getInstance().setType(targetId);
                            break;
                    }
                    return true;
                }
                break;

            // Action events are always consumed, whatever their target.
            case 2:
                ActionEvent action = (ActionEvent) event;
                switch (action.target) {
                    case 101:
                        // Only value 4 deletes; any other value just closes the dialog below.
                        if (action.value == 4) {
                            Widget selected = itemList.getActive();
                            if (selected != null) {
                                GameSettings.getInstance();
                                try {
                                	String uri = "file://" + FileListScreen.rootPath + selected.getLabel();
                                    FileStore.delete(uri);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // The entry is dropped by id and hidden, then onShown is called on
                                // the list before focus returns to it.
                                itemList.removeChildById(selected.id);
                                selected.hide();
                                itemList.onShown();
                                setFocus(itemList.id);
                            }
                        }
                        closeDialog();
                        break;
                    case 102:
                        if (action.value == 4) {
                            closeDialog();
                            GameSettings settings = GameSettings.getInstance();
                            // Settings are reloaded and saved before the listing is tried again.
                            settings.loadGameConfig();
                            settings.saveGameConfig();
                            loadFiles();
                        } else {
                            // Any other answer opens dialog 103, whose action returns to targetId.
                            showDialog(new DialogBox(this, 103, GameSettings.getInstance().getString(310), 1));
                        }
                        break;
                    case 103:
                        ScreenManager.getInstance().setType(targetId);
                        break;
                    default:
                        closeDialog();
                        break;
                }
                return true;

            // Type 306 is swallowed so the base class never sees it.
            case 306:
                return true;
        }
        return super.handleEvent(event);
    }

    /**
     * Draw the screen, including the inherited behavior and additional components.
     */
    public final void paint(Graphics g) {
        super.paint(g);
        // The overlay is painted after the screen so it lies on top.
        super.paintOverlay(g);
    }
}
