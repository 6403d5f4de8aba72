/*
 * Shows one of three server-fed lists, chosen by mode, inside a titled box, with a challenge
 * button below it. onShow queues the request that matches the mode and shows a "Connecting ..."
 * dialog. The reply arrives as event 304 (player rows) or 305 (game rows) and fills the list. A
 * connection failure comes back as message 100 and opens an error dialog. In mode 2, choosing a
 * game row saves its sequence and mode in static fields. A later mode-0 screen then sends these in
 * its request.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class QuizRankingScreen extends Screen {
   private Rect titleBox;
   private Rect listBox;
   private Rect buttonBox;
   private ListPanel list;
   private int mode;
   /**
    * Static, so the chosen row survives into the next instance of this screen. It is reset to -1
    * by onBack in modes 1 and 2.
    */
   private static int selectedId = -1;
   /**
    * Set from a chosen mode-2 row and sent by the mode-0 request in onShow.
    */
   private static long sessionKey;
   private static byte sessionFlag;
   private GameSettings resources;
   private static int challengeButtonId = 518;
   private int backType;
   private static int rowHeight = 20;
   private static int buttonWidth = 150;
   private int homeType;

   public QuizRankingScreen(int backType, int mode, int homeType) {
      this.mode = mode;
      this.backType = backType;
      this.initLayout();
      this.resources = GameSettings.getInstance();
      this.homeType = homeType;
      // With a margin of 5, for example, the list box sits at x 4, y 53, width 232 and height 254
      // - 5 - 16 - 20 = 213.
      int margin = Layout.scale(5, 320);
      this.titleBox = new Rect(2, 32, 236, 270);
      this.buttonBox = new Rect(8, 40, 224, 254);
      this.listBox = new Rect(
         this.titleBox.x + 2, this.titleBox.y + margin + 16, this.titleBox.width - 4, this.buttonBox.height - margin - 16 - rowHeight
      );
      this.init();
      this.addChild(createTitle(this.resources.getString(20), 2));
      String title = null;
      // Any mode other than 0, 1 or 2 leaves the box title null.
      switch (this.mode) {
         case 0:
            title = this.resources.getString(498);
            break;
         case 1:
            title = this.resources.getString(484);
            break;
         case 2:
            title = this.resources.getString(485);
      }

      this.addChild(createTitle(this.titleBox, title));
      this.addChild(createBox(this.listBox));
      // The list gets id 513, which handleEvent uses to tell list rows apart from items placed
      // directly on the screen.
      this.list = new ListPanel(
         513, new Rect(this.listBox.x + 4, this.listBox.y + 4 + 7, this.listBox.width - 8, this.listBox.height - 8 - 7), null, 0
      );
      this.list.highlightColor = 12047318;
      this.list.setContent(PanelStyle.getPreset(0));
      this.addChild(this.list);
      // Shift binds more loosely than + and -, so x is (4 + 232 - 150) >> 1 = 43, placing the
      // button 5 pixels below the list box.
      this.addChild(
         ScrollingTextWidget.create(challengeButtonId, this.resources.getString(499), this.listBox.x + this.listBox.width - buttonWidth >> 1, this.listBox.y + this.listBox.height + 5, buttonWidth, rowHeight)
      );
   }

   @Override
   public final void paint(Graphics g) {
      super.paint(g);
      super.paintOverlay(g);
   }

   /**
    * Pads values below 10 with one leading zero: 7 gives "07", and 12 stays "12".
    */
   private static String twoDigits(byte value) {
      return new StringBuffer().append(value < 10 ? "0" : "").append(value).toString();
   }

   /**
    * Mode 0 goes back with homeType as a parameter. The other modes go back plainly and forget the
    * selected row.
    */
   private void onBack() {
      if (this.mode == 0) {
         ScreenManager.getInstance().setTypeWithParam(this.backType, this.homeType);
      } else {
         ScreenManager.getInstance().setType(this.backType);
         selectedId = -1;
      }
   }

   @Override
   public final boolean handleEvent(Event event) {
      // Key presses, item picks and soft keys are ignored while the screen is busy. The network
      // results in cases 6, 304 and 305 are handled regardless.
      switch (event.type) {
         case 1:
            if (!this.isBusy()) {
               KeyPressEvent keyEvent = (KeyPressEvent)event;
               this.onKeyPressed(keyEvent.keyCode, keyEvent.keyAction);
               return true;
            }
            break;
         case 2:
            ActionEvent commandEvent = (ActionEvent)event;
            // 517 is the id given to the connection-error dialog below, so confirming that dialog
            // leaves the screen.
            if (commandEvent.target == 517) {
               this.onBack();
               return true;
            }

            this.finish();
            break;
         case 4:
            if (this.isBusy()) {
               break;
            }

            ItemEvent itemEvent = (ItemEvent)event;
            Widget item = itemEvent.item;
            // Items placed directly on the screen are handled here; only the challenge button
            // starts a transition, to screen 16.
            if (item.getParent().id == this.id) {
               if (item.id == challengeButtonId) {
                  ScreenManager.getInstance().setTypeWithParam(16, this.backType == 14 ? 14 : 12);
               }

               return true;
            }

            // Only rows in mode 2 are selectable. The chosen row's record supplies the session
            // values for the next request.
            if (item.getParent().id == 513 && this.mode == 2 && item != null) {
               selectedId = item.id;
               HeaderRecord info = (HeaderRecord)item.tag;
               sessionKey = info.sequence;
               sessionFlag = info.mode;
               ScreenManager.getInstance().setTypeWithParam(this.backType == 14 ? 53 : 50, this.backType == 14 ? 51 : 48);
            }

            return true;
         case 5:
            KeyPressEvent softKeyEvent = (KeyPressEvent)event;
            if (!this.isBusy()) {
               switch (softKeyEvent.keyCode) {
                  case 1:
                     this.onKeyPressed(32, 32);
                     break;
                  case 2:
                     this.onBack();
               }

               return true;
            }
            break;
         case 6:
            IntMessage connectEvent = (IntMessage)event;
            // 100 is the message onShow posts when queuing the request fails.
            if (connectEvent.value == 100) {
               this.openDialog(new DialogBox(this, 517, "Can't establish connection to the server", 1));
               GameView.getInstance().setPaused(false);
               return true;
            }
            break;
         case 304:
            ListUpdateEvent listEvent = (ListUpdateEvent)event;
            switch (listEvent.listType) {
               case 0: {
                  PlayerEntry[] players = listEvent.players;
                  String template = this.resources.getString(482);
                  // A one-player result uses a separate template from the one for several players.
                  if (players.length == 1) {
                     template = this.resources.getString(481);
                  }

                  for (int i = 0; i < players.length; i++) {
                     this.list.addChild(this.buildEntry(template, i, players[i]));
                  }

                  this.list.onShown();
                  this.findChildById(this.list.id);
                  break;
               }
               case 1: {
                  PlayerEntry[] players = listEvent.players;

                  for (int i = 0; i < players.length; i++) {
                     this.list.addChild(this.buildPlayerDetail(i, players[i]));
                  }

                  this.list.onShown();
                  this.findChildById(this.list.id);
                  break;
               }
               default:
                  break;
            }

            GameView.getInstance().setPaused(false);
            return true;
         case 305:
            EntryListEvent gamesEvent = (EntryListEvent)event;
            HeaderRecord[] entries = gamesEvent.entries;

            for (int i = 0; i < entries.length; i++) {
               this.list.addChild(this.buildGameRow(i, entries[i]));
            }

            this.list.onShown();
            this.findChildById(this.list.id);
            // Refocuses the row whose id matches the last selection, or id 0 when nothing has been
            // selected.
            int index = selectedId != -1 ? selectedId : 0;
            this.list.findChildById(index);
            GameView.getInstance().setPaused(false);
            return true;
      }

      return super.handleEvent(event);
   }

   /**
    * Fills the first three of the eight template values and leaves the rest null. Rows are not
    * editable, and each keeps its player as its tag for later lookup.
    */
   private RichTextView buildEntry(String template, int index, PlayerEntry player) {
      String[] values;
      (values = new String[8])[0] = new StringBuffer().append("").append(player.name).toString();
      values[1] = new StringBuffer().append("").append(player.offset).toString();
      values[2] = new StringBuffer().append("").append(player.path).toString();
      String text = GameSettings.formatTemplate(template, values);
      RichTextView rowView = new RichTextView(index, new Rect(0, 0, 240, 320), text, 3, 2, null, false);
      PanelStyle style;
      (style = new PanelStyle(-1, -1, 4281709)).setAllMargins(2);
      // The first row uses a different border setting than the rows after it.
      style.setBorderSides(index == 0 ? 5 : 4);
      rowView.setStyles(style, style);
      rowView.setLocked(true);
      rowView.tag = player;

      // A failure in show is only printed, and the row is still returned and added.
      try {
         rowView.show();
      } catch (Throwable e) {
         e.printStackTrace();
      }

      return rowView;
   }

   /**
    * Fills all eight template values: a count, four zero-padded byte fields, an offset, a path and
    * a name.
    */
   private RichTextView buildPlayerDetail(int index, PlayerEntry player) {
      String template = this.resources.getString(483);
      String[] values;
      (values = new String[8])[0] = new StringBuffer().append("").append(player.count).toString();
      values[1] = twoDigits(player.mode);
      values[2] = twoDigits(player.option1);
      values[3] = twoDigits(player.option2);
      values[4] = twoDigits(player.option3);
      values[5] = new StringBuffer().append("").append(player.offset).toString();
      values[6] = player.path;
      values[7] = player.name;
      String text = GameSettings.formatTemplate(template, values);
      RichTextView rowView = new RichTextView(index, new Rect(0, 0, 240, 320), text, 3, 2, null, false);
      PanelStyle style;
      (style = new PanelStyle(-1, -1, 4281709)).setAllMargins(2);
      style.setBorderSides(index == 0 ? 5 : 4);
      rowView.setStyles(style, style);
      rowView.setLocked(true);
      rowView.tag = player;

      try {
         rowView.show();
      } catch (Throwable e) {
         e.printStackTrace();
      }

      return rowView;
   }

   /**
    * Builds a game row from seven template values, and tags it with its record so a mode-2 pick
    * can read the sequence and mode.
    */
   private RichTextView buildGameRow(int index, HeaderRecord info) {
      String template = this.resources.getString(480);
      String[] values;
      (values = new String[7])[0] = new StringBuffer().append("").append(info.code).toString();
      values[1] = twoDigits(info.major);
      values[2] = twoDigits(info.minor);
      values[3] = twoDigits(info.patch);
      values[4] = twoDigits(info.level);
      values[5] = new StringBuffer().append("").append(info.size).toString();
      values[6] = info.label;
      String text = GameSettings.formatTemplate(template, values);
      RichTextView rowView = new RichTextView(index, new Rect(0, 0, 240, 320), text, 3, 2, null, false);
      PanelStyle style;
      (style = new PanelStyle(-1, -1, 4281709)).setAllMargins(2);
      style.setBorderSides(index == 0 ? 5 : 4);
      rowView.setStyles(style, style);
      rowView.setLocked(true);
      rowView.tag = info;

      try {
         rowView.show();
      } catch (Throwable e) {
         e.printStackTrace();
      }

      return rowView;
   }

   @Override
   public final void onShow() {
      super.onShow();
      // Each mode queues its own request on the connection returned by
      // GameView.openConnection(false). If that throws IOException, the screen is unpaused and
      // message 100 is posted, which opens the error dialog.
      switch (this.mode) {
         case 0:
            try {
               GameView.getInstance().showDialogWithParam("Connecting ...", 160000L, 100);
               GameView.openConnection(false)
                  .enqueue(PacketFactory.createRequest(this.resources.getUserId(), this.resources.getSessionId(), sessionKey, sessionFlag));
            } catch (IOException e) {
               GameView.getInstance().setPaused(false);
               e.printStackTrace();
               GameView.addMessage(new IntMessage(100));
            }
            break;
         case 1:
            try {
               GameView.getInstance().showDialogWithParam("Connecting ...", 160000L, 100);
               GameView.openConnection(false)
                  .enqueue(PacketFactory.createSessionRequest(this.resources.getUserId(), this.resources.getSessionId()));
            } catch (IOException e) {
               GameView.getInstance().setPaused(false);
               e.printStackTrace();
               GameView.addMessage(new IntMessage(100));
            }
            break;
         case 2:
            try {
               GameView.getInstance().showDialogWithParam("Connecting ...", 160000L, 100);
               GameView.openConnection(false)
                  .enqueue(PacketFactory.createStatusRequest(this.resources.getUserId(), this.resources.getSessionId()));
            } catch (IOException e) {
               GameView.getInstance().setPaused(false);
               e.printStackTrace();
               GameView.addMessage(new IntMessage(100));
            }
      }
   }
}
