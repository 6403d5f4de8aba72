/*
 * Collects a phone number (field 1) and message text (field 2), then submits through button 3 or
 * soft key 1. Submitting with both fields filled creates an SmsSender with this screen as its
 * Pausable. The callback pause() sends both values to the server and shows a connecting dialog,
 * and resume() shows the retry prompt. Server replies arrive as type 306 events. Dialog ids 1113
 * and -1115 return to returnType when closed, and 1114 and -1112 only close the dialog.
 */
package unnamed;

import java.io.IOException;

// The "Invite a friend" screen: sends the friend a message by SMS, then reports the invitation to the server.
public final class InputScreen extends Screen implements Pausable {
   private GameSettings strings;
   /**
    * Screen type that goBack switches to.
    */
   private int returnType;

   public InputScreen(int returnType) {
      super();
      initLayout();
      
      strings = GameSettings.getInstance();
      
      handler.setTitleText(1, 1, strings.getString(139));
      // Determine next screen
      this.returnType = returnType;
      
      init();          

      // Adjust widgets
      
      layout();

      // Main title text
      
      addWidget(createTitle(strings.getString(136), 20));
            
      // One Rect is reused: it frames the message panel, then is reset for the number field (10,
      // 157, 220, 18), then moved to y 199 with height 50 for the text field.
      Rect area = new Rect(4, 36, 232, 262);

      // Frame around the form
      
      ScrollingTextWidget messageFrame = new ScrollingTextWidget(0, null, area, 0);
      messageFrame.setImages(PanelStyle.getPreset(0), new TitledBorder(null));
      messageFrame.setLocked(false);
      addWidget(messageFrame);
      
      BorderFrame itemFrame; (itemFrame = new BorderFrame()).useCornersAndFill(); itemFrame.setAllMargins(-15);      
      BorderFrame border;    (border    = new BorderFrame()).useCornersAndFill(); border.setAllMargins(-15);

      // Rich text block with string 72, drawn with the two corner-and-fill frames built above.
      RichTextView rText = new RichTextView(0, new Rect(8, 51, 224, 75), strings.getString(72), 3, 0, null, true);
      
      rText.setDefaultFont(0); rText.setStyles(border, itemFrame); addWidget(rText);
      
      TextItem numberLabel; (numberLabel = new TextItem(strings.getString(71), 25, 136, 215, 18, 6, 0)).setLocked(false); addWidget(numberLabel);
      
      area.setX(10); area.setWidth(220); area.setY(157); area.setHeight(18);
      
      TextField numberField = new TextField(1, "", area, 4, 20);
      // Requires at least 8 characters in the number field and attaches an arrow sprite beside it.
      numberField.setMinChars(8); numberField.setLabelWidth(25);numberField.setAttachedItem(new TiledItem(new Rect(0, 0, 24, 18), "spr_arrow_orange", false, 0, 14, 14));numberField.refreshLayout(); addWidget(numberField);

      // Second input field
      TextItem smsTextLabel; (smsTextLabel = new TextItem(strings.getString(164), 25, 178, 215, 18, 6, 0)).setLocked(false); addWidget(smsTextLabel);
      
      // Field 2 starts with string 165 as its text.
      area.setY(199); area.setHeight(50); TextField smsTextField = new TextField(2, strings.getString(165), area, 0, 20, true);smsTextField.setAttachedItem(new TiledItem(new Rect(0, 0, 24,
       18), "spr_arrow_orange", false, 0, 14, 14));smsTextField.refreshLayout();
      smsTextField.setMinChars(1);
      smsTextField.setLabelWidth(160); addWidget(smsTextField); 

      // buttonY is 199 + 50 + 6 = 255. Id 3 is the id that handleEvent's item case checks for.
      int buttonY = area.y + area.height + 6; ScrollingTextWidget button = ScrollingTextWidget.create(3, strings.getString(135), 73, buttonY, 94, 18); addWidget(button);
      
      setCommandMode(1);      
      
      // Notice line placed 21 pixels above the bottom edge of the message frame.
      ScrollingTextWidget notice = new ScrollingTextWidget(0, strings.getString(137), new Rect(messageFrame.x, messageFrame.y + messageFrame.height - 18 - 3, messageFrame.width, 18), 0, 0, 3);
      notice.setLocked(false); addWidget(notice);                     
   }
   
   private void goBack() {   
      ScreenManager.getInstance().setType(returnType);                              
   }
   
   private void submitInput() {
      TextField numberField, smsTextField; 
      numberField     = (TextField)getChildById(1);
      smsTextField = (TextField)getChildById(2);
      
      if( numberField.isFilled() && smsTextField.isFilled() ) {
         // Sending goes through SmsSender, and the server report happens later in pause().
         new SmsSender(this, numberField.getText(), smsTextField.getText());                     
      } else {
         showRetryPrompt();
      }
   }
   
   private void showRetryPrompt() {
      // Dialog 1114 only closes itself when dismissed, so the user stays on the form to retry.
      pushDialog(new DialogBox(this, 1114, strings.getString(74), 9));
   }

   public final void onKeyPressed(int keyCode, int keyAction) {
      // Key code 20 opens dialog -1112 with string 138. The key is still passed on to the
      // superclass afterwards.
      if( keyCode == 20 ) {
         pushDialog(new DialogBox(this, -1112, GameSettings.getInstance().getString(138), 1));
      }
      super.onKeyPressed(keyCode, keyAction); // pass the key on to the superclass
   }

   public final boolean handleEvent(Event event) {
      switch( event.type ) {
         // Key press
         case 1 :
            if( !isBlocked() ) {
               KeyPressEvent keyEvent = (KeyPressEvent)event;

               onKeyPressed(keyEvent.keyCode, keyEvent.keyAction);
               
               return true;
            }
            break;

         // Default action invoked when dialog is dismissed
         case 2 :
            // Ids 1113 and -1115 end the flow by going back. Ids 1114 and -1112 only close the
            // dialog. Any other id is consumed without effect.
            int menuId = ((ActionEvent)event).target;
            
            switch( menuId ) {
               case -1115 :
               case 1113 :
                  goBack(); break;
               case -1112 :
               case 1114 : closeDialog(); break;
            }
            return true;

         // Button handling
         case 4 :
            if( !isBlocked() && ((ItemEvent)event).item.id == 3 ) {
               submitInput(); return true;
            }
            break;
         // Confirmation feedback
         case 5 :
            if( !isBlocked() ) {
               KeyPressEvent keyEvent = (KeyPressEvent)event;
            
               // Soft keys are handled only when the event's action matches this screen's id.
               if( keyEvent.keyAction == id ) {
                  if( keyEvent.keyCode == 1 ) {
                     submitInput();
                  } else
                  if( keyEvent.keyCode == 2 ) {
                     goBack();
                  }               
                  return true;
               }
            }
            break;

         case 6 :
            // Value 1115 is posted by pause() when sending fails. Every other IntMessage is
            // consumed silently.
            if( ((IntMessage)event).value == 1115 ) {
               // Report that connection could not be established
               pushDialog(new DialogBox(this, -1115, "Can't establish connection to the server", 9));
               GameView.getInstance().setPaused(false);
               return true;
            }
            return true;
         
         case 306 :
            ResponseEvent reply = (ResponseEvent)event;
         
            // Success is status 0 with code 2076, or status 42. Both show string 73 in dialog
            // 1113, which goes back when closed.
            if( reply.status == 0 && reply.code == 2076 ) {
               GameView.getInstance().setPaused(false);
               pushDialog(new DialogBox(this, 1113, strings.getString(73), 1));
               return true;
            } else {
               GameSettings strings = GameSettings.getInstance();

               if( reply.status == 42 ) {
                  GameView.getInstance().setPaused(false);
                  pushDialog(new DialogBox(this, 1113, strings.getString(73), 1));
                  return true;
               } else
               if( reply.status == 43 ) {
                  GameView.getInstance().setPaused(false);
                  showRetryPrompt();
                  return true;
               } else
               if( reply.status == 64 ) {
                  GameView.getInstance().setPaused(false);
                  showRetryPrompt();
                  return true;
               }
            }
            return true;            
      }

      return super.handleEvent(event);
   }
   
   // SmsSender calls this once the invitation SMS went out: reports the number and text to the server (type 2076)
   public final void pause() {
      TextField numberField, smsTextField;
      numberField      = (TextField)getChildById(1);
      smsTextField = (TextField)getChildById(2);
      
      if( numberField.isFilled() && smsTextField.isFilled() ) {
         try {
           // On IOException this returns before the connecting dialog is shown. Message 1115 then
           // opens the error dialog, which goes back when closed.
           GameView.openConnection(false).sendPacket(PacketFactory.createLoginPacket(strings.getUserId(),strings.getSessionId(), numberField.getText(), smsTextField.getText()));
         } catch( IOException e ) {
           e.printStackTrace();
           GameView.addMessage(new IntMessage(1115));
           return;
         }

         // Passes 1115 as its last argument, the same value posted when sending fails.
         GameView.getInstance().showDialogWithParam("Connecting ...", 10000 * 16, 1115);
      } else {
         showRetryPrompt();  
      }      
   }
   
   /**
    * Only shows the retry prompt. No request is sent.
    */
   public final void resume() {
      showRetryPrompt();  
   }
}
