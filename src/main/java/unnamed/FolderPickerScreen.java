package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;

/**
 * Directory-navigator screen.
 *
 * <p>This screen drives a {@link FileBrowser} to navigate the filesystem and allow the user to
 * select a directory. It operates in two modes controlled by {@link #mode}:
 *
 * <p><b>Mode 0 (selection only)</b>: soft-key 1 sends action 1 to the parent if the current
 * directory is usable; soft-key 2 sends action 2. The result can be obtained via
 * {@link #getSelectedPath()}.
 *
 * <p><b>Mode 1 (delete mode)</b>: soft-key 1 enters the highlighted folder, or asks for
 * confirmation to delete the highlighted file. Soft-key 2 sends action 1 with the current path
 * to the parent. The available space at the current path is shown in an optional size strip.
 */
public final class FolderPickerScreen
extends Screen  implements FieldListener{

    /** Game settings singleton; provides the string table. */
    private GameSettings resources;

    /** Parent screen that receives action events. */
    private Screen parent;

    /** File browser model holding the current path and its entries. */
    private FileBrowser model;

    /** Toggle flag flipped every time an entry is created. */
    private boolean toggle = false;

    /** List panel containing the file entries. */
    private ListPanel list;

    /** Field displaying the current path. */
    private ScrollingTextWidget pathField;

    /**
     * Operating mode: 0 = select, 1 = delete.
     * Controls soft-key labels and event dispatch behavior.
     */
    private int mode;

    /** Required size in bytes, or -1 if not checking. */
    private int limit = -1;

    /** Available bytes at the currently selected path. */
    private long availableSize = 0L;

    /**
     * {@code ChoiceItem} widget showing available vs. required space.
     * Null when {@link #limit} &le; 0.
     */
    private ScrollingTextWidget sizeLabel = null;

    /** Bounding rect of the content border, used for placing the size strip. */
    private Rect listBounds;

    /**
     * Whether the currently highlighted entry is a folder.
     * Updated on list selection events in delete mode.
     * Used to determine whether soft-key-1 triggers navigation or deletion.
     */
    private boolean folderSelected = true;

    /**
     * Convenience constructor for browse-only (select) mode.
     * Delegates to the five-parameter constructor with mode 0 and limit -1.
     *
     * @param parent screen receiving the action events
     * @param currentPath initial directory path to open in the browser
     */
    public FolderPickerScreen(Screen parent, String currentPath) {
        // limit -1 fails the limit > 0 test, so no size strip is built in this mode.
        this(13, parent, currentPath, 0, -1);
    }

    /**
     * Full constructor. Constructs the {@link FileBrowser}, opens the initial path,
     * builds the title bar, path-display field, file list, and optional size strip.
     * In delete mode also shows soft-key-1 "Delete" and soft-key-2 "Ready".
     *
     * @param containerId screen container ID passed to Screen
     * @param parent screen receiving the action events
     * @param currentPath initial directory path to open
     * @param mode operating mode: mode 0 = select, mode 1 = delete
     * @param limit required size in bytes, or -1 to skip the size strip
     */
    public FolderPickerScreen(int containerId, Screen parent, String currentPath, int mode, int limit) {
        // The screen covers the full 240x320 area; the layout numbers below assume these bounds.
        super(containerId, new Rect(0, 0, 240, 320), 0, Screen.defaultStyle, 3);
        this.mode = mode;
        this.limit = limit;

        // in delete mode, label soft-key-1 "Delete" and soft-key-2 "Ready"
        if (mode == 1) {
            this.handler.setSoftKey(1, 1, "Delete");
            this.handler.setSoftKey(2, 2, "Ready");
        }

        this.resources = GameSettings.getInstance();
        this.parent = parent;

        // If opening fails, the trace is printed and construction continues with whatever state
        // the model holds.
        try {
            // initialize a model that holds the current path and its content
            this.model = new FileBrowser();
            // open the specified directory
            this.model.openPath(currentPath);
        } catch (IOException ie) {
            ie.printStackTrace();
        }

        initLayout();

        // screen title
        addChild(createTitle("Directory", 14));
        // This gives a 236x266 content box at (2,36); the size strip takes its bottom 20 px.
        this.listBounds = new Rect(2, 36, 240 - 4, 320 - 4 - 50);

        // border
        ScrollingTextWidget contentBox = new ScrollingTextWidget(36, null, this.listBounds, 20);
        String contentKey = "Select Directory";
        TitledBorder focusedBorder = new TitledBorder(contentKey);
        TitledBorder unfocusedBorder = new TitledBorder(contentKey);
        contentBox.setImages(focusedBorder, unfocusedBorder);
        contentBox.setLocked(false);

        addChild(contentBox);

        // <path display field>
        Rect pathBounds = new Rect(0, 20 + 42, 240, 20 + 2);
        this.pathField = new ScrollingTextWidget(0, "", pathBounds, 0, 0, 4);
        this.pathField.setLocked(false);
        // init frames
        BorderFrame focusedFrame = new BorderFrame();
        BorderFrame unfocusedFrame = new BorderFrame();
        focusedFrame.useCornersAndFill();
        unfocusedFrame.useCornersAndFill();

        int frameMargin = 4;
        // With the path field at y 62 and height 22, listTop is 62 + 22 + 4 = 88 and listHeight is
        // 302 - 88 - 15 = 199.
        int listTop = this.pathField.y + this.pathField.height + frameMargin;
        int listHeight = 302 - listTop - 15;
        ScrollingTextWidget listFrame = new ScrollingTextWidget(0, null, new Rect(frameMargin, listTop, 240 - (frameMargin * 2), listHeight), 20);
        listFrame.setImages(focusedFrame, unfocusedFrame);
        listFrame.setLocked(false);
        addChild(listFrame);

        // set list's boundary
        listTop += 10;
        listHeight -= 20;

        addChild(this.pathField);

        // <main list>
        toggle = false;
        // ID -100 is what onFieldEvent and the type 4 handler check to recognise this list; this
        // screen is its field listener.
        this.list = new ListPanel(-100, new Rect(4, listTop, 240 - 8, listHeight), null, 0, this);
        this.list.highlightColor = 0xffffff;
        this.list.setContent(PanelStyle.getPreset(0));

        addChild(this.list);

        // sizeLabel stays null otherwise, and updateAvailableSize then does nothing.
        if (this.limit > 0) {
            // The strip's y is 36 + 266 - 20 = 282, on the bottom edge of the content box.
            this.sizeLabel = new ScrollingTextWidget(0, "0/0", new Rect(this.listBounds.x, this.listBounds.y + this.listBounds.height - 20, this.listBounds.width, 20));
            this.sizeLabel.setAttachedIcon(new TiledItem(new Rect(0, 0, 16, 16), "states", false, 6, 10, 10));
            this.sizeLabel.setImages(PanelStyle.getPreset(20), PanelStyle.getPreset(21));
            this.sizeLabel.setAlignment(6);
            this.sizeLabel.setFonts(2, 2);
            this.sizeLabel.setState(2);
            this.sizeLabel.setLocked(false);

            addChild(this.sizeLabel);
        }

        // This runs last because it uses list, pathField and sizeLabel, which must all exist by
        // then.
        reloadEntries();
    }

    /**
     * Handles field-level events for the file list.
     *
     * <p>In delete mode, on event 7 or 3 with field ID {@code -100} (the list panel):
     * inspects the tag of the highlighted entry.
     * If the tag equals "Folder": sets {@link #folderSelected} to {@code true} and changes
     * soft-key-1 to "Enter".
     * Otherwise: sets {@link #folderSelected} to {@code false} and sets soft-key-1 to "Delete".
     *
     * @param itemIndex the field ID
     * @param action the field event type
     */
    @Override
    public final void onFieldEvent(int itemIndex, int action) {
        // In mode 0, folderSelected stays true and the soft-key labels never change.
        if (this.mode != 1) {
            return;
        }

        if (itemIndex == -100 && (action == 7 ||action == 3)) {
            Widget selectedItem = this.list.getActive();
            if (selectedItem == null) {
                return;
            }
            // Tags are only ever "Folder" or "File", set in reloadEntries.
            if (((String) selectedItem.tag).compareTo("Folder") == 0) {
                this.folderSelected = true;
                this.handler.setSoftKey(1, 1, "Enter");
                return;
            }
            this.folderSelected = false;
            this.handler.setSoftKey(1, 1, "Delete");
        }
    }

    /**
     * Returns the current directory path from the {@link FileBrowser}, or {@code ""}
     * if the path is null or a single character.
     *
     * @return path of the current directory, or {@code ""}
     */
    public final String getSelectedPath() {
        String currentPath = this.model.getPath();
        if (currentPath == null) {
            return "";
        }
        // Any path of length 0 or 1 counts as no usable directory and yields "".
        if (currentPath.length() > 1) {
            return currentPath;
        }
        return "";
    }

    /**
     * Clears all list entries and rebuilds them from the current model state.
     * Creates one {@link ChoiceItem} per entry: directory entries are tagged "Folder",
     * others are tagged "File".
     * Updates the path label field. In mode 1 also queries the file system for available
     * space at the selected path and refreshes the size strip.
     */
    private void reloadEntries() {
        this.list.clearChildren();

        NamedFlag[] entryListSnapshot;
        // At depth 0 the roots are listed; deeper levels list the current directory's entries.
        if (this.model.depth == 0) {
            entryListSnapshot = this.model.roots;
        } else {
            entryListSnapshot = this.model.entries;
        }

        for (int idx = 0; idx < entryListSnapshot.length; idx++) {
            String displayName = entryListSnapshot[idx].title;
            boolean isDirectory = entryListSnapshot[idx].checked;
            // toggle is flipped once per entry but not read in this method.
            this.toggle = !this.toggle;
            // The entry index becomes the widget ID, and selectEntry later receives that ID, so
            // the two must stay equal.
            ScrollingTextWidget item = new ScrollingTextWidget(idx, displayName, new Rect(0, 0, 100, 22));
            item.setAttachedIcon(new TiledItem(new Rect(0, 0, 20, 22), "folder", false, 6, 14, 15));

            // flag to indicate this is a Folder or a File
            if(isDirectory) {
                item.setState(1);
                item.tag = "Folder";
            }else {
                item.setState(0);
                item.tag = "File";
            }
            item.setImages(PanelStyle.getPreset(0), PanelStyle.getPreset(0));

            item.setAlignment(6);
            if (this.list.isShown()) {
                item.show();
            }
            this.list.addChild(item);
        }
        this.list.findChildById(0);
        this.pathField.setLabel(this.model.getPath());
        this.pathField.activate(2);

        if (this.mode == 1) {
            try {
                String path = getSelectedPath();
                long available;
                // An empty path skips the file connection and reports 0, which the strip shows as
                // inaccessible.
                if (path.length() != 0) {
                    // Mode 1 is Connector.READ; only availableSize is queried.
                    FileConnection connection = (FileConnection) Connector.open(new StringBuffer().append("file://").append(path).toString(), 1);
                    available = connection.availableSize();
                    connection.close();
                } else {
                    available = 0L;
                }
                // On IOException this line is skipped and availableSize keeps its previous value.
                this.availableSize = available;
            }catch (IOException er) {
                er.printStackTrace();
            }

            updateAvailableSize(this.limit, this.availableSize);
        }
    }

    /**
     * Updates the size strip with the required and available sizes, and centers it
     * horizontally within {@link #listBounds}.
     *
     * @param required required size in bytes
     * @param available available size in bytes
     */
    private void updateAvailableSize(int required, long available) {
        if (this.sizeLabel != null) {
            // For example, with required 1000 the label reads "1000 b / inaccessible", and with
            // 2048 available it reads "1000 b /2048 b".
            if (available == 0L) {
                this.sizeLabel.setLabel(new StringBuffer().append("").append(required).append(" b /").append(" inaccessible").toString());
            } else if (!FileBrowser.isWritableDirectory(getSelectedPath())) {
                this.sizeLabel.setLabel(new StringBuffer().append("").append(required).append(" b /").append(" inaccessible").toString());
            } else {
                this.sizeLabel.setLabel(new StringBuffer().append("").append(required).append(" b /").append(available).append(" b").toString());
            }
            String label = this.sizeLabel.getLabel();
            int labelWidth = BitmapFont.getFont(2).stringWidth(label) + 30;
            // not enough space: show state 0
            if (available < required) {
                this.sizeLabel.setState(0);
            } else {
                this.sizeLabel.setState(2);
            }
            this.sizeLabel.setWidth(labelWidth);
            // The position is relative to the box width, for example (236 - 136) / 2 = 50 for a
            // 136 px label.
            int left = (this.listBounds.width - labelWidth) / 2;
            this.sizeLabel.setX(left);
            this.sizeLabel.onShown();
        }
    }

    /**
     * Paints this screen and its overlay on top.
     *
     * @param graphics destination graphics context
     */
    @Override
    public final void paint(Graphics graphics) {
        super.paint(graphics);
        // The overlay is painted after the screen so it appears on top.
        super.paintOverlay(graphics);
    }

    /**
     * Dispatches UI events to the appropriate handler.
     * Events of types 1, 4 and 5 are passed on to the superclass while a dialog is shown.
     *
     * <p>Event-type handling:
     * <ul>
     *   <li>Type 1: calls {@link #onKeyPressed(int,int)}.</li>
     *   <li>Type 2: dismisses the dialog. If the target is {@code -102}
     *       (the delete-confirmation dialog) and the value is 4:
     *       deletes the selected entry and reloads the current level.</li>
     *   <li>Type 4: navigates into the activated list entry via
     *       {@link FileBrowser#selectEntry(int)}.</li>
     *   <li>Type 5: handles soft keys.</li>
     *   <li>Type 306: consumed.</li>
     * </ul>
     *
     * <p>Soft-key handling:
     * <ul>
     *   <li>1: In mode 1, if the selected item is a folder, navigate into it; if it is a file,
     *       show a delete-confirmation dialog. In mode 0, if the current path is usable,
     *       sends action 1 to the parent; otherwise shows "You can't select that folder".</li>
     *   <li>2: In mode 1 does the same check and sends action 1 with the current path
     *       as data. In mode 0 sends action 2.</li>
     * </ul>
     *
     * @param event the UI event to handle
     * @return {@code true} if the event was consumed
     */
    @Override
    public final boolean handleEvent(Event event) {
        switch (event.type) {
            case 1:
                // While a dialog is shown, key events are passed to super.handleEvent instead.
                if (!isDialogShown()) {
                    KeyPressEvent keyDown = (KeyPressEvent)event;
                    onKeyPressed(keyDown.keyCode, keyDown.keyAction);
                    return true;
                }
                break;
            case 2:
                ActionEvent ac = (ActionEvent)event;
                switch (ac.target) {
                    // -102 is the ID given to the delete-confirmation DialogBox; only value 4
                    // deletes, and every case falls through to dismiss the dialog.
                    case -102: // delete confirmation dialog
                        Widget item;
                        if (ac.value == 4 && (item = this.list.getActive()) != null) {
                            try {
                                FileStore.delete(new StringBuffer().append("file://").append(this.model.getPath()).append(item.getLabel()).toString());
                                // The current level is listed again so the deleted entry
                                // disappears from the list.
                                if (this.model.depth == 0) {
                                    this.model.roots = FileBrowser.listRoots();
                                } else {
                                    this.model.entries = this.model.listEntries(null);
                                }
                                reloadEntries();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    // Any other dialog, such as the ID 0 message boxes, is dismissed here.
                    default:
                        dismissDialog();
                        return true;
                }
            case 4:
                if (!isDialogShown()) {
                    ItemEvent itemEv = (ItemEvent) event;
                    Widget selectedFile = itemEv.item;
                    Widget selectedFile_p = selectedFile.getParent();
                    // Only items whose parent is the list navigate; other items are consumed
                    // without action.
                    if (selectedFile_p != null && selectedFile_p.id == -100) {
                        try {
                            this.model.selectEntry(selectedFile.id);
                            reloadEntries();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
            break;
            case 5:
                if (!isDialogShown()) {
                    KeyPressEvent keyEv = (KeyPressEvent)event;
                    switch (keyEv.keyCode) {
                        // folderSelected starts true, so before any list event in mode 1, soft key
                        // 1 enters rather than deletes.
                        case 1:
                            if (this.mode == 1) {
                                Widget selectedFile = this.list.getActive();
                                if (selectedFile == null) {
                                    // an empty list: nothing to enter or delete
                                    break;
                                }
                                if (this.folderSelected) {
                                    try {
                                        this.model.selectEntry(selectedFile.id);
                                        reloadEntries();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    //delete file
                                    String msgTxt = GameSettings.formatTemplate(this.resources.getString(589), new String [] {selectedFile.getLabel()});
                                    addChild(new DialogBox(this, -102, msgTxt, 2));
                                }
                            } else {
                                // user select current folder
                                if(FileBrowser.isWritableDirectory(getSelectedPath())) {
                                    // notify the parent
                                    ActionEvent command1 = new ActionEvent(this.id, 1);
                                    // No data is attached; the parent can read the path through
                                    // getSelectedPath.
                                    this.parent.handleEvent(command1);
                                }else {
                                    addChild(new DialogBox(this, 0, "You can't select that folder", 1));
                                }
                            }
                            break;
                        case 2:
                            if (this.mode == 1) {
                                if(FileBrowser.isWritableDirectory(getSelectedPath())) {
                                    ActionEvent command1 = new ActionEvent(this.id, 1);
                                    // Unlike mode 0, the chosen path travels with the event.
                                    command1.data = getSelectedPath();
                                    this.parent.handleEvent(command1);
                                }else {
                                    addChild(new DialogBox(this, 0, "You can't select that folder", 1));
                                }
                            } else {
                                ActionEvent cmd = new ActionEvent(this.id, 2);
                                this.parent.handleEvent(cmd);
                            }
                            break;
                        default:
                            break;
                    }
                    return true;
                }
                break;
            case 306:
                // Type 306 is consumed so super.handleEvent never sees it.
                return true;
        }
        // Unhandled types, and events arriving while a dialog is shown, end up here.
        return super.handleEvent(event);
    }
}
