/*
 * Payment-method screen: on show it either asks about a stored record or requests the section list
 * from the server, and the 269 reply fixes the mode and the step list. Each step is then requested
 * in turn, from the last index down. Each 268 reply turns its entries into check-box rows, grouped
 * into one panel per entry type inside the list with id 256. Choosing a checked row opens a
 * MenuScreen with the row id, and its answer is handled as command 288. While waiting, a timed
 * dialog is shown, and replies and failures call setPaused(false).
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// payment options for the purchase
public final class PaymentScreen extends Screen
{
	/**
	 * Panel id (entry type + 256) of the first payment row added; set once, -1 until then.
	 */
	private int firstItemId = -1;

	private ListPanel itemList;

	private GameSettings resources;

	/**
	 * Number of steps still to request. The step answered by the next 268 reply is
	 * steps[pendingCount - 1], so steps are fetched from the end of the array toward index 0.
	 */
	private int pendingCount = 0;
	/**
	 * Steps from the latest 269 event; each step's type is sent in the item request and becomes
	 * the id of its rows.
	 */
	private KeyLabel[] steps;
	/**
	 * Type panels created during the current batch; they are sized and shown only once the last
	 * reply arrives.
	 */
	private Vector rowPanels = new Vector();
	/**
	 * Every check box row in creation order, scanned by findCheckedRow.
	 */
	private Vector rows = new Vector();
	/**
	 * Tail of the row chain; null until the first row, which is how that row gets a different
	 * constructor flag.
	 */
	private CheckBox lastRow;
	private Rect screenBounds = new Rect( 4, 36, 232, 262 );
	private Widget errorItem;
	private Widget pendingItem;

	/**
	 * Mode taken from section.count of the 269 event; mode 3 shows only a note and requests no
	 * items.
	 */
	private int connState = 0;
	
	public PaymentScreen()
	{
		init();
		resources = GameSettings.getInstance();
		
		// buttons
		init();
				
		// title
		ScrollingTextWidget title = new ScrollingTextWidget( 0, null, screenBounds, 0 );
		title.setImages( PanelStyle.getPreset( 0 ), new TitledBorder( resources.getString( 390 ) ) );
		title.setLocked( false );
		super.attachItem( title );
		
		// outer panels
		PanelStyle frameStyle = new PanelStyle( 0xFFFFFF, 0xFFFFFF, 0 );
		frameStyle.setBorderWidth( 2 );
		setPanelStyle( frameStyle );
		
		// item list
		itemList = new ListPanel( 256, new Rect( 16, 83, 208, 196 ), null, 0 );
		itemList.setContent( PanelStyle.getPreset( 0 ) );
		itemList.showHighlight = false;
		
		// The footer sits right below the item list: its y is the list's y plus its height, 83 +
		// 196 = 279.
		TextItem footer = new TextItem( GameSettings.getInstance().getString( 118 ), 0, itemList.y + itemList.height, 240, 18, 3, 2 );
		footer.setLocked( false );
		attachItem( footer );
		attachItem( itemList );
	
		super.attachItem( makeButton( resources.getString( 391 ), 14 ) );
	}

	public final void onShow()
	{
		super.onShow();

		// wait for response
		setFocus( 256 );
		
		// a stored record exists: ask before requesting the list
		if ( resources.findRecord( 2 ) != null )
		{
			// Dialog -200 comes back through handleCommand, which re-sends the request only when
			// the answer value is 4.
			showDialog( new DialogBox( this, -200, resources.getString( 163 ), 2 ) );							
		}
		else
		try
		{
			// Requests the section list, whose reply arrives as a 269 event. The code 5459 comes
			// back as an IntMessage, which handleEvent turns into the connection failure dialog.
			GameView.openConnection( false ).send( PacketFactory.createRequest( resources.getUserId(), resources.getSessionId(), ( byte )1 ) );
			GameView.getInstance().showDialogWithParam( resources.getString( 197 ), 160000L, 5459 );			
		}
		catch ( IOException e1 )
		{
			e1.printStackTrace();
		}		
	}

	/**
	 * Returns the first row whose checked flag is set, in creation order, or null when no row is
	 * checked or none exist.
	 */
	private CheckBox findCheckedRow()
	{
		for ( int i = 0; i < rows.size(); ++i )
		{
			CheckBox cb = ( CheckBox )rows.elementAt( i );
			
			if ( cb.checked )
			{
				return cb;
			}
		}
		return null;
	}
	
	public final void onKeyPressed( final int keyCode, final int keyAction )
	{
		// Key 20 shows message 115 either before the screen is ready or when the active widget has
		// id 5461.
		if ( keyCode == 20 )
		{
			// wait for load
			if ( !isReady() )
			{
				showDialog( new DialogBox( this, -100, GameSettings.getInstance().getString( 115 ), 1 ) );
			}			
			else
			{
				Widget selected = ( Widget )getActive();
				
				if ( selected.id == 5461 )
				{
					showDialog( new DialogBox( this, -100, GameSettings.getInstance().getString( 115 ), 1 ) );
				}
			}
		}			

		// Before ready, pressing 32 on a row that is both focused and checked starts payment and
		// skips the base handler.
		if ( keyCode == 32 || keyAction == 32 )
		{
			if ( !isReady() )
			{
				Widget focused = getActive();
				if ( focused != null )
				{
					CheckBox checked = findCheckedRow(); 
					if ( focused == checked )
					{
						sendPayment( checked );					
						return;
					}				
				}			
			}
		}
	
		// The base handler only runs while the screen is not ready.
		if ( !isReady() )
			super.onKeyPressed( keyCode, keyAction );
		
	}

	
	
	public final boolean handleEvent( final Event evt )
	{
		switch ( evt.type )
		{
		// Once ready, key presses fall through to the base handler instead.
		case 1:
		{
			if ( isReady() )
				break;
			KeyPressEvent kpe = ( KeyPressEvent )evt;
			onKeyPressed( kpe.keyCode, kpe.keyAction );
			return true;
		}

		case 2:
			// Unmatched commands also finish the screen inside handleCommand before the base
			// handler sees them.
			if ( handleCommand( evt )  )
			{
				return true;
			}
			break;

		case 4:
			break;

		case 5:
		{
			KeyPressEvent keyEvt = ( KeyPressEvent )evt;
			if ( isReady() )
				break;
			
			switch ( keyEvt.keyCode )
			{
			// Key 1 pays with the checked row if there is one, otherwise navigates back.
			case 1:				
				
				CheckBox checked = findCheckedRow();
				if ( checked != null )
				{
					sendPayment( checked );
				}
				else
				{
					if ( !isReady() )
						GameView.addMessage( new NavigateEvent( id, this ) );
				}
				
				break;

			case 2:				
				if ( isReady() )
					resetState();
				else					
					GameView.addMessage( new NavigateEvent( id, this ) );
				break;
			
			}
			
			// Key events are consumed here whatever the key.
			return true;		
		}
			
		case 6:
		{
			IntMessage msg = ( IntMessage )evt;
			
			// Dialog 321 is closed in handleCommand by setting tick limits and navigating back.
			if ( msg.value == 5456 )
			{
				showDialog( new DialogBox( this, 321, GameSettings.getInstance().getString( 114 ), 1 ) );
				GameView.getInstance().setPaused( false );			
				return true;				
			}
			else if ( msg.value == 5459 )
			{
				showDialog( new DialogBox( this, 5460, "Can't establish connection to the server", 1 ) );
				GameView.getInstance().setPaused( false );			
				return true;
								
			}
			
			break;
		}

		// Outside the ready state, event 306 shows the same failure dialog as code 5459.
		case 306:
			if ( !isReady() )
			{	
				showDialog( new DialogBox( this, 5460, "Can't establish connection to the server", 1 ) );							
				GameView.getInstance().setPaused( false );			
				return true;
			}
			break;				
		
		case 268:
		{
			ResourceList list = ( ResourceList )evt;			
			BlobRecord[] entries = list.entries;
			
			// in state 2 the entries of a type 2 step are not listed
			if ( connState != 2 || steps[ pendingCount - 1 ].type != 2 )
			{
				// A single entry is also kept as a labelled widget: as pendingItem for a type 0
				// entry under a type 2 step, and as errorItem under a type 3 step.
				if ( entries.length == 1 )
				{
					if ( entries[ 0 ].type == 0 && steps[ pendingCount - 1 ].type == 2 )
					{
						pendingItem = new ScrollingTextWidget( steps[ pendingCount - 1 ].type, steps[ pendingCount - 1 ].label + "(" + entries[ 0 ].label  + ")", new Rect(), 0 ); 		
						pendingItem.tag = entries[ 0 ];						
					}
					
					if ( steps[ pendingCount - 1 ].type == 3 )
					{						
						errorItem = new ScrollingTextWidget( steps[ pendingCount - 1 ].type, steps[ pendingCount - 1 ].label + "(" + entries[ 0 ].label  + ")", new Rect(), 0 ); 		
						errorItem.tag = entries[ 0 ];						
					}
				}
				
				for ( int i = 0; i < entries.length; ++i  )
				{				
					// Only newly created type panels are returned, so each panel is collected once
					// even when several entries share a type.
					ListPanel created = addPaymentRow( steps[ pendingCount - 1 ], entries[ i ] );
					if ( created != null )
						rowPanels.addElement( created );
				}
			}

			// request next items
			pendingCount--;

			// Example: with 3 steps the replies answer steps[2], steps[1] and steps[0]; after the
			// third, pendingCount is 0 and layout runs.
			if ( pendingCount == 0 )
			{
				for ( int i0 = 0; i0 < rowPanels.size(); i0++ )
				{
					ListPanel panel = ( ListPanel )rowPanels.elementAt( i0 );
					// Each panel is fitted to its content plus 4 pixels before it is shown.
					panel.setHeight( panel.totalHeight() + 4 );

					try
					{
						panel.show();
					}
					catch ( Throwable t )
					{
						t.printStackTrace();
					}
				}
				
				itemList.onShown();
				setFocus( 256 );
				
				// empty list					
				if ( itemList.children.length == 0 )
				{
					// If the last step leaves no rows at all, dialog -300 offers to go back.
					showRetryMessage();
					return true;
				}

				GameView.getInstance().setPaused( false );
			}
			else
			{
				try
				{
					// Asks for the next step down. On failure the batch is dropped with
					// pendingCount 0 and the view unpaused, without building any panels.
					GameView.openConnection( false ).send(  PacketFactory.create( resources.getUserId(), resources.getSessionId(), 2, MenuScreen.encodeIntOnly( steps[ pendingCount - 1 ].type ) ) );
				}
				catch ( IOException e1 )
				{
					pendingCount = 0;

					GameView.getInstance().setPaused( false );
					
					e1.printStackTrace();										
					return true;
				}
			}
			
			return true;
		}
				
		case 269:
		{
			SectionEvent section = ( SectionEvent )evt;
			
			connState = section.count;
			steps = section.entries;
			
			Tag[] tags = section.children;
			for ( int i0 = 0; i0 < tags.length; i0++ )
			{
				// Registers the server-supplied strings under their codes unless a string with
				// that code already exists.
				GameSettings.getInstance().addStringIfAbsent( tags[ i0 ].code, tags[ i0 ].label );
			}
						
			Widget[] items = new Widget[ 1 ];				
				
			// status text				
			ScrollingTextWidget item = new ScrollingTextWidget( 0, null, new Rect( 0, 0, 74, 16 ), "button_ibid", 74, 16, 0, 0, 36 );
			item.setLocked( false );

			// header
			HorizontalMenu menu = new HorizontalMenu( 0, new Rect( 0, 0, 240, 18 ), 20 );
			BitmapFont font2 = BitmapFont.getFont( 2 );
			
			String lang = resources.getString( 393 );
			menu.addChild( new TextItem( lang, 0, 0, font2.stringWidth( lang ), 18, Graphics.LEFT | Graphics.VCENTER, 2 ) );
			
			menu.setLocked( false );

			BitmapFont font1 = BitmapFont.getFont( 0 );
			// Modes 2 and 3 add a second header label (394 or 395) and use font pair 0; any other
			// mode keeps only label 393 and uses font pair 1.
			switch ( connState )
			{
			case 2:
				item.setFonts( 0, 0 );
				lang = resources.getString( 394 );
				menu.addChild( new TextItem( lang, 0, 0, font1.stringWidth( lang ), 18, Graphics.LEFT | Graphics.VCENTER, 0 ) );
				break;

			case 3:
				item.setFonts( 0, 0 );						
				lang = resources.getString( 395 );
				menu.addChild( new TextItem( lang, 0, 0, font1.stringWidth( lang ), 18, Graphics.LEFT | Graphics.VCENTER, 0 ) );
				break;

			default:
				item.setFonts( 1, 1 );
			}
			menu.addChild( item );
			items[ 0 ] = menu;

			// Intro text (string 428) placed at y 56, sharing the list's x and width, with the
			// header menu embedded.
			RichTextView txt2 = new RichTextView( 0, new Rect( itemList.x, 56, itemList.width, itemList.height ), resources.getString( 428 ),
							3, 2, items, false );
			txt2.setLocked( false );

			try
			{
				txt2.show();
			}
			catch ( Throwable e1 )
			{
				e1.printStackTrace();
			}
		
			super.attachItem( txt2 );

			// Mode 3 ends here: a note (string 429) fills the item list and no step is requested.
			if ( connState == 3 )
			{
				RichTextView note = new RichTextView( 0, new Rect( 0, 0, itemList.width, itemList.height ), resources.getString( 429 ),
								3, 2, items, false );

				try
				{
					note.show();
				}
				catch ( Throwable e1 )
				{
					e1.printStackTrace();
				}
					
				itemList.addChild( note );
								
				itemList.onShown();
				GameView.getInstance().setPaused( false );
				
				return true;
			}

			pendingCount = steps.length;
			
			// An empty step list goes straight to the retry dialog.
			if ( pendingCount <= 0 )
			{
				showRetryMessage();
				return true;
			}
		
			// request items from server
			try
			{
				// Starts the batch with the last step; each 268 reply then requests the next lower
				// one.
				GameView.openConnection( false ).send(  PacketFactory.create( resources.getUserId(), resources.getSessionId(), 2, MenuScreen.encodeIntOnly( steps[ pendingCount - 1 ].type ) ) );
			}
			catch ( IOException e1 )
			{
				pendingCount = 0;
				
				GameView.getInstance().setPaused( false );
				
				e1.printStackTrace();										
				return true;
			}
			

			GameView.getInstance().showDialogWithParam( resources.getString( 197 ), 160000L, 5459 );
		
			return true;	
		}

		}

		
		return super.handleEvent( evt );		
	}
	
	// adds the panel of the entry's payment type if missing and a check box row to it; returns the new panel or null
	private ListPanel addPaymentRow( final KeyLabel step, final BlobRecord entry )
	{
		ListPanel created = null;
		// The entry type selects the panel: panel id is type + 256, so type 1 goes into panel 257.
		final int id = entry.type;
		String label = step.label + "(" + entry.label + ")";
		
		if ( firstItemId == -1 )
		{
			firstItemId = id + 256;
		}
		
		// A panel is built only the first time a type appears; later entries of that type reuse
		// it.
		ListPanel panel = ( ListPanel )itemList.getChildById( id + 256 );
		if ( panel == null )
		{
			ListPanel typePanel = new ListPanel( id + 256, new Rect( 0, 0, 240, 107 ), null, 0 );
			typePanel.showHighlight = false;
			created = typePanel;
			typePanel.setContent( PanelStyle.getPreset( 0 ) );
			
			// header with the type's icons and name
			ListPanel header = new ListPanel( 889977, new Rect( 0, 0, 240, 60 ), null, 0 );
			header.highlightColor = 0x00FF00;
			header.showHighlight = false;
			header.showScrollBar = false;
			header.setLocked( false );
			BorderFrame layout = new BorderFrame();
			layout.useCornersAndFill();
			layout.setAllMargins( -30 );
			header.setContent( layout );
			
			String typeName = "";
			// Types 0, 1 and 2 get a name and icons; any other type gets an empty caption and no
			// icon.
			switch ( id )
			{
			case 0:
				typeName = resources.getString( 392 );
				header.addChild( new TiledItem( new Rect(), "icredit", false, 17 ) );
				break;
				
			case 1:
				typeName = GameSettings.getInstance().getString( 117 );
				HorizontalMenu cards = new HorizontalMenu( 0, new Rect( 0, 0, 240, 26 ), 3 );
				cards.addChild( new TiledItem( new Rect(), "ico_mastercard", false, 17 ) );
				cards.addChild( new TiledItem( new Rect(), "ico_visa", false, 17 ) );
				header.addChild( cards );
				break;
				
			case 2:
				typeName = GameSettings.getInstance().getString( 116 );
				header.addChild( new TiledItem( new Rect(), "ico_SMS", false, 17 ) );
				break;
			}
			
			ScrollingTextWidget caption = new ScrollingTextWidget( 0, typeName, new Rect( 0, 0, 0, 16 ), 3 );
			caption.setAlignment( 3 );
			caption.setMargins( 0, 0 );
			PanelStyle captionStyle = PanelStyle.getPreset( 0 );
			caption.setImages( captionStyle, captionStyle );
			header.addChild( caption );
			typePanel.addChild( header );
			Screen.applyFrame( typePanel, 2 );
			
			panel = typePanel;
			itemList.addChild( panel );
		}
		
		// The row id is the step type, which sendPayment encodes and sends; the last argument is
		// true only for the very first row created.
		CheckBox row = new CheckBox( step.type, label, new Rect( 30, 0, 130, 20 ), lastRow == null );
		row.setAttachedIcon( new TiledItem( new Rect( 0, 0, 15, 15 ), "checkbox", false, 6, 15, 15 ) );
		PanelStyle rowStyle = new PanelStyle( 14871794, 14871794, 8757443 );
		rowStyle.setBorderWidth( 2 );
		row.setImages( rowStyle, PanelStyle.getPreset( 0 ) );
		row.hasChildren = true;
		// sendPayment reads this tag back as a BlobRecord.
		row.tag = entry;
		rows.addElement( row );
		
		// chain the rows
		if ( lastRow != null )
		{
			// Rows are linked across all type panels in creation order, not per panel.
			row.parent = lastRow;
			lastRow.child = row;
		}
		lastRow = row;
		
		panel.addChild( row );
		panel.onShown();
		
		// Null when the entry joined an existing panel.
		return created;
	}
	
	// closes the open dialogs
	private void resetState()
	{
		finish();
	}
	
	private void showRetryMessage()
	{
		// ask to go back
		showDialog( new DialogBox( this, -300, resources.getString( 190 ), 1 ) );
		
		GameView.getInstance().setPaused( false );
	}
	
	private boolean handleCommand( final Event evt )
	{
		ActionEvent action = ( ActionEvent )evt;
		
		switch ( action.target )
		{
		// -300 is the retry dialog from showRetryMessage, and -200 is the stored-record question
		// from onShow.
		case -300:
			GameView.addMessage( new NavigateEvent( id, this ) );
			return true;

		case -200:
			// The dialog is finished first. Answer 4 repeats the list request from onShow; any
			// other answer, or a send failure, navigates back.
			resetState();
			if ( action.value == 4 )
			{
				try
				{
					GameView.openConnection( false ).send( PacketFactory.createRequest( resources.getUserId(), resources.getSessionId(), ( byte )1 ) );
					GameView.getInstance().showDialogWithParam( resources.getString( 197 ), 160000L, 5459 );
				}
				catch (IOException e)
				{
					e.printStackTrace();
					
					GameView.addMessage( new NavigateEvent( id, this ) );				
				}				
			}
			else
				GameView.addMessage( new NavigateEvent( id, this ) );
			return true;
		
		case 321:
		case 5458:
		case 5460:
			// Closing dialog 321, 5458 or 5460 sets tick limits 180000 and 15000, then leaves the
			// screen.
			GameView.setTickLimits( 180000, 15000 );
			
			GameView.addMessage( new NavigateEvent( id, this ) );
			
			return true;				

		case 5461:
			// Value 1 with a widget in data pays with that widget; any other value leaves.
			if ( action.value == 1 )
			{
				if ( action.data != null )
					sendPayment( ( Widget )action.data );
			}
			// cancel
			else
				GameView.addMessage( new NavigateEvent( id, this ) );
			return true;				
			
		// Answers from the payment MenuScreen: 1 shows message 114 and 7 shows the returned text,
		// both in dialog 321; other values finish the screen.
		case 288:
			if ( action.value == 1 )
			{			
				showDialog( new DialogBox( this, 321, GameSettings.getInstance().getString( 114 ), 1 ) );			
				return true;							
			}			
			
			if ( action.value == 7 )
			{
				showDialog( new DialogBox( this, 321, action.text, 1 ) );			
			}
			else
			{
				resetState();
			}
			return true;
		}

		// Any other target finishes the screen and reports the command as unhandled.
		resetState();						
		return false;
		
	}
	
	private void sendPayment( final Widget menu )
	{
		// The widget's id is the payload; for payment rows it is the step type.
		byte[] data = MenuScreen.encodeIntOnly( menu.id );
		final BlobRecord record = ( BlobRecord )menu.tag;

		// Created with id 288, the target that handleCommand handles for the payment answer.
		Screen dialog = new MenuScreen( this, 288, 2, data, record );								
		showDialog( dialog );							

	}	
	
	public final void paint( final Graphics graphics )
	{
		// The overlay is painted after the base so it stays on top.
		super.paint( graphics );			
		super.paintOverlay( graphics );
	}	
}
