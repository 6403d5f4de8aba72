/*
 * Lets the user type a query, sends a paged search request and lists the returned banner groups,
 * then fetches details for a picked entry. search opens a connection and sends the packet. The
 * reply arrives later in handleEvent as a type 277 event, which rebuilds the list through
 * showBanners. showBanners also records the first and last titles of the paged group as anchors
 * for the Prev and Next buttons. Picking an entry sends a select packet, and the detail screen
 * opens only once both the type 268 and type 276 replies have arrived, in either order.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class MediaSearchScreen extends Screen implements FieldListener {
    /**
     * The category is sent as a short in each search packet, and it is also passed with the select
     * packet and to the detail screen.
     */
    private int categoryId;
    private int mediaType;
    /**
     * This is the number of entries requested per page, and also the divisor used to compute
     * pageCount.
     */
    private int pageSize;
    /**
     * The 1-based page number shown in the label. A new query resets it to 1, and Prev or Next
     * change it before their request is sent.
     */
    private int pageIndex;
    private ListPanel resultList;
    private WrappedTextItem pageLabel;
    /**
     * Next searches after lastTitle and Prev searches before firstTitle. A new query resets both
     * to empty.
     */
    private String lastTitle;
    private String firstTitle;
    /**
     * The page count is static, so it is shared by every instance and keeps the value from the
     * last search reply.
     */
    private static int pageCount;
    private String host;
    /**
     * Every assignment in this class sets the mode to 1. It is sent in the search packet and gates
     * the pageCount update in the 277 reply.
     */
    private byte mode;
    private GameSettings resources;
    /**
     * serverInfo and connectInfo hold the two halves of the detail reply. Each is kept until the
     * other arrives, and then both are cleared.
     */
    private ResourceList serverInfo;
    private ConnectInfo connectInfo;
    private Rect bounds;
    /**
     * Stays -1 until an entry is picked; after that it holds the version tag of that entry.
     */
    private int selectedId;
    private TextField queryField;

    public MediaSearchScreen( int categoryId, int mediaType, String title, String host )
    {
        this.pageSize = 5;
        this.pageIndex = 1;
        this.host = "";
        this.mode = 1;
        this.selectedId = -1;
        initScreen();
        this.bounds = new Rect( 4, 36, 232, 262 );
        this.resources = GameSettings.getInstance();
        // A host of 0 to 2 characters is stored as empty. The text field below still receives the
        // raw argument.
        this.host = host.length() < 3 ? "" : host;
        this.mode = 1;
        this.categoryId = categoryId;
        this.mediaType = mediaType;
        init();
        Panel label = Screen.createPanel( this.resources.getString( 376 ), 14 );
        this.addChild( label );
        this.addChild( Screen.createTitle( this.bounds, title ) );
        Rect rect = this.bounds;
        String hint = null;
        // Text field 307 reports its events back to onFieldEvent, because this screen is passed as
        // the FieldListener.
        this.queryField = new TextField( 307, host, new Rect( rect.x + 4, ((Rect)this.bounds).y + 32, ((Rect)this.bounds).width - 8, 20 ), 0, 0, false, (FieldListener)this );
        this.queryField.clearActive();
        this.queryField.setState( 0 );
        HudOverlay inputTitle = new HudOverlay();
        // Soft key 308 is the submit key handled in the type 5 branch of handleEvent.
        inputTitle.showSoftKey( 308, this.resources.getString( 377 ), 1, 0, 7);
        hint = this.resources.getString( 378 );
        inputTitle.showSoftKey( 50, hint, 2, 1, 4 );
        Widget focus = this.queryField;
        focus.handler = inputTitle;
        this.addChild( this.queryField );
        hint = this.resources.getString( 379 );
        WrappedTextItem statusLabel = new WrappedTextItem( 0, new Rect( ((Rect)this.bounds).x + 4, ((Rect)this.bounds).y + 32 + 20, 200, ((Rect)this).height ), hint, 0, 0, 0, 2 );
        statusLabel.setDefaultFont( 2 );
        statusLabel.setLocked( false );
        this.addChild( statusLabel );
        // The list starts 62 below the top of the bounds, leaving room for the title and query
        // field, and gives up 16 + 18 below. With bounds y 36 and height 262, it spans y 98 with
        // height 166.
        this.resultList = new ListPanel( 300, new Rect( ((Rect)this.bounds).x, ((Rect)this.bounds).y + 62, ((Rect)this.bounds).width, ((Rect)this.bounds).height - 16 - 62 - 18 ), null, 0 );
        this.resultList.setContent( PanelStyle.getPreset( 0 ) );
        this.resultList.showHighlight = false;
        this.resultList.autoScroll = false;
        this.addChild( this.resultList );
        // The page label reads "current/total" in the bottom strip, from y 302 to 320.
        this.pageLabel = new WrappedTextItem( 301, new Rect( 0, 302, 240, 18 ), "0/0", 3, 0, 0, 1 );
        this.pageLabel.setLocked( false );
        this.addChild( this.pageLabel );
    }
    public final void onFieldEvent( int fieldId, int eventCode )
    {
        // Event code 4 puts the field in state 3. Code 6 returns it to state 0 only when its text
        // is empty. Other codes and other field ids are ignored.
        if ( fieldId == 307 ) {
            switch ( eventCode ) {
            case 4:
                if ( this.queryField != null )
                    this.queryField.setState( 3 );
                break;
            case 6:
                if ( this.queryField.getLabel().length() == 0 )
                    this.queryField.setState( 0 );
            }
        }
    }
    public final void onFire( int keyCode, int keyAction )
    {
        // Key action 32 on the focused query field submits, except for key code 15. A valid query
        // resets the anchors, mode and page so the search starts fresh from page 1. An invalid
        // query opens dialog 310.
        if ( keyAction == 32 && keyCode != 15 && this.getActive().id == 307 ) {
            if ( this.queryField.isValid() ) {
                this.host = this.queryField.getLabel();
                this.firstTitle = this.lastTitle = "";
                this.mode = 1;
                this.pageIndex = 1;
                this.search( this.host, this.firstTitle, true );
            }
            else
                this.addChild( new DialogBox( this, 310, this.resources.getString( 380 ) , 1 ));
        }
        // The key is always passed to the base class as well, including after a submit.
        super.onFire( keyCode, keyAction );
    }
    public final void onShow() {
        super.onShow();
        // Each time the screen is shown, it searches the stored query again with an empty anchor
        // in the forward direction.
        this.search( this.host, "" , true);
    }
    public final void paint( Graphics g )
    {
        // While the screen is locked, the body is painted only when the overlay is a DialogBox.
        // The overlay itself is painted in either case.
        if ( !this.isLocked() )
            super.paint( g );
        else {
            if ( this.getOverlay() instanceof DialogBox )
                super.paint( g );
            super.paintOverlay( g );
        }
    }
    public final boolean handleEvent( Event element )
    {
        switch ( element.type ) {
        case 1:
            if ( !this.isLocked() ) {
                KeyPressEvent event = ((KeyPressEvent)element);
                this.onFire( event.keyCode, event.keyAction );
                return true;
            }
            break;
        case 2:
            ActionEvent actionEvent = (ActionEvent)element;
            // Dialogs 309 (no results) and 311 (no connection) close and post a NavigateEvent for
            // this screen. Dialog 310 (invalid query) only closes. Both paths first set result
            // 100.
            switch ( actionEvent.target ) {
            case 309:
            case 311:
                this.setResult( 100);
                this.closeDialog();
                GameView.addMessage( new NavigateEvent( this.id, this ) );
                return true;
            case 310:
                this.setResult( 100);
                this.closeDialog();
                return true;
            }
            // Action events for any other target are consumed without effect.
            return true;
        case 4:
            if ( this.handleNavigation( element ) )
                return true;
            break;
        case 5:
            // Soft-key events: key 1 acts as a submit through onFire(32, 32), and key 2 posts a
            // NavigateEvent. Key 308 submits only while the query field is focused.
            KeyPressEvent keyEvent = (KeyPressEvent)element;
            int keyCode = keyEvent.keyCode;
            boolean handled = false;
            if ( !this.isLocked() ) {
                handled = true;
                switch ( keyCode ) {
                case 1:
                    this.onFire( 32, 32 );
                    break;
                case 2:
                    GameView.addMessage( new NavigateEvent( this.id, this ) );
                    break;
                case 308:
                    if ( this.getActive () != null && this.getActive().id == 307 ) {
                        if ( this.queryField.isValid() ) {
                            this.host = this.queryField.getLabel();
                            this.firstTitle = this.lastTitle = "";
                            this.mode = 1;
                            this.pageIndex = 1;
                            this.search( this.host, this.firstTitle, true );
                        }
                        else
                            this.addChild( new DialogBox( this, 310, this.resources.getString( 380) , 1 ) );
                    }
                    else {
                        // Key 308 without focus on the query field is the only key code that
                        // reaches the base handler while unlocked. Every other key is consumed.
                        handled = false;
                    }
                    break;
                default:
                    handled = true;
                }
            }
            if ( handled )
                return true;
            break;
        case 6:
            // The connection-failure dialog uses id 311, so closing it leaves the screen through
            // the action branch above.
            DialogBox dialog = new DialogBox( this, 311, "Can\'t establish connection to the server", 9 );
            this.addChild( dialog );
            return true;
        case 276:
            // Replies of type 276 and 268 can come in either order. The second one opens detail
            // screen 305 with the picked id and both replies, then clears the pair so later
            // replies start a new pair.
            this.connectInfo = (ConnectInfo)element;
            if ( this.serverInfo != null ) {
                GameView.getInstance().setPaused( false );
                this.setResult( 0 );
                this.addChild( new ItemDetailScreen( 305, this.selectedId, this.categoryId, this.connectInfo, this.serverInfo ) );
                this.connectInfo = null;
                this.serverInfo = null;
            }
            return true;
        case 268:
            this.serverInfo = (ResourceList)element;
            if ( this.connectInfo != null ) {
                GameView.getInstance().setPaused( false );
                this.setResult( 0 );
                this.addChild( new ItemDetailScreen( 305, this.selectedId, this.categoryId, this.connectInfo, this.serverInfo ) );
                this.connectInfo = null;
                this.serverInfo = null;
            }
            return true;
        case 277:
            // A 277 reply rebuilds the result list from scratch.
            this.resultList.clearChildren();
            BannerList list = (BannerList)element;
            // The page count is only taken from a fresh search, rounded up.
            if ( this.mode == 1 )
                MediaSearchScreen.pageCount = ( list.totalCount + this.pageSize - 1 ) / this.pageSize;
            // With totalCount 12 and pageSize 5, (12 + 4) / 5 gives 3, so the first page reads
            // "1/3". A totalCount of 0 gives 0 pages.
            this.pageLabel.setLabel( this.pageIndex + "/" + MediaSearchScreen.pageCount );
            int totalBanners = 0;
            // Groups A, B and C get their headers from strings 381, 382 and 383. Only group C is
            // shown with hasMore true, so only it can carry page buttons.
            if ( list.groupA.length > 0 ) {
                totalBanners += list.groupA.length;
                this.showBanners( this.resources.getString( 381), list.groupA, false );
            }
            if ( list.groupB.length > 0 ) {
                totalBanners += list.groupB.length;
                this.showBanners( this.resources.getString( 382), list.groupB, false );
            }
            if ( list.groupC.length > 0 ) {
                totalBanners += list.groupC.length;
                this.showBanners( this.resources.getString( 383), list.groupC, true );
            }
            this.focusById( 300 );
            GameView.getInstance().setPaused( false );
            // When all three groups are empty, dialog 309 is shown, and closing it leaves the
            // screen.
            if ( totalBanners == 0 ) {
                DialogBox alert = new DialogBox( this, 309, GameSettings.getInstance().getString( 143), 1 );
                this.addChild( alert );
            }
            return true;
        }
        return super.handleEvent( element );
    }
    /**
     * Appends one framed group to the result list: a header, one row per banner, and for the paged
     * group a Prev/Next bar when there is more than one page. Each row's tag is the banner version
     * as an Integer, which handleNavigation reads as the id to select.
     */
    private void showBanners( String tag, NamedBlob[] banners, boolean hasMore )
    {
        if ( banners.length == 0 )
            return;
        ListPanel group = new ListPanel( 1, new Rect( 0, 0, 240, 100 ), null, 0 );
        group.highlightColor = 12047318;
        group.showScrollBar = false;
        group.autoScroll = false;
        BorderFrame borderbox = new BorderFrame();
        borderbox.useCornersAndFill();
        borderbox.setAllMargins(-30);
        group.setContent( borderbox );
        this.resultList.addChild( group );
        String groupTitle = new StringBuffer().append("      ").append( tag ).toString();
        ScrollingTextWidget header = new ScrollingTextWidget( 0, groupTitle, new Rect( 0, 0, 0, 20 ), 6 );
        header.setFonts( 0, 0 );
        header.setState( 6 );
        header.setImages( PanelStyle.getPreset( 0 ), PanelStyle.getPreset( 0 ) );
        Widget titleBox = header;
        header.setLocked( false );

        group.addChild( titleBox );
        int bannerCount = banners.length;
        int extentTotal = 0;
        for ( int count = 0; count < bannerCount; ++count ) {
            // The paged group remembers its first and last entry as paging anchors.
            if ( count == 0 && tag.compareTo( this.resources.getString( 383)) == 0 )
                this.firstTitle = banners[count].name;
            // Matching the tag against string 383 selects the paged group. A group with one entry
            // sets both anchors to the same name.
            if ( count == bannerCount - 1 && tag.compareTo( this.resources.getString( 383)) == 0 )
                this.lastTitle = banners[count].name;
            String rawPrefix = "Banner";
            byte[] imageData = banners[count].payload;
            TiledItem badge = null;
            // A banner with image data gets a rich text row with the image before its name. An
            // empty payload gets a plain row with a stock icon.
            if ( imageData.length != 0 ) {
                // If the image cannot be built, badge stays null, and the row leaves out the
                // "<item 0>" marker and the extra items.
                try {
                    badge = new TiledItem( new Rect( 0, 0, 0, 0 ), new FrameImage( new StringBuffer().append(rawPrefix).append(banners[count].version).toString(), imageData,  imageData.length ), 0 );
                    badge.show();
                }
                catch ( Throwable e ) {
                    e.printStackTrace();
                }
                TiledItem[] extraItems = new TiledItem[]{ badge };
                String bannerText = "" ;
                if ( badge != null ) {
                    // "<item 0>" refers to the first element of extraItems, which is the badge.
                    bannerText = new StringBuffer().append(bannerText).append("<item 0>").toString();
                }

                bannerText = new StringBuffer().append(bannerText).append("<font 2>").append( banners[count].name ).toString();
                RichTextView richItem = new RichTextView(
                        304,
                        new Rect( 0, 0, 0, 320 ),
                        bannerText,
                        0,
                        2,
                        badge != null ? extraItems : null,
                        banners[count].name.length() > 0 );
                richItem.setStyles( PanelStyle.getPreset( 10 ), PanelStyle.getPreset( 10 ) );
                richItem.tag = new Integer(banners[count].version);
                // Each image row adds 6 to the extra height the group gets at the end.
                extentTotal += 6;
                group.addChild( richItem );
            }
            else {
                ScrollingTextWidget iconItem = new ScrollingTextWidget( 304, banners[count].name, new Rect( 0, 0, 0, 22 ) );
                iconItem.setAttachedIcon( new TiledItem( new Rect( 0, 0, 20, 22 ), "ico_medias", false, 6, 16, 16 ) );
                iconItem.setMargins( 0, 0 );
                iconItem.setImages( PanelStyle.getPreset( 0 ), PanelStyle.getPreset( 0 ) );
                iconItem.setState( 6 );
                iconItem.setLocked( true );
                iconItem.tag = new Integer(banners[count].version);
                group.addChild( iconItem );
            }
        }
        // Prev appears from page 2 onward, and Next appears before the last page. For example,
        // page 1 of 3 shows only Next, and page 3 of 3 shows only Prev.
        if ( hasMore && MediaSearchScreen.pageCount > 1 ) {
            String nextCaption = "Next";
            String prevCaption = "Prev";
            int backId = this.pageIndex > 1 ? 302: -1;
            int forwardId = this.pageIndex < MediaSearchScreen.pageCount ? 303 : -1;
            HorizontalMenu navigator = new HorizontalMenu( 306, new Rect( 0, 0, ((Rect)group).width, 22 ), 0 );
            navigator.showCursor = false;
            navigator.rememberSelection = false;
            navigator.deferToParent = true;
            if ( -1 != backId ) {
                ScrollingTextWidget backBtn = ScrollingTextWidget.create( backId, prevCaption, 0, 0, 60, 22 );
                ((Widget)backBtn).kind = 20;
                navigator.addChild( backBtn );
            }
            if ( -1 != forwardId ) {
                ScrollingTextWidget forwardBtn = ScrollingTextWidget.create( forwardId, nextCaption, 0, 0, 60, 22 );
                ((Widget)forwardBtn).kind = 24;
                navigator.addChild( forwardBtn );
            }
            group.addChild( navigator );
        }
        Screen.placeWidget( this.resultList, 5 );
        try {
            group.show();
        }
        catch ( Throwable e ) {
            e.printStackTrace();
        }
        // The group's height is its content height plus 8, plus 6 per image row. For example, two
        // image rows add 8 + 12 = 20.
        group.setHeight( group.totalHeight() + 8 + extentTotal );
        this.resultList.onShown();
    }
    /**
     * Shows the connecting dialog with 160000L and id 312, then sends the search anchored at
     * anchor. A true value for after is sent as fromType 1, and false as 0. Next passes lastTitle
     * with true, and Prev passes firstTitle with false.
     */
    private void search( String host, String anchor, boolean after )
    {
        GameView.getInstance().showDialogWithParam( "Connecting ...", 160000L, 312 );
        int fromType = after ? 1 : 0;
        try {
            NetClient connection = GameView.openConnection( false );
            byte[] searchPacket = PacketFactory.createSearchPacket(this.resources.getUserId(), this.resources.getSessionId(), (short)this.mediaType, (short)this.categoryId, host, anchor, this.pageSize, (byte)fromType, this.mode);
            connection.send( searchPacket );
        }
        catch ( IOException e ) {
            e.printStackTrace();
            GameView.addMessage( new IntMessage( 312 ) ); // as the timeout: the connection error dialog
        }
    }
    private boolean handleNavigation( Event element )
    {
        // Page buttons change pageIndex before the request, so the label of the next reply shows
        // the new page number.
        Widget target = ( (ItemEvent)element ).item;
        switch ( target.id) {
        case 302:
            --this.pageIndex;
            this.search( this.host, this.firstTitle , false);
            return true;
        case 303:
            ++this.pageIndex;
            this.search( this.host, this.lastTitle , true);
            return true;
        case 304:
            // The tag set in showBanners holds the banner version, which is sent as the selected
            // id.
            this.selectedId = ((Integer)target.tag ).intValue();
            try {
                NetClient connection = GameView.openConnection( false );
                byte[] bytes = PacketFactory.createSelectPacket(this.resources.getUserId(), this.resources.getSessionId(), this.selectedId, this.categoryId);
                connection.send( bytes );
                GameView.getInstance().showDialogWithParam( "Connecting ...", 160000L, 312 );
            }
            catch ( IOException e ) {
                e.printStackTrace();
                // A send failure posts message 312, the same id as the connecting dialog, which
                // leads to the connection error dialog.
                GameView.addMessage( new IntMessage( 312 ) );
            }
            return true;
        default:
            // Other items return false, so handleEvent passes them to the base class.
            return false;
        }
    }
}
