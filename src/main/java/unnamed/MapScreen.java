/*
 * Runs the city map screen: it draws the map with the hero, keeps a nine-entry side menu and a
 * chat message box, and turns keys, menu picks and server events into moves, popups, packets and
 * screen switches. onShow loads the map, builds the widgets, places the hero at the saved or a
 * random free cell and enqueues an enter-map packet; onHide reschedules the keep-alive and unloads
 * the map. Keys steer the hero or, while the side menu is active, open popups built by
 * buildScreen, whose picks handleMenuEvent carries out, often saving the hero's cell and
 * selectedId before switching screen type. refreshHint turns the hero's tile into tileAction and
 * hasTarget, which drive both the action sprite in paint and what the select key does.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MapScreen extends Screen {
    /**
     * Current map from LevelLoader, set in onShow; paint and update check it for null because they
     * can run before it is loaded.
     */
    private TileGrid map;
    /**
     * Hero actor returned by spawnHero; stays null when spawning fails, and the key handler checks
     * it before steering.
     */
    private Actor   cursor;
    /**
     * Action icon drawn above the hero while hasTarget is true; refreshHint picks its frame as
     * tileAction minus one.
     */
    private TiledItem actionSprite;
    private TiledItem arrowSprite;
    /**
     * True while refreshHint found a non-zero action for the hero's tile; gates the action icon,
     * the hint text and the select-key switch.
     */
    private boolean hasTarget = false;
    /**
     * Action code 0 to 6 set by refreshHint; 0 means nothing to do on this tile and keyPressed
     * switches on the others.
     */
    private int tileAction = 0;
    private AnimatedList menu;
    private GameSettings session;
    private RichTextView messageBox;
    /**
     * Set once a quit packet from the action-122 dialog is enqueued; when the server's 2048
     * response arrives it chooses screen type 18 instead of 8.
     */
    private boolean quitRequested = false;
    /**
     * Mirrors check box 135 in the popup built for node 101; when false, incoming messages are
     * still appended but the message box does not pop up.
     */
    private boolean notifyEnabled = true;
    /**
     * Text drawn under the action icon; paint skips it when empty, and refreshHint resets it to
     * empty before each recomputation.
     */
    private String hint = "";
    /**
     * Static so it outlives this screen instance: each transition away stores the active menu
     * entry id here and onShow reactivates it; 101 is the id of the fifth menu entry.
     */
    private static int selectedId = 101;
    /**
     * Milliseconds the message box has stayed visible with no overlay; update hides the box once
     * it passes 5000, and new messages reset it to 0.
     */
    private int idleTime;

    /**
     * Only fetches the shared settings and resets base screen state; widgets, sprites and the map
     * are made in onShow, so those fields stay null until it runs.
     */
    public MapScreen() {
        session = GameSettings.getInstance();
        quitRequested = false;
        init();
        setPanelStyle(null); // paint() draws the map itself: no screen background over it
    }

    /**
     * Must run before the screen is used: every other method relies on map, menu, messageBox and
     * the sprites created here.
     */
    public final void onShow() {
        // The keep-alive runs with 1000 as its last argument while this screen is up; onHide
        // reschedules it with 300000 when leaving.
        KeepAliveTimer.schedule(GameView.openConnection(false), session.getUserId(), session.getSessionId(), 1000);
        // The map key joins the city name and level with "%", so a city named Harbour at level 2
        // gives "Harbour%2"; the returned map id is saved to the session only after the hero
        // spawns.
        int mapId = LevelLoader.getInstance().loadMap(new StringBuffer().append(session.getCurrentCity().name).append("%").append(session.getCurrentCity().level).toString(), session.getMapId());
        map = LevelLoader.getInstance().getCurrentMap();
        // A failure here is only printed; the screen carries on with whatever was loaded.
        try {
            LevelLoader.initialize();
        } catch (Throwable t) {
            System.out.println("ERROR LOADING CHARACTER TREE!!");
        }
        handler.setLabel(1, 1, session.getString(462));
        setSoftKeyMode(1);
        // Both sprites start with an empty rect because paint places them by explicit coordinates
        // relative to the hero each frame.
        actionSprite = new TiledItem(new Rect(0, 0, 0, 0), "all", false, 20, 32, 32);
        arrowSprite = new TiledItem(new Rect(0, 0, 0, 0), "player_arrow", false, 20, 9, 6);
        // The side menu is 28 pixels wide and starts at y 27, which is why popups are placed at 27
        // plus an entry's y and at x equal to the menu width.
        menu = new AnimatedList(new Rect(0, 27, 28, 292));
        menu.showHighlight = false;
        menu.startTransition(false);
        menu.inset = 0;
        // Zero border and margins let the entry images sit edge to edge.
        PanelStyle style = PanelStyle.getPreset(0);
        style.setBorderWidth(0);
        style.setAllMargins(0);
        menu.setContent(style);
        ScrollingTextWidget item1;
        (item1 = new ScrollingTextWidget(157, session.getString(151), new Rect(0, 0, 28, 25), "menu_end", 28, 25, 0, 0, 3)).setStyles(3, 2);
        item1.setMargins(-1, -1);
        menu.addChild(item1);
        ScrollingTextWidget item2;
        (item2 = new ScrollingTextWidget(136, session.getString(129), new Rect(0, 0, 28, 25), "menu_middle", 28, 25, 0, 0, 3)).setStyles(1, 0);
        item2.setMargins(-1, -1);
        menu.addChild(item2);
        ScrollingTextWidget item3;
        (item3 = new ScrollingTextWidget(156, session.getString(124), new Rect(0, 0, 28, 25), "menu_middle", 28, 25, 0, 0, 3)).setStyles(3, 2);
        item3.setMargins(-1, -1);
        menu.addChild(item3);
        ScrollingTextWidget item4;
        (item4 = new ScrollingTextWidget(104, session.getString(127), new Rect(0, 0, 28, 25), "menu_middle", 28, 25, 0, 0, 3)).setStyles(5, 4);
        item4.setMargins(-1, -1);
        menu.addChild(item4);
        ScrollingTextWidget item5;
        (item5 = new ScrollingTextWidget(101, session.getString(471), new Rect(0, 0, 28, 25), "menu_middle", 28, 25, 0, 0, 3)).setStyles(7, 6);
        item5.setMargins(-1, -1);
        menu.addChild(item5);
        ScrollingTextWidget item6;
        (item6 = new ScrollingTextWidget(108, session.getString(438), new Rect(0, 0, 28, 25), "menu_middle", 28, 25, 0, 0, 3)).setStyles(9, 8);
        item6.setMargins(-1, -1);
        menu.addChild(item6);
        ScrollingTextWidget item7;
        (item7 = new ScrollingTextWidget(154, session.getString(126), new Rect(0, 0, 28, 25), "menu_middle", 28, 25, 0, 0, 3)).setStyles(11, 10);
        item7.setMargins(-1, -1);
        menu.addChild(item7);
        ScrollingTextWidget item8;
        (item8 = new ScrollingTextWidget(105, session.getString(472), new Rect(0, 0, 28, 25), "menu_middle", 28, 25, 0, 0, 3)).setStyles(13, 12);
        item8.setMargins(-1, -1);
        menu.addChild(item8);
        ScrollingTextWidget item9;
        (item9 = new ScrollingTextWidget(106, session.getString(412), new Rect(0, 0, 28, 27), "menu_end", 28, 27, 0, 0, 3)).setStyles(1, 0);
        item9.setMargins(-1, -1);
        menu.addChild(item9);
        add(menu);
        // Chat view kept hidden until messages arrive or the chat entry opens a compose screen.
        messageBox = new RichTextView(131, new Rect(0, 31, 240, 251), "", 20, 1, null, false);
        messageBox.setStyles(PanelStyle.getPreset(13), PanelStyle.getPreset(13));
        messageBox.setDefaultFont(3);
        messageBox.setLocked(false);
        messageBox.setVisible(false);
        add(messageBox);
        // super.onShow runs before the sprites are shown; any throwable is printed and ignored so
        // the hero is still placed.
        try {
            super.onShow();
            actionSprite.show();
            arrowSprite.show();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Restores the entry that was active when the screen was last left, or 101 on first entry.
        menu.activate(selectedId);
        short savedX;
        short savedY;
        // without a saved position the hero starts on a random free cell
        if(session.getSavedX() == -1) {
            // A saved X of -1 means no position was saved, so the Y value is not read in that
            // case.
            Cell cell = map.randomFreeCell();
            savedX = (short) cell.x;
            savedY = (short) cell.y;
        } else {
            savedX = session.getSavedX();
            savedY = session.getSavedY();
        }
        // spawnHero returning null sends the app to screen type 23, and then neither the map id is
        // saved nor the enter-map packet sent.
        cursor = map.spawnHero(savedX, savedY,
                session.getAvatarId(), session.getUserId());
        if(cursor == null) {
            ScreenManager.getInstance().setType(23);
        } else {
            session.setMapId(mapId);
            try {
                // The packet carries only the item codes, copied into a plain int array.
                CodedLabel[] items = session.getItems(false);
                int[] ids = new int[items.length];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = items[i].code;
                }
                // awardState is 1 only when the city kind is positive and not below the streak:
                // kind 3 with streak 2 gives 1, kind 3 with streak 5 gives 0, kind 0 always gives
                // 0.
                int awardState = 0;
                if (session.getCurrentCity().kind > 0) {
                	awardState = session.getCurrentCity().kind >= session.getStreak()?1:0;
                }
                // Avatar and map ids are cast to byte for the packet.
                GameView.openConnection(false).enqueue(
                        PacketFactory.createEnterMap(session.getUserId(), session
                                .getSessionId(), savedX, savedY,
                                (byte) session.getAvatarId(), (byte) session
                                        .getMapId(), (byte) 1,
                                (short) 120, ids, (byte) awardState));
            } catch (Exception e) {
                // IntMessage 5 comes back through handleEvent, which unpauses and opens the error
                // dialog with action 150.
                GameView.addMessage(new IntMessage(5));
            }
            // This wait dialog is opened after the try, so it appears whether or not the enqueue
            // failed.
            GameView.getInstance().showDialogWithParam(
                    session.getString(463), 160000L, 5);
        }
    }

    /**
     * The longer keep-alive is set only if it is still running and a user is logged in; user id 0
     * is what the 2048 response sets on logout.
     */
    public final void onHide() {
        if (KeepAliveTimer.isRunning() && session.getUserId() != 0) {
            KeepAliveTimer.schedule(GameView.openConnection(false), session.getUserId(), session.getSessionId(), 300000);
        }
        super.onHide();
        // The map is unloaded after super.onHide, so the loaded map is released once the screen
        // has left.
        LevelLoader.getInstance().unload();
        actionSprite.hide();
        arrowSprite.hide();
    }

    /**
     * Draws the background, the map, the action icon and hint, the arrow and then the child
     * widgets; any exception in that part is swallowed so the overlay is still drawn.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(12634581);
        graphics.fillRect(0, 0, 240, 320);
        try {
            if(map != null) {
                map.render(graphics);
            }
            if (hasTarget) {
                // The icon sits 15 pixels right of and 43 above the hero's screen point, and the
                // hint text 11 above it.
                actionSprite.paintContent(graphics, cursor.screenX + 15, cursor.screenY - 43);
                if(hint.length() > 0) {
                    BitmapFont.getFont(3).drawString(graphics, hint, cursor.screenX + 15, cursor.screenY - 11, 20);
                }
            }
            // The arrow is drawn 4 pixels left of and 70 above the hero, so it marks the player's
            // own character.
            if(arrowSprite != null)
                arrowSprite.paintContent(graphics, cursor.screenX - 4, cursor.screenY - 70);
            super.paint(graphics);
        } catch (Exception e) {
        }
        // Outside the try so dialogs and popups stay visible even if map drawing fails.
        super.paintOverlay(graphics);
    }

    /**
     * Action 32 is the select action that soft key 1 also forwards; it uses the tile action when
     * the hero stands on one, or opens the side menu otherwise; every key is then steered or
     * handled by the menu and finally passed to the base class.
     */
    public final void keyPressed(int keyCode, int keyAction) {
        if (keyAction == 32 && !hasOverlay()) {
            if (hasTarget) {
                if (!menu.active) {
                    // Each case mirrors a code from refreshHint; codes 2, 4, 5 and 6 save the
                    // hero's cell and the active menu entry before leaving so onShow can restore
                    // both.
                    switch (tileAction) {
                    case 1: {
                        // Code 1 is only set when the zone has at least one link, so element 0
                        // exists; a link's x is a zone index whose zone supplies the target map id
                        // and entry cell.
                        Vector links = map.findLinks(map.zoneAt(cursor.tile.x, cursor.tile.y).groupId);
                        Cell cell = (Cell) links.elementAt(0);
                        session.setMapId(map.getZone(cell.x).mapId);
                        session.setSavedX((short) map.getZone(cell.x).x);
                        session.setSavedY((short) map.getZone(cell.x).y);
                        selectedId = menu.childAt(menu.indexOfActive()).id;
                        // Forced switch to type 14, the same type that the other transitions pass
                        // as their second argument.
                        ScreenManager.getInstance().setTypeForced(14);
                        break;
                    }
                    case 2:
                        session.setSavedX((short) cursor.tile.x);
                        session.setSavedY((short) cursor.tile.y);
                        selectedId = menu.childAt(menu.indexOfActive()).id;
                        // Code 2 is only given when the linked zone is named "ic-S"; the search
                        // term is the name of the zone under the hero.
                        MediaCentreScreen.setSearchTerm(map.zoneAt(cursor.tile.x, cursor.tile.y).name); // the Media Centre opens the place's category
                        ScreenManager.getInstance().setTypeWithParam(15, 14);
                        break;
                    case 3:
                        if (!hasOverlay()) {
                            if (!menu.active) {
                                // The links popup for node 107 is placed at the height of menu
                                // entry 108 plus the menu's top of 27, and 108 is made active so
                                // the popup lines up with it.
                                int offset = 27 + ((Rect)menu.getChildById(108)).y;
                                menu.activate(108);
                                Screen screen = buildScreen(107, null, offset);
                                add(screen);
                                menu.startTransition(true);
                            }
                            // Soft-key mode and labels are set even when the menu was already
                            // active.
                            setSoftKeyMode(3);
                            handler.setLabel(1, 1, session.getString(464));
                            handler.setLabel(2, 2, session.getString(465));
                        }
                        break;
                    case 4:
                        session.setSavedX((short) cursor.tile.x);
                        session.setSavedY((short) cursor.tile.y);
                        selectedId = menu.childAt(menu.indexOfActive()).id;
                        ScreenManager.getInstance().setTypeWithParam(16, 14);
                        break;
                    case 5:
                        session.setSavedX((short) cursor.tile.x);
                        session.setSavedY((short) cursor.tile.y);
                        selectedId = menu.childAt(menu.indexOfActive()).id;
                        ScreenManager.getInstance().setTypeWithParam(25, 14);
                        break;
                    case 6:
                        session.setSavedX((short) cursor.tile.x);
                        session.setSavedY((short) cursor.tile.y);
                        selectedId = menu.childAt(menu.indexOfActive()).id;
                        ScreenManager.getInstance().setTypeWithParam(37, 14);
                        break;
                    }
                }
            } else if (!menu.active) {
                menu.startTransition(true);
                setSoftKeyMode(3);
                handler.setLabel(1, 1, session.getString(464));
                handler.setLabel(2, 2, session.getString(465));
            }
        }
        // While the menu is active, action 24 closes it and action 25 opens the focused entry's
        // popup; otherwise the actions 24, 0, 26, 27 and 25 set the hero's direction to 3, 0, 1, 2
        // and 4.
        if (menu.active) {
            switch (keyAction) {
            case 24: {
                // A dialog on top blocks closing the menu, so the dialog gets the key first.
                if(hasOverlay() && getOverlay() instanceof DialogBox) {
                    break;
                }
                menu.startTransition(false);
                setSoftKeyMode(1);
                handler.setLabel(1, 1, session.getString(462));
                break;
            }
            case 25: {
                Widget focused = getActive();
                // The popup's top is the focused entry's y plus the menu's top of 27.
                Screen popup = buildScreen(focused.id, focused.getLabel(), 27 + focused.y);
                add(popup);
                break;
            }
            }
        } else if(cursor != null) {
            switch (keyAction) {
            case 24:
                cursor.setDirection((byte) 3);
                break;
            case 0:
                cursor.setDirection((byte) 0);
                break;
            case 26:
                cursor.setDirection((byte) 1);
                break;
            case 27:
                cursor.setDirection((byte) 2);
                break;
            case 25:
                cursor.setDirection((byte) 4);
                break;
            }
        }
        super.keyPressed(keyCode, keyAction);
    }

    /**
     * Dispatches on event type: keys, dialog actions, menu picks, soft keys, internal messages and
     * server replies; anything not consumed goes to the base class.
     */
    public final boolean handleEvent(Event event) {
        switch (event.type) {
        case 1: {
            KeyPressEvent key = (KeyPressEvent) event;
            // Without an overlay every key goes to keyPressed and is consumed.
            if (!hasOverlay()) {
                keyPressed(key.keyCode, key.keyAction);
                return true;
            }
            // "up" closes an open popup menu unless a dialog is shown
            Screen overlay = getOverlay();
            // Popups from newScreen have id 111, so action 24 closes them; dialogs are excluded so
            // they keep that key.
            if (overlay instanceof Widget && ((Widget) overlay).id >= 100
                    && key.keyAction == 24 && !(getOverlay() instanceof DialogBox)) {
                closeOverlay();
                return true;
            }
            break;
        }
        case 2: {
            // 120 is the action id of the past-quiz list, and 170 to 178 are the targets of the
            // one-button dialogs opened from popups, so those only close the overlay.
            ActionEvent result = (ActionEvent) event;
            switch (result.target) {
            case 120:
            case 170:
            case 171:
            case 172:
            case 173:
            case 174:
            case 175:
            case 176:
            case 177:
            case 178:
                closeOverlay();
                break;
            // Target 122 is the two-button dialog from entry 151; value 4 sends a quit, marks
            // quitRequested and waits for the server, while a send failure posts IntMessage 2.
            case 122:
                closeOverlay();
                if (result.value == 4) {
                    try {
                        GameView.openConnection(false).enqueue(
                                PacketFactory.createQuit(session.getUserId(), session.getSessionId()));
                        quitRequested = true;
                        GameView.getInstance().showDialogWithParam(session.getString(467), 160000L, 2);
                    } catch (IOException e) {
                        e.printStackTrace();
                        GameView.addMessage(new IntMessage(2));
                    }
                }
                break;
            // Target 123 comes from entry 109; on value 4 the suspend packet's failures are
            // ignored and the switch to type 12 happens anyway.
            case 123:
                closeOverlay();
                if (result.value == 4) {
                    try {
                        GameView.openConnection(false).enqueue(
                                PacketFactory.createSuspend(session.getUserId(), session.getSessionId()));
                    } catch (Exception e) {
                    }
                    ScreenManager.getInstance().setType(12);
                }
                break;
            // Target 124 comes from entry 110; it stops the keep-alive and quits without setting
            // quitRequested, so the later 2048 reply leads to type 8, and a send failure posts
            // IntMessage 3.
            case 124:
                closeOverlay();
                if (result.value == 4) {
                    GameView.getInstance().showDialogWithParam(session.getString(468), 160000L, 3);
                    KeepAliveTimer.stop();
                    try {
                        GameView.openConnection(false).enqueue(
                                PacketFactory.createQuit(session.getUserId(), session.getSessionId()));
                    } catch (IOException e) {
                        e.printStackTrace();
                        GameView.addMessage(new IntMessage(3));
                    }
                }
                break;
            // 145 is the id given to the account screen opened by entry 141.
            case 145:
                closeOverlay();
                break;
            // 150 is the error dialog opened for IntMessages 2, 4 and 5.
            case 150:
                ScreenManager.getInstance().setType(8);
                break;
            }
            // Every action event is consumed here, including targets with no case.
            return true;
        }
        // Menu picks go to handleMenuEvent; when it returns false, as it does whenever the side
        // menu is inactive, the base class handles them.
        case 4:
            if (handleMenuEvent(event))
                return true;
            break;
        case 5: {
            // Soft keys are left to the base class while one of these four overlays is up, so
            // those forms keep their own soft-key handling.
            if(!(getOverlay() instanceof ServerListForm)
                && !(getOverlay() instanceof PaymentScreen)
                && !(getOverlay() instanceof DialogBox)
                && !(getOverlay() instanceof AccountScreen)) {
                KeyPressEvent ev = (KeyPressEvent) event;
                switch (ev.keyCode) {
                // Key code 1 is the left soft key whose label is set at slot 1: it hides a visible
                // message box, acts as select while the menu is active, and opens the menu
                // otherwise.
                case 1:
                    if (messageBox.isVisible()) {
                        messageBox.setVisible(false);
                        if(hasOverlay()) {
                            // Focus returns to 100 before closing so the overlay under the message
                            // box gives focus back cleanly.
                            setFocus(100);
                            closeOverlay();
                            setSoftKeyMode(1);
                        } else {
                            menu.startTransition(true);
                            handler.setLabel(1, 1, session.getString(464));
                            handler.setLabel(2, 2, session.getString(465));
                            setSoftKeyMode(3);
                        }
                    } else if (menu.active) {
                        // Sending action 32 makes the left soft key behave exactly like the select
                        // key, on the overlay if one is up.
                        if(hasOverlay())
                            getOverlay().keyPressed(32, 32);
                        else
                            keyPressed(32, 32);
                    } else {
                        menu.startTransition(true);
                        handler.setLabel(1, 1, session.getString(464));
                        handler.setLabel(2, 2, session.getString(465));
                        setSoftKeyMode(3);
                    }
                    break;
                case 2:
                    // Key code 2 closes an overlay first; with none it closes the menu, and if the
                    // message box is visible it opens a compose screen over it.
                    if(hasOverlay()) {
                        closeOverlay();
                    } else {
                        closeMenu();
                        if (messageBox.isVisible()) {
                            menu.startTransition(false);
                            setSoftKeyMode(1);
                            handler.setLabel(1, 1, session.getString(462));
                            messageBox.setVisible(true);
                            setFocus(0);
                            add(new MessageComposeScreen(messageBox));
                        }
                    }
                    break;
                }
                // Any soft-key code is consumed in this branch, even ones with no case.
                return true;
            }
            break;
        }
        // IntMessages 1 to 5 are posted by this class after sends or failures; each unpauses the
        // view, 2, 4 and 5 open the error dialog with action 150, and 3 goes straight to type 8.
        case 6:
            IntMessage msg = (IntMessage) event;
            switch (msg.value) {
            case 0x01:
                GameView.getInstance().setPaused(false);
                return true;
            case 0x02:
                GameView.getInstance().setPaused(false);
                add(new DialogBox(this, 150, session
                        .getString(9), 1));
                return true;
            case 0x03:
                GameView.getInstance().setPaused(false);
                ScreenManager.getInstance().setType(8);
                return true;
            case 0x04:
                GameView.getInstance().setPaused(false);
                add(new DialogBox(this, 150, session
                        .getString(9), 1));
                return true;
            case 0x05:
                GameView.getInstance().setPaused(false);
                add(new DialogBox(this, 150, session
                        .getString(9), 1));
                return true;
            }
            break;
        case 283: {
            PositionEvent ev = (PositionEvent) event;
            // A negative column means no move; the view is unpaused either way.
            if (ev.column >= 0) {
                cursor.moveTo(ev.column, ev.row);
                // After moving, the route is recomputed from the new tile and the hint refreshed
                // so the action icon matches the new cell.
                cursor.route = Actor
                        .locate(new Cell(cursor.tile.x, cursor.tile.y));
                refreshHint();
            }
            GameView.getInstance().setPaused(false);
            return true;
        }
        case 285: {
            MapActivityEvent activity = ((MapActivityEvent) event);
            MapPlayer[] players = activity.players;
            TextRecord[] messages = activity.messages;
            // Every listed player is placed, and each message is appended as "label: value".
            for(int i = 0; i < players.length; i++) {
                map.placeEntity(players[i].id, (byte)players[i].column, (byte)players[i].row,
                        players[i].flags, players[i].avatar, players[i].name);
            }
            for(int i = 0; i < messages.length; i++) {
                messageBox.appendText(new StringBuffer().append(messages[i].label).append(": ").append(messages[i].value).toString());
            }
            // Only one top line is removed per batch, so three new messages grow the box by two
            // lines.
            if(messages.length > 0) {
                messageBox.removeTopLine();
            }
            // The box only pops up when the menu is closed and notifications are on; idleTime
            // restarts so it stays for another 5000 milliseconds.
            if (messages.length > 0 && !menu.active && notifyEnabled) {
                // display messageBox
                menu.startTransition(false);
                setSoftKeyMode(3);
                handler.setLabel(1, 1, session.getString(462));
                handler.setLabel(2, 2, session.getString(470));
                messageBox.setVisible(true);
                idleTime = 0;
            }
            // Sweep runs after placement so entities missing from this batch can be dropped.
            map.sweep();
            return true;
        }
        case 286:
            handleMapUpdate(event);
            return true;
        case 300: {
            AdvertEvent entry = (AdvertEvent)event;
            // Any existing banner with id 125 is removed first, so at most one is shown; show and
            // onShown run before it is added.
            removeChildById(125);
            AdvertBanner form = new AdvertBanner(this,  125, entry.seconds, new Rect(
                    0, 0, 240, 160), entry.title, entry.imageData);
            try {
                form.show();
                form.onShown();
                add(form);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return true;
        }
        case 306:
            ResponseEvent rsp = (ResponseEvent) event;
            // Status 0 with code 2048 ends the session: ids are cleared and the screen chosen by
            // quitRequested; other responses go to the base class.
            switch (rsp.status) {
            case 0x00:
                switch (rsp.code) {
                case 2048:
                    GameView.getInstance().setPaused(false);
                    session.setUserId(0);
                    session.setSessionId(0);
                    if (quitRequested) {
                        ScreenManager.getInstance().setType(18);
                    } else {
                        ScreenManager.getInstance().setType(8);
                    }
                    return true;
                }
                break;
            }
            break;
        }
        return super.handleEvent(event);
    }

    /**
     * Turns the zone under the hero into an action code, the icon frame and the hint text. A
     * link's y is a map id and its x a zone index. With exactly one link into the current map, the
     * linked zone's name picks 4, 5, 6, 2 or 3 (for example "Mailbox" gives 6 and frame 5); one
     * link to another map gives 1; several links give 1 for a zone named "Exit" and 3 otherwise;
     * no links or no zone give 0.
     */
    private void refreshHint() {
        int hintCode = 0;
        int x = cursor.tile.x;
        int y = cursor.tile.y;
        hint = "";
        Zone zone = map.zoneAt(x, y);
        if (zone != null) {
            Vector v = map.findLinks(zone.groupId);
            if (v.size() == 1) {
                Cell cell = (Cell) v.elementAt(0);
                if (cell.y == session.getMapId()) {
                    String name = map.getZone(cell.x).name;
                    if(name.compareTo("i-Quiz") == 0
                        || name.compareTo("i-Q") == 0) {
                        hintCode = 4;
                        hint = session.getString(493);
                    } else if(name.compareTo("i-Bid") == 0
                            || name.compareTo("i-B") == 0) {
                        hintCode = 5;
                        hint = session.getString(494);
                    } else if (name.compareTo("Mailbox") == 0) {
                        hintCode = 6;
                        hint = session.getString(495);
                    } else if (name.compareTo("ic-S") == 0) {
                        hintCode = 2;
                        // The hint here is the translated name of the zone under the hero, not of
                        // the linked zone.
                        hint = translateItemName(zone.name);
                    } else {
                        hintCode = 3;
                        hint = session.getString(496);
                    }
                } else {
                    // Code 1 keeps an empty hint, so only the icon is drawn.
                    hintCode = 1;
                }
            } else if (v.size() > 1) {
                String name = zone.name;
                if(name.compareTo("Exit") == 0)
                    hintCode = 1;
                else
                    hintCode = 3;
            } else {
                hintCode = 0;
            }
        }
        // Codes 1 to 6 select icon frames 0 to 5.
        tileAction = hintCode;
        if (hintCode == 0) {
            hasTarget = false;
        } else {
            hasTarget = true;
            actionSprite.tileImage.setFrame(hintCode - 1);
        }
    }

    /**
     * Advances the hero and the map, then ages the message box; the hint is recomputed only when
     * the hero's tick returns true.
     */
    public final void update(long interval) {
        if(cursor != null && cursor.tick(interval)) {
            refreshHint();
        }
        if(map != null) {
            map.update(interval);
        }
        // With an overlay up, the menu is ticked and the idle timer pauses; otherwise the message
        // box hides once idleTime passes 5000, for example on the 51st tick at 100 milliseconds
        // each.
        if (hasOverlay())
            menu.onTick(interval);
        else if (messageBox.isVisible()) {
            idleTime += interval;
            if (idleTime > 5000) {
                idleTime = 0;
                messageBox.setVisible(false);
                setSoftKeyMode(1);
            }
        }
        super.update(interval);
    }

    /**
     * Works only while the side menu is active. It branches on the id of the picked item's parent
     * panel, which is the node id given to createPanel, then on the item id; entry 114 closes the
     * menu in each popup. Every matched parent returns true.
     */
    private boolean handleMenuEvent(Event event) {
        if (menu.active) {
            ItemEvent itm = (ItemEvent) event;
            Widget item = itm.item;
            switch (item.getParent().id) {
            // Parent 100 opens the popup for the picked item's node id at that item's height.
            case 100: {
                add(buildScreen(item.id, item.getLabel(), 27 + item.y));
                return true;
            }
            case 101: {
                switch (item.id) {
                case 112:
                    // The item popup is placed at the menu's top, not next to the picked entry.
                    add(buildScreen(112, null, 27));
                    break;
                case 113:
                    add(new ServerListForm(14));
                    break;
                case 114:
                    closeMenu();
                    break;
                case 116:
                    closeOverlay(); // the chat submenu gives way to the line being written
                    menu.startTransition(false);
                    setSoftKeyMode(1);
                    handler.setLabel(1, 1, session.getString(462));
                    messageBox.setVisible(true);
                    setFocus(0);
                    add(new MessageComposeScreen(messageBox));
                    break;
                case 135:
                    if (item instanceof CheckBox) {
                        // Only a check box updates the flag, so later popups for node 101 show the
                        // current state.
                        notifyEnabled = ((CheckBox) item).checked;
                    }
                    break;
                case 165:
                    add(new DialogBox(this, 174, session.getString(442), 1));
                    break;
                }
                return true;
            }
            case 104: {
                switch (item.id) {
                case 114:
                    closeMenu();
                    break;
                case 115:
                    // Entries that leave this screen save the hero's cell and the active entry
                    // first, so onShow resumes at the same place with the same entry lit.
                    session.setSavedX((short) cursor.tile.x);
                    session.setSavedY((short) cursor.tile.y);
                    selectedId = menu.childAt(menu.indexOfActive()).id;
                    ScreenManager.getInstance().setTypeWithParam(15, 14);
                    break;
                case 144:
                    closeMenu();
                    session.setSavedX((short) cursor.tile.x);
                    session.setSavedY((short) cursor.tile.y);
                    selectedId = menu.childAt(menu.indexOfActive()).id;
                    ScreenManager.getInstance().setTypeWithParam(33, 14);
                    break;
                case 164:
                    add(new DialogBox(this, 173, session.getString(441), 1));
                    break;
                }
                return true;
            }
            case 105: {
                switch (item.id) {
                case 114:
                    closeMenu();
                    break;
                case 118:
                    add(buildScreen(118, item.getLabel(), 27 + item.y));
                    break;
                case 117:
                    // A suspend packet goes out before the switch; its send failures are ignored
                    // so the switch still happens.
                    try {
                        GameView.openConnection(false).enqueue(
                                PacketFactory.createSuspend(session.getUserId(),
                                        session.getSessionId()));
                    } catch (Exception e) {
                    }
                    session.setSavedX((short) cursor.tile.x);
                    session.setSavedY((short) cursor.tile.y);
                    selectedId = menu.childAt(menu.indexOfActive()).id;
                    ScreenManager.getInstance().setTypeWithParam(16, 14);
                    break;
                case 168:
                    add(new DialogBox(this, 177, session.getString(445), 1));
                    break;
                case 181:
                    try {
                        GameView.openConnection(false).enqueue(
                                PacketFactory.createSuspend(session.getUserId(),
                                        session.getSessionId()));
                    } catch (Exception e) {
                    }
                    session.setSavedX((short) cursor.tile.x);
                    session.setSavedY((short) cursor.tile.y);
                    selectedId = menu.childAt(menu.indexOfActive()).id;
                    ScreenManager.getInstance().setTypeWithParam(51, 14);
                    break;
                case 182:
                    try {
                        GameView.openConnection(false).enqueue(
                                PacketFactory.createSuspend(session.getUserId(),
                                        session.getSessionId()));
                    } catch (Exception e) {
                    }
                    session.setSavedX((short) cursor.tile.x);
                    session.setSavedY((short) cursor.tile.y);
                    selectedId = menu.childAt(menu.indexOfActive()).id;
                    ScreenManager.getInstance().setTypeWithParam(52, 14);
                    break;
                }
                return true;
            }
            case 106: {
                switch (item.id) {
                case 109:
                    // These dialogs take 2 as their last argument; their answers return as actions
                    // 122, 123 and 124, where value 4 carries out the step.
                    add(new DialogBox(this, 123, session.getString(460), 2));
                    break;
                case 110:
                    add(new DialogBox(this, 124, session.getString(461), 2));
                    break;
                case 114:
                    closeMenu();
                    break;
                case 151:
                    add(new DialogBox(this, 122, session.getString(459), 2));
                    break;
                case 169:
                    add(new DialogBox(this, 178, session.getString(446), 1));
                    break;
                }
                return true;
            }
            case 107:
            case 108: {
                switch (item.id) {
                // Entry -114 sends an exit request and opens a wait dialog; a send failure posts
                // IntMessage 4, and the wait dialog opens anyway.
                case -114:
                    closeMenu();
                    try {
                        GameView.openConnection(false).enqueue(
                                PacketFactory.createExitRequest(session.getUserId(),
                                        session.getSessionId()));
                    } catch (IOException e) {
                        e.printStackTrace();
                        GameView.addMessage(new IntMessage(4));
                    }
                    GameView.getInstance().showDialogWithParam(session.getString(469), 160000L, 4);
                    break;
                case 114:
                    closeMenu();
                    break;
                case 166:
                    add(new DialogBox(this, 175, session.getString(443), 1));
                    break;
                default:
                    // other entries are zones of the map
                    closeMenu();
                    if(map.getZone(item.id).mapId == session.getMapId()) {
                        cursor.moveTo(map.getZone(item.id).x, map.getZone(item.id).y);
                        cursor.route = Actor.locate(new Cell(cursor.tile.x, cursor.tile.y));
                        refreshHint();
                        break;
                    }

                    if(session.getMapId() != 0) {
                        Zone d = map.getZone(item.id);
                        session.setMapId(d.mapId);
                        session.setSavedX((short)d.x);
                        session.setSavedY((short)d.y);
                        selectedId = menu.childAt(menu.indexOfActive()).id;
                        ScreenManager.getInstance().setTypeForced(14);
                    }
                    break;
                }
                return true;
            }
            case 112:
                // Any pick in the item popup sends a use-item packet with that id and closes the
                // menu; a send failure is only printed.
                try {
                    NetClient client = GameView.openConnection(false);
                    client.enqueue(PacketFactory.createUseItem(session.getUserId(),
                            session.getSessionId(), item.id));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                closeMenu();
                return true;
            case 136: {
                switch (item.id) {
                case 114:
                    closeMenu();
                    break;
                case 139:
                    add(new PaymentScreen());
                    break;
                case 140:
                    closeMenu();
                    session.setSavedX((short) cursor.tile.x);
                    session.setSavedY((short) cursor.tile.y);
                    selectedId = menu.childAt(menu.indexOfActive()).id;
                    ScreenManager.getInstance().setTypeWithParam(39, 14);
                    break;
                case 141:
                    closeMenu();
                    // The account screen reports back with action 145, which closes it.
                    add(new AccountScreen(this, 145));
                    break;
                case 162:
                    add(new DialogBox(this, 171, session.getString(440), 1));
                    break;
                }
                return true;
            }
            case 154: {
                switch (item.id) {
                case 114:
                    closeMenu();
                    break;
                case 142:
                    closeMenu();
                    session.setSavedX((short) cursor.tile.x);
                    session.setSavedY((short) cursor.tile.y);
                    selectedId = menu.childAt(menu.indexOfActive()).id;
                    ScreenManager.getInstance().setTypeWithParam(32, 14);
                    break;
                case 152:
                    closeMenu();
                    session.setSavedX((short) cursor.tile.x);
                    session.setSavedY((short) cursor.tile.y);
                    selectedId = menu.childAt(menu.indexOfActive()).id;
                    ScreenManager.getInstance().setTypeWithParam(27, 14);
                    break;
                case 153:
                    closeMenu();
                    session.setSavedX((short) cursor.tile.x);
                    session.setSavedY((short) cursor.tile.y);
                    selectedId = menu.childAt(menu.indexOfActive()).id;
                    ScreenManager.getInstance().setTypeWithParam(40, 14);
                    break;
                case 154:
                    closeMenu();
                    session.setSavedX((short) cursor.tile.x);
                    session.setSavedY((short) cursor.tile.y);
                    selectedId = menu.childAt(menu.indexOfActive()).id;
                    ScreenManager.getInstance().setTypeWithParam(28, 14);
                    break;
                case 155:
                    closeMenu();
                    try {
                        GameView.openConnection(false).enqueue(
                                PacketFactory.createSuspend(session.getUserId(),
                                        session.getSessionId()));
                    } catch (Exception e) {
                    }
                    session.setSavedX((short) cursor.tile.x);
                    session.setSavedY((short) cursor.tile.y);
                    selectedId = menu.childAt(menu.indexOfActive()).id;
                    ScreenManager.getInstance().setTypeWithParam(6, 14);
                    break;
                case 167:
                    add(new DialogBox(this, 176, session.getString(444), 1));
                    break;
                }
                return true;
            }
            case 156: {
                switch (item.id) {
                case 114:
                    closeMenu();
                    break;
                case 158:
                    session.setSavedX((short) cursor.tile.x);
                    session.setSavedY((short) cursor.tile.y);
                    selectedId = menu.childAt(menu.indexOfActive()).id;
                    ScreenManager.getInstance().setTypeWithParam(25, 14);
                    break;
                case 159:
                    closeMenu();
                    // The first argument chooses the auction list kind and 14 is the screen to
                    // return to.
                    add(new AuctionListScreen(0, 14));
                    break;
                case 163:
                    add(new DialogBox(this, 172, session.getString(447), 1));
                    break;
                case 179:
                    closeMenu();
                    add(new AuctionListScreen(2, 14));
                    break;
                }
                return true;
            }
            case 157: {
                switch (item.id) {
                case 114:
                    closeMenu();
                    break;
                case 153:
                    closeMenu();
                    session.setSavedX((short) cursor.tile.x);
                    session.setSavedY((short) cursor.tile.y);
                    selectedId = menu.childAt(menu.indexOfActive()).id;
                    ScreenManager.getInstance().setTypeWithParam(37, 14);
                    break;
                case 161:
                    add(new DialogBox(this, 170, session.getString(439), 1));
                    break;
                }
                return true;
            }
            }
        }
        return false;
    }

    /**
     * Builds a 150 by 96 popup panel whose id is the node id, so its items report that id as their
     * parent. The top is clamped so the panel ends by 302: offset 250 gives 346, over the limit,
     * so it becomes 206, while offset 200 stays.
     */
    private ListPanel createPanel(int nodeId, int left,
            int offset, String name) {
        // keep the popup on screen
        if (offset + 96 > 302) {
            offset = 206;
        }
        ListPanel menu = new ListPanel(nodeId,
                new Rect(left, offset, 150, 96), name, 0);
        menu.highlightColor = 12119552;
        // The frame indices pick pieces of the "Menu_Smaller" image, and negative padding lets the
        // items spread over the frame's edges.
        BorderFrame box = new BorderFrame("Menu_Smaller", 20, 21);
        box.frameBottom = 3;
        box.frameBottomLeft = 5;
        box.frameLeft = 3;
        box.frameTopLeft = 1;
        box.frameCenter = 3;
        box.setBorderWidth(2);
        box.paddingLeft = -18;
        box.paddingRight = -18;
        box.paddingBottom = -14;
        menu.setContent(box);
        return menu;
    }

    /**
     * Maps known zone names to session strings and returns unknown names unchanged; "Exit" is
     * checked last.
     */
    private String translateItemName(String name) {
        if(name.compareTo("Games") == 0) {
            return session.getString(487);
        } else if(name.compareTo("Music") == 0) {
            return session.getString(488);
        } else if(name.compareTo("Ringtones") == 0) {
            return session.getString(489);
        } else if(name.compareTo("Showcase") == 0) {
            return session.getString(490);
        } else if(name.compareTo("Videos") == 0) {
            return session.getString(491);
        } else if(name.compareTo("Wallpapers") == 0) {
            return session.getString(492);
        } else {
            if(name.compareTo("i-Quiz") == 0) {
                return session.getString(493);
            } else if(name.compareTo("i-Bid") == 0) {
                return session.getString(494);
            } else if(name.compareTo("Mailbox") == 0) {
                return session.getString(495);
            } else if (name.compareTo("taxi") == 0) {
                return session.getString(496);
            }
        }

        if (name.compareTo("Exit") == 0)
            return session.getString(497);
        return name;
    }

    /**
     * Builds a full-screen overlay holding one popup panel for the given node, with entry 114
     * closing it and the 16x entries opening one-button dialogs; a node with no case returns null.
     * The hero's direction is reset to 0, the value action 0 sets, before returning.
     */
    private Screen buildScreen(int nodeId, String name, int offset) {
        Screen scr = null;
        ListPanel panel = null;
        switch (nodeId) {
        case 101: {
            scr = newScreen();
            panel = createPanel(nodeId, menu.width, offset, name);
            panel.addChild(createMenuItem(116, session.getString(450)));
            CheckBox checkBox = new CheckBox(135, session.getString(456), new Rect(0, 0, 0, 20), notifyEnabled);
            checkBox.setMargins(2, 2);
            panel.addChild(checkBox);
            panel.addChild(createMenuItem(112, session.getString(451)));
            panel.addChild(createMenuItem(113, session.getString(452)));
            checkBox.setAttachedIcon(new TiledItem(new Rect(0, 0, 15, 15), "checkbox", false, 6, 15, 15));
            panel.addChild(createMenuItem(165, session.getString(448)));
            panel.addChild(createMenuItem(114, session.getString(449)));
            scr.add(panel);
            break;
        }
        case 104: {
            scr = newScreen();
            panel = createPanel(nodeId, menu.width, offset, name);
            panel.addChild(createMenuItem(115, session.getString(127)));
            panel.addChild(createMenuItem(144, session.getString(458)));
            panel.addChild(createMenuItem(164, session.getString(448)));
            panel.addChild(createMenuItem(114, session.getString(449)));
            scr.add(panel);
            break;
        }
        case 105: {
            scr = newScreen();
            panel = createPanel(nodeId, menu.width, offset, name);
            panel.addChild(createMenuItem(117, session.getString(457)));
            panel.addChild(createMenuItem(181, session.getString(485)));
            panel.addChild(createMenuItem(182, session.getString(484)));
            // Sessions are reloaded so the past-quiz entry appears only when at least one stored
            // session exists.
            session.loadSessions();
            if (session.getSessions().length > 0)
                panel.addChild(createMenuItem(118, session.getString(325)));
            panel.addChild(createMenuItem(168, session.getString(448)));
            panel.addChild(createMenuItem(114, session.getString(449)));
            scr.add(panel);
            break;
        }
        case 106: {
            scr = newScreen();
            panel = createPanel(nodeId, menu.width, offset, name);
            panel.addChild(createMenuItem(109, session.getString(453)));
            panel.addChild(createMenuItem(151, session.getString(454)));
            panel.addChild(createMenuItem(110, session.getString(455)));
            panel.addChild(createMenuItem(169, session.getString(448)));
            panel.addChild(createMenuItem(114, session.getString(449)));
            scr.add(panel);
            break;
        }
        case 107: {
            scr = newScreen();
            panel = createPanel(nodeId, menu.width, offset, name);
            panel.addChild(createMenuItem(-114, session.getString(426)));
            // Uses the zone under the hero, which is present when this is reached through tile
            // action 3.
            Vector links = map.findLinks(map.zoneAt(cursor.tile.x, cursor.tile.y).groupId);
            for(int i = 0; i < links.size(); i++) {
                Cell cell = (Cell)links.elementAt(i);
                panel.addChild(createMenuItem(cell.x, map.getZone(cell.x).name));
            }
            scr.add(panel);
            break;
        }
        case 108: {
            scr = newScreen();
            panel = createPanel(nodeId, menu.width, offset, name);
            panel.addChild(createMenuItem(-114, session.getString(426)));
            Vector zones = map.getZones();
            for(int i = 0; i < zones.size(); i++) {
                Zone zone = (Zone)zones.elementAt(i);
                // Three short zone names are left out; each listed zone gets its group id as the
                // item id.
                if (zone.name.compareTo("ic-S") != 0
                        && zone.name.compareTo("i-B") != 0 && zone.name.compareTo("i-Q") != 0) {
                    panel.addChild(createMenuItem(zone.groupId, translateItemName(zone.name)));
                }
            }
            panel.addChild(createMenuItem(166, session.getString(448)));
            panel.addChild(createMenuItem(114, session.getString(449)));
            scr.add(panel);
            break;
        }
        case 112: {
            scr = newScreen();
            panel = createPanel(nodeId, menu.width, offset, name);
            CodedLabel[] items = session.getItems(true);
            CodedLabel current = session.getSelectedItem();
            // The selected item is listed first, then every item from getItems(true).
            panel.addChild(createMenuItem(current.code, current.label));
            for (int i = 0; i < items.length; i++) {
                panel.addChild(createMenuItem(items[i].code,
                        items[i].label));
            }
            scr.add(panel);
            break;
        }
        case 118: {
            scr = newScreen();
            panel = createPanel(nodeId, menu.width, offset, name);
            session.loadSessions();
            ScrollingTextWidget it;
            QuizSession[] pastQuizzes = session.getSessions();
            for (int i = 0; i < pastQuizzes.length; i++) {
                QuizSession pastQuiz = pastQuizzes[i];
                // Each past quiz is shown as its date text plus " (virtual)" when difficulty is 0
                // or " (real)" otherwise; all share id 119 and keep the session in tag.
                String s = new Date(pastQuiz.time).toString();
                if (pastQuiz.difficulty == 0)
                    s = new StringBuffer().append(s).append(" (virtual)")
                            .toString();
                else
                    s = new StringBuffer().append(s).append(" (real)")
                            .toString();
                it = createMenuItem(119, s);
                it.tag = pastQuizzes[i];
                panel.addChild(it);
            }
            // Picks in this list arrive as action 120, which handleEvent answers by closing the
            // overlay.
            panel.setActionId(120);
            scr.add(panel);
            break;
        }
        case 136: {
            scr = newScreen();
            panel = createPanel(nodeId, menu.width, offset, name);
            panel.addChild(createMenuItem(139, session.getString(131)));
            panel.addChild(createMenuItem(140, session.getString(129)));
            panel.addChild(createMenuItem(141, session.getString(173)));
            panel.addChild(createMenuItem(162, session.getString(448)));
            panel.addChild(createMenuItem(114, session.getString(449)));
            scr.add(panel);
            break;
        }
        case 154: {
            scr = newScreen();
            panel = createPanel(nodeId, menu.width, offset, name);
            panel.addChild(createMenuItem(155, session.getString(433)));
            panel.addChild(createMenuItem(142, session.getString(319)));
            panel.addChild(createMenuItem(153, session.getString(321)));
            panel.addChild(createMenuItem(154, session.getString(318)));
            panel.addChild(createMenuItem(152, session.getString(320)));
            panel.addChild(createMenuItem(167, session.getString(448)));
            panel.addChild(createMenuItem(114, session.getString(449)));
            scr.add(panel);
            break;
        }
        case 156: {
            scr = newScreen();
            panel = createPanel(nodeId, menu.width, offset, name);
            panel.addChild(createMenuItem(158, session.getString(124)));
            panel.addChild(createMenuItem(159, session.getString(322)));
            panel.addChild(createMenuItem(179, session.getString(475)));
            panel.addChild(createMenuItem(163, session.getString(448)));
            panel.addChild(createMenuItem(114, session.getString(449)));
            scr.add(panel);
            break;
        }
        case 157: {
            scr = newScreen();
            panel = createPanel(nodeId, menu.width, offset, name);
            panel.addChild(createMenuItem(153, session.getString(151)));
            panel.addChild(createMenuItem(161, session.getString(448)));
            panel.addChild(createMenuItem(114, session.getString(449)));
            scr.add(panel);
            break;
        }
        }
        cursor.setDirection((byte) 0);
        return scr;
    }

    /**
     * Overlay id 111 is at least 100, so handleEvent lets action 24 close it.
     */
    private static Screen newScreen() {
        return new Screen(111, new Rect(0, 0, 240, 320), 20, Screen.defaultStyle, 3);
    }

    /**
     * Menu items 20 pixels high with preset 0 images for both states, so entries differ only by
     * text.
     */
    private static ScrollingTextWidget createMenuItem(int nodeId,
            String text) {
        ScrollingTextWidget item = new ScrollingTextWidget(nodeId,
                text, new Rect(20, 0, 0, 20), 3);
        item.setAlignment(6);
        item.setMargins(2, 2);
        item.setImages(PanelStyle.getPreset(0), PanelStyle.getPreset(0));
        return item;
    }

    /**
     * The first entry becomes the selected item and each later one is stored with count 1; the
     * view is then unpaused.
     */
    private void handleMapUpdate(Event event) {
        Tag[] entries = ((ItemListPacket)event).entries;
        session.setSelectedItem(entries[0].code, entries[0].label);
        for (int i = 1; i < entries.length; i++) {
            session.putItem(entries[i].code, entries[i].label, 1);
        }
        GameView.getInstance().setPaused(false);
    }

    /**
     * Closes the top overlay and the side menu and restores the single-label soft-key mode used
     * while walking.
     */
    private void closeMenu() {
        closeOverlay();
        menu.startTransition(false);
        setSoftKeyMode(1);
        handler.setLabel(1, 1, session.getString(462));
    }
}
