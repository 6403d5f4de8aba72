/*
 * Runs the login flow: the form collects a user name and password, and validateCredentials starts
 * an HTTP GET whose reply arrives as action 123 (a reply with target 124 is handled the same way).
 * A parsed 123 reply leads to a key exchange packet; event 288 stores config data and then calls
 * sendLoginRequest, which encrypts the credentials and enqueues a login packet. Server replies of
 * type 298 go either to handleLoginResponse or to upgrade dialogs. Every dialog's answer returns
 * as a type 2 action whose target is that dialog's id. GameView's paused flag is set while the
 * HTTP request runs, and the reply and error handlers clear it before they show a dialog.
 */
package unnamed;

import renrara.iCMidlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class LoginScreen extends Screen implements Pausable
{
    private CheckBox rememberMeCheckBox;
    private TextField userNameField;
    private TextField passwordField;
    private String userName = "";
    private String password = "";
    private GameSettings settings;
    private HttpTransfer httpRequest;
    private ConnectionEvent pendingVersionInfo;
    private StringPairEvent pendingSms;
    private String versionText = "";

    public LoginScreen()
    {
        settings = GameSettings.getInstance();
        handler.setTitle(1, 1, "Login");
        init();
        // A user who has just registered gets the registration credentials prefilled once; the
        // flag is then cleared, so later visits fall back to the remembered credentials.
        if (settings.isJustRegistered())
        {
            userName = settings.getUserName();
            password = settings.getPassword();
            settings.setJustRegistered(false);
        } else
        {
            // The stored config is loaded on this branch, so isRememberMe reflects the saved
            // state.
            settings.loadGameConfig();
            if (settings.isRememberMe())
            {
                userName = settings.getUserName();
                password = settings.getPassword();
            }
        }
        int top = Layout.scale(23, 320);
        int left = Layout.scale(12, 240);
        // The panel is inset by left on both sides and is 184 high.
        ListPanel panel = new ListPanel(0, new Rect(left, top, 240 - (left << 1), 184), null, 20);
        panel.setContent(PanelStyle.getPreset(0));
        panel.showHighlight = false;
        panel.autoScroll = false;
        addChild(panel);
        WrappedTextItem alabel = new WrappedTextItem(103, new Rect(0, 0, 240, 16), "login", 3, 0, 0, 1);
        alabel.setVisible(false);
        panel.addChild(alabel);
        // The field is prefilled from whichever credentials the branch above chose, or stays
        // empty.
        userNameField = new TextField(101, this.userName, new Rect(0, 0, 100, 16), 3, 17);
        userNameField.setEnabled(false);
        userNameField.setMinSize(6);
        userNameField.setConstraints(16);
        panel.addChild(userNameField);
        alabel = new WrappedTextItem(104, new Rect(0, 0, 240, 16), "password", 3, 0, 0, 1);
        alabel.setVisible(false);
        panel.addChild(alabel);
        passwordField = new TextField(102, this.password, new Rect(0, 0, 100, 16), 3, 17);
        passwordField.enablePasswordMode();
        passwordField.setEnabled(false);
        passwordField.setMinSize(6);
        passwordField.setConstraints(16);
        panel.addChild(passwordField);
        addSpacing(panel, 6);
        // The check box starts in the saved remember-me state, and handleLoginResponse reads it
        // back after a successful login.
        CheckBox checkbox = new CheckBox(105, "Remember me", new Rect(0, 0, 110, 16), settings.isRememberMe());
        checkbox.setAttachedIcon(new TiledItem(new Rect(0, 0, 15, 15), "checkbox", false, 6, 15, 15));
        PanelStyle style = new PanelStyle(0xE2ECF2, 0xE2ECF2, 0x85A0C3);
        style.setBorderWidth(2);
        checkbox.setImages(style, PanelStyle.getPreset(0));
        rememberMeCheckBox = checkbox;
        panel.addChild(rememberMeCheckBox);
        addSpacing(panel, 6);
        // Item ids 123 (Login) and 124 (Back) belong to menu 125, which is the parent id that
        // handleCommand checks. These item ids are separate from the 123 and 124 action targets
        // that carry HTTP replies in handleEvent.
        HorizontalMenu buttons = createButtons(125, new Rect(0, 0, ((Rect) (panel)).width, 22), "Login", 123, 0, "Back", 124, 1);
        buttons.deferToParent = true;
        buttons.rememberSelection = false;
        panel.addChild(buttons);
        // handleCommand matches id 126 by the widget's own id, whatever its parent.
        ScrollingTextWidget urlButton = ScrollingTextWidget.create(126, "Forgot Password", 0, 0, 100, 22);
        ((Widget) urlButton).kind = 33;
        urlButton.setAlignment(3);
        panel.addChild(urlButton);
        super.addChild(createCommand("Login", 13));
        return;
        
    }

    private void handleLoginResponse(ConnectionEvent info)
    {
        // An itemId of 0 means the login was refused, and info.title is shown in dialog 10226,
        // whose answer returns to screen type 8.
        if (info.itemId == 0)
        {
            if (info.kind == 0)
            {
                showDialog(new DialogBox(this, 10226, "<anchor L>" + info.title, 9));
            } else
            {
                showDialog(new DialogBox(this, 10226, "NEED NEW SOFWARE" + info.title, 9));
            }
            GameView.getInstance().setPaused(false);
            return;
        }
        // The config is reloaded before the new values are written, so saveGameConfig stores them
        // on top of the saved settings.
        GameSettings config = GameSettings.getInstance();
        config.loadGameConfig();
        config.setUserName(userName);
        config.setPassword(password);
        config.setUserId(info.itemId);
        config.setSessionId(info.secondaryId);
        // The credentials are already set above on both branches, so this choice only sets the
        // remember-me flag that the constructor reads on the next visit.
        if (rememberMeCheckBox.checked)
        {
            config.setRememberMe(true);
            config.setUserName(userName);
            config.setPassword(password);
        } else
        {
            config.setRememberMe(false);
        }
        config.saveGameConfig();
        // A successful login moves to screen type 10.
        ScreenManager.getInstance().setType(10);
    }

    private boolean handleCommand(Widget widget)
    {
        // Dispatches on the parent's id first: 120 is the SMS dialog and 125 the Login/Back menu.
        // Only the 126 link is matched by its own id. Both parent groups return true even when no
        // inner branch matches, while the link and anything else return false so the base class
        // still sees the event.
        Widget parentWidget = widget.getParent();
        if (parentWidget.id == 120)
        {
            if (widget.id == 121)
            {
                // The dialog item carries the StringPairEvent in its tag, and key and value are
                // passed in the same order as the SmsSender call in the action handler.
                StringPairEvent smsRequest = (StringPairEvent) widget.tag;
                GameView.getInstance().showDialog("Sending SMS", 10000 << 4);
                new SmsSender(this, smsRequest.key, smsRequest.value);
            }
        } else if (125 == parentWidget.id)
        {
            if (widget.id == 124)
            {
                ScreenManager.getInstance().setType(8);
            } else
            {
                validateCredentials();
            }
        } else if (widget.id == 126)
        {
            try
            {
                // The application closes after the launch attempt whether or not the launch threw.
                iCMidlet.launchURL("http://wap.portal.example/FP/");
            } catch (Exception exception)
            {
                exception.printStackTrace();
            }
            iCMidlet.close();
            return false;
        } else
        {
            return false;
        }
        return true;
    }

    public final boolean handleEvent(Event event)
    {
        Screen baseScreen = null;
        switch (event.type)
        {
            // The data is stored before sendLoginRequest runs, because that method reads the
            // config bytes and the server timestamp from GameSettings.
            case 288:
                DataEvent data = (DataEvent) event;
                GameSettings.setConfigData(data.timestamp, data.payload);
                sendLoginRequest();
                return true;
            case 297:
            {
                // The pair's value fills %1 and its key fills %2 in the message, and the pair is
                // kept in pendingSms for the answer to dialog 120.
                String amessage[] = new String[2];
                StringPairEvent pair = (StringPairEvent) event;
                GameView.getInstance().setPaused(false);
                pendingSms = pair;
                amessage[0] = pair.value;
                amessage[1] = pair.key;
                String msg = GameSettings.formatTemplate("As a new user you need to activate your account first.  To activate your account use the activate button below.\n\ni-Citizen will then try and send an activation SMS message to complete the process.  Wait between 30-60 seconds and try to login. Some handset setting can block i-Citizen from sending the activation SMS, If you have difficulty activating your account then you can send a manual SMS. Send the following text message: \n\n%1\n\n to number: %2\n\nUsual SMS charges from your carrier apply. If you have difficulty with validation please notify support@portal.example",
                        amessage);
                DialogBox dialogbox = new DialogBox(this, 120, msg, 2);
                baseScreen = dialogbox;
                dialogbox.setButtonLabels("Send SMS", "Cancel");
                showDialog(baseScreen);
                baseScreen.setIdleTimeout(100);
                return true;
            }

            case 298:
            {
                baseScreen = null;
                ConnectionEvent info = (ConnectionEvent) event;
                // kind 0 is a login result and 3 an upgrade that may be declined; 1, 2 and 4 show
                // download dialogs whose Close only clears the pending state. Any other kind is
                // consumed without action.
                switch (info.kind)
                {
                    case 0: // '\0'
                        handleLoginResponse(info);
                        break;

                    case 3: // '\003'
                        GameView.getInstance().setPaused(false);
                        baseScreen = new DialogBox(this, 110, "Newer Version of i-Citizen is now available for you to download. Please make sure you have the latest version which will include additional functionality and bug fixes.\nPress Yes to download.", 10);
                        showDialog(baseScreen);
                        // Kept so that declining dialog 110 can still finish the login with this
                        // reply.
                        pendingVersionInfo = info;
                        versionText = info.url;
                        break;

                    case 1: // '\001'
                    case 2: // '\002'
                    case 4: // '\004'
                        GameView.getInstance().setPaused(false);
                        // A non-empty url gets dialog 108, which names the version from
                        // description, and an empty one gets dialog 109; both keep url for the
                        // download screen.
                        if (info.url.length() != 0)
                        {
                            String amessage1[] = new String[1];
                            amessage1[0] = info.description;
                            String msg1 = GameSettings.formatTemplate("<anchor L>Version %1 is now available for you to download. Please make sure you have the latest version which will include additional functionality and bug fixes.This is a Critical Upgrade, access will be denied to older version of i-Citizen.\nPress download to get the latest build.", amessage1);
                            DialogBox dialog = new DialogBox(this, 108, msg1, 10);
                            dialog.setButtonLabels("Download", "Close");
                            showDialog(dialog);
                        } else
                        {
                            DialogBox dialog = new DialogBox(this, 109, "Installed i-Citizen's version is not longer valid. To play i-citizen you must update it to newer version. Do you wish to proceed ?", 10);
                            dialog.setButtonLabels("Download", "Close");
                            showDialog(dialog);
                        }
                        versionText = info.url;
                        break;
                }
                return true;
            }
            case 1:
            {
                // Keys are ignored while GameView waits or the screen is busy, and then go to the
                // base class.
                if (!GameView.getInstance().isWaiting() && !isBusy())
                {
                    KeyPressEvent keyPress = (KeyPressEvent) event;
                    handleKey(keyPress.keyCode, keyPress.keyAction);
                    return true;
                }
                break;
            }
            // Type 306 is consumed so the base class never receives it.
            case 306:
                return true;

            case 4:
                // Item events reach handleCommand only while GameView is not waiting, and items it
                // does not handle fall through to the base class.
                if (!GameView.getInstance().isWaiting())
                {
                    ItemEvent it = (ItemEvent) event;
                    if (handleCommand(it.item))
                    {
                        return true;
                    }
                }
                break;

            case 5:
            {
                if (!GameView.getInstance().isWaiting() && !isBusy())
                {
                    KeyPressEvent keyEvent = (KeyPressEvent) event;
                    int code = keyEvent.keyAction;
                    boolean handled = false;
                    // A keyAction of 10226 turns the soft-key shortcuts off; otherwise key code 1
                    // submits like the Login button and key code 2 returns to screen type 8 like
                    // Back.
                    if (code != 10226)
                    {
                        switch (keyEvent.keyCode)
                        {
                            case 1: // '\001'
                                validateCredentials();
                                handled = true;
                                break;

                            case 2: // '\002'
                                ScreenManager.getInstance().setType(8);
                                handled = true;
                                break;
                        }
                    }
                    if (handled)
                    {
                        return true;
                    }
                }
                break;
            }
            case 6:
                // The connection is closed before the error dialog is shown, and answering that
                // dialog (id 107) returns to screen type 8.
                GameView.closeConnection();
                GameView.getInstance().setPaused(false);
                baseScreen = new DialogBox(this, 107, "Can't establish connection to the server", 9);
                showDialog(baseScreen);
                return true;

            case 2:
                if (!GameView.getInstance().isWaiting())
                {
                    ActionEvent action = (ActionEvent) event;
                    // action.target is the id of the dialog or HTTP request that answered, and for
                    // the upgrade and SMS dialogs value 4 picks the download or send path. Every
                    // action is consumed while GameView is not waiting.
                    switch (action.target)
                    {
                        default:
                            break;
                        case 107: // 'k'
                        // 10226 is the refused-login dialog, and 107 is the connection-error
                        // dialog.
                        case 10226:
                            ScreenManager.getInstance().setType(8);
                            clearPending();
                            break;
                            
                        case 108: // 'l'
                            // Unlike 109 and 110, choosing download here leaves the pending state
                            // as it is, and only Close clears it.
                            if (action.value == 4)
                            {
                                // The url is handed over through setStatusText before the switch
                                // to screen type 18.
                                GameSettings.getInstance().setStatusText(versionText);
                                ScreenManager.getInstance().setType(18);
                            } else
                            {
                                clearPending();
                            }
                            break;

                        case 109: // 'm'
                            if (action.value == 4)
                            {
                                clearPending();
                                GameSettings.getInstance().setStatusText(versionText);
                                ScreenManager.getInstance().setType(18);
                            } else
                            {
                                clearPending();
                            }
                            break;

                        case 110: // 'n'
                            if (action.value == 4)
                            {
                                clearPending();
                                GameSettings.getInstance().setStatusText(versionText);
                                ScreenManager.getInstance().setType(18);
                            } else
                            {
                                // Declining the upgrade finishes the login with the kind 3 reply
                                // that was saved when the dialog opened.
                                handleLoginResponse(pendingVersionInfo);
                            }
                            break;

                        case 120: // 'x'
                            // pendingSms is nulled after sending, so a later answer cannot send
                            // again; with no pending pair, the answer only clears the pending
                            // state.
                            if (action.value == 4 && pendingSms != null)
                            {
                                GameView.getInstance().showDialog("Sending SMS", 10000 << 4);
                                new SmsSender(this, pendingSms.key, pendingSms.value);
                                pendingSms = null;
                            }
                            clearPending();
                            break;

                        case 122: // 'z'
                        case 10228: 
                            clearPending();
                            break;

                        case 123: // '{'
                            GameView.getInstance().setPaused(false);
                            // Value 0 is the only success value, and the response is taken once
                            // and the transfer dropped, so a repeated action takes the error path.
                            if (action.value == 0)
                            {
                                if (httpRequest != null)
                                {
                                    byte responseData[] = httpRequest.getResponse();
                                    httpRequest = null;
                                    if (GameSettings.parseServerResponse(responseData))
                                    {
                                        GameView.getInstance().showDialog("Connecting ...", 10000 << 4);
                                        try
                                        {
                                            byte requestData[];
                                            // A null payload or an I/O failure while opening or
                                            // enqueueing shows the connection error.
                                            if ((requestData = buildRandomizedPayload()) == null)
                                                showConnectionError();
                                            else
                                                GameView.openConnection(true).enqueue(PacketFactory.createKeyExchange(requestData));
                                        } catch (IOException e)
                                        {
                                            e.printStackTrace();
                                            showConnectionError();
                                        }
                                    } else
                                    {
                                        showConnectionError();
                                    }
                                } else
                                {
                                    showConnectionError();
                                }
                            } else
                            {
                                showConnectionError();
                            }
                            break;

                        case 124: // '|'
                            GameView.getInstance().setPaused(false);
                            // Target 124 runs the same checks as 123 but sends the login directly
                            // instead of a key exchange.
                            if (action.value == 0)
                            {
                                if (httpRequest != null)
                                {
                                    byte responseData[] = httpRequest.getResponse();
                                    httpRequest = null;
                                    if (GameSettings.parseServerResponse(responseData))
                                    {
                                        sendLoginRequest();
                                    } else
                                    {
                                        showConnectionError();
                                    }
                                } else
                                {
                                    showConnectionError();
                                }
                            } else
                            {
                                showConnectionError();
                            }
                            break;
                            
                        case 65280:
                            clearPending();
                            break;
                    }
                    return true;
                }
                break;
        }
        return super.handleEvent(event);
    }

    public final void paint(Graphics g)
    {
        super.paint(g);
        super.paintOverlay(g);
    }

    private void sendLoginRequest()
    {
        // Cached top scores and favorites are cleared before each attempt.
        GameSettings.getInstance().clearTopScores();
        GameSettings.getInstance().clearFavorites();
        GameView.getInstance().showDialog("Connecting ...", 10000 << 4);
        int buildVersion = GameSettings.getInstance().getBuildVersion();
        DataOutputStream dataoutputstream = null;
        byte loginData[] = null;
        // The plain payload is an int streak followed by the user name and password, each as
        // modified UTF-8 with a two-byte length prefix. With user name "ab" and password "cd" that
        // is 4 + 4 + 4 = 12 bytes.
        ByteArrayOutputStream bais = new ByteArrayOutputStream();
        dataoutputstream = new DataOutputStream(bais);
        try
        {
            dataoutputstream.writeInt(GameSettings.getInstance().getStreak());
            dataoutputstream.writeUTF(userName);
            dataoutputstream.writeUTF(password);
            // The bytes are copied out before close, since the DataOutputStream writes straight
            // into the byte array stream.
            loginData = bais.toByteArray();
            dataoutputstream.close();
        } catch (IOException _ex)
        {
            LoginScreen loginscreen = this;
            DialogBox dialogbox = new DialogBox(loginscreen, 107, "Can't establish connection to the server", 9);
            showDialog(dialogbox);
            GameView.getInstance().setPaused(false);
            _ex.printStackTrace();
            return;
        }
        byte key[] = GameSettings.getConfigBytes();
        Cipher cipher = new Cipher(key);
        byte encrypted[] = cipher.encrypt(loginData);
        try
        {
            // The login packet carries the encrypted bytes together with the server timestamp, the
            // client version, the handset code and the build version read at the start.
            GameView.openConnection(true).enqueue(PacketFactory.createLogin(encrypted, GameSettings.getServerTimestamp(),
                    GameView.version, GameSettings.getInstance().getHandsetCode(), buildVersion));
        } catch (IOException _ex)
        {
            showConnectionError();
            _ex.printStackTrace();
        }
    }

    private void showConnectionError()
    {
        // Uses dialog id 107, so answering it returns to screen type 8 and clears the pending
        // state.
        DialogBox dialogbox = new DialogBox(this, 107, "Can't establish connection to the server", 9);
        showDialog(dialogbox);
        GameView.getInstance().setPaused(false);
    }

    private void validateCredentials()
    {
        userName = userNameField.getText(true);
        password = passwordField.getText(true);
        // Both fields' own validity checks must pass. The HTTP request is created with id 123, so
        // its completion comes back as action target 123 in handleEvent.
        if (userNameField.isValid() && passwordField.isValid())
        {
            httpRequest = new HttpTransfer(123, this, GameSettings.initDataUrl, 0, 15000L);
            httpRequest.setMethod("GET");
            httpRequest.startAsync();
            GameView.getInstance().setPaused(true);
            return;
        } else
        {
            // Answering dialog 10228 only clears the pending state and leaves the user on this
            // screen.
            DialogBox dialogbox = new DialogBox(this, 10228, "Incorrect user credentials supplied.", 9);
            showDialog(dialogbox);
            return;
        }
    }

    // 4 random bytes, the key twice, then random padding, run through the modular exponentiation
    public static byte[] buildRandomizedPayload()
    {
        try
        {
            EncryptionKey key = EncryptionKey.getInstance();
            byte snapshot[] = key.snapshotKey();
            byte bytes[] = new byte[128];
            bytes[0] = EncryptionKey.getInstance().nextKeyByte();
            // bytes[0] is reduced modulo (last >> 24), and Java's remainder keeps the sign of
            // bytes[0]. A zero divisor throws ArithmeticException, which the catch turns into a
            // null return.
            long last = ModularExponentiator.modulus[ModularExponentiator.modulus.length - 1];
            bytes[0] = (byte) (bytes[0] % (last >> 24));
            bytes[1] = EncryptionKey.getInstance().nextKeyByte();
            bytes[2] = EncryptionKey.getInstance().nextKeyByte();
            bytes[3] = EncryptionKey.getInstance().nextKeyByte();
            // The snapshot can be at most 62 bytes long so that both copies fit after the 4
            // leading bytes of 128. A 16-byte key fills indexes 4 to 35, and padding fills 36 to
            // 127.
            for (int j = 0; j < snapshot.length; j++)
            {
                bytes[j + 4] = snapshot[j];
                bytes[j + 4 + snapshot.length] = snapshot[j];
            }
            for (int k = 4 + snapshot.length * 2; k < bytes.length; k++)
            {
                bytes[k] = EncryptionKey.getInstance().nextKeyByte();
            }
            ModularExponentiator exponentiator = new ModularExponentiator();
            // Any exception on the way yields null, which the 123 action handler reports as a
            // connection error.
            return exponentiator.powMod(bytes);
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public final void pause()
    {
        // Pausing clears the pending state and the paused flag, then moves to screen type 9.
        clearPending();
        GameView.getInstance().setPaused(false);
        ScreenManager.getInstance().setType(9);
    }

    public final void resume()
    {
        clearPending();
        GameView.getInstance().setPaused(false);
        // Answering dialog 122 only clears the pending state.
        DialogBox dialogbox = new DialogBox(this, 122, "registration failed", 9);
        showDialog(dialogbox);
    }

}
