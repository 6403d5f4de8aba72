/*
 * Runs a two-page profile screen. Page 13 is an edit form with text and choice fields. Page 15
 * shows the photo, with items that open the camera, ask to delete the photo, send the edited
 * profile, or reload. handleEvent is the hub: key presses, item clicks and dialog answers move
 * screenState between the pages, while reply events 267, 270, 306 and 6 drive the request chain.
 * The upload path is camera, onPhotoCaptured, question 34, photo request, event 267, HttpUpload,
 * then onStatusReceived or onRequestError. GameView's pause flag and splash text show progress and
 * are cleared as each reply arrives.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class PhotoUploadForm extends Screen implements ResponseListener {

    /**
     * Full reload countdown; timeoutRemaining starts from it and is set back to it whenever the
     * reload item is hidden.
     */
    private int timeoutMillis;
    /**
     * Resource string ids for the camera failure dialog, indexed directly by the code passed to
     * onCameraError.
     */
    private static final int[] cameraErrors = {
            509, 510, 511, 512
    };
    /**
     * Area of each sub-form's titled background panel: x 4, 232 wide and 266 high.
     */
    private Rect contentBounds;
    private ListPanel formPanel;
    private ListPanel displayPanel;
    private Screen uploadForm;
    private Screen resultForm;
    private TextField nameInput;
    private TextField surnameInput;
    private TextField dobInput;
    private ChoiceField hairColorInput;
    private ChoiceField countryInput;
    private ChoiceField eyeColorInput;
    private ChoiceField skinToneInput;
    private TextField disclosureInput;
    /**
     * 13 while the edit form is active, 15 while the photo page is; these are the only two values
     * ever assigned, and activeForm maps each to its sub-form.
     */
    private int screenState;
    /**
     * Displayable that was current before the camera opened; put back when the camera reports a
     * photo, an error or a dismissal.
     */
    private Displayable previousDisplayable;
    /**
     * Screen type to switch to when leaving; a value of 12 also selects which text the leave
     * question shows.
     */
    private int mode;
    /**
     * Choice dictionaries taken from the first profile reply; once colorOptions is non-null, later
     * replies no longer refill the fields, so user edits are kept.
     */
    private IdNameEntry[] colorOptions;
    private IdNameEntry[] eyeColorOptions;
    private IdNameEntry[] skinOptions;
    private TiledItem photoImage = null;
    /**
     * Bytes from the camera, kept for the upload and dropped on success or when the screen hides.
     */
    private byte[] pendingPhoto;
    /**
     * Counts down in update; reaching zero or below shows the reload item.
     */
    private int timeoutRemaining;
    private ScrollingTextWidget reloadButton;
    /**
     * True until the first photo is shown; while it is true a profile reply does not set
     * reloading, so the first photo appears without the reload notice.
     */
    private boolean firstLoad = true;
    private GameSettings resources;
    /**
     * Set once countries are added to countryInput, so repeated profile replies do not append them
     * again.
     */
    private boolean choicesLoaded = false;
    /**
     * Shared by all instances: incremented when a photo download starts, decremented in onData and
     * onError, and only printed to the log.
     */
    private static int photoDownloads = 0;

    /**
     * Set while a delete request waits for its reply; response 2087 is acted on only while it is
     * set, and every 306 response or type 6 event clears it.
     */
    private boolean deletingPhoto;
    /**
     * When set, showPhoto posts notice 52 and hides the reload item; update also stops the
     * countdown while it is set.
     */
    private boolean reloading;

    /**
     * Builds both sub-forms up front; only the header is added as a direct child, and paint,
     * update and handleEvent reach the sub-forms through activeForm.
     */
    public PhotoUploadForm(final int mode) {
        this.reloading = false;
        this.timeoutMillis = 15000;
        this.contentBounds = new Rect(4, 0, 232, 266);
        this.timeoutRemaining = this.timeoutMillis;
        this.resources = GameSettings.getInstance();
        this.init();
        super.addChild(createHeader(this.resources.getString(529), 0));
        this.uploadForm = this.createSubForm(this.resources.getString(530), this.resources.getString(523), 3, true);
        this.uploadForm.focusChild(0);
        // Centered horizontally: x = (width - 164) / 2, e.g. 38 when width is 240.
        this.formPanel = new ListPanel(10, new Rect((this.width - 164) / 2, 50, 164, 178), null, 0);
        this.formPanel.showHighlight = false;
        this.formPanel.setContent(PanelStyle.getPreset(0));
        // Each text helper adds a label row and then an input row, with minimum length 0 and the
        // last argument as the maximum: 16, 16, 10 and later 255 characters.
        this.nameInput = createTextField(this.formPanel, "", this.resources.getString(532), 3, 16);
        this.surnameInput = createTextField(this.formPanel, "", this.resources.getString(533), 3, 16);
        this.dobInput = createTextField(this.formPanel, "", this.resources.getString(534), 5, 10);
        this.formPanel.showText(this.resources.getString(535), 24, 2);
        // Choice fields 19 to 22 start empty; their options come from the profile reply in the
        // type 270 branch.
        this.hairColorInput = createChoice(this.formPanel, 19, this.resources.getString(536), this.uploadForm);
        addSpacer(this.formPanel, 2);
        this.countryInput = createChoice(this.formPanel, 20, this.resources.getString(537), this.uploadForm);
        addSpacer(this.formPanel, 2);
        this.eyeColorInput = createChoice(this.formPanel, 21, this.resources.getString(538), this.uploadForm);
        addSpacer(this.formPanel, 2);
        this.skinToneInput = createChoice(this.formPanel, 22, this.resources.getString(539), this.uploadForm);
        addSpacer(this.formPanel, 2);
        this.disclosureInput = createTextFieldWithFlag(this.formPanel, "", this.resources.getString(540), 0, 255, true);
        this.uploadForm.addChild(this.createButtonBar(true));
        this.uploadForm.addChild(this.formPanel);
        this.resultForm = this.createSubForm(this.resources.getString(531), this.resources.getString(522), 3, false);
        final ScrollingTextWidget item = new ScrollingTextWidget(0, null, new Rect((this.width - 228) / 2, 50, 228, 181), 0);
        item.setImages(PanelStyle.getPreset(0), PanelStyle.getPreset(14));
        item.setLocked(false);
        this.resultForm.addChild(item);
        this.displayPanel = new ListPanel(10, new Rect((this.width - 96) / 2, 62, 96, 167), null, 1);
        this.displayPanel.showHighlight = false;
        this.displayPanel.setContent(PanelStyle.getPreset(0));
        // Placeholder photo, shown until the first download result or failure replaces it through
        // showPhoto.
        try {
            this.displayPanel.addChild(this.photoImage = new TiledItem(new Rect(), new FrameImage("no_photo_big", 0, 0), 1));
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        addSpacer(this.displayPanel, 10);
        this.displayPanel.addChild(ScrollingTextWidget.create(24, this.resources.getString(542), 0, 0, 0, 22));
        this.displayPanel.addChild(ScrollingTextWidget.create(32, this.resources.getString(541), 0, 0, 0, 22));
        this.displayPanel.addChild(ScrollingTextWidget.create(25, this.resources.getString(543), 0, 0, 0, 22));
        // Kept so setReloadVisible can toggle it; update reveals it when the countdown runs out.
        this.displayPanel.addChild(this.reloadButton = ScrollingTextWidget.create(51, this.resources.getString(544), 0, 0, 0, 22));
        this.resultForm.addChild(this.createButtonBar(false));
        this.resultForm.addChild(this.displayPanel);
        // The edit form is the first page shown.
        this.screenState = 13;
        this.mode = mode;
        this.onShown();
        super.layout();
    }

    /**
     * Puts back the displayable saved when the camera was opened; every camera callback calls this
     * before posting anything on this screen.
     */
    private void restoreDisplayable() {
        final GameView instance = GameView.getInstance();
        instance.getDisplay().setCurrent(this.previousDisplayable);
    }

    /**
     * The three dialog helpers differ only in the DialogBox kind (2, 1 or 9); the same dialog ids
     * reappear as ActionEvent targets in handleEvent.
     */
    private void postQuestion(final int dialogId, final String s) {
        super.openDialog(new DialogBox(this, dialogId, s, 2));
    }

    private void postNotice(final int dialogId, final String s) {
        super.openDialog(new DialogBox(this, dialogId, s, 1));
    }

    private void postFailure(final int dialogId, final String s) {
        super.openDialog(new DialogBox(this, dialogId, s, 9));
    }

    /**
     * Download callback: the bytes go to showPhoto, which falls back to the placeholder if they
     * cannot be decoded.
     */
    public final void onData(final byte[] array) {
        --PhotoUploadForm.photoDownloads;
        System.out.println(new StringBuffer().append("httpDownloadFinished TMP_PHOTO_EVENT_COUNT >>>>> ").append(PhotoUploadForm.photoDownloads).toString());
        this.showPhoto(array);
    }

    /**
     * Also called directly by the profile handler when there is no photo address, so the
     * placeholder is shown in both cases.
     */
    public final void onError(final Throwable t) {
        --PhotoUploadForm.photoDownloads;
        System.out.println(new StringBuffer().append("httpDownloadException TMP_PHOTO_EVENT_COUNT >>>>> ").append(PhotoUploadForm.photoDownloads).toString());
        this.showPhoto(null);
    }

    public final void onProgress(final int n) {
    }

    /**
     * Camera callback: stores the bytes for the upload, returns to the previous display and asks
     * question 34; an answer value of 4 sends the photo request.
     */
    public final void onPhotoCaptured(final byte[] pendingPhoto) {
        this.pendingPhoto = pendingPhoto;
        this.restoreDisplayable();
        this.postQuestion(34, this.resources.getString(504));
    }

    /**
     * n indexes cameraErrors, e.g. 2 selects string 511 for failure dialog 39.
     */
    public final void onCameraError(final int n) {
        this.restoreDisplayable();
        this.layout();
        this.postFailure(39, this.resources.getString(PhotoUploadForm.cameraErrors[n]));
    }

    public final void onDismissed() {
        this.restoreDisplayable();
    }

    public final void onStatusReceived(final String status) {
        // The comparison ignores case, so "ok" and "Ok" succeed; null or any other text is
        // reported as a request failure with an empty exception.
        if (status != null && status.toUpperCase().compareTo("OK") == 0) {
            this.pendingPhoto = null; // kept until now: a failed upload's retry sends it again
            this.clearPending();
            this.screenState = 15;
            this.postNotice(36, this.resources.getString(506));
            GameView.getInstance().setPaused(false);
            this.firstLoad = true;
            this.reloading = true; // the profile again, with the new photo: the form was shown again before the upload
            this.loadProfile();
            return;
        }
        this.onRequestError(new Exception());
    }

    /**
     * Unpauses and shows failure 48 with the exception text appended; closing it asks question 49,
     * and a value of 4 there sends the photo request again.
     */
    public final void onRequestError(final Throwable t) {
        this.clearPending();
        this.screenState = 15;
        this.postFailure(48, new StringBuffer().append(this.resources.getString(518)).append(t.toString()).toString());
        GameView.getInstance().setPaused(false);
    }

    /**
     * Progress hook for the upload: keeps the game paused with the percentage as splash text, e.g.
     * 42 shows "42%".
     */
    public static void showPercent(final int n) {
        GameView.getInstance().setPaused(true);
        GameView.getInstance().setSplashText(new StringBuffer().append(n).append("%").toString());
    }

    /**
     * Maps screenState to the page that receives input, painting and updates.
     */
    private Screen activeForm() {
        switch (this.screenState) {
            case 13: {
                return this.uploadForm;
            }
            case 15: {
                return this.resultForm;
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Returns true when the event is consumed here; unknown types go to Screen.handleEvent.
     */
    public final boolean handleEvent(final Event event) {
        switch (event.type) {
            // Type 1 goes to an open dialog of this screen first, otherwise to the active page,
            // and is always consumed.
            case 1: {
                if (this.hasDialog()) {
                    return super.handleEvent(event);
                }
                this.activeForm().handleEvent(event);
                return true;
            }
            case 2: {
                // Dialog answers: target is the dialog id given to a post helper, value the chosen
                // answer. Each case clears pending state first, while the page that was showing is
                // still active.
                final ActionEvent actionEvent = (ActionEvent) event;
                switch (actionEvent.target) {
                    case 34:
                    case 49: {
                        // Capture question 34 or retry question 49: a value of 4 sends a photo
                        // request of kind 1 with "avatar" and shows the wait dialog; the reply
                        // arrives as event 267.
                        this.clearPending();
                        if (actionEvent.value == 4) {
                            try {
                                GameView.openConnection(false).send(PacketFactory.createPhotoRequest(GameSettings.getInstance().getUserId(), GameSettings.getInstance().getSessionId(), 1, "avatar"));
                                GameView.getInstance().showDialog(this.resources.getString(516), 160000L);
                            }
                            catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                        this.screenState = 15;
                        return true;
                    }
                    case 33: {
                        // Leave question 33: a value of 4 leaves for the mode's screen; any other
                        // value just closes it.
                        this.clearPending();
                        if (actionEvent.value == 4) {
                            this.leaveScreen();
                            return true;
                        }
                        return true;
                    }
                    case 35: {
                        // Delete question 35: a value of 4 marks deletingPhoto and sends a request
                        // of kind 2 with an empty name; the 306 reply with code 2087 completes it.
                        this.clearPending();
                        if (actionEvent.value == 4) {
                            try {
                                this.deletingPhoto = true;
                                GameView.openConnection(false).send(PacketFactory.createPhotoRequest(GameSettings.getInstance().getUserId(), GameSettings.getInstance().getSessionId(), 2, ""));
                                GameView.getInstance().showDialog(this.resources.getString(516), 160000L);
                            }
                            catch (IOException ex2) {
                                ex2.printStackTrace();
                            }
                        }
                        this.screenState = 15;
                        return true;
                    }
                    // Closing notices 36, 37 and 41 or failure 39 only returns to the photo page.
                    case 36: {
                        this.clearPending();
                        this.screenState = 15;
                        return true;
                    }
                    case 37: {
                        this.clearPending();
                        this.screenState = 15;
                        return true;
                    }
                    case 38: {
                        this.clearPending();
                        // Failure 38 is the invalid birth date, so closing it returns to the edit
                        // page.
                        this.screenState = 13;
                        return true;
                    }
                    case 39: {
                        this.clearPending();
                        this.screenState = 15;
                        return true;
                    }
                    case 41: {
                        this.clearPending();
                        this.screenState = 15;
                        return true;
                    }
                    case 48: {
                        // After an upload failure closes, question 49 offers a retry.
                        this.clearPending();
                        this.screenState = 15;
                        this.postQuestion(49, this.resources.getString(519));
                        return true;
                    }
                    case 50: {
                        // Failure 50 comes from a type 6 event; closing it leaves the screen.
                        this.leaveScreen();
                        return true;
                    }
                    case 52: {
                        // Reload notice 52 closed: lay out the photo page again.
                        this.clearPending();
                        this.resultForm.layout();
                        return true;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 4: {
                // Item clicks when no dialog is open; the clicked widget's id chooses the action.
                if (!this.hasDialog()) {
                    final Widget handler = ((ItemEvent) event).item;
                    if (handler != null) {
                        switch (handler.id) {
                            case 32: {
                                this.postQuestion(35, this.resources.getString(505));
                                break;
                            }
                            case 51: {
                                this.reloading = true;
                                this.loadProfile();
                                break;
                            }
                            case 24: {
                                // Saved before CameraCanvas is given the display, so the callbacks
                                // can restore it.
                                this.previousDisplayable = GameView.getInstance().getDisplay().getCurrent();
                                try {
                                    new CameraCanvas(this, this.resources.getString(524), this.resources.getString(525), this.resources.getString(526), this.resources.getString(527), this.resources.getString(528), GameView.getInstance().getDisplay(), "encoding=jpeg");
                                }
                                catch (Exception ex3) {
                                    ex3.printStackTrace();
                                }
                                break;
                            }
                            case 25: {
                                try {
                                    // BirthDate parses the text in dobInput; the update sends
                                    // every form value, with the choice fields' selected ids, and
                                    // its 306 reply with code 2082 posts notice 41.
                                    final BirthDate birthDate = new BirthDate(this.dobInput.getLabel());
                                    GameView.openConnection(false).send(PacketFactory.createProfileUpdate(GameSettings.getInstance().getUserId(), GameSettings.getInstance().getSessionId(), this.nameInput.getLabel(), this.surnameInput.getLabel(), birthDate.day, birthDate.month, birthDate.year, this.skinToneInput.getSelectedId(), this.disclosureInput.getLabel(), this.hairColorInput.getSelectedId(), this.eyeColorInput.getSelectedId(), this.countryInput.getSelectedId()));
                                    GameView.getInstance().showDialog(this.resources.getString(517), 160000L);
                                }
                                catch (IOException ex4) {
                                    ex4.printStackTrace();
                                }
                                break;
                            }
                            // 276 and 277 are the bar buttons built by createButtonBar and run the
                            // same actions as soft keys 1 and 2.
                            case 276: {
                                this.onPrimaryAction(this.screenState);
                                break;
                            }
                            case 277: {
                                this.onSecondaryAction(this.screenState);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                    return true; // done once: GameView hands an event that is not taken again, up to 10 times
                }
                return super.handleEvent(event);
            }
            // Type 5 breaks out to the key handling below.
            case 5: {
                break;
            }
            case 6: {
                // Type 6: posts failure 50, unpauses, and ends any delete in progress.
                this.postFailure(50, this.resources.getString(521));
                GameView.getInstance().setPaused(false);
                this.deletingPhoto = false;
                return true;
            }
            case 267: {
                // Decrypts the packet with a Cipher built from the config bytes, skips a leading
                // int and reads one UTF string. That string and the pending photo go to
                // HttpUpload. A decrypt or read failure leaves the string null; if HttpUpload
                // throws, onRequestError reports it.
                final byte[] data = ((BinaryPacket) event).data;
                final byte[] configBytes = GameSettings.getConfigBytes();
                final Cipher cipher = new Cipher(configBytes);
                byte[] decrypted = null;
                try {
                    decrypted = cipher.decrypt(data);
                }
                catch (Throwable t) {
                    decrypted = null;
                    t.printStackTrace();
                }
                String utf = null;
                try {
                    if (decrypted != null) {
                        final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(decrypted, 0, decrypted.length));
                        dataInputStream.readInt();
                        utf = dataInputStream.readUTF();
                        dataInputStream.close();
                    }
                }
                catch (IOException ex5) {
                    ex5.printStackTrace();
                }
                // Unpaused, then paused again with "0%" once HttpUpload is constructed;
                // showPercent updates the text, and the status callbacks unpause.
                GameView.getInstance().setPaused(false);
                final byte[] pendingPhoto = this.pendingPhoto;
                final String s = utf;
                final PhotoUploadForm photoUploadForm = this;
                try {
                    new HttpUpload(s, pendingPhoto, photoUploadForm, null);
                    GameView.getInstance().setPaused(true);
                    GameView.getInstance().setSplashText("0%");
                }
                catch (Exception ex6) {
                    System.out.println("ERROR UPLOADING PHOTO!!");
                    this.onRequestError(ex6);
                }
                return true;
            }
            case 270: {
                // Countries from GameSettings are added only on the first profile reply.
                if (!this.choicesLoaded) {
                    final CodeLabel[] countries = GameSettings.loadCountries();
                    for (int i = 0; i < countries.length; ++i) {
                        this.countryInput.addItem(ScrollingTextWidget.create(countries[i].code, countries[i].text, 0, 0, 150, 16));
                    }
                    this.choicesLoaded = true;
                }
                final UserProfile profile = (UserProfile) event;
                final String photoUrl = profile.photoUrl;
                // After the first photo, every profile reply counts as a reload, so showPhoto will
                // post notice 52.
                if (!this.firstLoad) {
                    this.reloading = true;
                }
                // Addresses of up to two characters count as no photo, and onError shows the
                // placeholder.
                if (photoUrl != null && photoUrl.length() > 2) {
                    try {
                        ++PhotoUploadForm.photoDownloads;
                        System.out.println(new StringBuffer().append("Begin TMP_PHOTO_EVENT_COUNT >>>>> ").append(PhotoUploadForm.photoDownloads).toString());
                        new HttpDownloader(photoUrl, this);
                    }
                    catch (Exception ex7) {
                        ex7.printStackTrace();
                    }
                }
                else {
                    this.onError(new Exception());
                }
                // Choices and text fields are filled once. Later replies, after an upload or a
                // reload, change only the photo and are unpaused by showPhoto through reloading.
                if (this.colorOptions == null) {
                    System.out.println("dictionaryGender <<<<<<<<<<<<<<<<<<<<<<<");
                    this.colorOptions = profile.hairColors;
                    this.eyeColorOptions = profile.eyeColors;
                    this.skinOptions = profile.skinTones;
                    fillChoices(this.colorOptions, this.hairColorInput);
                    fillChoices(this.eyeColorOptions, this.eyeColorInput);
                    fillChoices(this.skinOptions, this.skinToneInput);
                    this.hairColorInput.selectById(profile.hairColor);
                    this.countryInput.selectById(profile.country);
                    this.eyeColorInput.selectById(profile.eyeColor);
                    this.skinToneInput.selectById(profile.skinTone);
                    this.nameInput.setText(profile.name);
                    this.surnameInput.setText(profile.surname);
                    // The date is built from year, month and day and shown as text; item 25 parses
                    // it back with BirthDate.
                    this.dobInput.setText(new BirthDate(profile.birthYear, profile.birthMonth, profile.birthDay).toString());
                    this.disclosureInput.setText(profile.disclosure);
                    GameView.getInstance().setPaused(false);
                }
                return true;
            }
            case 306: {
                // Every response unpauses; code 2087 counts only while a delete is pending, and
                // code 2082 posts notice 41.
                final ResponseEvent responseEvent = (ResponseEvent) event;
                GameView.getInstance().setPaused(false);
                switch (responseEvent.code) {
                    case 2087: {
                        if (this.deletingPhoto) {
                            this.clearPending();
                            this.postNotice(37, this.resources.getString(507));
                            this.showPhoto(null);
                        }
                        break;
                    }
                    case 2082: {
                        this.clearPending();
                        this.postNotice(41, this.resources.getString(520));
                        break;
                    }
                    default: {
                        break;
                    }
                }
                this.deletingPhoto = false;
                return true;
            }
            default: {
                return super.handleEvent(event);
            }
        }
        // Key events and unhandled actions are treated as key presses
        if (!this.hasDialog()) {
            // Dialogs of the active page get key events before this screen does.
            if (this.activeForm().hasDialog()) {
                return this.activeForm().handleEvent(event);
            }
            // Key 1 on the edit page runs the primary action; on the photo page it re-posts the
            // focused item as an ItemEvent, handled later by the type 4 branch. Key 2 always runs
            // the secondary action, and any other code is consumed without effect.
            final int keyCode = ((KeyPressEvent) event).keyCode;
            switch (keyCode) {
                case 1: {
                    if (this.screenState == 13) {
                        this.onPrimaryAction(this.screenState);
                        break;
                    }
                    final Widget focused = this.activeForm().getActive();
                    if (focused != null) {
                        GameView.addMessage(new ItemEvent(focused));
                        break;
                    }
                    break;
                }
                case 2: {
                    this.onSecondaryAction(this.screenState);
                    break;
                }
            }
            return true;
        }
        return super.handleEvent(event);
    }

    /**
     * Adds one row per entry, 150 wide and 16 high, using the entry's id as the row id; a null
     * array adds nothing.
     */
    private static void fillChoices(final IdNameEntry[] array, final ChoiceField choiceField) {
        if (array != null) {
            for (int i = 0; i < array.length; ++i) {
                choiceField.addItem(ScrollingTextWidget.create(array[i].id, array[i].name, 0, 0, 150, 16));
            }
        }
    }

    /**
     * On the edit page, only a valid birth date moves to the photo page; otherwise failure 38 is
     * shown. On the photo page it asks leave question 33, whose text depends on mode 12. Soft keys
     * are then refreshed for whichever page is active.
     */
    private void onPrimaryAction(final int n) {
        switch (n) {
            case 13: {
                if (this.dobInput.isValid()) {
                    this.screenState = 15;
                    this.layout();
                    break;
                }
                this.postFailure(38, this.resources.getString(508));
                break;
            }
            case 15: {
                this.postQuestion(33, (this.mode == 12) ? this.resources.getString(502) : this.resources.getString(503));
                break;
            }
        }
        this.updateSoftKeys();
    }

    /**
     * Lays out the active page, then makes the focused widget's overlay current, falling back to
     * the page's own overlay.
     */
    private void updateSoftKeys() {
        this.activeForm().layout();
        final Widget focused = this.activeForm().getActive();
        if (focused != null) {
            final HudOverlay handler = focused.getHandler();
            if (handler != null) {
                HudOverlay.setCurrent(handler);
                return;
            }
        }
        HudOverlay.setCurrent(this.activeForm().getHandler());
    }

    /**
     * Counterpart of onPrimaryAction: the edit page asks to leave, and the photo page goes back to
     * the edit page.
     */
    private void onSecondaryAction(final int n) {
        switch (n) {
            case 13: {
                this.postQuestion(33, (this.mode == 12) ? this.resources.getString(502) : this.resources.getString(503));
                break;
            }
            case 15: {
                this.screenState = 13;
                this.layout();
                break;
            }
        }
        this.updateSoftKeys();
    }

    private static TextField createTextField(final ListPanel listPanel, final String s, final String s2, final int n, final int n2) {
        return createTextFieldWithFlag(listPanel, s, s2, n, n2, false);
    }

    /**
     * Adds the label row before the input row, so the field appears under its label.
     */
    private static TextField createTextFieldWithFlag(final ListPanel listPanel, final String s, final String labelChild, final int n, final int n2, final boolean b) {
        listPanel.showText(labelChild, 20, 0);
        return createInputRow(s, listPanel, 20, n, 0, n2, 150, b);
    }

    private static ChoiceField createChoice(final ListPanel listPanel, final int n, final String labelChild, final Screen focusHint) {
        listPanel.showText(labelChild, 20, 0);
        final ChoiceField choiceField = new ChoiceField(n, new Rect(0, 0, 150, 18), 0, focusHint);
        listPanel.addChild(choiceField);
        return choiceField;
    }

    /**
     * Builds one row in a 150-wide HorizontalMenu: a 20-wide blank widget, the TextField and a
     * hidden soft_icons tile. b makes each part 38 high instead of 18, and -1 for a minimum or
     * maximum leaves that limit unset. The TextField is returned so callers can read its label
     * later.
     */
    public static TextField createInputRow(final String s, final ListPanel listPanel, final int n, final int n2, final int n3, final int n4, final int width, final boolean b) {
        final HorizontalMenu horizontalMenu = new HorizontalMenu(0, new Rect(0, 0, 150, b ? 38 : 18), 0);
        horizontalMenu.showCursor = false;
        final ScrollingTextWidget scrollingTextWidget = new ScrollingTextWidget(0, "", new Rect(0, 0, 20, b ? 38 : 18), 0);
        scrollingTextWidget.setImages(PanelStyle.getPreset(0), PanelStyle.getPreset(0));
        scrollingTextWidget.setLocked(false);
        horizontalMenu.addChild(scrollingTextWidget);
        final TextField textField = new TextField(2, s, new Rect(0, 0, 150, b ? 38 : 18), n2, 0, b);
        if (n3 != -1) {
            textField.setMinLength(n3);
        }
        if (n4 != -1) {
            textField.setMaxLength(n4);
        }
        textField.setIcon(new TiledItem(new Rect(0, 0, 24, 18), "spr_arrow_orange", false, 0, 14, 14));
        textField.refresh();
        horizontalMenu.addChild(textField);
        final TiledItem tiledItem = new TiledItem(new Rect(0, 0, 24, 18), "soft_icons", false, 2, 24, 18);
        tiledItem.setVisible(false);
        horizontalMenu.addChild(tiledItem);
        listPanel.addChild(horizontalMenu);
        return textField;
    }

    /**
     * Each page is a Screen starting at y 32 and 288 high, holding a titled background over
     * contentBounds and a 60x32 label placed 64 from the right edge. Only pages with hasSoftKeys
     * get the Next and Exit soft keys and style 3.
     */
    private Screen createSubForm(final String text, final String text2, final int layout, final boolean hasSoftKeys) {
        final Screen screen = new Screen(1, new Rect(0, 32, 240, 288), 0, Screen.defaultStyle, hasSoftKeys ? 3 : 2);
        final ScrollingTextWidget scrollingTextWidget = new ScrollingTextWidget(0, null, this.contentBounds, 0);
        scrollingTextWidget.setImages(PanelStyle.getPreset(0), new TitledBorder(text));
        scrollingTextWidget.setLocked(false);
        if (hasSoftKeys) {
            screen.getHandler().setSoftKey(1, 1, "Next");
            screen.getHandler().setSoftKey(2, 2, "Exit");
        }
        screen.addChild(scrollingTextWidget);
        final ScrollingTextWidget scrollingTextWidget2 = new ScrollingTextWidget(0, text2, new Rect(this.width - 64, 16, 60, 32), 0);
        scrollingTextWidget2.setImages(PanelStyle.getPreset(0), PanelStyle.getPreset(18));
        scrollingTextWidget2.setLocked(false);
        scrollingTextWidget2.setFonts(3, 3);
        screen.addChild(scrollingTextWidget2);
        return screen;
    }

    /**
     * Two 60-wide buttons and a 17-wide spacer fill the 137-wide bar exactly (60 + 17 + 60),
     * centered at (width - 137) / 2. The ids are the same on both pages; the labels shift by one
     * string, 513/514 on the edit page and 514/515 on the photo page.
     */
    private HorizontalMenu createButtonBar(final boolean b) {
        final HorizontalMenu horizontalMenu = new HorizontalMenu(0, new Rect((this.width - 137) / 2, 235, 137, 22), 0);
        horizontalMenu.showCursor = false;
        if (b) {
            horizontalMenu.addChild(ScrollingTextWidget.create(276, this.resources.getString(513), 0, 0, 60, 22));
            addSpacer(horizontalMenu, 17);
            horizontalMenu.addChild(ScrollingTextWidget.create(277, this.resources.getString(514), 0, 0, 60, 22));
        }
        else {
            horizontalMenu.addChild(ScrollingTextWidget.create(276, this.resources.getString(514), 0, 0, 60, 22));
            addSpacer(horizontalMenu, 17);
            horizontalMenu.addChild(ScrollingTextWidget.create(277, this.resources.getString(515), 0, 0, 60, 22));
        }
        return horizontalMenu;
    }

    /**
     * Null or undecodable bytes fall back to the placeholder image.
     */
    private void showPhoto(final byte[] array) {
        FrameImage image = null;
        try {
            if (array != null) {
                image = new FrameImage(null, array, array.length);
            }
            else {
                image = new FrameImage("no_photo_big", 0, 0);
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            try {
                image = new FrameImage("no_photo_big", 0, 0);
            }
            catch (Throwable t2) {
                t2.printStackTrace();
            }
        }
        this.photoImage.setTileImage(image);
        // Sized to the panel's width, 96 as built, and the image's frame height.
        this.photoImage.copyFrom(new Rect(0, 0, this.displayPanel.width, image.getFrameHeight()));
        this.photoImage.onShown();
        this.resultForm.layout();
        if (!this.hasDialog()) {
            this.updateSoftKeys();
        }
        // A reload posts notice 52 and hides the reload item, which also restarts the countdown.
        if (this.reloading) {
            this.postNotice(52, this.resources.getString(501));
            this.setReloadVisible(false);
            this.reloading = false;
            GameView.getInstance().setPaused(false);
        }
        // Asks for a collection once the previous image is no longer referenced.
        System.gc();
        // From here on, each profile reply sets reloading.
        this.firstLoad = false;
    }

    /**
     * Showing the item also locks it, and hiding unlocks it. Hiding resets timeoutRemaining to
     * 15000, so the item reappears after another full countdown, e.g. 375 updates of 40.
     */
    private void setReloadVisible(final boolean b) {
        if (b) {
            this.reloadButton.setVisible(true);
            this.reloadButton.setLocked(true);
        }
        else {
            this.reloadButton.setVisible(false);
            this.reloadButton.setLocked(false);
            this.resultForm.findChildById(24);
            this.timeoutRemaining = this.timeoutMillis;
        }
    }

    /**
     * Sends a profile query with the stored user and session ids and shows the wait dialog; the
     * reply arrives as event 270, and an IOException is only printed.
     */
    private void loadProfile() {
        try {
            GameView.openConnection(false).send(PacketFactory.createProfileQuery(GameSettings.getInstance().getUserId(), GameSettings.getInstance().getSessionId(), (byte) 1, (byte) 1));
            GameView.getInstance().showDialog(this.resources.getString(516), 160000L);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void onShow() {
        try {
            // Each time the screen is shown the profile is queried again, even if a page's onShow
            // throws.
            super.onShow();
            this.uploadForm.onShow();
            this.resultForm.onShow();
            if (this.hasDialog()) HudOverlay.setCurrent(this.getOverlay().handler); // the forms' onShow made their bars current
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        this.loadProfile();
    }

    public final void onHide() {
        this.removeChildById(this.uploadForm.id);
        this.removeChildById(this.resultForm.id);
        this.uploadForm.onHide();
        this.resultForm.onHide();
        super.onHide();
        // Drops the captured bytes when the screen hides.
        this.pendingPhoto = null;
    }

    /**
     * Later draws cover earlier ones: the base screen, then the active page and its dialogs, then
     * this screen's dialogs and soft keys on top.
     */
    public final void paint(final Graphics graphics) {
        super.paint(graphics);
        this.activeForm().paint(graphics);
        this.activeForm().paintOverlay(graphics); // the form's own dialogs: its choice fields' lists
        super.paintOverlay(graphics);
        super.paintSoftKeys(graphics);
    }

    public final void update(final long n) {
        // Counts down only while no reload is in progress, e.g. from 15000 in steps of 50 it
        // reaches 0 after 300 updates and shows the reload item.
        if (this.timeoutRemaining > 0 && !this.reloading) {
            this.timeoutRemaining -= (int) n;
            if (this.timeoutRemaining <= 0) {
                this.setReloadVisible(true);
            }
        }
        super.update(n);
        this.activeForm().update(n);
    }

    /**
     * Clears queued downloads before switching to the screen type held in mode.
     */
    private void leaveScreen() {
        HttpDownloader.clearQueue();
        ScreenManager.getInstance().setType(this.mode);
    }

    public final void clearPending() {
        // Clears pending state on this screen and on the active page; callers run it before
        // changing screenState, so it reaches the page that was showing.
        super.clearPending();
        this.activeForm().clearPending();
        if (!this.hasDialog()) this.updateSoftKeys(); // as showPhoto: a dialog left open keeps its bar
    }

}
