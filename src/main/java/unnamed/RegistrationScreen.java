/*
 * Runs a five-step account registration wizard (account details, avatar, personal details,
 * carrier, terms), each step a child Screen that currentStep picks by stepIndex, and paint,
 * update, event routing and command refresh all go through that choice. Moving forward calls
 * advanceStep, which validates the step; the account and personal steps send a packet and wait for
 * the name check or carrier list event to raise the step counter. Showing the screen starts an
 * HTTP fetch of init data, and a successful fetch sends a key exchange packet. Each type 288 event
 * stores key data and calls sendRegistrationRequest, which sends only after the terms step has
 * serialized the form into requestBody and set requestPhase to 1. A type 306 result event then
 * either saves the new credentials or shows the server's message.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * As a Pausable, pause abandons the wizard for screen type 9 and resume shows a failure dialog;
 * both unpause the view first.
 */
public final class RegistrationScreen extends Screen implements Pausable
{
    /**
     * Kept as AvatarScreen because advanceStep reads the chosen avatar through getAvatarId.
     */
    private AvatarScreen avatarStep;
    /**
     * currentStep maps stepIndex 2, 3 and 4 to the personal, carrier and terms panels, and index 0
     * to this account panel.
     */
    private Screen accountStep;
    private Screen carrierStep;
    private Screen personalStep;
    private Screen termsStep;

    /**
     * Every panel builder creates its titled header frame from these bounds, so the field is
     * assigned in the constructor before any builder runs.
     */
    private Rect formBounds;

    /**
     * Ranges over 0 to 4 as mapped by currentStep. Back decrements it directly, steps 1 and 3
     * increment it inside advanceStep, and steps 0 and 2 leave the increment to the events that
     * answer the packets they send.
     */
    private int stepIndex;

    private TextField loginField;
    /**
     * These copies are taken from the fields when a step is accepted; submitRegistration
     * serializes the copies rather than the live fields, and the login and password copies are
     * written to settings after a successful registration.
     */
    private String loginName;

    private TextField passwordField;
    private String passwordValue;

    private TextField retypePasswordField;

    private TextField nickNameField;
    private String nickNameValue;

    /**
     * Read from the avatar step when leaving index 1 and written as an int in the request body.
     */
    private int selectedAvatar;
    /**
     * Id of the selected country item. advanceStep captures it at the personal step, sends it in
     * the country packet, and submitRegistration also writes it into the request body.
     */
    private int countryCode;
    private ListPanel carrierList;
    /**
     * Id of the carrier row that was active when the carrier step was left; each row's id is a
     * carrier number taken from the carrier list event.
     */
    private int carrierCode;

    private TextField dateOfBirthField;
    private TextField phoneField;
    private TextField emailField;

    private ChoiceField genderChoice;
    private ChoiceField countryChoice;

    private String dateOfBirthValue;
    private String emailValue;
    private String phoneValue;
    /**
     * Selected gender item id, 1 for Male and 0 for Female, serialized as a single byte.
     */
    private int genderValue;

    /**
     * Settings singleton; after a successful registration it receives the login, the password, the
     * remember-me flag and the just-registered flag.
     */
    private GameSettings appSettings;

    /**
     * The pending init-data GET. The 295 and 296 handlers clear it after reading the response, and
     * a completion that finds it null goes to showConnectionError.
     */
    private HttpTransfer httpRequest;
    /**
     * 0 while the fetch only sets up the key exchange, and 1 once submitRegistration has filled
     * requestBody. sendRegistrationRequest sends only in phase 1, and onShow resets the phase to
     * 0.
     */
    private int requestPhase;
    /**
     * Holds the plaintext form bytes between submitRegistration and sendRegistrationRequest, which
     * replaces them with the encrypted form.
     */
    private byte[] requestBody;

    /**
     * Field defaults are set first because the panel builders then assign the text fields, choices
     * and carrier list. After that it adds the title and builds the steps; the avatar step gets
     * the same 240 by 288 area at y 32 as the other panels.
     */
    public RegistrationScreen()
    {
        this.formBounds = new Rect(4, 0, 232, 266);
        this.stepIndex = 0;
        this.loginField = null;
        this.loginName = "";
        this.passwordField = null;
        this.passwordValue = "";
        this.retypePasswordField = null;
        this.nickNameField = null;
        this.nickNameValue = "";
        this.selectedAvatar = 0;
        this.countryCode = 0;
        this.carrierList = null;
        this.carrierCode = 0;
        this.dateOfBirthField = null;
        this.phoneField = null;
        this.emailField = null;
        this.genderChoice = null;
        this.countryChoice = null;
        this.dateOfBirthValue = "";
        this.emailValue = "";
        this.phoneValue = "";
        this.requestPhase = 0;
        this.requestBody = null;
        this.handler.addCommand(1, 1, "Next");
        this.init();
        this.appSettings = GameSettings.getInstance();
        this.addChild(createTitle("Register", 13));
        this.accountStep = this.createAccountPanel();
        (this.avatarStep = new AvatarScreen(this)).set(0, 32, 240, 288);
        // built but never added to any panel
        final HorizontalMenu unusedButtons = Screen.createButtonRow(0, new Rect((super.width - 130) / 2, 235, 130, 22), "Next", 276, "Back", 277);
        unusedButtons.rememberSelection = false;
        unusedButtons.deferToParent = true;
        this.carrierStep = this.createCarrierPanel();
        this.personalStep = this.createPersonalPanel();
        this.termsStep = this.createTermsPanel();
    }

    /**
     * Builds step one: a titled frame, a step label at the top right, a list of four labelled text
     * fields and a Next/Back row whose ids 276 and 277 handleEvent treats as forward and back. The
     * four fields are stored on this instance for checkAccountFields and advanceStep.
     */
    private Screen createAccountPanel() {
        final Screen panel = new Screen(1, new Rect(0, 32, 240, 288), 0, Screen.defaultStyle, 3);
        panel.getCommandBar().addCommand(1, 1, "Next");
        final ScrollingTextWidget header = new ScrollingTextWidget(0, null, this.formBounds, 0);
        header.setImages(PanelStyle.getPreset(0), new TitledBorder("login"));
        header.setLocked(false);
        panel.addChild(header);
        final ScrollingTextWidget stepLabel = new ScrollingTextWidget(0, "STEP1", new Rect(super.width - 64, 16, 60, 32), 0);
        stepLabel.setImages(PanelStyle.getPreset(0), PanelStyle.getPreset(18));
        stepLabel.setLocked(false);
        stepLabel.setMargins(3, 3);
        panel.addChild(stepLabel);
        final ListPanel form = new ListPanel(281, new Rect((super.width - 210) / 2, 60, 210, 320), null, 0);
        form.setContent(PanelStyle.getPreset(0));
        form.showHighlight = false;
        this.addHint(form, "Login Name", 20, 0);
        // The arguments give input mode 3, minimum length 6 and maximum length 16. Both password
        // fields below use the same limits, while the nick name allows 3 to 16.
        this.loginField = createTextField(286, "", form, 3, 6, 16, 20, 175);
        Screen.addSpacer(form, 4);
        this.addHint(form, "Type password", 20, 0);
        this.passwordField = createTextField(287, "", form, 3, 6, 16, 20, 175);
        Screen.addSpacer(form, 4);
        this.addHint(form, "Retype password", 20, 0);
        this.retypePasswordField = createTextField(288, "", form, 3, 6, 16, 20, 175);
        // Links the retype field to the password field; checkAccountFields calls validate on it
        // before reading isValid.
        this.retypePasswordField.setMatchField(this.passwordField);
        Screen.addSpacer(form, 4);
        this.addHint(form, "nick name", 20, 0);
        this.nickNameField = createTextField(289, "", form, 3, 3, 16, 20, 175);
        Screen.addSpacer(form, 4);
        panel.addChild(form);
        final HorizontalMenu buttons = Screen.createButtonRow(0, new Rect((super.width - 130) / 2, 235, 130, 22), "Next", 276, "Back", 277);
        buttons.rememberSelection = false;
        buttons.deferToParent = true;
        panel.addChild(buttons);
        return panel;
    }

    /**
     * Builds the carrier step (index 3) with an empty carrierList that the carrier list event
     * fills. The panel has no button row, so it advances on the Next key or on choosing a row,
     * since an item whose parent has id 291 makes handleEvent call advanceStep.
     */
    private Screen createCarrierPanel() {
        final Screen panel = new Screen(1, new Rect(0, 32, 240, 288), 0, Screen.defaultStyle, 3);
        panel.getCommandBar().addCommand(1, 1, "Next");
        final ScrollingTextWidget header = new ScrollingTextWidget(0, null, this.formBounds, 0);
        header.setImages(PanelStyle.getPreset(0), new TitledBorder("carrier"));
        header.setLocked(false);
        panel.addChild(header);
        final ScrollingTextWidget stepLabel = new ScrollingTextWidget(0, "STEP4", new Rect(super.width - 64, 16, 60, 32), 0);
        stepLabel.setImages(PanelStyle.getPreset(0), PanelStyle.getPreset(18));
        stepLabel.setLocked(false);
        stepLabel.setMargins(3, 3);
        panel.addChild(stepLabel);
        final WrappedTextItem label = new WrappedTextItem(0, new Rect(15, 60, 210, 32), "Please select your carrier from the list below:", 0, 0, 0, 0);
        label.setDefaultFont(2);
        label.setLocked(false);
        panel.addChild(label);
        this.carrierList = new ListPanel(291, new Rect((super.width - 210) / 2, 92, 210, 138), null, 0);
        this.carrierList.setContent(PanelStyle.getPreset(0));
        this.carrierList.showHighlight = true;
        panel.addChild(this.carrierList);
        return panel;
    }

    /**
     * Builds the personal step, index 2 although labelled STEP3: date of birth, gender, phone,
     * email and country inputs inside list 292, which onShow selects. Both choice fields get this
     * panel as their popup owner, and handleEvent forwards type 5 key events to a step's modal
     * only when index 2 is current.
     */
    private Screen createPersonalPanel() {
        final Screen panel = new Screen(1, new Rect(0, 32, 240, 288), 0, Screen.defaultStyle, 3);
        panel.getCommandBar().addCommand(1, 1, "Next");
        final ScrollingTextWidget header = new ScrollingTextWidget(0, null, this.formBounds, 0);
        header.setImages(PanelStyle.getPreset(0), new TitledBorder("personal"));
        header.setLocked(false);
        panel.addChild(header);
        final ScrollingTextWidget stepLabel = new ScrollingTextWidget(0, "STEP3", new Rect(super.width - 64, 16, 60, 32), 0);
        stepLabel.setImages(PanelStyle.getPreset(0), PanelStyle.getPreset(18));
        stepLabel.setLocked(false);
        stepLabel.setMargins(3, 3);
        panel.addChild(stepLabel);
        final ListPanel form = new ListPanel(292, new Rect((super.width - 210) / 2, 60, 210, 170), null, 0);
        form.showHighlight = false;
        form.setContent(PanelStyle.getPreset(0));
        this.addHint(form, "Please fill this section accurately as it will be used for confirmation of your registration and other related details in Townsquare. \n\n", 0, 2);
        this.addHint(form, "Date Of Birth", 20, 0);
        // Passes mode 5 and no length limits, so advanceStep relies on isValid alone; a failure on
        // this field is reported with the minimum age message.
        this.dateOfBirthField = createTextField(282, "", form, 5, -1, -1, 17, 175);
        this.addHint(form, "Format yyyy/mm/dd", 47, 2);
        this.addHint(form, "Gender", 20, 0);
        this.genderChoice = createChoice(283, form, 175, panel);
        // The item ids become genderValue: 1 for Male, 0 for Female.
        this.genderChoice.addItem(ScrollingTextWidget.create(1, "Male", 0, 0, 150, 18));
        this.genderChoice.addItem(ScrollingTextWidget.create(0, "Female", 0, 0, 150, 18));
        this.addHint(form, "\nEnter your mobile number in an international format. 1) Enter country code 2) Remove lead zero e.g. UK number 0987123456 is entered as 0044987123456\n\n", 0, 2);
        this.addHint(form, "Phone number", 20, 0);
        this.phoneField = createTextField(284, "", form, 4, -1, -1, 17, 175);
        this.addHint(form, "e-mail", 20, 0);
        this.emailField = createTextField(285, "", form, 2, -1, -1, 17, 175);
        this.addHint(form, "Country", 20, 0);
        this.countryChoice = createChoice(294, form, 175, panel);
        // Each country's code becomes its item id, and getSelectedId later returns that id as
        // countryCode.
        final CodeLabel[] countries = GameSettings.loadCountries();
        for (int i = 0; i < countries.length; ++i) {
            this.countryChoice.addItem(ScrollingTextWidget.create(countries[i].code, countries[i].text, 0, 0, 150, 20));
        }
        // Preselects the item whose id is 272, so the country choice starts on a set entry when
        // that code is among the loaded countries.
        this.countryChoice.selectById(272);
        final HorizontalMenu buttons = Screen.createButtonRow(0, new Rect((super.width - 130) / 2, 235, 130, 22), "Next", 276, "Back", 277);
        buttons.rememberSelection = false;
        buttons.deferToParent = true;
        panel.addChild(buttons);
        panel.addChild(form);
        return panel;
    }

    /**
     * Builds the final step with the terms text and a Go/Back row. Go reuses id 276, so it goes
     * through advanceStep like Next and, at index 4, submits the registration.
     */
    private Screen createTermsPanel() {
        final Screen panel = new Screen(1, new Rect(0, 32, 240, 288), 0, Screen.defaultStyle, 3);
        panel.getCommandBar().addCommand(1, 1, "Go");
        final ScrollingTextWidget header = new ScrollingTextWidget(0, null, this.formBounds, 0);
        header.setImages(PanelStyle.getPreset(0), new TitledBorder("terms"));
        header.setLocked(false);
        panel.addChild(header);
        final ScrollingTextWidget stepLabel = new ScrollingTextWidget(0, "STEP5", new Rect(super.width - 64, 16, 60, 32), 0);
        stepLabel.setImages(PanelStyle.getPreset(0), PanelStyle.getPreset(18));
        stepLabel.setLocked(false);
        stepLabel.setMargins(3, 3);
        panel.addChild(stepLabel);
        final ListPanel form = new ListPanel(290, new Rect((super.width - 210) / 2, 60, 210, 170), null, 0);
        form.showHighlight = true;
        form.setLocked(false);
        form.setContent(PanelStyle.getPreset(0));
        this.addHint(form, " Townsquare community terms and conditions apply.\n\nFor the full listing of terms please visit:\nwww.townsquare.example \n\n I hereby declare that I have read and accept the terms & conditions and the privacy policy of Townsquare community. ", 0, 2);
        final HorizontalMenu buttons = Screen.createButtonRow(0, new Rect((super.width - 130) / 2, 235, 130, 22), "Go", 276, "Back", 277);
        buttons.rememberSelection = false;
        buttons.deferToParent = true;
        panel.addChild(buttons);
        panel.addChild(form);
        return panel;
    }

    /**
     * Called after every type 288 event and after a type 296 HTTP completion. In phase 0 it only
     * unpauses the view. In phase 1 it encrypts requestBody with a Cipher built from the stored
     * config bytes, shows a connecting dialog and sends a registration packet stamped with the
     * server timestamp.
     */
    private void sendRegistrationRequest() {
        if (this.requestPhase == 1) {
            final byte[] configBytes = GameSettings.getConfigBytes();
            // Overwrites requestBody with the ciphertext, so the plaintext form is no longer held
            // after this point.
            this.requestBody = new Cipher(configBytes).encrypt(this.requestBody);
            GameView.getInstance().showDialog("Connecting ...", 160000L);
            try {
                final NetClient openConnection = GameView.openConnection(true);
                final byte[] data = PacketFactory.createRegistration(this.requestBody, GameSettings.getServerTimestamp());
                openConnection.send(data);
            }
            catch (IOException ex) {
                GameView.getInstance().setPaused(false);
                ex.printStackTrace();
                // Dialog target 275 only closes and refreshes commands, which leaves the user on
                // the terms step to press Go again.
                this.showDialog(new DialogBox(this, 275, "Can't establish connection to the server", 9));
            }
        }
        else {
            GameView.getInstance().setPaused(false);
        }
    }

    /**
     * The order is account, avatar, personal, carrier, terms, so the carrier step (labelled STEP4)
     * comes after the personal step (labelled STEP3). Any other index returns null.
     */
    private Screen currentStep() {
        switch (this.stepIndex) {
            case 0: {
                return this.accountStep;
            }
            case 1: {
                return this.avatarStep;
            }
            case 2: {
                return this.personalStep;
            }
            case 3: {
                return this.carrierStep;
            }
            case 4: {
                return this.termsStep;
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Hides all five steps, not just the current one, mirroring onShow.
     */
    public final void onHide() {
        super.onHide();
        this.accountStep.onHide();
        this.avatarStep.onHide();
        this.carrierStep.onHide();
        this.personalStep.onHide();
        this.termsStep.onHide();
    }

    /**
     * Re-initializes, shows every step, focuses the personal form list and then installs the
     * current step's commands. requestPhase is reset before the fetch starts, so the fetch leads
     * only to a key exchange and not to sending a registration.
     */
    public final void onShow() {
        super.onShow();
        this.init();
        this.accountStep.onShow();
        this.avatarStep.onShow();
        this.carrierStep.onShow();
        this.personalStep.onShow();
        this.personalStep.selectChild(292);
        this.termsStep.onShow();
        this.refreshCommands(); // each step's onShow made its own bar current
        this.requestPhase = 0;
        this.sendHttpRequest();
    }

    /**
     * Uses dialog target 1024; closing that dialog in handleEvent moves to screen type 18, so HTTP
     * and key exchange failures end the wizard.
     */
    private void showConnectionError() {
        this.showDialog(new DialogBox(this, 1024, "Can't establish connection to the server", 9));
        GameView.getInstance().setPaused(false);
    }

    /**
     * Starts an async GET of the init data URL that reports back as action target 295, with a
     * 15000 timeout argument, and pauses the view until a handler unpauses it. It runs both on
     * show and after the terms are submitted; requestPhase tells sendRegistrationRequest which of
     * the two cases is running.
     */
    private void sendHttpRequest() {
        this.httpRequest = new HttpTransfer(295, this, GameSettings.initDataUrl, 0, 15000L);
        this.httpRequest.setMethod("GET");
        this.httpRequest.startAsync();
        GameView.getInstance().setPaused(true);
    }

    /**
     * Appends a wrapped text label 210 wide at indent leftX in the given font index. Field
     * captions use indent 20 and font 0, notes use indent 0 and font 2, and the date format note
     * uses indent 47.
     */
    private void addHint(final ListPanel listPanel, final String hintText, final int leftX, final int fontIndex) {
        final WrappedTextItem label = new WrappedTextItem(0, new Rect(leftX, 0, 210, super.height), hintText, 0, 0, 0, 2);
        label.setDefaultFont(fontIndex);
        label.setLocked(false);
        listPanel.addChild(label);
    }

    /**
     * Dispatches on event type: key events 1 and 5, dialog and HTTP action results 2, item
     * selections 4, a connection error 6, and the key data, name check, carrier list and
     * registration result events. While the view is waiting, key events are swallowed and actions
     * return false; when this screen has a modal, key events go to super.handleEvent.
     */
    public final boolean handleEvent(final Event event) {
        switch (event.type) {
            case 1: {
                if (GameView.getInstance().isWaiting()) {
                    return true;
                }
                if (!this.hasModal()) {
                    if (!this.currentStep().hasModal()) {
                        this.currentStep().handleEvent(event);
                    }
                    else {
                        this.currentStep().getModal().handleEvent(event);
                    }
                    final KeyPressEvent keyPressEvent = (KeyPressEvent)event;
                    // At the account step, key actions 26 or 27 (except key codes 18 and 12)
                    // recheck the account fields after the step has taken the key. The result is
                    // discarded; the effect is that the retype field's validate runs again once
                    // login and password are valid.
                    if ((keyPressEvent.keyAction == 26 || 27 == keyPressEvent.keyAction) && keyPressEvent.keyCode != 18 && keyPressEvent.keyCode != 12 && this.stepIndex == 0) {
                        this.checkAccountFields();
                    }
                    return true;
                }
                break;
            }
            case 2: {
                if (GameView.getInstance().isWaiting()) {
                    return false;
                }
                final ActionEvent actionEvent = (ActionEvent)event;
                switch (actionEvent.target) {
                    // Both are dialogs that let the user correct input: closing one keeps the
                    // current step and restores its commands.
                    case 275:
                    case 278: {
                        this.closeDialog();
                        this.refreshCommands();
                        return true;
                    }
                    // The success dialog leads to screen type 9.
                    case 279: {
                        ScreenManager.getInstance().setType(9);
                        return true;
                    }
                    // The abort confirmation closes first and moves to screen type 18 only when it
                    // reports value 4; any other answer stays on the first step.
                    case 280: {
                        this.closeDialog();
                        if (actionEvent.value == 4) {
                            ScreenManager.getInstance().setType(18);
                        }
                        return true;
                    }
                    // The dialogs from event type 6 and from showConnectionError both leave
                    // registration once closed.
                    case 293:
                    case 1024: {
                        this.closeDialog();
                        ScreenManager.getInstance().setType(18);
                        return true;
                    }
                    // The init-data GET has finished. Value 0 with a pending request means there
                    // is a response to parse. A parse failure, a non-zero value or a missing
                    // request all go to showConnectionError. On success a key exchange packet
                    // built from a randomized payload is sent.
                    case 295: {
                        GameView.getInstance().setPaused(false);
                        if (actionEvent.value == 0) {
                            if (this.httpRequest != null) {
                                final byte[] response = this.httpRequest.getResponse();
                                this.httpRequest = null;
                                if (!GameSettings.parseServerResponse(response)) {
                                    this.showConnectionError();
                                    return true;
                                }
                                GameView.getInstance().showDialog("Connecting ...", 160000L);
                                try {
                                    final byte[] payload = LoginScreen.buildRandomizedPayload();
                                    final NetClient openConnection = GameView.openConnection(true);
                                    final byte[] data = PacketFactory.createKeyExchange(payload);
                                    openConnection.send(data);
                                }
                                catch (IOException ex) {
                                    this.showConnectionError();
                                }
                                return true;
                            }
                            this.showConnectionError();
                            return true;
                        }
                        this.showConnectionError();
                        return true;
                    }
                    // Works like 295 but ignores the parse result and calls
                    // sendRegistrationRequest directly, which sends only in phase 1.
                    case 296: {
                        GameView.getInstance().setPaused(false);
                        if (actionEvent.value == 0) {
                            if (this.httpRequest != null) {
                                final byte[] response = this.httpRequest.getResponse();
                                this.httpRequest = null;
                                GameSettings.parseServerResponse(response);
                                this.sendRegistrationRequest();
                                return true;
                            }
                            this.showConnectionError();
                            return true;
                        }
                        this.showConnectionError();
                        return true;
                    }
                    default: {
                        return super.handleEvent(event);
                    }
                }
            }
            // A row chosen in the carrier list (parent id 291) advances like Next. Ids 276 and 277
            // are the Next/Go and Back buttons, and any other item goes on to the current step.
            case 4: {
                final ItemEvent itemEvent = (ItemEvent)event;
                final Widget source = itemEvent.item;
                final Widget parent = source.getParent();
                if (parent != null && parent.id == 291) {
                    this.advanceStep();
                    this.refreshCommands();
                }
                boolean handled;
                switch (source.id) {
                    case 276: {
                        this.advanceStep();
                        this.refreshCommands();
                        handled = true;
                        break;
                    }
                    case 277: {
                        // From a later step Back only decrements; from the first step it asks to
                        // abort through dialog 280.
                        if (this.stepIndex > 0) {
                            --this.stepIndex;
                            this.refreshCommands();
                        }
                        else {
                            this.showDialog(new DialogBox(this, 280, "Are you sure you want to abort registration ?", 10));
                        }
                        handled = true;
                        break;
                    }
                    default: {
                        handled = false;
                        break;
                    }
                }
                if (handled) {
                    return true;
                }
                this.currentStep().handleEvent(event);
                return true;
            }
            // Key code 1 acts as Next and key code 2 as Back, matching the button handling.
            // Commands are refreshed afterwards even when the step did not change.
            case 5: {
                if (GameView.getInstance().isWaiting()) {
                    return true;
                }
                if (!this.hasModal()) {
                    if (!this.currentStep().hasModal()) {
                        final KeyPressEvent keyEvent = (KeyPressEvent)event;
                        if (keyEvent.keyCode == 1) {
                            this.advanceStep();
                            this.refreshCommands();
                        }
                        if (keyEvent.keyCode == 2) {
                            if (this.stepIndex > 0) {
                                --this.stepIndex;
                            }
                            else {
                                this.showDialog(new DialogBox(this, 280, "Are you sure you want to abort registration ?", 10));
                            }
                        }
                        this.refreshCommands();
                    }
                    else if (this.stepIndex == 2) {
                        // When a modal is open, only the personal step, whose choice fields own
                        // popups, gets the key forwarded to that modal.
                        this.currentStep().getModal().handleEvent(event);
                    }
                    return true;
                }
                break;
            }
            // Dialog 293 moves to screen type 18 when it is closed.
            case 6: {
                this.showDialog(new DialogBox(this, 293, "Can't establish connection to the server", 9));
                GameView.getInstance().setPaused(false);
                return true;
            }
            case 288: {
                // key data from the server; the pending registration can now be sent
                final DataEvent dataEvent = (DataEvent)event;
                // Runs before sendRegistrationRequest, which builds its cipher and packet from
                // values read back out of GameSettings.
                GameSettings.setConfigData(dataEvent.timestamp, dataEvent.payload);
                this.sendRegistrationRequest();
                return true;
            }
            case 290: {
                final NameCheckEvent nameCheck = (NameCheckEvent)event;
                // The login is checked before the nick name. Either rejection leaves stepIndex at
                // 0 and uses dialog 275, so the user can edit and press Next again; the wizard
                // reaches the avatar step only when both are accepted.
                if (nameCheck.loginAccepted == 0) {
                    this.showDialog(new DialogBox(this, 275, "Townsquare could not create an account. Please try a different LOGIN NAME and proceed.", 9));
                    GameView.getInstance().setPaused(false);
                    return true;
                }
                if (nameCheck.nickAccepted == 0) {
                    this.showDialog(new DialogBox(this, 275, "Townsquare could not create an account. Please try a different NICK NAME and proceed.", 9));
                    GameView.getInstance().setPaused(false);
                    return true;
                }
                GameView.getInstance().setPaused(false);
                ++this.stepIndex;
                return true;
            }
            case 291: {
                final CarrierListEvent carrierEvent = (CarrierListEvent)event;
                final IndexedName[] items = carrierEvent.items;
                // Clearing first means a second carrier list replaces the rows instead of adding
                // to them.
                this.carrierList.clearChildren();
                for (int i = 0; i < items.length; ++i) {
                    final ListPanel carrierList = this.carrierList;
                    final String text = items[i].text;
                    final int number = items[i].number;
                    // The carrier number becomes the row's widget id, which advanceStep copies
                    // into carrierCode.
                    final ScrollingTextWidget scrollingTextWidget = new ScrollingTextWidget(number, text, new Rect(0, 0, 240, 16), 3);
                    scrollingTextWidget.setImages(PanelStyle.getPreset(0), PanelStyle.getPreset(0));
                    scrollingTextWidget.show();
                    carrierList.addChild(scrollingTextWidget);
                }
                this.carrierStep.findChildById(291);
                this.carrierStep.onShown();
                GameView.getInstance().setPaused(false);
                // Moves from the personal step to the carrier step; advanceStep at index 2 only
                // sends the country packet.
                ++this.stepIndex;
                return true;
            }
            case 306: {
                final ResponseEvent responseEvent = (ResponseEvent)event;
                // Status 0 is success: the dialog's target 279 leads to screen type 9, and the
                // login and password captured at step 0 are saved with the remember-me and
                // just-registered flags.
                if (responseEvent.status == 0) {
                    final DialogBox dialogBox = new DialogBox(this, 279, "<anchor L>Registration completed successfully.\n\nWelcome to the Townsquare Community. You will now be redirected to the login screen.\n\nTry to login with the credentials that you have just created and follow the on screen instructions for activation. Press Next to proceed.", 1);
                    dialogBox.setButtonLabels("Next", "");
                    this.showDialog(dialogBox);
                    this.appSettings.setRememberMe(true);
                    this.appSettings.setUserName(this.loginName);
                    this.appSettings.setPassword(this.passwordValue);
                    this.appSettings.setJustRegistered(true);
                    GameView.getInstance().setPaused(false);
                }
                else if (responseEvent.message.length() == 0) {
                    // A failure with an empty message is treated as a connection error and exits
                    // through 1024. Otherwise the server's text is shown with target 278, which
                    // keeps the user on the terms step.
                    this.showDialog(new DialogBox(this, 1024, "Can't establish connection to the server", 9));
                    GameView.getInstance().setPaused(false);
                }
                else {
                    this.showDialog(new DialogBox(this, 278, responseEvent.message, 9));
                    GameView.getInstance().setPaused(false);
                }
                return true;
            }
            default: {
                break;
            }
        }
        return super.handleEvent(event);
    }

    /**
     * Draws this screen, then the current step, then the step's modal over it, with the overlay
     * and soft keys last so they sit on top.
     */
    public final void paint(final Graphics graphics) {
        super.paint(graphics);
        this.currentStep().paint(graphics);
        if (this.currentStep().hasModal()) {
            this.currentStep().getModal().paint(graphics);
        }
        this.paintOverlay(graphics);
        super.paintSoftKeys(graphics);
    }

    /**
     * Abandons the wizard for screen type 9 after unpausing the view.
     */
    public final void pause() {
        GameView.getInstance().setPaused(false);
        ScreenManager.getInstance().setType(9);
    }

    /**
     * Dialog 278 only closes, so the current step and the entered data remain after the failure
     * message.
     */
    public final void resume() {
        GameView.getInstance().setPaused(false);
        this.showDialog(new DialogBox(this, 278, "registration failed", 9));
    }

    /**
     * The current step updates in both branches; when it has a modal, the modal updates right
     * after it.
     */
    public final void update(final long n) {
        super.update(n);
        if (!this.currentStep().hasModal()) {
            this.currentStep().update(n);
        }
        else {
            this.currentStep().update(n);
            this.currentStep().getModal().update(n);
        }
    }

    /**
     * Lays out the current step, then installs its active widget's command handler if there is
     * one, otherwise the step's own command bar. It is called after every step change because each
     * step carries its own commands.
     */
    private void refreshCommands() {
        this.currentStep().layout();
        final Widget active = this.currentStep().getActive();
        if (active != null) {
            final HudOverlay handler = active.getHandler();
            if (handler != null) {
                HudOverlay.setCurrent(handler);
                return;
            }
        }
        HudOverlay.setCurrent(this.currentStep().getCommandBar());
    }

    /**
     * Validates and leaves the current step. Steps 1 and 3 advance at once; steps 0 and 2 send a
     * packet and show a waiting dialog, leaving the increment to the name check and carrier list
     * events; step 4 submits. Validation failures go to showValidationError together with the step
     * index.
     */
    private void advanceStep() {
        int fieldError = 0;
        switch (this.stepIndex) {
            case 0: {
                // The error code comes from checkAccountFields, where 0 means all four fields
                // passed.
                if ((fieldError = this.checkAccountFields()) == 0) {
                    this.loginName = this.loginField.getText();
                    this.passwordValue = this.passwordField.getText();
                    this.retypePasswordField.getText();
                    this.nickNameValue = this.nickNameField.getText();
                    try {
                        GameView.openConnection(true).send(PacketFactory.createNameCheck(this.loginName, this.nickNameValue, ""));
                        GameView.getInstance().showDialog("Next Step", 30000L);
                        return;
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                        this.showDialog(new DialogBox(this, 275, "Can't establish connection to the server", 9));
                        return;
                    }
                }
                this.showValidationError(0, fieldError);
                return;
            }
            case 1: {
                this.selectedAvatar = this.avatarStep.getAvatarId();
                ++this.stepIndex;
                return;
            }
            // The values are captured before the checks, so they are overwritten even when a check
            // then fails.
            case 2: {
                this.dateOfBirthValue = this.dateOfBirthField.getText();
                this.emailValue = this.emailField.getText();
                this.phoneValue = this.phoneField.getText();
                this.genderValue = this.genderChoice.getSelectedId();
                this.countryCode = this.countryChoice.getSelectedId();
                fieldError = 0;
                // The checks run in form order and stop at the first failure: date 1, gender 2,
                // phone 3, email 4. For example, an invalid date with no gender selected reports
                // only code 1.
                if (!this.dateOfBirthField.isValid()) {
                    fieldError = 1;
                }
                else if (this.genderChoice.getSelectedId() == -1) {
                    fieldError = 2;
                }
                else if (!this.phoneField.isValid()) {
                    fieldError = 3;
                }
                else if (!this.emailField.isValid()) {
                    fieldError = 4;
                }
                if (fieldError == 0) {
                    try {
                        GameView.openConnection(true).send(PacketFactory.createCountryPacket(this.countryCode));
                        GameView.getInstance().showDialog("Next Step", 30000L);
                        return;
                    }
                    catch (IOException ex2) {
                        ex2.printStackTrace();
                        this.showDialog(new DialogBox(this, 275, "Can't establish connection to the server", 9));
                        return;
                    }
                }
                this.showValidationError(2, fieldError);
                return;
            }
            case 3: {
                // With no active row the step stays the same, so a carrier has to be active before
                // Next does anything.
                final Widget active = this.carrierList.getActive();
                if (active != null) {
                    this.carrierCode = active.id;
                    ++this.stepIndex;
                    return;
                }
                break;
            }
            case 4: {
                // Go is ignored while the view is waiting or a dialog is up. A non-zero return
                // means serialization failed.
                if (!GameView.getInstance().isWaiting() && !this.hasModal() && this.submitRegistration() != 0) {
                    this.showDialog(new DialogBox(this, 275, "Can't establish connection to the server", 9));
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Returns the first failing field in form order: 1 login, 2 password, 3 retype, 4 nick name,
     * or 0 when all pass. For example, a bad password returns 2 and the retype field is never
     * validated.
     */
    private int checkAccountFields() {
        if (!this.loginField.isValid()) {
            return 1;
        }
        if (!this.passwordField.isValid()) {
            return 2;
        }
        // Refreshes the retype field's validation before its state is read.
        this.retypePasswordField.validate();
        if (!this.retypePasswordField.isValid()) {
            return 3;
        }
        if (!this.nickNameField.isValid()) {
            return 4;
        }
        return 0;
    }

    /**
     * Wraps a 175 by 20 choice field in its own single-item menu row and appends that row to the
     * list. popupOwner is passed to the choice field.
     */
    private static ChoiceField createChoice(final int fieldId, final ListPanel listPanel, final int unusedWidth, final Screen popupOwner) {
        final HorizontalMenu horizontalMenu = new HorizontalMenu(0, new Rect(0, 0, 175, 20), 0);
        horizontalMenu.showCursor = false;
        final ChoiceField choiceField = new ChoiceField(fieldId, new Rect(0, 0, 175, 20), 17, popupOwner);
        horizontalMenu.addChild(choiceField);
        listPanel.addChild(horizontalMenu);
        return choiceField;
    }

    /**
     * Wraps a 175 by 18 text field in a single-item menu row, applies each length limit unless it
     * is -1, attaches the arrow icon and initializes the field before adding the row. The login
     * call passes 6 and 16, so both limits are set, while the date of birth call passes -1 for
     * both and sets neither.
     */
    private static TextField createTextField(final int fieldId, final String initialText, final ListPanel listPanel, final int inputMode, final int minLength, final int maxLength, final int alignment, final int unusedWidth) {
        final HorizontalMenu horizontalMenu = new HorizontalMenu(0, new Rect(0, 0, 175, 18), 0);
        horizontalMenu.showCursor = false;
        final TextField textField = new TextField(fieldId, initialText, new Rect(0, 0, 175, 18), inputMode, alignment);
        if (maxLength != -1) {
            textField.setMaxLength(maxLength);
        }
        if (minLength != -1) {
            textField.setMinLength(minLength);
        }
        textField.setAttachedIcon(new TiledItem(new Rect(0, 0, 24, 18), "spr_arrow_orange", false, 0, 14, 14));
        textField.initialize();
        horizontalMenu.addChild(textField);
        listPanel.addChild(horizontalMenu);
        return textField;
    }

    /**
     * Serializes the captured values into requestBody, sets requestPhase to 1 and starts the
     * init-data fetch again; the body is encrypted and sent later from sendRegistrationRequest.
     * Returns 0 on success or 2 if writing fails.
     */
    private int submitRegistration() {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            // The write order is the body layout: a leading int, strings via writeUTF (two-byte
            // length plus modified UTF-8), a one-byte gender, ints for country, avatar and
            // carrier, five empty strings, then the build version. Reordering any write changes
            // the bytes that are sent.
            dataOutputStream.writeInt(GameSettings.getInstance().getStreak());
            dataOutputStream.writeUTF(this.loginName);
            dataOutputStream.writeUTF(this.passwordValue);
            dataOutputStream.writeUTF(this.emailValue);
            // Only the low byte of the gender id is kept; ids 0 and 1 fit in it.
            dataOutputStream.writeByte((byte)this.genderValue);
            dataOutputStream.writeUTF(this.phoneValue);
            dataOutputStream.writeUTF(this.dateOfBirthValue);
            dataOutputStream.writeInt(this.countryCode);
            dataOutputStream.writeUTF(this.nickNameValue);
            dataOutputStream.writeInt(this.selectedAvatar);
            dataOutputStream.writeUTF("");
            dataOutputStream.writeUTF("");
            dataOutputStream.writeUTF("");
            dataOutputStream.writeUTF("");
            dataOutputStream.writeUTF("");
            dataOutputStream.writeInt(this.carrierCode);
            dataOutputStream.writeInt(GameSettings.getInstance().getBuildVersion());
            // Taken before close: DataOutputStream passes each write straight through to the byte
            // array stream, so the array is already complete.
            this.requestBody = byteArrayOutputStream.toByteArray();
            dataOutputStream.close();
        }
        catch (IOException ex) {
            // writeUTF throws when a string encodes to more than 65535 bytes; requestPhase is then
            // left unchanged and no fetch starts.
            ex.printStackTrace();
            return 2;
        }
        this.requestPhase = 1;
        this.sendHttpRequest();
        return 0;
    }

    /**
     * Maps a step index and an error code to a dialog. Step 0 codes come from checkAccountFields
     * and step 2 codes from advanceStep. Password and retype failures (2 and 3) share one message;
     * unknown codes and other steps show nothing.
     */
    private void showValidationError(final int failedStep, final int fieldError) {
        if (failedStep == 0) {
            switch (fieldError) {
                case 1: {
                    this.showDialog(new DialogBox(this, 275, "Please enter a valid Login to proceed.", 9));
                    return;
                }
                case 2:
                case 3: {
                    this.showDialog(new DialogBox(this, 275, "Please enter a valid password to proceed.", 9));
                    return;
                }
                case 4: {
                    this.showDialog(new DialogBox(this, 275, "Please enter a valid Nick Name to proceed.", 1));
                    return;
                }
                case 5: {
                    this.showDialog(new DialogBox(this, 275, "Passwords are not the same.", 9));
                    break;
                }
                default: {
                    break;
                }
            }
            return;
        }
        if (failedStep == 2) {
            switch (fieldError) {
                case 1: {
                    this.showDialog(new DialogBox(this, 275, "Can not proceed. Minimum age restrictions of 10 years apply.", 9));
                    return;
                }
                case 2: {
                    this.showDialog(new DialogBox(this, 275, "Please select your gender.", 9));
                    return;
                }
                case 3: {
                    this.showDialog(new DialogBox(this, 275, "Please enter a valid Phone Number to proceed.", 9));
                    return;
                }
                case 4: {
                    this.showDialog(new DialogBox(this, 275, "Please enter a valid Email to proceed.", 9));
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
}
