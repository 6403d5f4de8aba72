package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A panel that implements an HTML-like formatted text display.
 * Markup tags are:
 *  <font _n_> - selects the font with the given id
 *  <image _src_> - displays an image floated at the left of the text
 *  <anchor _L|C|R_> - sets the alignment of the following lines
 *  <item _n_> - displays the ListItem with the corresponding index
 */

public final class RichTextView extends WidgetGroup {
	private int mode;						//mode, set by constructor
	private PanelStyle focusedStyle;		//style when panel is active
	private PanelStyle unfocusedStyle;		//style when panel is inactive
	private PanelStyle activeStyle;	//current panel style
	private Rect bounds;			//dimensions of panel state after styling
	private int scrollOffset = 0;		//logical y-position of panel bounds y value
	private int contentHeight = 0;		//current total height of added lines
	private int scrollMax = 0;			//highest value to which scrollOffset can go
	private int scrollMin = 0;			//lowest value to which scrollOffset can go
	private Widget overlay = null;		//current overlay
	private int overlayAnchor = 0;			//current overlay anchor
	private int overlayFlags;			//current overlay display modes        
	private boolean overflows = false;			//true if content is taller than panel
	public boolean autoScroll = false;            //if true, the lock state follows whether content overflows
	private ScrollBar scrollBar;			//scrollbar this panel uses (WHEN PRESENT)
	private int maxHeight = 0;		//in mode 2, the height limit for shrinking to fit
	private Rect viewport = new Rect();			//internal rectangle for drawing on
	private Vector pendingLine;		//items on the current in-progress line
	private int parsePos;			//logical position in markup of parser
	private int lineStart = 0;			//position in markup of beginning of current line
	private int lineWidth = 0;			//width (in pixels) of the current line
	private int lineHeight = 0;		//rendered height (in pixels) of the current line
	private int cursorX = 0;			//x coordinate for the left side of the next added item
	private int availWidth = 0;			//remaining width for item placement on this line
	private int fullWidth = 0;			//total width for item placement on this line
	private int startX = 0;				//x coordinate for the left side of a new line
	private int cursorY = 0;			//y coordinate for the top of the next added item
	private String lineText = "";		//text found so far for the current word
	private int fontIndex = 2;			//id of the font we're using
	private int floatBottom = 0;		//if not 0, bottom of a floated image-item
	private int alignMode = 0;			//[L=4, C=1, R=8] alignment mode of this line
	private int prefixLength = 0;		//markup offset added to item tag values
	private int defaultFontIndex = 2;	//font id to use if unspecified
	private String tagValue = "";		//parameter value currently occupying tag
	private Widget[] items;		//list items accessible from markup
	private Vector floats;			//TiledItems to be freed if we're hidden
	private int lastItemIndex;            //index of the last item placed by a line flush	
	
	/** 1 - appended text is laid out immediately, only font tags are honoured
	 * 2 - the panel shrinks to fit its content */
	public RichTextView(int id, Rect bounds, String text, int kind, int mode,
						Widget[] items, boolean attatchScrollBar){
		super(id, bounds, text, kind);
		contentHeight = 0;
		pendingLine = new Vector();
		floats = new Vector();
		
		super.state = 3;
		lastItemIndex = -1;		//no items yet
		this.mode = mode;
		this.items = items;
		/* Set all style pointers to defaults for now.*/
		focusedStyle = PanelStyle.getPreset(0);
		unfocusedStyle = PanelStyle.getPreset(0);
	    
		if(attatchScrollBar){
			scrollBar = new ScrollBar();
		}
		//in mode 2, the original height is the limit for shrinking to fit
		if(mode==2){
			maxHeight = height;
		}
	}
	
	/* Public controlling methods */
	
	/** Changes the style used by this panel.*/
	public final void setStyles(PanelStyle active, PanelStyle inactive){
		//exit the old styles, if any
		if(focusedStyle!=null){
			// In this method only opaque styles get onExit, while hide calls onExit on both.
			if(focusedStyle.isOpaque()){
				focusedStyle.onExit();
			}
		}
		//change to new styles, which may be null
		focusedStyle = active;
		//if we're shown, enter the new style
		if(isShown()){
			try{
				// A null new style throws here. The catch lets the inactive style still be
				// swapped.
				focusedStyle.onEnter();
			}catch(Throwable t){
				t.printStackTrace();
			}
		}
		if(unfocusedStyle!=null){
			if(unfocusedStyle.isOpaque()){
				unfocusedStyle.onExit();
			}
		}
		unfocusedStyle = inactive;
		if(isShown()){
			try{
				unfocusedStyle.onEnter();
			}catch(Throwable t){
				t.printStackTrace();
			}
		}
	}
	/**
	 * True only once the panel is scrolled to scrollMax.
	 */
	public final boolean isFocusable(){
		if(scrollOffset >= scrollMax){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * True only while the panel is at or above scrollMin.
	 */
	public final boolean isInteractive(){
		if(scrollOffset <= scrollMin){
			return true;
		}else{
			return false;
		}
	}
	public final void setDefaultFont(int fontIndex){
		defaultFontIndex = fontIndex;
		dirty = true;
	}
	
	/* Internal content-oriented methods. All require that the panel is already
	 * shown. */
	public final Widget advanceFocus(){
		//if we aren't at-bottom and this is the item at the bottom, eat the call
		if((!isFocusable())&&(lastItemIndex==indexOfActive())){
			scrollOffset = Math.min(scrollOffset + 10, scrollMax);
			if(scrollBar!=null){
				scrollBar.setPosition(scrollOffset);
			}
			return this;
		}
		//if we are at-bottom, OK, fine, leave.
		Widget result = super.advanceFocus();
		clampScroll();
		return result;
	}
	
	public final Widget retreatFocus(){
		Widget result = super.retreatFocus();
		clampScroll();
		return result;
	}
	
	public final synchronized void paintContent(Graphics graphics,
											int originX, int originY){
		if(!isVisible()) return;
		saveClip(graphics);
		//first draw our background fill
		if(activeStyle!=null){
			activeStyle.paint(graphics, this, originX, originY);
		}
		//next draw the scrollbar, if we're using one & need to be drawn
		if((scrollBar!=null)&&(overflows)){
			scrollBar.paintContent(graphics, originX, originY);
		}
		//figure out draw regions for text content
		viewport.copyFrom(bounds);
		viewport.translate(originX, originY);
		if(!viewport.intersect(super.clip)){
			return;
		}
		//actually draw stuff
		graphics.setClip(viewport.x, viewport.y, viewport.width, viewport.height);
		int itemBottom = 0;
		int viewBottom = viewport.height;
		Widget item;
		for(int i = 0; i < children.length; i++){
			item = super.childAt(i);
			itemBottom = item.y;
			// Draw a child only if some part of it can fall inside the visible band between
			// scrollOffset and scrollOffset plus the viewport height.
			if((itemBottom >= (scrollOffset - item.height))&&
					(itemBottom <= (scrollOffset + viewBottom))){
				item.paintContent(graphics, originX,
							originY - scrollOffset + bounds.y);
			}
		}
		//now draw overlay
		if(overlay!=null){
			//depending on whether we're active and what flags are set, draw
			if(this.isActive()){
				if((overlayFlags&1)!=0){
					overlay.paintContent(graphics, originX, originY);
				}
			}else{
				if((overlayFlags&2)!=0){
					overlay.paintContent(graphics, originX, originY);
				}
			}
		}
		restoreClip(graphics);
	}
	
	private void clampScroll(){
		//content fits: use the fixed justification offset
		if(contentHeight<=bounds.height){
			scrollOffset = scrollMin;
			return;
		}
		//true scrolling
		Widget active = super.getActive();
		if(active!=null){
			// Scroll so the active child's top is at the panel top, but never beyond scrollMax.
			scrollOffset = Math.min(active.y, scrollMax);
		}
		if(scrollBar!=null){
			scrollBar.setPosition(scrollOffset);
		}
	}
	
	public final void activate(int direction){
		super.activate(direction);
		if(scrollBar!=null){
			scrollBar.activate(direction);
		}
		activeStyle = focusedStyle;
		//can't do much.
		if(!isShown()){
			return;
		}
		switch(direction){
			case 1: {
				Widget last = childAt(lastItemIndex);
				// Something extends below the last flushed line, such as a float or item. Force
				// the scroll to the very end so it can be seen.
				if((last!=null)&&(last.y+last.height < contentHeight)){
					selectChild(lastEnabledIndex());
					//make sure we're at the end now
					clampScroll();
					//if we're not at the end of the scroll, move to the end
					if(scrollOffset<scrollMax){
						scrollOffset = scrollMax;
						selectChild(lastItemIndex);
					}
					if(scrollBar!=null){
						scrollBar.setPosition(scrollOffset);
					}
					return;
				}
				selectChild(lastEnabledIndex());
				break;
			}
			default:
				selectChild(super.firstEnabledIndex());
				break;
		}
		clampScroll();
	}
	
	protected final int lastEnabledIndex(){
		Widget child;
		//start at the top
		for(int i = 0; i < children.length; i++){
			child = childAt(i);
			// Returns the first unlocked child whose top is at or below scrollMax, or 0 if there
			// is none.
			if((child.y >= scrollMax)&&(child.isUnlocked())){
				//return the first unlocked item at the end of the scroll
				return i;
			}
		}
		return 0;
	}
	
	public final void clearActive(){
		super.clearActive();
		if(scrollBar!=null){
			scrollBar.clearActive();
		}
		activeStyle = unfocusedStyle;
	}
	
	private void computeContentHeight(){
		contentHeight = 0;
		Widget child;
		int childBottom;
		for(int i = 0; i < children.length; i++){
			child = childAt(i);
			childBottom = child.y + child.height;
			if(childBottom>contentHeight){
				contentHeight = childBottom;
			}
		}
	}
	
	private void computeScrollBounds(){
		computeContentHeight();
		Widget firstItem = childAt(firstEnabledIndex());
		if(firstItem==null){
			return;
		}
		//are we taller than our panel?
		if(contentHeight <= bounds.height){
			overflows = false;
			//allow the panel to be scrolled to provide vertical justification
			if((kind&Graphics.TOP)!=0){//align top
				scrollMin = 0;
			}else if((kind&Graphics.VCENTER)!=0){
				// The content fits here, so this is zero or negative. Painting at originY -
				// scrollOffset then pushes the content down. For example, with contentHeight 40
				// and height 100, VCENTER gives -30 and BOTTOM gives -60.
				scrollMin = (contentHeight - bounds.height) >> 1;
			}else if((kind&Graphics.BOTTOM)!=0){
				scrollMin = contentHeight - bounds.height;
			}else{//align top
				scrollMin = 0;
			}
			scrollMax = scrollMin;
			return;
		}
		overflows = true;
		// Once the content overflows, the panel can scroll from the first enabled child down to
		// the point where the content bottom meets the panel bottom.
		scrollMin = firstItem.y;
		scrollMax = contentHeight - bounds.height;
	}
	
	public final void setHeight(int height){
		if(mode==2){
			maxHeight = height;
		}
		super.setHeight(height);
	}
	
	/** Changes the overlay shown by this element-- a Widget which is drawn
	 * above the text. The anchor is reset to the bottom right corner and the
	 * overlay is only drawn while the panel is active.
	 */
	public final void setOverlay(Widget element){
		// 40 is 0x20|8, which onShown reads as bottom and right. Flag 1 draws the overlay only
		// while the panel is active, and flag 2 only while it is inactive.
		overlayAnchor = 40;
		overlayFlags = 1;
		overlay = element;
		dirty = true;
		if(!this.isShown()){
			return;
		}
		if(overlay==null){
			return;
		}
		//realize & position our new child
		if(!overlay.isShown()){
			try{
				overlay.show();
			}catch(Throwable t){
				t.printStackTrace();
				return;
			}
		}
	}
	
	public final synchronized void onShown(){
		if(!isShown()){
			return;
		}
		//handle border style
		if(isActive()){
			activeStyle = focusedStyle;
		}else{
			activeStyle = unfocusedStyle;
		}
		if(activeStyle!=null){
			bounds = activeStyle.getInnerBounds(this);
		}else{
			bounds = new Rect();
			bounds.copyFrom(this);
		}
		overflows = false;
		// A panel narrower than 50 pixels is left without any laid-out content.
		if(bounds.width<50){
			overflows = false;
			return;
		}
		//get our scrollbar to behave
		if(scrollBar!=null){
			int scrollX = bounds.x + bounds.width - (scrollBar.width);
			scrollBar.setX(scrollX);
			scrollBar.setY(bounds.y);
			scrollBar.setHeight(bounds.height);
		}
		if(scrollBar!=null){
			int padding = 1;
			if(width>0){
				// The scrollbar width plus 1 pixel of padding is taken from the text width.
				bounds.setWidth(bounds.width - (scrollBar.width) - padding);
			}
		}
		//rebuild the laid-out content
		clearItems();
		alignMode = 0;
		fontIndex = defaultFontIndex;
		prefixLength = 0;
		// Layout uses logical y starting at 0; paint offsets it by bounds.y and scrollOffset.
		parseMarkup(getLabel(), bounds.width, bounds.x , 0);
		computeContentHeight();
		// In mode 2 the panel shrinks to its content only if the result, border included, fits
		// within maxHeight.
		if(mode==2){
			//if we're (right now) not too tall, resize stuff
			if(activeStyle!=null){
				viewport.copyFrom(bounds);
				viewport.setHeight(contentHeight);
				int outerHeight = activeStyle.getOuterBounds(viewport).height;
				if(outerHeight<=maxHeight){
					bounds.setHeight(contentHeight);
					super.setHeight(outerHeight);
				}
			}else{	//no border style
				if(contentHeight<=maxHeight){
					super.setHeight(contentHeight);
				}
			}
		if(scrollBar!=null){
				scrollBar.setHeight(bounds.height);
			}
		}
		//select the topmost unlocked item
		super.selectChild(super.firstEnabledIndex());
		//ensure that our scroll bounds are set right
		computeScrollBounds();
		//set scrollbar extent
		if(scrollBar!=null){
			scrollBar.setRange(contentHeight, bounds.height);
		}
		clampScroll();
		//if we have an overlay, realize and position it now
		if(overlay!=null){
			int overlayX;
			int overlayY;
			if((overlayAnchor&4)!=0){//LEFT
				overlayX = bounds.x;
			}else if((overlayAnchor&1)!=0){//CENTER
				overlayX = bounds.x + ((bounds.width - overlay.width)>>1);
			}else if((overlayAnchor&8)!=0){//RIGHT
				overlayX = bounds.x + bounds.width - overlay.width;
			}else{
				overlayX = bounds.x;
			}
			if((overlayAnchor&0x10)!=0){//TOP
				overlayY = bounds.y;
			}else if((overlayAnchor&2)!=0){//CENTER
				overlayY = bounds.y + ((bounds.height - overlay.height)>>1);
			}else if((overlayAnchor&0x20)!=0){//BOTTOM
				overlayY = bounds.y + bounds.height - overlay.height;
			}else{
				overlayY = bounds.y;
			}
			overlay.setX(overlayX);
			overlay.setY(overlayY);
			overlay.onShown();
		}
		super.onShown();
		if(autoScroll){
			if(overflows){
				setLocked(true);
			}else{
				setLocked(false);
			}
		}
		dirty = false;
	}
	
	/** Lays out a string on the given virtual display with markup turned on.
	 * This produces a logical layout on virtual coordinates (0,0). */
	private void parseMarkup(String text, int maxWidth, int startX, int startY){
		// Widths under 50 pixels produce no layout at all.
		if(maxWidth<50){
			return;
		}	//setup
		if(text==null){
			return;
		}	//clear floats
		floatBottom = 0;
		parsePos = 0;
		lineStart = -1;
		lineWidth = 0;
		lineHeight = (BitmapFont.getFont(fontIndex)).getLineHeight();
		cursorX = startX;
		availWidth = maxWidth;
		fullWidth = maxWidth;
		this.startX = startX;
		cursorY = startY;
		lineText = "";	//main loop
		char c;
		int tagKind;
		while(parsePos < text.length()){
			//examine current character
			c = text.charAt(parsePos);	//check for a line break
			if(c=='\n'){
				//finish current token
				addTextItem(lineText);
				flushLine();
				parsePos++;
				continue;
			}	//check for tags
			else if(c=='<'){
				String test = text.substring(parsePos);
				int space;
				int end = test.indexOf(">");
				tagKind = 0;
				if(end>0){
					String tag = test.substring(0, end);
					//a tag needs a space before its value
					space = tag.indexOf(" ");
					if(space>0){	//which tag?
						tag = tag.substring(0, space);
						if(tag.compareTo("<font")==0){
							tagKind = 1;
							tagValue = test.substring(space + 1, end);
							// parsePos now sits on '>'; each case below steps past it. A '<' with
							// no '>', no space, or an unknown tag name leaves tagKind 0, and the
							// '<' is laid out as plain text.
							parsePos += end;
						}else if(mode != 1){//these tags are NOT allowed in log panels
							if(tag.compareTo("<image")==0){
								tagKind = 2;
								tagValue = test.substring(space + 1, end);
								parsePos += end;
							}else if(tag.compareTo("<anchor")==0){
								tagKind = 3;
								tagValue = test.substring(space + 1, end);
								parsePos += end;
							}else if(tag.compareTo("<item")==0){
								tagKind = 4;
								tagValue = test.substring(space + 1, end);
								parsePos += end;
							}
						}
					}
				}
				//if appropriate, handle tag
				if(tagKind>0){	//flush any text we have warming up
					if(lineText.length()>0){
						addTextItem(lineText);
					}
					switch(tagKind){
						case 1:
							try{
								fontIndex = Integer.parseInt(tagValue);
							}catch(NumberFormatException e){
								e.printStackTrace();
								fontIndex = defaultFontIndex;
							}
							// An unknown font id falls back to the default, so later getFont calls
							// on fontIndex have a font.
							if(BitmapFont.getFont(fontIndex)==null){
								fontIndex = defaultFontIndex;
							}
							parsePos++;
							continue;
						case 2:	//if what we have is messed up, flush it
							if(pendingLine.size()>0){
								flushLine();
							}	//are we full for this row?
							if(floatBottom>0){
								clearFloat();
							}	//OK, begin formatting
							TiledItem temp =
									new TiledItem(
											new Rect(startX, cursorY, 0, 0),
											tagValue,
											false,
											3);
							// The tag holds this item's offset into the full label: lineStart
							// starts at -1, so the first item gets 0, and prefixLength rebases
							// offsets for text added by appendText. removeTopLine trims the label
							// at this value.
							temp.tag = new IntBox(lineStart + 1 + prefixLength);
							try{
								temp.show();
							}catch(Throwable t){
								t.printStackTrace();
								parsePos++;
								continue;
							}
							// Images get 6 pixels of padding in each dimension.
							temp.setWidth(temp.width + 6);
							temp.setHeight(temp.height + 6);
							temp.onShown();
							//wrap
							availWidth -= temp.width;
							temp.setLocked(false);
							floats.addElement(temp);
							// If less than 50 pixels would remain beside the image, text goes
							// below it instead of beside it.
							super.addChild(temp);			if(availWidth<50){
								cursorY += (temp.height);
								availWidth = fullWidth;
								floatBottom = 0;
								cursorX = startX;
								//handle a new float
							}else{
								floatBottom = cursorY + (temp.height);
								cursorX += temp.width;
							}
							lineStart = parsePos;
							parsePos++;
							continue;
						case 3:
							if(pendingLine.size()>0){
								flushLine();
							}
							// Only the first letter counts; any other letter leaves the alignment
							// unchanged.
							c = tagValue.charAt(0);
							switch(c){
								case 'L':
									alignMode = 4;
									break;
								case 'C':
									alignMode = 1;
									break;
								case 'R':
									alignMode = 8;
									break;
							}
							parsePos++;
							continue;
						case 4:
							if(pendingLine.size()>0){
								flushLine();
							}
							int index = 0;
							try{
								index = Integer.parseInt(tagValue);
							}catch(NumberFormatException e){
								e.printStackTrace();
								parsePos++;
								continue;
							}
							// An index past the end of items is skipped without placing anything.
							if(index>=items.length){
								parsePos++;
								continue;
							}
							Widget item = items[index];
							item.tag = new IntBox(lineStart + 1 + prefixLength);
							try{
								if(!item.isShown()){
									item.show();
								}
							}catch(Throwable t){
								t.printStackTrace();
								parsePos++;
								continue;
							}
							item.setWidth(item.width);
							item.setHeight(item.height);
							item.setX(startX);
							if(floatBottom>0){
								clearFloat();
							}
							item.setY(cursorY);
							item.onShown();
							//wrap
							availWidth -= (item.width + 6);
							item.setLocked(false);
							super.addChild(item);
							if(availWidth<50){
								cursorY += (item.height + 6);
								availWidth = fullWidth;
								floatBottom = 0;
								cursorX = startX;
								//handle a new float
							}else{
								floatBottom = cursorY + item.height;
								cursorX += (item.width + 6);
							}
							lineStart = parsePos;
							parsePos++;
							continue;
					}
				}
			}	//check line length against available length
			lineWidth += BitmapFont.getFont(fontIndex).charWidth(c);
			lineText += c;
			if(lineWidth>availWidth){
				int split = lineText.lastIndexOf(' ');
				if(split>0){	//back up to before the word that put us over the edge and
					//drop that word
					parsePos -= (lineText.length() - split) - 1;
					lineText = lineText.substring(0, split);
					addTextItem(lineText);	//flush the line to display
					flushLine();
				}else{	//no space on this line.
					//if we have an active float, drop a new line
					if(floatBottom>0){	//back up to the first character of the word that was in
						//progress, kill whatever we have, and clear the float
						parsePos -= (lineText.length() - 1);
						lineText = "";
						lineWidth = 0;
						lineHeight = 0;
						if(pendingLine.size()>0){
							flushLine();
						}
						pendingLine.removeAllElements();
						clearFloat();
						continue;
						//else we have something in the pending line, flush it and start
					}else if(pendingLine.size()>0){
						// Resume just after the last flushed item or tag position, because the
						// loop-end increment adds one.
						parsePos = lineStart;
						flushLine();
						lineText = "";
					}else{	//else we probably have a very long word, toss what we got
						// A single word wider than the line is broken here. Its last character is
						// dropped and read again as the start of the next line.
						parsePos--;
						lineText = lineText.substring(0, lineText.length() - 1);
						addTextItem(lineText);
						flushLine();
					}
				}
			}
			parsePos++;
		}	//handle whatever is left over
		if(lineText.length()>0){
			addTextItem(lineText);
		}
		if(pendingLine.size()>0){
			flushLine();
		}
	}
	
	/** Adds the current text as a TextItem on the current line. */
	private void addTextItem(String text){
		int fontHeight = BitmapFont.getFont(fontIndex).getLineHeight();
		if(lineHeight<fontHeight){
			lineHeight = fontHeight;
		}
		TextItem child = new TextItem(text, cursorY, fontIndex);
		//remember where this text starts in the markup
		child.tag = new IntBox(lineStart + 1 + prefixLength);
		try{
			child.show();
		}catch(Throwable t){
			t.printStackTrace();
		}
		pendingLine.addElement(child);
		lineStart = parsePos;
		lineText = "";
	}
	
	/** Puts the contents of the pending line at the current end of the panel, and
	 * start a new line. */
	private void flushLine(){	//set up for placement
		Widget item = null;	//if we're not left-justified, shift our line
		int x = cursorX;
		if((alignMode>0)&&(alignMode!=4)){
			lineWidth = 0;
			for(int i = 0; i < pendingLine.size(); i++){
				item = (Widget)pendingLine.elementAt(i);
				lineWidth += item.width;
			}	//handle center mode
			if(alignMode==1){
				// Center by half the spare width. For example, with availWidth 100 and lineWidth
				// 60, the line shifts right by 20.
				x += (availWidth - lineWidth) >> 1;	//handle right mode
			}else{
				x += (availWidth - lineWidth);
			}
		}	//place and finalize children
		for(int i = 0; i < pendingLine.size(); i++){
			item = (Widget) pendingLine.elementAt(i);
			item.setX(x);
			item.setHeight(lineHeight);
			x += item.width;
			item.setLocked(false);
			super.addChild(item);	//start new line
		}
		pendingLine.removeAllElements();
		cursorY += lineHeight;
		lineHeight = 0;
		lineWidth = 0;
		if(item!=null){
			// Only the last item on each flushed line stays locked; the loop above unlocked the
			// rest.
			item.setLocked(true);
		}
		lastItemIndex = children.length - 1;	//if we're a float, check if that's how it should be
		//clear the float if less than half a row of it is left
		if((floatBottom>0)&&(floatBottom-cursorY<(BitmapFont.getFont(fontIndex)
				.getLineHeight()>>1))){
			clearFloat();
		}
	}
	//Handles markup-based float-clearing.
	
	private void clearFloat(){
		cursorX = startX;
		availWidth = fullWidth;
		//if we're not already past the bottom of the float, clear it
		if(cursorY<floatBottom){
			cursorY = floatBottom;
		}
		floatBottom = 0;
	}
	
	public final void show(){
		if(scrollBar!=null){
			scrollBar.show();
		}
		if(focusedStyle!=null){
			focusedStyle.onEnter();
		}
		if(unfocusedStyle!=null){
			unfocusedStyle.onEnter();
		}
		if(overlay!=null){
			if(!overlay.isShown()){
				overlay.show();
			}
		}
		// onShown returns at once unless isShown() holds.
		flags |= 8;
		onShown();
		//notify the handler, if any
		if(handler!=null){
			handler.load();
		}
		selectChild(firstEnabledIndex());
	}
	
	private void clearItems(){
		// Children are dropped without being hidden here; hide() hides the TextItems first.
		children = new Widget[0];
		for(int i = 0; i < floats.size(); i++){
			((Widget)floats.elementAt(i)).hide();
		}
		floats.removeAllElements();
	}
	
	public final void hide(){
		//free up any text item children
		for(int i = 0; i < children.length; i++){
			Widget child = childAt(i);
			if(child instanceof TextItem){
				child.hide();
			}
		}
		//disconnect any overlay
		if(overlay!=null){
			if(overlay.isShown()){
				overlay.hide();
			}
		}
		clearItems();
		if(items!=null){
			for(int i = 0; i < items.length; i++){
				items[i].hide();
			}
		}
		if(scrollBar!=null){
			scrollBar.hide();
		}
		if(focusedStyle!=null){
			focusedStyle.onExit();
		}
		if(unfocusedStyle!=null){
			unfocusedStyle.onExit();
		}
	}
	
	public final void setLabel(String text){
		super.setLabel(text);
		dirty = true;
	}

/* Additional content-oriented methods. */
    
	/** Allows messages to be added to the panel. */
	public final void appendText(String text){
		if(text==null){
			return;
		}
		if(text.length()==0){
			return;
		}
		// Offsets in the appended text are shifted past the old label and its '\n'. For example,
		// with the label "hello" the appended text starts at index 6.
		prefixLength = getLabel().length() + 1;
		super.setLabel(getLabel() + '\n' + text);
		// Only mode 1 lays out the new text at once, below the current last child. Other modes
		// pick up the new label at the next onShown.
		if(mode==1){
			Widget last = childAt(children.length - 1);
			int childBottom = 0;
			if(last!=null){
				childBottom = last.y + last.height;
			}
			parseMarkup(text, bounds.width, bounds.x, childBottom);
			computeScrollBounds();
			selectChild(lastEnabledIndex());
			clampScroll();
		}
	}
	
	public final void removeTopLine(){
		// Nothing is trimmed while the content is shorter than the panel.
		if(contentHeight<(bounds.height)){
			return;
		}	//get first child
		Widget child = super.childAt(0);
		if(child==null){
			return;
		}	//get current raw label
		String label = super.getLabel();	//trim to next line
		// Children whose top lies above the current scroll position are removed one by one.
		// TextItems are also hidden.
		while(child.y < scrollOffset){
			if(child instanceof TextItem){
				child.hide();
			}
			super.removeChildAt(0);
			child = super.childAt(0);
			if(child==null){
				return;
			}
		}
		// Trim the label at the markup offset of the first child that is still visible. Then every
		// remaining child is moved up and its offset is rebased. For example, with ref 40, a child
		// tagged 55 becomes 15.
		int ref = ((IntBox)child.tag).value;
		super.setLabel(label.substring(ref, label.length()));
		int shiftUp = 0;
		shiftUp = child.y;
		Widget item;
		for(int i = 0; i < children.length; i++){
			item = childAt(i);
			item.setY(item.y - shiftUp);
			if(item.tag!=null){
				((IntBox)item.tag).value -= ref;
			}
		}	//reset scrolling
		selectChild(0);
		scrollOffset = 0;
		computeScrollBounds();
	}
	
	/**
	 * This always returns the panel itself; clampScroll uses super.getActive() to reach the
	 * focused child.
	 */
	public final Widget getActive(){
		return this;
	}
}
