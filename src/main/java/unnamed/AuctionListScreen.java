/*
 * Loads a paged list of entries from the server and shows it in a scrolling panel. Mode 0 requests
 * with packet E, mode 1 with packet D, and any other mode with packet G. onShow asks for the first
 * page. The reply arrives as a type 260 event, and showItems rebuilds the list from it. showItems
 * also stores prevStart and nextStart, which the paging menu later sends back as the next
 * request's start value. A failed send posts IntMessage 100, which opens dialog 517, and closing
 * that dialog navigates away.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

// Screen listing your bids, the running auctions or the auctions you won, received from the server, with an optional paging menu.

public final class AuctionListScreen extends Screen {
   /**
    * Id of the bottom button, which exists only in modes 0 and 2. processEvent matches it only
    * when the widget's parent is the screen itself.
    */
   private static int buttonCommand = 518;

   private GameSettings strings;
   private ListPanel   list;
   private Rect        frame;
   private Rect        contentArea; // area of the scroll bar and of the list inside the frame
   private Rect        panelArea;  // inner rectangle of the frame

   private int  prevStart  = -1; // request parameter used by the first menu entry
   private int  nextStart = -1; // request parameter used by the second menu entry
   /**
    * Start value of the page last requested through the paging menu.
    */
   private int pageStart;
                                   
   /**
    * The height is taken from the content area in modes 0 and 2 so the button fits below the list.
    * The width is used to place the button horizontally.
    */
   private static int buttonHeight = 20, buttonWidth = 150;

   /**
    * Selects both the request packet and the item behaviour. Only mode 1 forwards selected entries
    * and maps soft key 1 to a key press.
    */
   private int mode;
   private int screenId;
   
   public AuctionListScreen(int mode, int screenId) {
      // The last argument is 2 for modes 0 and 2 and 3 for every other mode.
      super(512, new Rect(0, 0, 240, 320), 0, Screen.defaultStyle, mode != 0 && mode != 2 ? 3 : 2);
      
      this.screenId = screenId;

      initLayout();
                  
      strings = GameSettings.getInstance();

      this.mode = mode;
     
      if( mode == 1 ) {
         handler.setTitleText(1, 1, strings.getString(422));
      }
      
      // Offset that moves the content area down from the frame's top edge and shortens it by the
      // same amount.
      int titleY = Layout.scale(5, 320);
      
      frame       = new Rect(2, 32, 236, 270);
      panelArea   = new Rect(8, 40, 224, 254);
      
      // x is 4 and width is 232. For a titleY of 5, y is 37 and height is 249, and modes 0 and 2
      // then cut the height to 229.
      contentArea = new Rect(frame.x + 2, titleY + frame.y, frame.width - 4, panelArea.height - titleY);
      
      // Reserve space for button only in modes where it is used
      if( mode == 0 || mode == 2 ) {
         contentArea.setHeight(contentArea.height - buttonHeight);
      }
      
      layout();
      
      // Main title text
      addWidget(createTitle(strings.getString(339), 18));
      
      // Frame for list of categories
      
      addWidget(Screen.createFrame(frame, null));

      // Scroll bar
      
      addWidget(createScrollBar(contentArea));
      
      // Scrolling list, initially holding a single label
      
      list = new ListPanel(513, new Rect(contentArea.x + 4, contentArea.y + 4 + 7, contentArea.width - 8, contentArea.height - 8 - 7), null, 0);
      list.highlightColor = 0xB7D3D6; 
      // Holds one placeholder heading until the server reply arrives. showItems removes it along
      // with every other child.
      list.setContent(PanelStyle.getPreset(0));
      list.addChild(createButton(strings.getString(357), 0, "!"));
      addWidget(list);
      
      if( mode == 0 || mode == 2 ) {
         // x is ((4 + 232) - 150) >> 1 = 43. y sits 5 pixels below the content area.
         addWidget(ScrollingTextWidget.create(buttonCommand, strings.getString(500), ((contentArea.x + contentArea.width) - buttonWidth) >> 1, contentArea.y + contentArea.height + 5, buttonWidth, buttonHeight));
      }
   }
   
   public final void paint(Graphics g) {
      super.paint(g);
      // The overlay is painted after the base content, so it appears on top of it.
      super.paintOverlay(g);
   }

   public final boolean handleEvent(Event event) {
      switch( event.type ) {
         // Key press
         case 1 :
            // A key press is consumed only when the screen is not blocked. Otherwise it falls
            // through to the superclass.
            if( !isBlocked() ) {
               KeyPressEvent keyEvent = (KeyPressEvent)event;

               onKeyPressed(keyEvent.keyCode, keyEvent.keyAction);
               
               return true;
            }
            break;

         case 2 :
            // Dialog 517 is the connection error dialog opened for message 100.
            if( ((ActionEvent)event).target == 517 ) {
               // Leave once the connection error dialog is closed
               GameView.addMessage(new NavigateEvent(id, this));
               
               return true;
            }
            break;

         // Button handling
         case 4 :
            // processEvent returns true in every case, so any item event is consumed while the
            // screen is not blocked.
            if( !isBlocked() && processEvent(((ItemEvent)event).item) ) {
               return true;
            }
            break;
         case 5 :
            KeyPressEvent keyEvent = (KeyPressEvent)event;
            
            // Every soft key is consumed while the screen is not blocked, including key codes
            // other than 1 and 2.
            if( !isBlocked() ) {
               switch( keyEvent.keyCode ) {
                  case 1 :
                     if( mode == 1 ) {
                        // In mode 1 the left soft key acts as key code and action 32 instead of
                        // going back.
                        onKeyPressed(32, 32);
                     } else {
                        // The left button is used to go back
                        GameView.addMessage(new NavigateEvent(id, this));                  
                     }
                     break;
                  case 2 :
                     GameView.addMessage(new NavigateEvent(id, this));
                     break;
               }         
               // Consume all soft key events used
               return true;   
            }
            break;
         
         case 6 :
            // Value 100 is posted by the connectToServer methods when sending fails. The screen is
            // unpaused because the connecting dialog had paused it.
            if( ((IntMessage)event).value == 100 ) {
               // Report that connection could not be established
               pushDialog(new DialogBox(this, 517, "Can't establish connection to the server", 1));
               GameView.getInstance().setPaused(false);
               return true;
            }
            break;

         case 260 :
            // Event 260 carries the server's reply with the entries and paging values.
            return showItems((CatalogEvent)event);
      }

      return super.handleEvent(event);
   }
   
   /**
    * Routes a selected widget by its parent id: the screen itself for the bottom button, 514 for
    * the paging menu, 513 for list entries.
    */
   private boolean processEvent(Widget widget) {
      // The button opens screen type 25 and passes along the screen id given to the constructor.
      if( widget.getParent().id == id && widget.id == buttonCommand ) {
         ScreenManager.getInstance().setTypeWithParam(25, screenId);
      } else {
         if( widget.getParent().id == 514 ) {
            switch( widget.id ) {
            case 515 :
               // If mode is outside 0 to 2, pageStart changes but no request is sent.
               pageStart = prevStart;
                switch (mode) {
                  case 0:
                    connectToServerE(strings.getUserId(),strings.getSessionId(), pageStart);
                    break;
                  case 1:
                    connectToServerD(strings.getUserId(),strings.getSessionId(), pageStart);
                    break;
                  case 2:
                    connectToServerG(strings.getUserId(),strings.getSessionId(), pageStart);
                    break;
                }
               return true;  
            case 516 : 
               // Same as the previous-page entry, but it uses nextStart.
               pageStart = nextStart;
                switch (mode) {
                  case 0:
                    connectToServerE(strings.getUserId(),strings.getSessionId(), pageStart);                 
                    break;
                  case 1:
                    connectToServerD(strings.getUserId(),strings.getSessionId(), pageStart);
                    break;
                  case 2:
                    connectToServerG(strings.getUserId(),strings.getSessionId(), pageStart);
                    break;
                }
               return true;
            }
         }

         // In mode 1 a selected list item with data is forwarded as an action
         if( mode == 1 && widget.getParent().id == 513 && widget.tag != null ) {
            // Only entries whose tag was set, meaning entries with minutesLeft above 0, reach this
            // point with data.
            ActionEvent event = new ActionEvent(id, 1);
            
            event.data = widget.tag;
            GameView.addMessage(event);
         }
      }
      
      return true;
   }
   
   private boolean showItems(CatalogEvent listing) {
      String listHeading = null;
      
      // Status 1 selects heading string 358, status 0 selects 359, and any other status selects
      // 475.
      if( listing.status == 1 ) {
         listHeading = strings.getString(358);
      } else
      if( listing.status == 0 ) {
         listHeading = strings.getString(359);
      } else {
         listHeading = strings.getString(475);
      }
      
      String text = "";
      
      // A value of -1 means there is no page in that direction. That disables the matching menu
      // entry or leaves the whole menu out.
      prevStart   = listing.prevStart;
      nextStart  = listing.nextStart;
      
      // Clean up the list, to remove ALL of its child widgets
      
      list.clearChildren();
      
      list.addChild(createButton(listHeading, 0, "!"));
      
      addSpacing(list, 5);
      
      CatalogEntry[] categories = listing.categories;
      
      // With no entries the list holds only the heading, spacing and a message. It stays unlocked,
      // and no paging menu is added even when paging values are set.
      if( categories.length == 0 ) {
         list.addChild(new TextItem(strings.getString(194), 0, 0, 0, 20, 3, 2));
         
         list.setLocked(false); list.onShown();
         
         advanceFocus();
         GameView.getInstance().setPaused(false);
         return true;
      }
      
      // Remembers the first entry's id so focus can be moved to it after the list is built.
      int linkId = 0; // value corresponding to the first link
      
      for( int i = 0; i < categories.length; i++ ) { 
         byte[] image = null;
         
         image = categories[i].payload;

         TiledItem imageWidget = null;
         
         // A non-empty payload is decoded as the entry's image, with a name unique per index. An
         // empty payload uses a fixed 44x44 sprite.
         if( image.length > 0 ) {
            try {
               imageWidget = new TiledItem(new Rect(0, 0, 0, 0), new FrameImage("iMyBidImage" + i, image, image.length), 0);
            } catch( Throwable e ) {
               e.printStackTrace();
            }
         } else {
            imageWidget = new TiledItem(new Rect(0, 0, 44, 44), "fake1", false, 0);
         }

         try {
            imageWidget.show();
            // Widens the image by 4 pixels after show() has given it its size, which leaves a gap
            // before the text.
            imageWidget.setWidth(imageWidget.width + 4);
         } catch( Throwable e ) {
            e.printStackTrace();
         }
         if( i == 0 ) { linkId = categories[i].id; }
         
         TiledItem[] attached = new TiledItem[] {imageWidget};
         
         text = "";
         
         if( imageWidget != null ) {
            // The item tag refers to index 0 of the attached array, the only image passed in.
            text += "<item " + 0 + ">";
         }
         
         text += "<font " + 2 + "><anchor L>" + strings.getString(476) + categories[i].name + "\n";

         text += "<font " + 2 + ">";
         
         // A negative minutesLeft shows string 352 with the description. Any other value shows the
         // remaining time from formatDuration, then string 354 with the description.
         if( categories[i].minutesLeft < 0 ) {
            text += strings.getString(352) + categories[i].description + "\n"; 
         } else {
            text += strings.getString(353) + AuctionScreen.formatDuration(categories[i].minutesLeft) + "\n";
            
            text += strings.getString(354) + categories[i].description + "\n";
         }
         
         text += strings.getString(356) + categories[i].count;

         // The view's id is the entry id, so list.findChildById(linkId) can find the first entry.
         RichTextView itemLink = new RichTextView(categories[i].id, new Rect(0, 0, 0, 320), text, 0, 2, imageWidget == null ? null : attached, false);
         
         // An entry with exactly 0 minutes left still shows a time but gets no tag, so mode 1 does
         // not forward it.
         if( categories[i].minutesLeft > 0 ) {
            itemLink.tag = categories[i];
         }
         
         try {
            itemLink.show();
         } catch( Throwable e ) {
            e.printStackTrace();
         }
         list.addChild(itemLink);
      } 
      
      if( prevStart != -1 || nextStart != -1 ) {
         // Create horizontal menu
         HorizontalMenu menu = createButtonRow(514, new Rect(0, 0, 240, 20), strings.getString(312), prevStart == -1 ? -1 : 515, strings.getString(311), nextStart == -1 ? -1 : 516);
         
         try {
            menu.show();
         } catch( Throwable e ) {
            e.printStackTrace();
         }
         list.addChild(menu);
      }
      
      // Unlike the empty case, a filled list is locked before being shown.
      list.setLocked(true); list.onShown();

      // Set child focus to first category in list
      findChildById(list.id);
      list.findChildById(linkId);
      
      // Ends the pause started by the connecting dialog once the reply has been applied.
      GameView.getInstance().setPaused(false);
      
      return true;
   }
   
   /**
    * Builds a non-interactive heading row with a square icon and a bordered style. The hint is
    * applied through setLabel after construction.
    */
   private static ChoiceItem createButton(String label, int command, String hint) {
      ChoiceItem headingItem; (headingItem = new ChoiceItem(0, label, new Rect(0, 0, 100, 16))).setAttachedIcon(new TiledItem(new Rect(0, 0, 18, 16), "button_square", false, 20, 16, 16));

      PanelStyle style = new PanelStyle(-1, -1, 0x798EA7); style.setAllMargins(-1); style.setBorderSides(5);
      
      headingItem.setImages(style, style);
      headingItem.setAlignment(6);
      headingItem.setFonts(0, 0);
      
      headingItem.setLabel(hint); headingItem.setLocked(false); headingItem.show();
      
      return headingItem;
   }
   
   /**
    * Every time the screen is shown it requests the first page, start 0. Any mode other than 0 or
    * 1 uses packet G.
    */
   public final void onShow() {
      super.onShow();
      if( mode==1 ) {
        connectToServerD(strings.getUserId(),strings.getSessionId(), 0);
      } else
      if( mode==0 ) {
        connectToServerE(strings.getUserId(),strings.getSessionId(), 0);
      } else {
        connectToServerG(strings.getUserId(),strings.getSessionId(), 0);
      }
   }
   
   /**
    * Shows the connecting dialog, then sends packet D with the given start. On IOException it
    * unpauses and posts IntMessage 100, which handleEvent turns into the error dialog.
    */
   private static void connectToServerD(int userId, int sessionId, int from) {
     try {
       GameView.getInstance().showDialogWithParam("Connecting ...",10000 * 16, 100);
       
       GameView.openConnection(false).sendPacket(PacketFactory.createPacketD(userId, sessionId, from, 5));
     } catch( IOException e ) {
       GameView.getInstance().setPaused(false);
       e.printStackTrace();
       GameView.addMessage(new IntMessage(100));
     } 
   }
   
   /**
    * Identical to connectToServerD except that it sends packet E.
    */
   private static void connectToServerE(int userId, int sessionId, int from) {
     try {
       GameView.getInstance().showDialogWithParam("Connecting ...",10000 * 16, 100);
       
       GameView.openConnection(false).sendPacket(PacketFactory.createPacketE(userId, sessionId, from, 5));
     } catch( IOException e ) {
       GameView.getInstance().setPaused(false);
       e.printStackTrace();
       GameView.addMessage(new IntMessage(100));
     } 
   }
   
   /**
    * Identical to connectToServerD except that it sends packet G.
    */
   private static void connectToServerG(int userId, int sessionId, int from) {
     try {
       GameView.getInstance().showDialogWithParam("Connecting ...",10000 * 16, 100);
       
       GameView.openConnection(false).sendPacket(PacketFactory.createPacketG(userId, sessionId, from, 5));
     } catch( IOException e ) {
       GameView.getInstance().setPaused(false);
       e.printStackTrace();
       GameView.addMessage(new IntMessage(100));
     } 
   }
}
