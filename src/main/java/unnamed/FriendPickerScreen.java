package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class FriendPickerScreen extends MessageBox {

    private int prevPage = -1;  // the page before, -1 if none
    private int nextPage = -1;   // the page after, -1 if none
    private GameSettings settings;

    public FriendPickerScreen(Screen parent) {
        super(parent, 515, 
              GameSettings.getInstance().getString(315), 
              GameSettings.getInstance().getString(316), 
              4, null, 3, false);
              
        this.settings = GameSettings.getInstance();
        
        reservedHeight = 180;
        
        // Initialize the layout
        initLayout();
    }
    
    /**
     * Send the request for a page of friends to the server
     * @param page The page to show
     */
    private void requestPage(int page) {
        try {
            byte[] packet = PacketFactory.createRecipientPageRequest(GameSettings.getInstance().getUserId(),
                    GameSettings.getInstance().getSessionId(), page, 12);
            GameView.openConnection(false).send(packet);
            GameView.getInstance().showDialog(settings.getString(314), 160000L);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void handleKeyPress(int key, int scancode) {
        Widget active = getActive();
        if (active != null && scancode == 32) {
            // Check which button has focus and request the page before or after
            if (active.id == 25232343) { // Next button
                requestPage(nextPage);
                return;
            } else if (active.id == 23352342) { // Previous button
                requestPage(prevPage);
                return;
            }
        }
        
        super.handleKeyPress(key, scancode);
    }

    public boolean handleEvent(Event event) {
        switch (event.type) {
            // Handle action events (user clicks a button)
            case 2: {
                ActionEvent action = (ActionEvent) event;
                
                switch (action.target) {
                    case 242345:
                        dismiss();  // Close dialog
                        return true;
                        
                    case 4355342:
                        dismiss();  // Close dialog
                        sendResult(2);
                        return true;
                }
                break;
            }

            // Handle item events from the list panel
            case 4: {
                // User selected an item in the list
                int id = ((ItemEvent) event).item.id;
                
                switch (id) {
                    case 23352342: // Previous button
                        requestPage(prevPage);
                        break;
                        
                    case 25232343: // Next button
                        requestPage(nextPage);
                        break;
                }
                return true;
            }
            
            // Handle connection error
            case 6: {
                // Show error message
                showError(4355342,
                         "Can't establish connection to the server");
                return true;
            }
            
            // Handle file list event to populate the friend list
            case 257: {
                FileListEvent filelist = (FileListEvent) event;
                FriendPickerScreen this2 = this;

                if (filelist.files.length > 0) {
                    // Clear the item list
                    itemList.clearChildren();
                    this2.removeChildById(22532322); // Remove the buttonbar
                    this2.layout();
                    
                    // Store the pages before and after
                    this2.prevPage = filelist.prevPage;
                    this2.nextPage = filelist.nextPage;
                    
                    FileEntry[] entries = filelist.files;
                    for (int i = 0; i < entries.length; i++) {
                        try {
                            String name = entries[i].name;
                            int id = entries[i].id;
                            boolean present = entries[i].status != 0;
                            
                            // Create list item with presence icon
                            ScrollingTextWidget item = new ScrollingTextWidget(id, name, new Rect(0, 0, 100, 16));
                            item.setAttachedIcon(new TiledItem(new Rect(20, 0, 20, 16), 
                                                      present ? "ico_present" : "ico_absent", 
                                                      false, 6, 10, 10));
                            
                            PanelStyle style = new PanelStyle(-1, -1, -1);
                            style.setAllMargins(-1);
                            style.setBorderSides(0);
                            
                            item.setImages(style, style);
                            item.setAlignment(6);
                            item.setMargins(2, 2);
                            item.show();
                            item.setLocked(true);
                            this2.addItem(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    
                    this2.setListHeight(50);
                    this2.layout();
                    
                    // Add action buttons
                    if (this2.prevPage != -1 || this2.nextPage != -1) { // Only add buttons if there is another page
                        HorizontalMenu buttonBar = this2.createButtonRow(
                            22532322,
                            new Rect(10, 160, 200, 30),
                            this2.settings.getString(312), // Previous button label
                            this2.prevPage == -1 ? -1 : 23352342, // Hide if no page before
                            this2.settings.getString(311), // Next button label
                            this2.nextPage == -1 ? -1 : 25232343   // Hide if no page after
                        );
                        
                        try {
                            buttonBar.show();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        
                        this2.addChild(buttonBar);
                    }
                    
                    this2.layout();
                    this2.findChildById(102);
                } else {
                    showError(4355342,
                             this.settings.getString(313));  // Empty list message
                }
                
                GameView.getInstance().setPaused(false);
                return true;
            }
            
            // Handle generic dialog responses
            case 306: {
                ResponseEvent response = (ResponseEvent) event;
                
                GameView.getInstance().setPaused(false);
                
                // Handle specific dialog responses based on code
                switch (response.code) {
                    case 2101:
                        dismiss();  // Close dialog
                        // Show server message if provided
                        if (response.status != 0) {
                            showError(242345, response.message);
                        }
                        break;
                }
                return true;
            }
        }
        
        // Pass unhandled events to parent class
        return super.handleEvent(event);
    }
    
    private void showError(int command, String message) {
        openDialog(new DialogBox(this, command, message, 9));
    }

    public void onShow() {
        super.onShow();
        requestPage(0);
    }
    
    public void paint(Graphics g) {
        if (!isFinished()) {
            super.paint(g);
        }
        super.paintOverlay(g);
    }
}
