/*
 * Builds the start menu: a rotary picker of four icon items and a title panel whose selection
 * follows the focused item. Key presses go to onFire. Item events either switch the screen manager
 * to another screen type or open a two-button confirmation dialog. The dialog's answer comes back
 * to handleEvent as an action event. Building the menu also clears resources, records an error
 * type in GameView and closes the game connection.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen extends Screen
{
    private Panel titlePanel;
    public MainMenuScreen()
    {
        super( 0, new Rect( 0, 0, 240, 320 ), 0, Screen.defaultStyle, 0 );
        Resources.clear();
        GameSettings.getInstance();
        this.init();
        // Picker id 101 is the parent id that refreshMenuSelection checks to tell that focus is on
        // one of these menu items.
        RotaryPicker picker = new RotaryPicker(  101, new Rect( 4, 32, 232, 266 ), null );
        // Item ids 102, 105, 107 and 110 are the ids matched in the item-event branch of
        // handleEvent, and each tag holds the item's description text.
        ScrollingTextWidget item1 = new ScrollingTextWidget( 102, "Login", new Rect( 0, 0, 48, 48 ), "icons_all_8bit", 48, 48, 0, 0, 3 );
        item1.tag = (Object)"Log me into CivicLink" ;
        picker.setItem( item1, 13 );
        ScrollingTextWidget item2 = new ScrollingTextWidget( 105, "Quit", new Rect( 0, 0, 48, 48 ), "icons_all_8bit", 48, 48, 0, 0, 3 );
        item2.tag = (Object)"Quit CivicLink" ;
        picker.setItem( item2, 4 );
        ScrollingTextWidget action1 = new ScrollingTextWidget( 107, "Clear Settings", new Rect( 0, 0, 48, 48 ), "icons_all_8bit", 48, 48, 0, 0, 3 );
        action1.tag = (Object)"Clear all stored CivicLink data" ;
        picker.setItem( action1, 16 );
        ScrollingTextWidget item4 = new ScrollingTextWidget( 110, "Settings", new Rect( 0, 0, 48, 48 ), "icons_all_8bit", 48, 48, 0, 0, 3 );
        item4.tag = (Object)"CivicLink Connection settings" ;
        picker.setItem( item4, 17 );
        super.addChild( picker );
        // The title panel is kept in a field so that refreshMenuSelection can change its selected
        // item whenever focus moves.
        this.titlePanel = createPanel( "LOGIN", 13 );
        super.addChild( (Widget)this.titlePanel );
        // Every time this menu is built, it stores 8 in GameView.afterErrorType and closes the
        // connection.
        GameView.afterErrorType = 8;
        GameView.closeConnection();
    }
    public final void paint( final Graphics g )
    {
        super.paint( g );
        // The overlay is painted after the normal content so that it appears above it.
        super.paintOverlay( g );
    }
    public final void onShow() {
        super.onShow();
        this.refreshMenuSelection();
    }
    /**
     * This only acts when the focused widget is a text widget inside picker 101. Otherwise the
     * title panel keeps its previous selection.
     */
    private void refreshMenuSelection() {
        final Widget localWidget = this.getActive();
        if ( localWidget != null && localWidget.getParent().id == 101 && localWidget instanceof ScrollingTextWidget ) {
            this.titlePanel.selectItem( ( ( ScrollingTextWidget ) localWidget ).getFocusedStyle() );
        }
    }
    public final boolean handleEvent( final Event event )
    {
        boolean processed = false;
        Widget target;
        switch ( event.type )
        {
            case 1:
                // While the screen is locked, key events skip onFire and fall through to the base
                // handler.
                if ( !this.isLocked() ) {
                    final KeyPressEvent localKeyPressEvent = ( KeyPressEvent ) event;
                    this.onFire( localKeyPressEvent.keyCode, localKeyPressEvent.keyAction );
                    // The selection is refreshed after every key press so that the title follows
                    // any focus change made by onFire.
                    this.refreshMenuSelection();
                    return true;
                }
                break;
            case 2:
                ActionEvent dialogAction = (ActionEvent) event;
                // Targets 108 and 109 are the quit and clear-settings dialogs opened below. The
                // dialog is always closed first, and only value 4 goes on to change the screen
                // type. Clear-settings also resets the game configuration before switching to type
                // 11.
                switch (dialogAction.target) {
                    case 108:
                        this.closeDialog();
                        if (dialogAction.value == 4) {
                            ScreenManager.getInstance().setType(18);
                        }
                        break;
                    case 109:
                        this.closeDialog();
                        if (dialogAction.value == 4) {
                            GameSettings.getInstance().resetGameConfig();
                            ScreenManager.getInstance().setType(11);
                        }
                        break;
                }
                // Action events are always consumed here, even for targets with no case.
                return true;
            case 4:
                target = ((ItemEvent) event).item;
                switch (target.id) {
                    case 102:
                        ScreenManager.getInstance().setType(9);
                        processed = true;
                        break;
                    case 105:
                        this.addChild( new DialogBox( this, 108, "Quit CivicLink ?", 2 ) );
                        processed = true;
                        break;
                    case 106:
                        processed = true;
                        break;
                    case 107:
                        this.addChild( new DialogBox( this, 109, "Are you sure you want to clear your current CivicLink settings?", 2 ) );
                        return true;
                    case 110:
                        ScreenManager.getInstance().setTypeWithParam(34, 8);
                        return true;
                    default:
                }
                // Items with no case, such as 106, reach the base handler through the shared
                // return at the end.
                if (processed)
                    return true;
        }
        return super.handleEvent( event );
    }
}
