/*
 * Shows one page of auction listings for the category picked on the category list screen, and lets
 * the user page through them, open an item, choose an action on it and bid from a list of amounts
 * sent by the server. Each user step sends a packet through GameView.openConnection and shows a
 * "Connecting ..." dialog; the server's reply arrives later as an event in handleEvent, which
 * fills the list or opens the next dialog. Fields set by one reply or choice, such as itemId,
 * bidId, actionCode, bidAmounts, canBid and the page links, are read by the next request. The flow
 * therefore runs page, then item details, then action, then bid amounts, then bid. Dialogs report
 * back as action events whose target is the id they were given when created.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class AuctionScreen extends Screen {

    /**
     * Category id, index and title are copied from CategoryListScreen's static state at
     * construction. The id goes into every request packet, and the index is shown as the header
     * row's label.
     */
    private int categoryId;
    private int categoryIndex;
    private String categoryTitle;

    /**
     * Stays 0 until the first page reply sets it, so the label built in the constructor reads 0 at
     * first.
     */
    private int coinCount = 0;
    /**
     * Set by requestItemDetails and sent in the select, action and bid packets, including when the
     * select request was refused because canBid was false.
     */
    private int itemId = 0;
    /**
     * Last target passed to requestAction; it is cast back to a byte when the bid packet is built.
     */
    private int actionCode = 0;
    /**
     * Taken from the item details reply (event 264) and echoed in the action and bid packets.
     */
    private int bidId = 0;

    /**
     * Replaced by the array in each bid amounts reply; the index of the option chosen in dialog
     * 264 is looked up here.
     */
    private int[] bidAmounts = new int[4];

    private Rect containerRect;
    private Rect listRect;
    private Rect navRect;
    private WrappedTextItem coinLabel;
    private GameSettings gameSettings;
    /**
     * The screen type that was active before this one, captured once; returnToPreviousScreen
     * switches back to it.
     */
    private int returnScreenType;
    private ScrollingTextWidget claimButton;
    private ListPanel bidList;
    /**
     * -1 means there is no such page; each page reply overwrites both links, and case 4 copies one
     * into pageNumber before reloading.
     */
    private int prevPage = -1;
    private int nextPage = -1;
    private int pageNumber = 0;
    /**
     * False until a page reply of kind 1 arrives. While false, requestItemDetails shows dialog 274
     * instead of contacting the server.
     */
    private boolean canBid;
    /**
     * Permits one automatic repeat of requestAction when a details reply carries an action; reset
     * on every new item selection.
     */
    private boolean retried = false;
    /**
     * Set when an item is picked from the my-bids screen (target 512), so that the my-bids screen
     * is pushed again once the success dialog 265 closes. Error statuses in event 306 clear it.
     */
    private boolean reopenMyBids = false;

    /**
     * init() runs before the category state is read, and the layout rectangles must be built
     * before layout() and the child widgets that use them.
     */
    public AuctionScreen() {
        super(256, new Rect(0, 0, 240, 320), 0, Screen.defaultStyle, 3);

        init();
        categoryId = CategoryListScreen.getCategoryId();
        categoryIndex = CategoryListScreen.getLastIndex();
        categoryTitle = CategoryListScreen.getCategoryName();
        gameSettings = GameSettings.getInstance();
        returnScreenType = ScreenManager.getInstance().getPreviousType();

        int headerHeight = Layout.scale(18, 320);

        containerRect = new Rect(2, 32, 236, 270);
        listRect = new Rect(8, 40, 224, 254);
        // navRect starts headerHeight below the top of containerRect and is headerHeight shorter
        // than listRect, so its height is 254 minus headerHeight.
        navRect = new Rect(containerRect.x + 2, headerHeight + containerRect.y, containerRect.width - 4, listRect.height - headerHeight);

        layout();

        super.addChild(createTitle(gameSettings.getString(339), 18));
        addChild(createPanel(containerRect, null));

        addChild(createButton("ico_coins", listRect.x + 2, listRect.y, 48, 48));

        String label = gameSettings.getString(324);

        int labelW = BitmapFont.getFont(2).stringWidth(label);
        int labelH = BitmapFont.getFont(2).getLineHeight();
        int rowStep = labelH + 2;

        addChild(createLabel(label, listRect.x + 48 + 8, listRect.y, labelW, labelH, 2, 0));

        // claimButton sits to the right of the first label. Page replies set its styles according
        // to whether bidding is allowed.
        claimButton = createButton("button_ibid", listRect.x + 48 + 16 + labelW, listRect.y - 4, 74, 16);
        addChild(claimButton);

        String histLabel = gameSettings.getString(325);
        int histW = BitmapFont.getFont(2).stringWidth(histLabel);

        addChild(createLabel(histLabel, listRect.x + 48 + 8, listRect.y + rowStep, histW, labelH, 2, 0));

        String countStr = Integer.toString(coinCount) + gameSettings.getString(326);
        // The coin label starts as the count followed by string 326. Each page reply rebuilds it
        // the same way.
        coinLabel = createLabel(countStr, listRect.x + 48 + 16 + histW, listRect.y + rowStep, histW, labelH, 0, 0);
        addChild(coinLabel);

        // Row id 260 holds items 257, which reloads the current page, and 258, which opens the
        // my-bids screen. Case 4 of handleEvent matches them by parent id 260.
        HorizontalMenu segmented = Screen.createButtonRow(260, new Rect(listRect.x + 48 + 8, listRect.y + 25, listRect.width - 48 - 8, 22), gameSettings.getString(340), 257, gameSettings.getString(341), 258);
        segmented.rememberSelection = false;
        segmented.deferToParent = true;
        addChild(segmented);

        addChild(createScrollPanel(navRect));

        // List id 259 is the parent of every auction card, and case 4 treats items whose parent is
        // 259 as item selections. Its children are cleared and rebuilt on every page reply.
        bidList = new ListPanel(259,
                new Rect(navRect.x + 4, navRect.y + 4 + 7, navRect.width - 8, navRect.height - 8 - 7),
                null,
                0);
        bidList.highlightColor = 12047318;
        bidList.setContent(PanelStyle.getPreset(0));
        addChild(bidList);

        String hint = gameSettings.getString(327);
        int hintY = listRect.y + listRect.height - 8 + 1;
        addChild(createLabel(hint, listRect.x, hintY, listRect.width, listRect.height, 2, 1));
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
        super.paintOverlay(graphics);
    }

    /**
     * Sends the first page request for pageNumber, the same request reconnect sends. The dialog is
     * tagged 272, and an IntMessage carrying 272 (case 6) is handled as a connection failure.
     */
    public final void onShow() {
        super.onShow();
        try {
            GameView.getInstance().showDialogWithParam("Connecting ...", 125000L, 272);
            GameView.openConnection(false).send(PacketFactory.createAuctionPageRequest(gameSettings.getUserId(), gameSettings.getSessionId(), categoryId, pageNumber, 15));
        } catch (IOException e) {
            // Unpausing the view lets the screen respond again when the packet could not be sent.
            GameView.getInstance().setPaused(false);
            e.printStackTrace();
        }
    }

    /**
     * When the screen is not busy, key code or action 20 opens dialog 270, whose result only
     * clears the pending state. The key is always passed on to the superclass as well.
     */
    public final void keyPressed(int keyCode, int keyAction) {
        if ((keyCode == 20 || keyAction == 20) && !isBusy()) {
            pushScreen(new DialogBox(this, 270, gameSettings.getString(193), 1));
        }
        super.keyPressed(keyCode, keyAction);
    }

    /**
     * Dispatches on event.type: 1 and 5 are keys, 2 are dialog results, 4 are widget selections, 6
     * and 10 concern the connection dialog, and 263 to 265 and 306 are server replies. Any case
     * that breaks instead of returning falls through to the superclass handler.
     */
    public final boolean handleEvent(Event event) {
        switch (event.type) {
            case 1:
                if (!isBusy()) {
                    KeyPressEvent kpe = (KeyPressEvent) event;
                    keyPressed(kpe.keyCode, kpe.keyAction);
                    return true;
                }
                break;

            case 2: {
                ActionEvent actionEvent = (ActionEvent) event;
                switch (actionEvent.target) {
                    // Sent with the CatalogEntry the user picked on the my-bids screen; a null
                    // entry is consumed without a request.
                    case 512:
                        if (actionEvent.data != null) {
                            CatalogEntry info = (CatalogEntry) actionEvent.data;
                            reopenMyBids = true;
                            requestItemDetails(info.id);
                        }
                        return true;

                    // Dialog 274 is shown when bidding is not allowed. A result value of 4 opens
                    // the payment screen.
                    case 274:
                        clearPending();
                        if (actionEvent.value == 4) {
                            pushScreen(new PaymentScreen());
                        }
                        return true;

                    // Dialog 273 is shown when a bid amounts reply is empty. A result value of 4
                    // switches to screen type 39 with parameter 12.
                    case 273:
                        clearPending();
                        if (actionEvent.value == 4) {
                            ScreenManager.getInstance().setTypeWithParam(39, 12);
                        }
                        return true;

                    // Dialog 271 reports a connection or server error, and closing it leaves this
                    // screen.
                    case 271:
                        clearPending();
                        returnToPreviousScreen();
                        return true;

                    case 270:
                        clearPending();
                        return true;

                    // Result of the action choice dialog built in case 264. The chosen option
                    // widget's id becomes the action code sent by requestAction.
                    case 263: {
                        Widget widget;
                        if (actionEvent.value == 1 && (widget = (Widget) actionEvent.data) != null) {
                            requestAction(widget.id);
                        }
                        clearPending();
                        return true;
                    }

                    // Result of the bid amounts dialog. Options were added there with ids 0 to
                    // n-1, so the chosen widget's id indexes bidAmounts. Item, bid and action ids
                    // from the earlier steps go into the same packet.
                    case 264: {
                        Widget widget;
                        if (actionEvent.value == 1 && (widget = (Widget) actionEvent.data) != null) {
                            int idx = widget.id;
                            try {
                                GameView.getInstance().showDialogWithParam(gameSettings.getString(343), 125000L, 272);
                                GameView.openConnection(false).send(PacketFactory.createBid(gameSettings.getUserId(), gameSettings.getSessionId(), categoryId, itemId, bidId, (byte) actionCode, bidAmounts[idx]));
                            } catch (IOException ex) {
                                GameView.getInstance().setPaused(false);
                                ex.printStackTrace();
                            }
                        }
                        clearPending();
                        return true;
                    }

                    // Success dialog 265 has closed. If the item was opened from the my-bids
                    // screen, that screen is pushed again, and only once.
                    case 265:
                        clearPending();
                        if (reopenMyBids) {
                            reopenMyBids = false;
                            pushScreen(createMyBidsScreen());
                        }
                        return true;

                    // Error dialog 266 has closed, so the page is reloaded.
                    case 266:
                        clearPending();
                        reconnect();
                        return true;

                    default:
                        break;
                }
                break;
            }

            case 4: {
                ItemEvent ie = (ItemEvent) event;
                Widget widget = ie.item;
                // Parent id 260 covers both the segmented row built in the constructor and the
                // prev/next menu added to the list by page replies.
                if (widget.getParent().id == 260) {
                    switch (widget.id) {
                        case 257:
                            reconnect();
                            return true;
                        case 258:
                            pushScreen(createMyBidsScreen());
                            return true;
                        // 261 and 262 exist only when the matching page link is not -1, so
                        // pageNumber never becomes -1 here.
                        case 261:
                            pageNumber = prevPage;
                            reconnect();
                            return true;
                        case 262:
                            pageNumber = nextPage;
                            reconnect();
                            return true;
                        default:
                            break;
                    }
                } else if (widget.getParent().id == 259) {
                    // The header row has no tag, and cards only get one when minutesLeft is
                    // positive, so selecting either of them sends nothing.
                    if (widget.tag == null) {
                        return true;
                    }
                    // The card's widget id is the listing record id given to its RichTextView.
                    int auctionTarget = widget.id;
                    ((Integer) widget.tag).intValue();
                    requestItemDetails(auctionTarget);
                    return true;
                }
                break;
            }

            case 5: {
                KeyPressEvent keyEvent = (KeyPressEvent) event;
                if (!isBusy()) {
                    // Key action 256 with code 1 is replayed as key 32, and code 2 leaves the
                    // screen.
                    if (keyEvent.keyAction == 256) {
                        switch (keyEvent.keyCode) {
                            case 1:
                                keyPressed(32, 32);
                                return true;
                            case 2:
                                returnToPreviousScreen();
                                return true;
                            default:
                                break;
                        }
                    }
                }
                break;
            }

            case 6: {
                IntMessage msg = (IntMessage) event;
                // Value 272 matches the tag given to every "Connecting ..." dialog on this screen.
                if (msg.value == 272) {
                    pushScreen(new DialogBox(this, 271, "Can't establish connection to the server", 1));
                    GameView.getInstance().setPaused(false);
                    return true;
                }
                break;
            }

            case 10:
                // Navigation aimed at this screen's overlay clears the pending state and reloads
                // the page.
                if (((NavigateEvent) event).target == getOverlay()) {
                    clearPending();
                    reconnect();
                    return true;
                }
                break;

            // Bid amounts reply. The dialog text is template 337 filled with the current coin
            // count, and it is built before the empty check; when the list is empty, dialog 273 is
            // shown instead.
            case 263: {
                BidAmountsEvent items = (BidAmountsEvent) event;
                clearPending();
                GameView.getInstance().setPaused(false);

                String[] params = {
                        new StringBuffer().append("").append(this.coinCount).toString()
                };
                MessageBox dlg = new MessageBox(this, 264, GameSettings.formatTemplate(this.gameSettings.getString(337), params), null, 1, null, 3, false);
                dlg.setListHeight(90);
                this.bidAmounts = items.amounts;
                if (this.bidAmounts.length == 0) {
                    pushScreen(new DialogBox(this, 273, gameSettings.getString(195), 10));
                    return true;
                }
                try {
                    for (int i = 0; i < this.bidAmounts.length; i++) {
                        // Each option reads as the amount followed by string 338, and the first
                        // option starts selected.
                        dlg.addOption(i, new StringBuffer().append("").append(this.bidAmounts[i]).append(this.gameSettings.getString(338)).toString(), i == 0);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                GameView.getInstance().setPaused(false);
                pushScreen(dlg);
                return true;
            }

            // A details reply whose action is not -1 is a request to repeat the action. It is
            // repeated once, and after that "Server Error" is shown. Otherwise the title and four
            // options become choice dialog 263.
            case 264: {
                AuctionDetails details = (AuctionDetails) event;
                bidId = details.bidId;
                if (details.action != -1) {
                    // Retry the action once, then report an error
                    if (!retried) {
                        retried = true;
                        requestAction(details.action);
                    } else {
                        pushScreen(new DialogBox(this, 271, "Server Error", 9));
                    }
                    GameView.getInstance().setPaused(false);
                } else {
                    MessageBox infoDialog = new MessageBox(this, 263, gameSettings.getString(344), details.title, 1, null, 3, false);
                    infoDialog.setListHeight(90);
                    try {
                        infoDialog.addOption(0, details.firstOption, true);
                        infoDialog.addOption(1, details.secondOption, false);
                        infoDialog.addOption(2, details.thirdOption, false);
                        infoDialog.addOption(3, details.fourthOption, false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    GameView.getInstance().setPaused(false);
                    pushScreen(infoDialog);
                }
                return true;
            }

            // Page reply. Kind 0 disables bidding, kind 1 enables it, and any other kind leaves
            // canBid and the button styles as they were.
            case 265: {
                AuctionPage page = (AuctionPage) event;
                switch (page.kind) {
                    case 0:
                        claimButton.setStyles(1, 1);
                        canBid = false;
                        break;

                    case 1:
                        canBid = true;
                        claimButton.setStyles(0, 0);
                        break;

                    default:
                        break;
                }
                prevPage = page.prevPage;
                nextPage = page.nextPage;
                claimButton.onShown();
                coinCount = page.coinCount;
                coinLabel.setLabel(new StringBuffer().append("").append(coinCount).append(gameSettings.getString(326)).toString());
                bidList.clearChildren();

                // Header row showing the badge and score
                ChoiceItem flair = new ChoiceItem(0, categoryTitle, new Rect(0, 0, 100, 16));
                flair.setAttachedIcon(new TiledItem(new Rect(0, 0, 18, 16), "button_square", false, 20, 16, 16));
                PanelStyle leftFlair = new PanelStyle(-1, -1, 7966375);
                leftFlair.setAllMargins(-1);
                leftFlair.setBorderSides(5);
                flair.setImages(leftFlair, leftFlair);
                flair.setAlignment(6);
                flair.setMargins(0, 0);
                flair.setLabel(new StringBuffer().append("").append(categoryIndex).toString());
                flair.setLocked(false);
                flair.show();
                bidList.addChild(flair);

                addSpacing(bidList, 5);
                CatalogEntry[] records = page.parts;
                int selectedId = 0;

                for (int i = 0; i < records.length; i++) {
                    byte[] payload = records[i].payload;
                    TiledItem tiledImage = null;
                    // A non-empty payload is decoded as the card image, named "iBidImage" plus the
                    // record id. If decoding throws, tiledImage stays null, the show call below
                    // throws and is caught, and the card is built without an image. An empty
                    // payload gets a 44 by 44 placeholder.
                    if (payload.length > 0) {
                        try {
                            tiledImage = new TiledItem(new Rect(0, 0, 0, 0),
                                    new FrameImage(new StringBuffer().append("iBidImage").append(records[i].id).toString(), payload, payload.length), 0);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    } else {
                        tiledImage = new TiledItem(new Rect(0, 0, 44, 44), "fake1", false, 0);
                    }
                    try {
                        tiledImage.show();
                        // The image is widened by 4 pixels.
                        tiledImage.setWidth(tiledImage.width + 4);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    if (i == 0) {
                        selectedId = records[i].id;
                    }
                    String text = "";
                    if (tiledImage != null) {
                        // The "<item 0>" tag is added only when an image exists, and the same
                        // image is passed to the card as its only item.
                        text = new StringBuffer().append(text).append("<item 0>").toString();
                    }
                    text = new StringBuffer().append(text).append("<font 2><anchor L>").append(gameSettings.getString(476)).append(records[i].name).append("\n").toString();
                    text = new StringBuffer().append(text).append("<font 2>").toString();
                    // Ended listings show string 352 with the description and no time. Otherwise a
                    // time line comes first: for minutesLeft 90, formatDuration gives "1" plus
                    // string 347, because minutes are dropped once there is a full hour.
                    if (records[i].minutesLeft < 0) {
                        text = new StringBuffer().append(text).append(gameSettings.getString(352)).append(records[i].description).append("\n").toString();
                    } else {
                        text = new StringBuffer().append(text).append(gameSettings.getString(353)).append(formatDuration(records[i].minutesLeft)).append("\n").toString();
                        text = new StringBuffer().append(text).append(gameSettings.getString(354)).append(records[i].description).append("\n").toString();
                    }
                    text = new StringBuffer().append(text).append(gameSettings.getString(356)).append(records[i].count).toString();

                    RichTextView richCard = new RichTextView(records[i].id, new Rect(0, 0, 0, 320), text, 0, 2, tiledImage != null ? new TiledItem[]{tiledImage} : null, false);
                    richCard.setOverlay(ScrollingTextWidget.createCompact(0, gameSettings.getString(351), 70, 23));
                    richCard.setStyles(PanelStyle.getPreset(10), PanelStyle.getPreset(10));
                    // Only cards with time left get the count as a tag. Case 4 ignores untagged
                    // cards, so listings with 0 or negative minutes cannot be opened.
                    if (records[i].minutesLeft > 0) {
                        richCard.tag = new Integer(records[i].count);
                    }
                    try {
                        richCard.show();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    bidList.addChild(richCard);
                }

                // The nav menu is added only when at least one link exists, and each button only
                // for a link that is not -1. Its id 260 routes selections to case 4.
                if (prevPage != -1 || nextPage != -1) {
                    Rect menuBounds = new Rect(0, 0, 240, 20);
                    String prevLabel = gameSettings.getString(312);
                    int prevTarget = prevPage == -1 ? -1 : 261;
                    String nextLabel = gameSettings.getString(311);
                    int nextTarget = nextPage == -1 ? -1 : 262;

                    HorizontalMenu menu = new HorizontalMenu(260, menuBounds, 0);
                    menu.showCursor = false;
                    menu.rememberSelection = false;
                    menu.deferToParent = true;
                    ScrollingTextWidget navButton;
                    if (-1 != prevTarget) {
                        navButton = ScrollingTextWidget.create(prevTarget, prevLabel, 0, 0, 65, 20);
                        navButton.kind = 20;
                        menu.addChild(navButton);
                    }
                    if (-1 != nextTarget) {
                        navButton = ScrollingTextWidget.create(nextTarget, nextLabel, 0, 0, 65, 20);
                        navButton.kind = 24;
                        menu.addChild(navButton);
                    }
                    try {
                        menu.show();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    bidList.addChild(menu);
                }

                // selectedId is the first record's id, and stays 0 when the page has no records.
                bidList.onShown();
                bidList.findChildById(selectedId);
                GameView.getInstance().setPaused(false);
                return true;
            }

            case 306: {
                ResponseEvent response = (ResponseEvent) event;
                // Only response code 2091 is handled here; other codes fall through to the
                // superclass. Statuses not listed are consumed without a dialog.
                if (response.code != 2091) {
                    break;
                }
                clearPending();
                GameView.getInstance().setPaused(false);
                switch (response.status) {
                    // Status 0 shows success dialog 265 and reloads the page to refresh the
                    // listings.
                    case 0:
                        pushScreen(new DialogBox(this, 265, this.gameSettings.getString(342), 1));
                        reconnect();
                        break;
                    case 21:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                        // The listed error statuses show the server's message in dialog 266, which
                        // reloads the page when it closes, and cancel the return to the my-bids
                        // screen.
                        this.reopenMyBids = false;
                        this.pushScreen(new DialogBox(this, 266, response.message, 1));
                        break;
                    default:
                        break;
                }
                return true;
            }

            default:
                break;
        }
        return super.handleEvent(event);
    }

    private void returnToPreviousScreen() {
        ScreenManager.getInstance().setType(returnScreenType);
    }

    /**
     * Requests the page stored in pageNumber, using the same arguments and connection dialog as
     * onShow.
     */
    private void reconnect() {
        try {
            GameView.getInstance().showDialogWithParam("Connecting ...", 125000L, 272);
            GameView.openConnection(false).send(PacketFactory.createAuctionPageRequest(gameSettings.getUserId(), gameSettings.getSessionId(), categoryId, pageNumber, 15));
        } catch (IOException e) {
            GameView.getInstance().setPaused(false);
            e.printStackTrace();
        }
    }

    /**
     * Stores itemId and resets the retry allowance before checking canBid, so a refused selection
     * still changes itemId.
     */
    private void requestItemDetails(int choice) {
        itemId = choice;
        retried = false;
        if (!canBid) {
            pushScreen(new DialogBox(this, 274, this.gameSettings.getString(196), 10));
            return;
        }
        try {
            GameView.getInstance().showDialogWithParam("Connecting ...", 125000L, 272);
            GameView.openConnection(false).send(PacketFactory.createSelectPacket(gameSettings.getUserId(), gameSettings.getSessionId(), categoryId, itemId));
        } catch (IOException e) {
            GameView.getInstance().setPaused(false);
            e.printStackTrace();
        }
    }

    private static Screen createMyBidsScreen() {
        return new AuctionListScreen(1, 0);
    }

    /**
     * Builds an image button from the named resource, with the given rectangle and size.
     */
    private static ScrollingTextWidget createButton(String name, int x, int y, int width, int height) {
        ScrollingTextWidget widget = new ScrollingTextWidget(0, null,
                new Rect(x, y, width, height),
                name, width, height, 0, 0, 3);
        widget.setLocked(false);
        return widget;
    }

    /**
     * The parameter named alignment is passed to setDefaultFont; callers pass font 2 or 0. kind is
     * passed as the item's fourth constructor argument.
     */
    private static WrappedTextItem createLabel(String text, int x, int y, int width, int height, int alignment, int kind) {
        WrappedTextItem label = new WrappedTextItem(0, new Rect(x, y, width, height), text, kind, 0, 0, 1);
        label.setDefaultFont(alignment);
        label.setLocked(false);
        return label;
    }

    /**
     * actionCode is stored before sending, so the later bid packet carries this action even if
     * this send fails.
     */
    private void requestAction(int target) {
        try {
            actionCode = target;
            GameView.getInstance().showDialogWithParam(gameSettings.getString(343), 125000L, 272);
            GameView.openConnection(false).send(PacketFactory.createAuctionAction(gameSettings.getUserId(), gameSettings.getSessionId(), categoryId, itemId, bidId, (byte) target));
        } catch (IOException e) {
            GameView.getInstance().setPaused(false);
            e.printStackTrace();
        }
    }

    /**
     * Splits minutes into days, hours and minutes. Minutes appear only when the total is under an
     * hour, and days are always followed by hours: 1500 minutes gives "1" plus string 345, then
     * "1" plus string 347. 0 gives "0" plus string 350, and a negative value gives an empty
     * string.
     */
    public static String formatDuration(int minutes) {
        if (minutes < 0) {
            return "";
        }
        int days = minutes / 1440;
        int hours = (minutes % 1440) / 60;
        int mins = (minutes % 1440) % 60;
        String result = "";
        if (days > 0) {
            // Strings 345/346, 347/348 and 349/350 are the singular and plural suffixes, chosen by
            // whether the count is exactly 1.
            if (days == 1) {
                result = new StringBuffer().append(result).append(days).append(GameSettings.getInstance().getString(345)).toString();
            } else {
                result = new StringBuffer().append(result).append(days).append(GameSettings.getInstance().getString(346)).toString();
            }
            if (hours == 1) {
                result = new StringBuffer().append(result).append(hours).append(GameSettings.getInstance().getString(347)).toString();
            } else {
                result = new StringBuffer().append(result).append(hours).append(GameSettings.getInstance().getString(348)).toString();
            }
        } else if (hours > 0) {
            if (hours == 1) {
                result = new StringBuffer().append(result).append(hours).append(GameSettings.getInstance().getString(347)).toString();
            } else {
                result = new StringBuffer().append(result).append(hours).append(GameSettings.getInstance().getString(348)).toString();
            }
        } else if (mins == 1) {
            result = new StringBuffer().append(result).append(mins).append(GameSettings.getInstance().getString(349)).toString();
        } else {
            result = new StringBuffer().append(result).append(mins).append(GameSettings.getInstance().getString(350)).toString();
        }
        return result;
    }
}
