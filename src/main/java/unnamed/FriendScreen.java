/*
 * Runs a member-finder screen in three variants chosen by kind. Kind 0 is a search flow with a
 * criteria form, paged results, a profile and a message form. Kind 1 shows one profile, fetched
 * for the current user id. Kind 2 is a paged friends list with profile, compose and remove. Only
 * one sub-form is active at a time, chosen by screenState (13 criteria, 15 results, 4106 profile,
 * 4107 message), and input, painting and updates go to it. Requests go out as packets while a wait
 * dialog shows; replies return as events to handleEvent, which fills forms, switches screenState
 * and unpauses the view, and dialog codes link each question to its follow-up.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Listens for its own photo downloads (ResponseListener) and for edits in the minimum-age field
 * (FieldListener).
 */
public final class FriendScreen extends Screen implements ResponseListener, FieldListener {

    /**
     * The same Rect object is passed as the background-panel bounds of every form built by
     * createForm.
     */
    private Rect bounds = new Rect(4, 0, 232, 266);
    /**
     * Messages the user may still send. showProfile loads it from the profile's priceCents, and
     * each confirmed send (response 2093 with status 0) decrements it. At zero, the message button
     * asks about connecting instead, and update() starts polling the profile.
     */
    private int remainingSends = 1;
    /**
     * Photo tile created by showProfile. setPhoto writes into it, so a download reply is only
     * usable after a profile has been shown.
     */
    private TiledItem profilePhoto = null;
    private GameSettings textRes;
    /**
     * String ids for the empty friends-page warning (event 257) and the empty search-result info
     * (event 303).
     */
    private static int noResultsTextId = 558;
    private static int emptyListTextId = 559;
    private Screen profileForm;
    private ListPanel profileContent;
    private ListPanel chatContent;
    private TextField messageBox;
    /**
     * Recipient of sent messages. requestProfile sets it only after the request went out, while
     * selectedUserId is set before sending.
     */
    private int pendingUserId;
    private String recipientName;
    /**
     * Display name of the last built profile; the friends-list variant passes it to ComposeScreen.
     */
    private String lastRecipient = "";
    private Screen messageForm;
    private ListPanel menuContent;
    private TextField nickField;
    private TextField cityField;
    private TextField regionField;
    private TextField minAgeField;
    private TextField maxAgeField;
    private ChoiceField bodyTypeChoice;
    private ChoiceField countryChoice;
    private ChoiceField smokerChoice;
    private ChoiceField drinkerChoice;
    private Screen resultsForm;
    private ListPanel resultsList;
    private Screen mainForm;
    private int kind;
    /**
     * One of 13, 15, 4106 or 4107; currentScreen maps it to the form that gets events, painting
     * and updates.
     */
    private int screenState;
    /**
     * Last user whose profile was requested. Remove and the periodic re-request act on this id.
     */
    private int selectedUserId = -1;
    /**
     * Countdown for the profile poll in update(); reset to 15000 after every poll or manual retry.
     */
    private int idleMillis = 15000;
    /**
     * Screen type handed to ScreenManager by closeScreen. A value of 12 also selects string 575
     * over 576 for the exit question.
     */
    private int mode;
    private StreamRecord[] bodyTypeOptions;
    private CodeLabel[] countryOptions;
    private StreamRecord[] smokerOptions;
    private StreamRecord[] drinkerOptions;
    /**
     * Neighbour page numbers from the last list reply; -1 means there is no such page, and
     * addPagerCommands then omits that button.
     */
    private int nextPageNumber = -1;
    private int prevPageNumber = -1;

    /**
     * Builds only the sub-forms the kind needs and sets the starting screenState. kind is stored
     * before any createForm call because createForm reads it to pick the command bar. mode is
     * stored last, since no builder reads it.
     */
    public FriendScreen(int mode, int kind) {
        super(0, new Rect(0, 0, 240, 320), 0, Screen.defaultStyle, kind == 1 ? 1 : 3);
        this.textRes = GameSettings.getInstance();
        this.initLayout();
        this.kind = kind;
        // The title uses string 562 for the friends list and 561 for the other variants.
        this.addChild(this.createTitle(kind == 2 ? this.textRes.getString(562) : this.textRes.getString(561), 0));
        if (kind == 0) {
            this.mainForm = this.createForm(this.textRes.getString(563), false, true);
            // The criteria list is centred; for a width of 240, x = (240 - 164) / 2 = 38.
            this.menuContent = new ListPanel(10, new Rect((this.width - 164) / 2, 50, 164, 178), null, 0);
            this.menuContent.showHighlight = false;
            this.menuContent.setContent(PanelStyle.getPreset(0));
            this.nickField = addTextField(this.menuContent, "", this.textRes.getString(565), 3, 0, 16);
            this.cityField = addTextField(this.menuContent, "", this.textRes.getString(566), 3, 0, 16);
            this.regionField = addTextField(this.menuContent, "", this.textRes.getString(567), 3, 0, 16);
            // The listener makes every edit of the minimum age revalidate maxAgeField through
            // onFieldEvent.
            this.minAgeField = addTextField(this.menuContent, "", this.textRes.getString(569), 1, 2, 2);
            this.minAgeField.setListener((FieldListener) this);
            Screen.addSpacing(this.menuContent, 2);
            this.maxAgeField = addTextField(this.menuContent, "", this.textRes.getString(570), 1, 2, 2);
            this.maxAgeField.setNextField(this.minAgeField, 2);
            Screen.addSpacing(this.menuContent, 2);
            this.bodyTypeChoice = this.addChoice(this.menuContent, 20, this.textRes.getString(571));
            Screen.addSpacing(this.menuContent, 2);
            this.countryChoice = this.addChoice(this.menuContent, 21, this.textRes.getString(572));
            Screen.addSpacing(this.menuContent, 2);
            this.smokerChoice = this.addChoice(this.menuContent, 22, this.textRes.getString(573));
            Screen.addSpacing(this.menuContent, 2);
            this.drinkerChoice = this.addChoice(this.menuContent, 23, this.textRes.getString(574));
            ScrollingTextWidget label = new ScrollingTextWidget(0, "", new Rect(0, 0, 0, 8), 0);
            label.setImages(PanelStyle.getPreset(0), PanelStyle.getPreset(0));
            label.setVisible(false);
            this.menuContent.addChild(label);
            this.mainForm.addChild(this.createButtons(true));
            this.mainForm.addChild(this.menuContent);
            // The search flow passes through all four forms, so kind 0 builds results and profile
            // too.
            this.buildResultsForm();
            this.buildProfileForm();
            this.messageForm = this.createForm(this.textRes.getString(581), true, false);
            // Id 111213. Case 4120 clears and refills this panel each time the message form opens.
            this.chatContent = new ListPanel(111213, new Rect((this.width - 224) / 2, 20, 224, 320), null, 0);
            this.chatContent.showHighlight = false;
            this.chatContent.showScrollBar = false;
            this.chatContent.setContent(PanelStyle.getPreset(0));
            // Id 1234321 is what case 4120 focuses. Input is capped at 60 characters, sent by
            // button 4129, and cleared when response 2093 arrives.
            TextField msgInput = new TextField(1234321, "", new Rect((this.width - 158) / 2, 140, 158, 38), 0, 0, true);
            msgInput.setInputMode(2);
            msgInput.setMaxLength(60);
            msgInput.setIcon(new TiledItem(new Rect(0, 0, 24, 18), "spr_arrow_orange", false, 0, 14, 14));
            msgInput.activateField();
            this.messageBox = msgInput;
            this.messageForm.addChild(msgInput);
            // Send button; its id 4129 is handled in the item-event branch.
            this.messageForm.addChild(ScrollingTextWidget.create(4129, this.textRes.getString(580), (this.width - 60) / 2, 200, 60, 22));
            this.messageForm.addChild(this.createButtons(false));
            this.messageForm.addChild(this.chatContent);
            this.screenState = 13;
        } else if (kind == 1) {
            this.buildProfileForm();
            this.screenState = 4106;
        } else if (kind == 2) {
            this.buildResultsForm();
            this.buildProfileForm();
            this.screenState = 15;
        }
        this.mode = mode;
        // Laid out once, after every child of the chosen variant has been added.
        super.layout();
    }

    /**
     * The three dialog helpers differ only in the DialogBox style argument. The code passed in
     * comes back as ActionEvent.target when the dialog is answered, so each caller's code selects
     * its follow-up in handleEvent.
     */
    private void showQuestionDialog(int code, String text) {
        this.showModal(new DialogBox(this, code, text, 2));
    }

    private void showInfoDialog(int code, String text) {
        this.showModal(new DialogBox(this, code, text, 1));
    }

    private void showWarningDialog(int code, String text) {
        this.showModal(new DialogBox(this, code, text, 9));
    }

    /**
     * Callback of the HttpDownloader started by showProfile; the downloaded bytes become the
     * profile photo.
     */
    public void onData(byte[] data) {
        this.setPhoto(data);
    }

    /**
     * Any download failure shows the placeholder photo. showProfile also calls this directly when
     * the profile has no usable photo URL.
     */
    public void onError(Throwable error) {
        this.setPhoto(null);
    }

    public void onProgress(int progress) {
    }

    /**
     * Forms a variant never builds stay null, and any other state returns null. Callers such as
     * paint, update and refreshCommands use the result directly, so screenState may only take
     * values whose form exists for this kind.
     */
    private Screen currentScreen() {
        switch (this.screenState) {
            case 13: {
                return this.mainForm;
            }
            case 15: {
                return this.resultsForm;
            }
            case 4106: {
                return this.profileForm;
            }
            case 4107: {
                return this.messageForm;
            }
        }
        return null;
    }

    @Override
    public boolean handleEvent(final Event event) {
        switch (event.type) {
            case 1: {
                // Pointer-type events reach the active form only while no wait dialog is loading;
                // otherwise they fall through to the superclass.
                if (!this.isLoading()) {
                    this.currentScreen().handleEvent(event);
                    return true;
                }
                break;
            }
            case 2: {
                // Dialog answers: target is the code the dialog was opened with, and value
                // identifies the button pressed; each branch tests only the values it acts on.
                ActionEvent action = (ActionEvent) event;
                switch (action.target) {
                    // Code 25 comes from the type-6 warning and 39 from the empty friends-page
                    // warning; dismissing either leaves the screen.
                    case 25:
                    case 39: {
                        this.closeScreen();
                        return true;
                    }
                    // Code 33 is the exit question raised by button 281 and by handleBack. Only
                    // value 4 closes; any other answer keeps the screen.
                    case 33: {
                        this.onPause();
                        if (action.value == 4) {
                            this.closeScreen();
                        }
                        this.refreshCommands();
                        return true;
                    }
                    case 38: {
                        this.onPause();
                        this.screenState = 13;
                        return true;
                    }
                    // 40 is also the code given to ConnectScreen in case 2342343. On value 4 or 1
                    // the selected profile is fetched again; on the profile page the reply only
                    // refreshes remainingSends. The poll timer restarts at 15 seconds.
                    case 40: {
                        this.onPause();
                        if (action.value == 4 || action.value == 1) {
                            this.requestProfile(this.selectedUserId, this.textRes.getString(551));
                            this.idleMillis = 15000;
                        }
                        return true;
                    }
                    // Answer to the no-sends-left question; value 4 opens ConnectScreen.
                    case 2342343: {
                        this.onPause();
                        if (action.value == 4) {
                            this.showModal(new ConnectScreen(40));
                        }
                        return true;
                    }
                    // Follows the send-result dialogs. The friends list goes back to its results;
                    // the search flow leaves the message form for the profile.
                    case 2342345: {
                        this.onPause();
                        if (this.kind == 2) {
                            this.screenState = 15;
                        } else {
                            this.screenState = 4106;
                        }
                        this.refreshCommands();
                        return true;
                    }
                    // Follows a successful removal: the first friends page is loaded again so the
                    // list reflects the change.
                    case 2342348: {
                        this.onPause();
                        this.requestFriendsPage(0);
                        this.refreshCommands();
                        return true;
                    }
                    // Confirmed removal of selectedUserId, the last profile requested. The server
                    // reply arrives as response code 2072.
                    case 2342349: {
                        this.onPause();
                        if (action.value == 4) {
                            try {
                                final int targetId = this.selectedUserId;
                                GameView.openConnection(false).send(PacketFactory.removeFriend(GameSettings.getInstance().getUserId(), GameSettings.getInstance().getSessionId(), targetId));
                                GameView.getInstance().showDialog(this.textRes.getString(552), 160000L);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        this.refreshCommands();
                        return true;
                    }
                    // All other codes, such as 453434, 2342344 and 2342347, just close the dialog
                    // and rebind the soft keys.
                    default: {
                        this.onPause();
                        this.refreshCommands();
                        return true;
                    }
                }
            }
            case 4: {
                if (!this.isLoading()) {
                    final ItemEvent selection = (ItemEvent) event;
                    Widget target = selection.item;
                    if (target != null) {
                        final Widget parent = target.getParent();
                        // Rows of the results list. The list has id 12 and each row's id is the
                        // member's or friend's id, so choosing a row fetches that profile.
                        if (parent.id == 12) {
                            requestProfile(target.id, this.textRes.getString(550));
                            return true;
                        }
                        switch (target.id) {
                            // The first button of a form's button row, whose meaning depends on
                            // the page. On criteria it searches from page 0, on results it reopens
                            // the profile already loaded, and on the profile it asks the exit
                            // question.
                            case 276: {
                                switch (this.screenState) {
                                    case 13: {
                                        this.sendSearch(0);
                                        break;
                                    }
                                    case 15: {
                                        this.screenState = 4106;
                                        this.onShown();
                                        break;
                                    }
                                    case 4106: {
                                        this.showQuestionDialog(33, (this.mode == 12) ? this.textRes.getString(575) : this.textRes.getString(576));
                                        break;
                                    }
                                }
                                this.refreshCommands();
                                break;
                            }
                            case 277: {
                                this.handleBack(this.screenState);
                                break;
                            }
                            // Next page. The friends list pages its own list; the search flow
                            // sends the criteria again, read fresh from the fields, with the new
                            // page number.
                            case 278: {
                                if (this.kind == 2) {
                                    this.requestFriendsPage(this.nextPageNumber);
                                } else {
                                    this.sendSearch(this.nextPageNumber);
                                }
                                return true;
                            }
                            case 279: {
                                if (this.kind == 2) {
                                    this.requestFriendsPage(this.prevPageNumber);
                                } else {
                                    this.sendSearch(this.prevPageNumber);
                                }
                                return true;
                            }
                            case 281: {
                                this.showQuestionDialog(33, (this.mode == 12) ? this.textRes.getString(575) : this.textRes.getString(576));
                                break;
                            }
                            // Message button. The friends list hands off to ComposeScreen, while
                            // the search flow builds its own message form.
                            case 4120: {
                                if (this.kind == 2) {
                                    this.showModal(new ComposeScreen(1, this.selectedUserId, this.lastRecipient, ""));
                                } else if (this.remainingSends > 0) {
                                    // Hidden and cleared first, so headers from an earlier opening
                                    // do not pile up.
                                    this.chatContent.hide();
                                    this.chatContent.clearChildren();
                                    this.chatContent.showText("TO: " + this.recipientName, 29, 0);
                                    Screen.addSpacing(this.chatContent, 10);
                                    // Quota text is string 554, the count, then string 555; with 3
                                    // sends left it reads string554 + "3" + string555.
                                    RichTextView quotaLabel = new RichTextView(11111, new Rect((this.width - 180) / 2, 50, 180, 60), String.valueOf(this.textRes.getString(554)) + this.remainingSends + this.textRes.getString(555), 3, 0, null, true);
                                    quotaLabel.setLocked(false);
                                    this.chatContent.addChild(quotaLabel);
                                    Screen.addSpacing(this.chatContent, 10);
                                    this.chatContent.showText(this.textRes.getString(568), 29, 0);
                                    try {
                                        this.chatContent.show();
                                        this.chatContent.onShown();
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                    // Focus moves to the input before the switch to state 4107.
                                    // onShown and refreshCommands then show the message form and
                                    // its keys.
                                    this.messageForm.focusById(1234321);
                                    this.screenState = 4107;
                                    this.onShown();
                                    this.refreshCommands();
                                } else {
                                    // No sends left: asks question 2342343, which can open
                                    // ConnectScreen.
                                    this.showQuestionDialog(2342343, this.textRes.getString(582));
                                }
                                return true;
                            }
                            case 4129: {
                                if (this.remainingSends > 0) {
                                    if (this.messageBox.hasText()) {
                                        try {
                                            // The age bounds are computed here but are not part of the message packet.
                                            int minAge = -1;
                                            try {
                                                minAge = Integer.parseInt(this.minAgeField.getText());
                                            } catch (Exception e2) {
                                                minAge = -1;
                                            }
                                            // Clamped to 10..99. Unparsable text gives -1, so the
                                            // result is 10; "150" gives 99.
                                            minAge = Math.min(Math.max(10, minAge), 99);
                                            int maxAge = -1;
                                            try {
                                                maxAge = Integer.parseInt(this.maxAgeField.getText());
                                            } catch (Exception e2) {
                                                maxAge = -1;
                                            }
                                            if (maxAge < 0) {
                                                maxAge = 99;
                                            }
                                            maxAge = Math.min(99, maxAge);
                                            // The maximum defaults to 99 and never falls below the
                                            // minimum: min "30" with max "20" gives 30.
                                            maxAge = Math.max(maxAge, minAge);
                                            // The message goes to pendingUserId, the last profile
                                            // fetched successfully. Its reply comes back as
                                            // response 2093.
                                            GameView.openConnection(false).send(PacketFactory.createMessage(GameSettings.getInstance().getUserId(), GameSettings.getInstance().getSessionId(), this.pendingUserId, 1, this.messageBox.getText(), 13L));
                                            GameView.getInstance().showDialog(this.textRes.getString(549), 160000L);
                                        } catch (IOException e3) {
                                            e3.printStackTrace();
                                            this.showWarningDialog(2342344, this.textRes.getString(560)); // not sent: the form stays, with the text
                                        }
                                    } else {
                                        // Empty input: warning 2342344, which only closes itself.
                                        this.showWarningDialog(2342344, this.textRes.getString(583));
                                    }
                                } else {
                                    this.showQuestionDialog(2342343, this.textRes.getString(582));
                                }
                                return true;
                            }
                            // Remove button, friends list only; confirmation returns as code
                            // 2342349.
                            case 123123: {
                                this.showQuestionDialog(2342349, this.textRes.getString(588));
                                return true;
                            }
                        }
                    }
                    // Every other item event is consumed while not loading.
                    return true;
                }
                break;
            }
            case 5: {
                if (!this.isLoading()) {
                    final Screen activeScreen = this.currentScreen();
                    // A form with its own loading overlay takes the key itself.
                    if (activeScreen.isLoading()) {
                        return activeScreen.handleEvent(event);
                    }
                    final int keyCode = ((KeyPressEvent) event).keyCode;
                    switch (keyCode) {
                        // Key 1 closes the single-profile variant and searches from page 0 on the
                        // criteria page. Elsewhere it posts an ItemEvent for the focused widget,
                        // which then comes back through the item branch.
                        case 1: {
                            if (this.kind == 1) {
                                this.closeScreen();
                            } else if (this.kind == 0 && this.screenState == 13) {
                                this.sendSearch(0);
                            } else {
                                final Widget activeItem = activeScreen.getActive();
                                if (activeItem != null) {
                                    GameView.addMessage(new ItemEvent(activeItem));
                                }
                            }
                            break;
                        }
                        case 2: {
                            this.handleBack(this.screenState);
                            break;
                        }
                    }
                    // Any other key is swallowed.
                    return true;
                }
                break;
            }
            case 6: {
                // Warning code 25; dismissing it closes the screen.
                this.showWarningDialog(25, this.textRes.getString(560));
                GameView.getInstance().setPaused(false);
                return true;
            }
            case 10: { // the message form or the message packs over this screen are done
                this.onPause();
                return true;
            }
            // A page of the friends list.
            case 257: {
                if (!this.isLoading()) {
                    final FileListEvent filesEvent = (FileListEvent) event;
                    // An empty page shows warning 39, whose dismissal closes the screen.
                    if (filesEvent.files.length > 0) {
                        this.prevPageNumber = filesEvent.prevPage;
                        this.nextPageNumber = filesEvent.nextPage;
                        if (this.resultsList != null) {
                            this.resultsList.clearChildren();
                        }
                        final FileEntry[] entries = filesEvent.files;
                        for (int i = 0; i < entries.length; ++i) {
                            // Status 0 gets the plain placeholder icon, any other status the green
                            // one. The width is widened by 4 pixels as a gap before the text.
                            TiledItem icon = new TiledItem(new Rect(0, 0, 32, 32), (entries[i].status == 0) ? "no_photo" : "no_photo_green", false, 0);
                            try {
                                icon.show();
                                icon.setWidth(icon.width + 4);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            // For a friend named Ann with status 1 the markup is "<item 0><font
                            // 0>Ann\n<font 2>online"; item 0 is the icon in the array below.
                            final String content = new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("<item 0>").toString()).append("<font 0>").append(entries[i].name).append("\n").toString()).append("<font 2>").append((entries[i].status == 0) ? "offline" : "online").toString()).toString();
                            final RichTextView entry = new RichTextView(entries[i].id, new Rect(0, 0, 0, 320), content, 0, 2, new TiledItem[] { icon }, true);
                            entry.setStyles(PanelStyle.getPreset(10), PanelStyle.getPreset(10));
                            entry.tag = new Integer(101);
                            entry.setOverlay(ScrollingTextWidget.createCompact(0, "View", 50, 22));
                            try {
                                entry.show();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            this.resultsList.addChild(entry);
                            entry.setLocked(true);
                        }
                        // The pager row goes after the last entry.
                        this.addPagerCommands(this.resultsList);
                        this.resultsList.showScrollBar = true;
                        this.resultsList.onShown();
                        this.focusById(this.resultsForm.id);
                        this.resultsForm.focusById(this.resultsList.id);
                        if (entries.length > 0) {
                            this.resultsList.findChildById(entries[0].id);
                        }
                        this.screenState = 15;
                    } else {
                        this.showWarningDialog(39, this.textRes.getString(noResultsTextId));
                    }
                    // Unpaused on both outcomes, ending the wait dialog's pause.
                    GameView.getInstance().setPaused(false);
                    return true;
                }
                break;
            }
            case 261: {
                final MemberProfile detail = (MemberProfile) event;
                // A reply that arrives while the profile page is already shown comes from a poll
                // or retry. showProfile then only updates remainingSends, except in the
                // single-profile variant, which rebuilds.
                this.showProfile(detail, this.screenState == 4106);
                if (this.screenState != 4106) {
                    this.screenState = 4106;
                    this.onShown();
                    this.refreshCommands();
                }
                GameView.getInstance().setPaused(false);
                return true;
            }
            case 262: {
                // Country options come from local data, loaded once and shared with showProfile.
                // The other three lists come from the event.
                if (this.countryOptions == null) {
                    this.countryOptions = GameSettings.loadCountries();
                }
                for (int i = 0; i < this.countryOptions.length; ++i) {
                    this.countryChoice.addItem(ScrollingTextWidget.create(this.countryOptions[i].code, this.countryOptions[i].text, 0, 0, 150, 16));
                }
                final SearchOptionsEvent settings = (SearchOptionsEvent) event;
                this.bodyTypeOptions = settings.bodyTypes;
                this.smokerOptions = settings.smokers;
                this.drinkerOptions = settings.drinkers;
                fillChoices(this.bodyTypeOptions, this.bodyTypeChoice);
                fillChoices(this.smokerOptions, this.smokerChoice);
                fillChoices(this.drinkerOptions, this.drinkerChoice);
                GameView.getInstance().setPaused(false);
                return true;
            }
            case 303: {
                final EntryListPacket listResult = (EntryListPacket) event;
                // Search results. An empty list shows info 453434 and returns to the criteria
                // form.
                if (listResult.entries.length > 0) {
                    this.showResults(listResult);
                    this.screenState = 15;
                    this.refreshCommands();
                } else {
                    this.showInfoDialog(453434, this.textRes.getString(emptyListTextId));
                    this.screenState = 13;
                }
                GameView.getInstance().setPaused(false);
                return true;
            }
            case 306: {
                final ResponseEvent response = (ResponseEvent) event;
                GameView.getInstance().setPaused(false);
                switch (response.code) {
                    // Remove reply. On success, info 2342348 reloads the friends list when
                    // dismissed; on failure, a warning is shown and the view stays on the profile.
                    case 2072: {
                        try {
                            this.onPause();
                            if (response.status == 0) {
                                this.showInfoDialog(2342348, this.textRes.getString(587));
                            } else {
                                this.showWarningDialog(2342347, this.textRes.getString(586));
                                this.screenState = 4106;
                            }
                        } catch (Exception e4) {
                            e4.printStackTrace();
                        }
                        return true;
                    }
                    case 2093: {
                        // While a ComposeScreen overlay is loading, the reply belongs to it and
                        // goes to the superclass.
                        if (this.isLoading() && this.getOverlay() instanceof ComposeScreen) {
                            return super.handleEvent(event);
                        }
                        this.onPause();
                        if (response.status == 0) {
                            this.showInfoDialog(2342345, this.textRes.getString(584));
                            // Only a successful send uses up one of the remaining sends.
                            --this.remainingSends;
                        } else {
                            this.showWarningDialog(2342345, response.message);
                        }
                        // The input is cleared whether the send succeeded or failed.
                        this.messageBox.setText("");
                        return true;
                    }
                    case 2096: {
                        this.onPause();
                        // For code 2096 only a failure is shown; success just closes the wait
                        // dialog.
                        if (response.status != 0) {
                            this.showWarningDialog(2342345, response.message);
                        }
                        return true;
                    }
                }
                // Unknown response codes fall through to the superclass.
                break;
            }
        }
        return super.handleEvent(event);
    }

    /**
     * Closes the open dialog and rebinds the soft keys. Most dialog-answer branches start with it.
     */
    public void onPause() {
        super.closeDialog();
        this.refreshCommands();
    }

    /**
     * selectedUserId is set before sending, so a later remove or poll targets this user even if
     * the send fails. pendingUserId changes only after a successful send. The reply arrives as
     * event type 261.
     */
    private void requestProfile(int userId, String statusText) {
        try {
            this.selectedUserId = userId;
            GameView.openConnection(false).send(PacketFactory.createProfileRequest(GameSettings.getInstance().getUserId(), GameSettings.getInstance().getSessionId(), userId));
            GameView.getInstance().showDialog(statusText, 160000L);
            this.pendingUserId = userId;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one 150x16 item per record, using the record id as the item id. A null array adds
     * nothing.
     */
    private static void fillChoices(final StreamRecord[] records, final ChoiceField choice) {
        if (records != null) {
            for (int i = 0; i < records.length; ++i) {
                choice.addItem(ScrollingTextWidget.create(records[i].id, records[i].text, 0, 0, 150, 16));
            }
        }
    }

    /**
     * Goes one level back: message to profile, profile to results, results to criteria. On a top
     * page it asks the exit question instead.
     */
    private void handleBack(final int screen) {
        switch (screen) {
            case 13: {
                this.showQuestionDialog(33, (this.mode == 12) ? this.textRes.getString(575) : this.textRes.getString(576));
                break;
            }
            case 15: {
                if (this.kind == 2) {
                    this.showQuestionDialog(33, (this.mode == 12) ? this.textRes.getString(575) : this.textRes.getString(576));
                } else {
                    this.screenState = 13;
                    // Leaving results for the criteria form clears the download queue.
                    HttpDownloader.clearQueue();
                }
                this.onShown();
                break;
            }
            case 4106: {
                if (this.kind != 1) { // the single profile (kind 1) has no results page to go back to
                    this.screenState = 15;
                }
                this.onShown();
                break;
            }
            case 4107: {
                this.screenState = 4106;
                this.onShown();
                break;
            }
        }
        this.refreshCommands();
    }

    /**
     * Lays out the active form, then gives the HUD the focused widget's handler if it has one, and
     * the form's command bar otherwise.
     */
    private void refreshCommands() {
        this.currentScreen().layout();
        Widget focused;
        if ((focused = this.currentScreen().getActive()) != null && focused.getHandler() != null) {
            HudOverlay.setCurrent(focused.getHandler());
        } else {
            HudOverlay.setCurrent(this.currentScreen().getCommandBar());
        }
    }

    /**
     * Label, a 4-pixel gap, then a 150-wide input row, all added to the list in that order.
     */
    private static TextField addTextField(final ListPanel list, final String value, final String label, final int width, final int height, final int style) {
        list.showText(label, 20, 0);
        Screen.addSpacing(list, 4);
        return PhotoUploadForm.createInputRow(value, list, 20, width, height, style, 150, false);
    }

    /**
     * The choice starts empty; its items are added when the search options arrive (event 262).
     */
    private ChoiceField addChoice(final ListPanel list, final int id, final String label) {
        list.showText(label, 20, 0);
        Screen.addSpacing(list, 4);
        final ChoiceField choice = new ChoiceField(id, new Rect(0, 0, 10, 18), 0, this);
        list.addChild(choice);
        return choice;
    }

    /**
     * Forms sit at y 32 with height 288, below the title and filling the 320-pixel screen. Kind 1
     * gets a single Close command; other kinds get Search and Exit only on forms built with
     * defaultButton, which is only the criteria form.
     */
    private Screen createForm(final String caption, final boolean green, final boolean defaultButton) {
        final Screen form = new Screen(1, new Rect(0, 32, 240, 288), 0, Screen.defaultStyle, (this.kind == 1) ? 1 : (defaultButton ? 3 : 2));
        if (this.kind != 1) {
            if (defaultButton) {
                form.getCommandBar().addCommand(1, 1, "Search");
                form.getCommandBar().addCommand(2, 2, "Exit");
            }
        } else {
            form.getCommandBar().addCommand(1, 1, "Close");
        }
        final ScrollingTextWidget panel = new ScrollingTextWidget(0, null, this.bounds, 0);
        // The green frame uses two identically set BorderFrames, one for each image slot of the
        // panel.
        if (green) {
            BorderFrame borderA;
            (borderA = new BorderFrame("mbox_green_border", 32, 32)).frameBottom = 3;
            borderA.frameBottomLeft = 5;
            borderA.frameLeft = 3;
            borderA.frameCenter = 3;
            BorderFrame borderB;
            (borderB = new BorderFrame("mbox_green_border", 32, 32)).frameBottom = 3;
            borderB.frameBottomLeft = 5;
            borderB.frameLeft = 3;
            borderB.frameCenter = 3;
            panel.setImages(borderA, borderB);
        } else {
            panel.setImages(PanelStyle.getPreset(0), new TitledBorder(caption));
        }
        panel.setVisible(false);
        form.addChild(panel);
        return form;
    }

    /**
     * Two 60-wide buttons with a 17-pixel gap make 137 pixels; for a width of 240, x = (240 - 137)
     * / 2 = 51. Both rows end with exit button 281. The first button is 276 (search/advance) or
     * 277 (back).
     */
    private HorizontalMenu createButtons(final boolean withSearch) {
        HorizontalMenu row = new HorizontalMenu(0, new Rect((this.width - 137) / 2, 235, 137, 22), 0);
        row.showCursor = false;
        row.deferToParent = true;
        if (withSearch) {
            row.addChild(ScrollingTextWidget.create(276, this.textRes.getString(545), 0, 0, 60, 22));
            Screen.addSpacing(row, 17);
            row.addChild(ScrollingTextWidget.create(281, this.textRes.getString(546), 0, 0, 60, 22));
        } else {
            row.addChild(ScrollingTextWidget.create(277, this.textRes.getString(547), 0, 0, 60, 22));
            Screen.addSpacing(row, 17);
            row.addChild(ScrollingTextWidget.create(281, this.textRes.getString(546), 0, 0, 60, 22));
        }
        return row;
    }

    /**
     * id and operation are ignored; only minAgeField registers this listener, so every minimum-age
     * edit revalidates the maximum.
     */
    public void onFieldEvent(final int id, final int operation) {
        this.maxAgeField.validate();
    }

    private void addPagerCommands(final ListPanel list) {
        // Added only when a neighbour page exists. With prev -1 and next 2, the row holds just the
        // next button.
        if (this.prevPageNumber != -1 || this.nextPageNumber != -1) {
            final Rect bounds = new Rect(0, 0, 240, 22);
            final String rewindLabel = this.textRes.getString(556);
            final String nextLabel = this.textRes.getString(557);
            // These locals only record which buttons to add; the buttons themselves use 279 and
            // 278.
            final int rewindId = (this.prevPageNumber == -1) ? -1 : 279;
            final int nextId = (this.nextPageNumber == -1) ? -1 : 278;
            final HorizontalMenu row = new HorizontalMenu(280, bounds, 0);
            row.showCursor = false;
            if (-1 != rewindId) {
                ScrollingTextWidget btn;
                (btn = ScrollingTextWidget.create(279, rewindLabel, 0, 0, 65, 22)).kind = 36;
                row.addChild(btn);
            }
            if (-1 != nextId) {
                ScrollingTextWidget btn;
                (btn = ScrollingTextWidget.create(278, nextLabel, 0, 0, 65, 22)).kind = 40;
                row.addChild(btn);
            }
            try {
                row.show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            list.addChild(row);
        }
    }

    /**
     * Fills the results list from a search reply. Each photo is fetched from its URL, with
     * "no_photo" shown until then.
     */
    private void showResults(final EntryListPacket packet) {
        this.prevPageNumber = packet.prevPage;
        this.nextPageNumber = packet.nextPage;
        if (this.resultsList != null) {
            this.resultsList.clearChildren();
        }
        final PersonEntry[] people = packet.entries;
        for (int i = 0; i < people.length; ++i) {
            final RemoteImageView image = new RemoteImageView(people[i].photoUrl, this.resultsList, new Rect(0, 0, 32, 32), "no_photo");
            try {
                image.show();
                image.setWidth(image.width + 4);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            final TiledItem[] entries = { image };
            // Name "Ann", address "Oslo" and empty version give "<item 0><font 0>Ann (Oslo
            // )\n<font 2>" plus the region. The bracket part is dropped only when both address and
            // version are empty.
            final String content = new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("").append("<item 0>").toString()).append("<font 0>").append(people[i].name).append((people[i].address.length() <= 0 && people[i].version.length() <= 0) ? "" : (new StringBuffer().append(" (").append(people[i].address).append(" ").append(people[i].version).append(")").toString())).append("\n").toString()).append("<font 2>").append(people[i].region).toString();
            final RichTextView entry = new RichTextView(people[i].id, new Rect(0, 0, 0, 320), content, 0, 2, entries, true);
            entry.setStyles(PanelStyle.getPreset(10), PanelStyle.getPreset(10));
            entry.tag = new Integer(101);
            entry.setOverlay(ScrollingTextWidget.createCompact(0, "View", 50, 22));
            try {
                entry.show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            this.resultsList.addChild(entry);
        }
        this.addPagerCommands(this.resultsList);
        this.resultsList.showScrollBar = true;
        this.resultsList.onShown();
        this.focusById(this.resultsForm.id);
        this.resultsForm.focusById(this.resultsList.id);
        if (people.length > 0) {
            this.resultsList.findChildById(people[0].id);
        }
    }

    private void buildResultsForm() {
        // The friends list has no button row, so its panel and list are 22 pixels taller (216 vs
        // 194, 200 vs 178), the height of that row.
        this.resultsForm = this.createForm((this.kind == 2) ? "Select Friend:" : this.textRes.getString(564), false, false);
        final ScrollingTextWidget panel = new ScrollingTextWidget(0, null, new Rect((this.width - 228) / 2, 30, 228, (this.kind == 2) ? 216 : 194), 0);
        panel.setImages(PanelStyle.getPreset(0), PanelStyle.getPreset(14));
        panel.setVisible(false);
        this.resultsForm.addChild(panel);
        if (this.resultsList != null) {
            this.resultsList.clearChildren();
        }
        // Id 12 is what the item-event branch checks to treat a selection as a result row.
        this.resultsList = new ListPanel(12, new Rect((this.width - 224) / 2, 39, 224, (this.kind == 2) ? 200 : 178), null, 0);
        this.resultsList.showHighlight = true;
        this.resultsList.highlightColor = 11198439;
        this.resultsList.setContent(PanelStyle.getPreset(0));
        this.resultsList.onShown();
        this.resultsList.clearActive();
        this.resultsForm.addChild(this.resultsList);
        if (this.kind != 2) {
            this.resultsForm.addChild(this.createButtons(false));
        }
    }

    /**
     * The profile area has id 111212. Kind 0 adds a message button and the back/exit row, kind 2 a
     * compose button and Remove, and kind 1 neither.
     */
    private void buildProfileForm() {
        this.profileForm = this.createForm(this.textRes.getString(577), true, false);
        this.profileContent = new ListPanel(111212, new Rect((this.width - 228) / 2, 20, 228, 320), null, 0);
        this.profileContent.inset = 0;
        this.profileContent.showScrollBar = false;
        this.profileContent.showHighlight = false;
        this.profileContent.setContent(PanelStyle.getPreset(0));
        if (this.kind == 0) {
            this.profileForm.addChild(ScrollingTextWidget.create(4120, this.textRes.getString(578), (this.width - 90) / 2, 200, 90, 22));
            this.profileForm.addChild(this.createButtons(false));
        } else if (this.kind == 2) {
            this.profileForm.addChild(ScrollingTextWidget.create(4120, this.textRes.getString(579), (this.width - 90) / 2, 200, 90, 22));
            this.profileForm.addChild(ScrollingTextWidget.create(123123, "Remove", (this.width - 60) / 2, 224, 60, 22));
        }
        this.profileForm.addChild(this.profileContent);
    }

    /**
     * Null input, 16 bytes or fewer, or a decode failure all give the placeholder. If even that
     * fails, image stays null and is still set on the tile.
     */
    private void setPhoto(final byte[] array) {
        FrameImage image = null;
        try {
            if (array != null && array.length > 16) {
                image = new FrameImage(null, array, array.length);
            } else {
                image = new FrameImage("no_photo_big", 0, 0);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            try {
                image = new FrameImage("no_photo_big", 0, 0);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        // Relies on showProfile having created profilePhoto before the download completes.
        this.profilePhoto.setTileImage(image);
        this.profileContent.onShown();
    }

    private void showProfile(final MemberProfile profile, final boolean updateOnly) {
        // A refresh of a profile already shown only takes the new send count, without rebuilding
        // the page.
        if (updateOnly && this.kind != 1) {
            this.remainingSends = profile.priceCents;
        } else {
            this.profileContent.clearChildren();
            final PanelStyle textStyle = new PanelStyle(12119552, 12119552, 12119552);
            textStyle.setMargins(28, 0, 0, 0);
            try {
                (this.profilePhoto = new TiledItem(new Rect(), new FrameImage("no_photo_big", 0, 0), 6)).show();
                this.profilePhoto.setWidth(this.profilePhoto.width + 4);
                this.profilePhoto.setLocked(false);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // Nick "sam" with first name "Sam" and empty last name gives "sam(Sam )". The bracket
            // part appears when either name is non-empty.
            this.recipientName = new StringBuffer().append(profile.nick).append((profile.firstName.length() <= 0 && profile.lastName.length() <= 0) ? "" : ("(" + profile.firstName + " " + profile.lastName + ")")).toString();
            if (this.recipientName.length() == 0) {
                // Kept non-empty so the header row always has text.
                this.recipientName = " ";
            }
            this.lastRecipient = this.recipientName;
            this.profileContent.showText(this.recipientName, 29, 0);
            Screen.addSpacing(this.profileContent, 3);
            Screen.applyStyle(this.profileContent, 5, textStyle);
            if (this.countryOptions == null) {
                this.countryOptions = GameSettings.loadCountries();
            }
            int countryIndex = -1;
            if (profile != null) {
                // Linear search by country code; with no match, the Country line is left blank.
                for (int j = 0; j < this.countryOptions.length; ++j) {
                    if (this.countryOptions[j].code == profile.country) {
                        countryIndex = j;
                        break;
                    }
                }
            }
            // "<item 0>" refers to the photo tile passed in the array, and is only written when
            // the tile exists.
            final RichTextView basicInfo = new RichTextView(11111, new Rect(0, 50, 230, 100), new StringBuffer().append((this.profilePhoto != null) ? "<item 0>" : "").append("<font 0>Age:<font 2> ").append(profile.age).append("\n").append("<font 0>Country:<font 2> ").append((countryIndex > -1) ? this.countryOptions[countryIndex].text : "").append("\n").append("<font 0>Gender:<font 2> ").append(profile.gender).append("\n").toString(), 0, 2, new TiledItem[] { this.profilePhoto }, true);
            basicInfo.setLocked(false);
            basicInfo.setStyles(textStyle, textStyle);
            this.profileContent.addChild(basicInfo);
            Screen.applyStyle(this.profileContent, 5, textStyle);
            Screen.addSpacing(this.profileContent, 15);
            final RichTextView interestInfo = new RichTextView(11111, new Rect(0, 62, 230, 70), new StringBuffer().append("<font 0>I am:<font 2> ").append(profile.disclosure).append("\n").append("<font 0>Interested in:<font 2> ").append(profile.interests).append("\n").append("<font 0>About:<font 2> ").append(profile.about).toString(), 0, 2, new TiledItem[] { this.profilePhoto }, true);
            interestInfo.autoScroll = true;
            final PanelStyle aboutStyle;
            (aboutStyle = new PanelStyle(10999808, 10999808, 10999808)).setMargins(28, 0, 0, 0);
            interestInfo.setStyles(aboutStyle, aboutStyle);
            this.profileContent.addChild(interestInfo);
            Screen.addSpacing(this.profileContent, 10);
            // A value of 0 here enables the poll in update() and sends the message button to the
            // connect question.
            this.remainingSends = profile.priceCents;
            try {
                if (this.profileContent.isShown()) {
                    this.profileContent.show();
                } else {
                    this.profileContent.show();
                }
            } catch (Throwable t2) {
                t2.printStackTrace();
            }
            this.profileContent.clearActive();
            this.profileContent.showScrollBar = interestInfo.isUnlocked();
            // Focuses the message or compose button; the single-profile form has no control with
            // that id.
            this.profileForm.focusById(4120);
            String imageUrl = null;
            if (profile != null) {
                imageUrl = profile.photoUrl;
            }
            // A URL longer than two characters starts an asynchronous download. If the downloader
            // cannot be created, the placeholder simply stays.
            if (imageUrl != null && imageUrl.length() > 2) {
                // The downloader reports the photo back through onData/onError.
                try {
                    new HttpDownloader(imageUrl, (ResponseListener) this, true);
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            // With no usable URL, the placeholder is set straight away through onError.
            this.onError(new Exception());
        }
    }

    private void sendSearch(final int page) {
        try {
            int ageMin = -1;
            try {
                // Non-numeric age text, including an empty field, is sent as -1; "18" is sent as
                // 18.
                ageMin = Integer.parseInt(this.minAgeField.getText());
            } catch (Exception e) {
                ageMin = -1;
            }
            int ageMax = -1;
            try {
                ageMax = Integer.parseInt(this.maxAgeField.getText());
            } catch (Exception e2) {
                ageMax = -1;
            }
            final int bodyCode = this.bodyTypeChoice.getSelectedId();
            final int originCode = this.countryChoice.getSelectedId();
            final int smokerCode = this.smokerChoice.getSelectedId();
            final int drinkerCode = this.drinkerChoice.getSelectedId();
            // Pages hold 6 entries, and the final flag is 1 only for page 0. The reply arrives as
            // event type 303.
            GameView.openConnection(false).send(PacketFactory.createSearchPacket(GameSettings.getInstance().getUserId(), GameSettings.getInstance().getSessionId(), this.cityField.getText(), this.regionField.getText(), this.nickField.getText(), (byte) ageMin, (byte) ageMax, bodyCode, originCode, smokerCode, drinkerCode, page, 6, (page == 0) ? ((byte) 1) : ((byte) 0)));
            GameView.getInstance().showDialog(this.textRes.getString(553), 160000L);
        } catch (IOException e3) {
            e3.printStackTrace();
        }
    }

    private void requestFriendsPage(final int page) {
        try {
            // Asks for 6 friends per page, matching the search page size, and shows the same wait
            // text.
            GameView.openConnection(false).send(PacketFactory.createFriendsPageRequest(GameSettings.getInstance().getUserId(), GameSettings.getInstance().getSessionId(), page, 6));
            GameView.getInstance().showDialog(this.textRes.getString(553), 160000L);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShow() {
        try {
            super.onShow();
            // Shows the forms this kind built; the forms it did not build stay null and are
            // skipped.
            if (this.kind == 0) {
                this.mainForm.show();
                this.resultsForm.show();
                this.profileForm.show();
                this.messageForm.show();
            } else if (this.kind == 1) {
                this.profileForm.show();
            } else if (this.kind == 2) {
                this.resultsForm.show();
                this.profileForm.show();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            if (this.kind == 0) {
                // Asks for the criteria option lists; the choice fields are filled when event type
                // 262 arrives.
                GameView.openConnection(false).send(PacketFactory.createSearchChoicesRequest(GameSettings.getInstance().getUserId(), GameSettings.getInstance().getSessionId()));
                GameView.getInstance().showDialog(this.textRes.getString(548), 160000L);
            } else if (this.kind == 1) {
                // The single-profile variant fetches the profile of the logged-in user id.
                this.requestProfile(GameSettings.getInstance().getUserId(), this.textRes.getString(550));
            } else if (this.kind == 2) {
                this.requestFriendsPage(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHide() {
        // Mirrors onShow, hiding and removing only the forms this kind built before the superclass
        // hides.
        if (this.kind == 0) {
            this.mainForm.onHide();
            this.resultsForm.onHide();
            this.profileForm.onHide();
            this.messageForm.onHide();
            this.removeChildById(this.mainForm.id);
            this.removeChildById(this.resultsForm.id);
            this.removeChildById(this.profileForm.id);
            this.removeChildById(this.messageForm.id);
            super.onHide();
        } else if (this.kind == 1) {
            this.profileForm.onHide();
            this.removeChildById(this.profileForm.id);
            super.onHide();
        } else if (this.kind == 2) {
            this.resultsForm.onHide();
            this.profileForm.onHide();
            this.removeChildById(this.resultsForm.id);
            this.removeChildById(this.profileForm.id);
            super.onHide();
        }
    }

    @Override
    public synchronized void paint(final Graphics graphics) {
        // Order matters: background first, then the active form, then dialogs and overlays and the
        // soft keys drawn over it.
        super.paint(graphics);
        this.currentScreen().paint(graphics);
        super.paintOverlay(graphics);
        super.paintSoftKeys(graphics);
    }

    @Override
    public void update(final long millis) {
        // With no sends left on the profile page, the profile is re-requested every 15 seconds.
        if (this.kind == 0 && this.remainingSends <= 0 && this.screenState == 4106 && !this.isLoading() && this.idleMillis > 0) {
            // Counts down by the frame time; at 16 ms per update the profile is fetched again
            // after about 938 updates. The reset below lets the countdown run again, since it
            // stops at zero otherwise.
            this.idleMillis -= (int) millis;
            if (this.idleMillis <= 0) {
                this.requestProfile(this.selectedUserId, this.textRes.getString(551));
                this.idleMillis = 15000;
            }
        }
        try {
            super.update(millis);
            // The superclass and the active form are updated in one try block, so an exception is
            // printed rather than propagated.
            this.currentScreen().update(millis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears pending downloads, then hands control to the screen type given by mode.
     */
    private void closeScreen() {
        HttpDownloader.clearQueue();
        ScreenManager.getInstance().setType(this.mode);
    }
}
