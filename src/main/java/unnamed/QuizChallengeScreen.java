/*
 * Runs a timed quiz challenge as one screen driven by server replies: it sends join, mode,
 * challenge, option, answer, status and quit requests through GameView's connection and reacts to
 * the typed events that come back. The int field phase records which mode request is outstanding,
 * so each challenge-info event (type 281) becomes a setup reply after a list choice (3), a host
 * confirmation (1), a final result (2) or a replay setup (4). A game-start event arms a seconds
 * countdown that update feeds with frame time and updateCountdown mirrors onto the progress bar.
 * Each round result decrements remainingRounds until the last one, or an expired timer, triggers
 * requestResult. Dialogs are created with ids that come back as action targets, so each dialog's
 * button press returns to handleEvent under its own id.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class QuizChallengeScreen extends Screen
{
    /**
     * Id of the option chosen in the difficulty dialog (0 or 1 as created there). It is sent as
     * the mode byte and stored with saved sessions, and the value 1 selects the author and
     * teamName branches when texts are built.
     */
    private int difficulty;
    private long opponentId;
    private GameSettings resources;
    /**
     * Starts at 0. It becomes 3 after a list choice, 1 after a difficulty choice, 2 while the
     * final result is requested and 4 after a replay; it is read only when a type 281 event
     * arrives.
     */
    private int phase;
    /**
     * The completed and required counts from status and round-result packets, compared when the
     * phase 2 result message is built.
     */
    private int count;
    private int limit;
    private ScrollingTextWidget nextQuestionButton;
    private ScrollingTextWidget joker2Button;
    private ScrollingTextWidget joker3Button;
    private ScrollingTextWidget joker4Button;
    private ScrollingTextWidget joker5Button;
    private MessageBox submitDialog;
    /**
     * The last value given to the progress bar. It starts at 100 and is copied into each new
     * question dialog, so the dialog opens at the current level.
     */
    private int progressValue;
    /**
     * Remaining uses of the options behind buttons 2 to 5. They are set by game-start and status
     * packets and decremented locally in useOption before the server's status reply replaces them.
     */
    private byte joker2Left;
    private byte joker3Left;
    private byte joker4Left;
    private byte joker5Left;
    /**
     * remainingRounds counts down with each round result. totalRounds keeps the starting value, so
     * the question title can show totalRounds - remainingRounds + 1.
     */
    private byte remainingRounds;
    private byte totalRounds;
    private int secondsLeft;
    /**
     * Set from the challenge info version in phase 1 and from each round result. It is passed as
     * the value argument whenever a button on this screen triggers useOption.
     */
    private int lastResult;
    private boolean timerRunning;
    /**
     * Frame time collected since the last whole second was taken off secondsLeft.
     */
    private long elapsedMillis;
    private ProgressBar progressBar;
    /**
     * Screen type that exitToMenu hands to ScreenManager.
     */
    private int returnScreenId;
    private String playerName;
    private String opponentName;
    private String hostName;
    private String hostAddress;
    private String teamName;
    private String teamAddress;
    /**
     * Countdown length per game, set only by the phase 3 reply. It is the denominator for the
     * progress value.
     */
    private int roundSeconds;
    private Rect panelBounds;
    /**
     * Filled black by paint between the base layer and the overlay. It is built here as a default
     * Rect.
     */
    private Rect clearArea;

    /**
     * Builds a fixed 240x320 layout with screen id 99, which handleMessage uses to recognize
     * presses on this screen's own buttons. No network traffic starts here; that waits for onShow.
     */
    public QuizChallengeScreen(int returnScreenId)
    {
        super(99, new Rect(0, 0, 240, 320), 0, Screen.defaultStyle, 3);
        difficulty = 0;
        timerRunning = false;
        phase = 0;
        progressValue = 100;
        clearArea = new Rect();
        resources = GameSettings.getInstance();
        resetSoftKeys();
        getHandler().setCommand(1, 1, "Select");
        getHandler().setCommand(2, 2, "Exit");
        initLayout();
        addChild(Screen.createTitle("I-Quiz", 2));
        // The panel is inset by the same scaled margin on both sides, so its width is 240 minus
        // twice that margin.
        int a = unnamed.Layout.scale(10, 240);
        panelBounds = new Rect(a, 32, 240 - (a << 1), 270);
        addChild(Screen.createPanel(panelBounds, null));
        int a1 = unnamed.Layout.scale(5, 320);
        WrappedTextItem ad1;
        (ad1 = new WrappedTextItem(0, new Rect(panelBounds.x, panelBounds.y + a1, panelBounds.width, 20), "CHALLANGE SELLECTION", 17, 0, 0, 1)).setLocked(false);
        addChild(ad1);
        // buttonTop is the running vertical offset of the buttons inside the panel. It gets 10
        // more before the first button and 28 per button after that, leaving 10 pixels between
        // 18-pixel rows. If the scaled start were 26, the rows would begin 36, 64, 92, 120 and 148
        // below the panel top.
        int buttonTop = unnamed.Layout.scale(26, 320);
        int buttonInset = unnamed.Layout.scale(8, 240);
        int a4 = unnamed.Layout.scale(11, 320);
        int a5 = unnamed.Layout.scale(5, 320);
        // The frame widget fills the panel from a scaled top offset down to a scaled bottom
        // margin, with 2 pixels trimmed from each side.
        Rect x1 = new Rect(panelBounds.x + 2, panelBounds.y + a4, panelBounds.width - 4, panelBounds.height - a4 - a5);
        ScrollingTextWidget fp1 = new ScrollingTextWidget(0, null, x1, 0);
        BorderFrame ab1;
        (ab1 = new BorderFrame()).useCornersAndFill();
        fp1.setImages(PanelStyle.getPreset(0), ab1);
        fp1.setLocked(false);
        addChild(fp1);
        String s1 = resources.getString(432);
        WrappedTextItem ad2;
        (ad2 = new WrappedTextItem(0, new Rect(panelBounds.x, panelBounds.y + panelBounds.height - 15, panelBounds.width, panelBounds.height), s1, 1, 0, 0, 1)).setDefaultFont(2);
        ad2.setLocked(false);
        addChild(ad2);
        int a7 = unnamed.Layout.scale(3, 320);
        int a8 = unnamed.Layout.scale(3, 240);
        // The progress bar sits inside the frame with scaled margins and is 30 pixels tall.
        progressBar = new ProgressBar(0, new Rect(x1.x + a8, x1.y + a7, x1.width - (a8 << 1), 30));
        progressBar.setLocked(false);
        progressBar.setPercent(100);
        addChild(progressBar);
        buttonTop += 10;
        // The first create argument becomes the widget id. handleMessage passes it straight to
        // useOption as optionId, where 2 to 5 map to the four counters and 1 decrements none.
        nextQuestionButton = ScrollingTextWidget.create(1, resources.getString(405), panelBounds.x + buttonInset, panelBounds.y + buttonTop, panelBounds.width - (buttonInset << 1), 18);
        buttonTop += 28;
        joker2Button = ScrollingTextWidget.create(2, resources.getString(406), panelBounds.x + buttonInset, panelBounds.y + buttonTop, panelBounds.width - (buttonInset << 1), 18);
        buttonTop += 28;
        joker3Button = ScrollingTextWidget.create(3, resources.getString(407), panelBounds.x + buttonInset, panelBounds.y + buttonTop, panelBounds.width - (buttonInset << 1), 18);
        buttonTop += 28;
        joker4Button = ScrollingTextWidget.create(4, resources.getString(408), panelBounds.x + buttonInset, panelBounds.y + buttonTop, panelBounds.width - (buttonInset << 1), 18);
        buttonTop += 28;
        joker5Button = ScrollingTextWidget.create(5, resources.getString(409), panelBounds.x + buttonInset, panelBounds.y + buttonTop, panelBounds.width - (buttonInset << 1), 18);
        addChild(nextQuestionButton);
        addChild(joker2Button);
        addChild(joker3Button);
        addChild(joker4Button);
        addChild(joker5Button);
        enableOptions();
        this.returnScreenId = returnScreenId;
    }

    /**
     * Shows all five buttons and locks the four joker buttons; useOption later hides and unlocks a
     * joker that has run out. This runs at construction and again when a replay is accepted, so
     * jokers hidden in the previous game reappear.
     */
    private void enableOptions()
    {
        nextQuestionButton.setVisible(true);
        joker2Button.setVisible(true);
        joker2Button.setLocked(true);
        joker3Button.setVisible(true);
        joker3Button.setLocked(true);
        joker4Button.setVisible(true);
        joker4Button.setLocked(true);
        joker5Button.setVisible(true);
        joker5Button.setLocked(true);
    }

    /**
     * Does nothing unless the timer runs. While seconds remain, it pushes the value that
     * Layout.ratioOf derives from secondsLeft and roundSeconds to the bar, and to the open
     * question dialog if there is one. At zero or below it stops the timer first, so later calls
     * return early, then asks for the final result.
     */
    private void updateCountdown()
    {
        if (!timerRunning)
            return;

        if (secondsLeft > 0)
        {
            progressValue = Layout.ratioOf(secondsLeft, roundSeconds);
            progressBar.setPercent(progressValue);
            if (submitDialog != null)
                submitDialog.setProgressPercent(progressValue);

            return;
        } else
        {
            timerRunning = false;
            requestResult();
            return;
        }
    }

    /**
     * Builds dialog 101 with two options whose ids become difficulty: 1 (preselected) is formatted
     * with teamName and hostName, and 0 with teamAddress and hostAddress. The choice comes back
     * either as an ActionEvent with target 101 or as an ItemEvent from handleMessage; both paths
     * set phase 1 and send the mode request.
     */
    private MessageBox createDifficultyDialog()
    {
        MessageBox difficultyDialog;
        (difficultyDialog = new MessageBox(this, 101, resources.getString(414), "", 1, null, 1, false)).setConfirmText(GameSettings.getInstance().getString(178));
        // Appending to an empty buffer turns a null host value into the text "null" instead of
        // passing null to formatTemplate.
        String option1Values[] = (new String[] {
            teamName, (new StringBuffer()).append("").append(hostName).toString()
        });
        String option0Values[] = (new String[] {
            teamAddress, (new StringBuffer()).append("").append(hostAddress).toString()
        });
        difficultyDialog.addOption(1, GameSettings.formatTemplate(resources.getString(415), option1Values), true);
        difficultyDialog.addOption(0, GameSettings.formatTemplate(resources.getString(416), option0Values), false);
        ScrollingTextWidget fp1;
        (fp1 = new ScrollingTextWidget(0, resources.getString(432), new Rect(10, 0, difficultyDialog.width - 20, 20), 3)).setImages(PanelStyle.getPreset(0), PanelStyle.getPreset(0));
        fp1.setLocked(false);
        difficultyDialog.addButtonItem(fp1);
        return difficultyDialog;
    }

    /**
     * Sends the join request and opens the Connecting dialog with a 160000 ms limit and code 110.
     * If the send fails, it instead posts IntMessage 110, which handleEvent turns into an error
     * dialog whose button exits. elapsedMillis is reset so no stale frame time reaches the
     * countdown.
     */
    public final void onShow()
    {
        super.onShow();
        try
        {
            GameView.openConnection(false).send(PacketFactory.createJoinRequest(resources.getUserId(), resources.getSessionId(), (byte)0, (byte)0));
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
            GameView.addMessage(new IntMessage(110));
        }
        GameView.getInstance().showDialogWithParam("Connecting ...", 160000L, 110);
        elapsedMillis = 0L;
        updateCountdown();
    }

    /**
     * The black fill is drawn after the base screen but before the overlay, so it covers base
     * content but not overlay content.
     */
    public final void paint(Graphics graphics)
    {
        super.paint(graphics);
        graphics.setColor(0);
        graphics.fillRect(clearArea.x, clearArea.y, clearArea.width, clearArea.height);
        super.paintOverlay(graphics);
    }

    /**
     * While the timer runs, adds frame time to elapsedMillis and turns each whole second above
     * 1000 ms into one decrement of secondsLeft, keeping the remainder. For example, 2300 ms loops
     * twice, leaving 300 ms and two fewer seconds. Exactly 1000 ms waits for more time because the
     * test is strict.
     */
    public final void update(long l1)
    {
        super.update(l1);
        if (timerRunning)
        {
            elapsedMillis += l1;
            if (elapsedMillis > 1000L)
            {
                for (; elapsedMillis > 1000L; secondsLeft--)
                    elapsedMillis -= 1000L;

                updateCountdown();
            }
        }
    }

    /**
     * Asks for a status packet (event 278) after an option or an answer. A failure here is only
     * printed and posts no IntMessage 110.
     */
    private void sendStatusRequest()
    {
        try
        {
            GameView.openConnection(false).send(PacketFactory.createStatusRequest(resources.getUserId(), resources.getSessionId()));
            return;
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    /**
     * Routes by event type: key types 1 and 5, failure message 6, dialog actions 2, item
     * selections 4, and server packets 259, 278 to 282 and 306. Anything not consumed falls
     * through to the base screen.
     */
    public final boolean handleEvent(Event event1)
    {
        switch (event1.type)
        {
        case 1:
            // Keys reach onKeyPressed only while no dialog is open, so an open dialog keeps the
            // keys.
            if (!hasDialog())
            {
                KeyPressEvent keyPressEvent = (KeyPressEvent) event1;
                onKeyPressed(keyPressEvent.keyCode, keyPressEvent.keyAction);
                return true;
            }
            break;

        case 6:
            IntMessage intMessage1;
            // Code 110 is posted whenever a send throws. Dialog 108 sends the player back to the
            // return screen when pressed.
            if ((intMessage1 = (IntMessage) event1).value == 110)
            {
                addChild(new DialogBox(this, 108, "Can't establish connection to the server", 1));
                GameView.getInstance().setPaused(false);
                return true;
            }
            break;

        case 2:
            ActionEvent actionevent;
            Widget item;
            actionevent = (ActionEvent)event1;
            // target is the id the firing dialog was created with. Every branch ends by returning
            // true, so no action reaches the base screen.
            switch(actionevent.target)
            {
            // Dialog 1000 follows a response that ends the challenge. The timer is stopped before
            // leaving so update stops counting down.
            case 1000:
                closeDialog();
                timerRunning = false;
                exitToMenu();
                break;

            // Dialog 1001 only closes, and the game goes on.
            case 1001:
                closeDialog();
                break;

            case 108:
                exitToMenu();
                break;

            case 101:
                item = (Widget)actionevent.data;
                closeDialog();
                difficulty = item.id;
                try
                {
                    // phase is set before sending so that the 281 reply is read as the host
                    // confirmation.
                    phase = 1;
                    GameView.openConnection(false).send(PacketFactory.createModeRequest(resources.getUserId(), resources.getSessionId(), (byte)difficulty));
                    GameView.getInstance().showDialogWithParam("Connecting ...", 160000L, 110);
                }
                catch (IOException ioexception1)
                {
                    ioexception1.printStackTrace();
                    GameView.addMessage(new IntMessage(110));
                }
                break;

            // Dialog 100 opens after the phase 3 reply. Value 1 moves to the difficulty choice;
            // any other value leaves.
            case 100:
                if (actionevent.value == 1)
                    addChild(createDifficultyDialog());
                else
                    exitToMenu();
                break;

            // The result dialog: value 4 restores the joker buttons and asks for a new setup in
            // phase 4, and anything else quits.
            case 105:
                if (actionevent.value == 4)
                {
                    enableOptions();
                    try
                    {
                        phase = 4;
                        GameView.openConnection(false).send(PacketFactory.createModeRequest(resources.getUserId(), resources.getSessionId(), (byte)1));
                        GameView.getInstance().showDialogWithParam("Connecting ...", 160000L, 110);
                    }
                    catch (IOException ioexception3)
                    {
                        ioexception3.printStackTrace();
                        GameView.addMessage(new IntMessage(110));
                    }
                } else
                {
                    exitToMenu();
                }
                break;

            // Answer submission: submitDialog is cleared before closing so updateCountdown stops
            // writing to the closed dialog. The chosen option id (0 to 3) is sent, followed by a
            // status request.
            case 103:
                item = (Widget)actionevent.data;
                submitDialog = null;
                closeDialog();
                try
                {
                    GameView.openConnection(false).send(PacketFactory.createAnswerRequest(resources.getUserId(), resources.getSessionId(), item.id));
                    sendStatusRequest();
                    GameView.getInstance().showDialogWithParam("Connecting ...", 160000L, 110);
                }
                catch (IOException ioexception2)
                {
                    ioexception2.printStackTrace();
                    GameView.addMessage(new IntMessage(110));
                }
                break;

            case 2000:
                closeDialog();
                exitToMenu();
                break;

            // Host confirmation: value 4 records the challenge and sends it. The dialog is closed
            // in both branches.
            case 102:
                if (actionevent.value == 4)
                {
                    try
                    {
                        GameSettings gamesettings;
                        (gamesettings = GameSettings.getInstance()).loadSessions();
                        // Sessions are reloaded just before this, so the comparison uses the
                        // stored list. A missing last session also counts as new.
                        QuizSession lastSession = gamesettings.getLastSession();
                        boolean newChallenge;
                        if (lastSession == null)
                            newChallenge = true;
                        else
                        if (lastSession.opponentId != opponentId)
                            newChallenge = true;
                        else
                        if (lastSession.difficulty != difficulty)
                            newChallenge = true;
                        else
                            newChallenge = false;
                        // remember the challenge unless it is the same as the last stored one
                        if (newChallenge)
                        {
                            GameSettings.getInstance().addSession(new QuizSession(opponentId, System.currentTimeMillis(), (byte)difficulty));
                            GameSettings.getInstance().saveSessions();
                        }
                        GameView.openConnection(false).send(PacketFactory.createChallengeRequest(gamesettings.getUserId(), gamesettings.getSessionId(), opponentId, (byte)difficulty));
                        GameView.getInstance().showDialogWithParam("Connecting ...", 160000L, 110);
                    }
                    catch (IOException ioexception)
                    {
                        ioexception.printStackTrace();
                        GameView.addMessage(new IntMessage(110));
                    }
                } else
                {
                    exitToMenu();
                }
                closeDialog();
                break;

            // Dialog 106 is the exit confirmation opened by the key handler; only value 4 leaves.
            case 106:
                closeDialog();
                if (actionevent.value == 4)
                    exitToMenu();
                break;

            default:
                closeDialog();
                break;
            }
            return true;

        // Builds question dialog 103 with answer ids 0 to 3, the first preselected. The title
        // shows the 1-based round: with 5 total and 5 remaining it shows 1, and after one round
        // result it shows 2. The dialog is also kept in submitDialog so the countdown can update
        // its bar.
        case 280:
            QuizQuestion questionEvent;
            questionEvent = (QuizQuestion)event1;
            GameView.getInstance().setPaused(false);
            int round = totalRounds - remainingRounds;
            MessageBox questionDialog;
            (questionDialog = (submitDialog = new MessageBox(this, 103, (new StringBuffer()).append(resources.getString(413)).append(round + 1).toString(), questionEvent.question, 3, null, 1, true))).setProgressPercent(progressValue);
            questionDialog.addOption(0, questionEvent.firstAnswer, true);
            questionDialog.addOption(1, questionEvent.secondAnswer, false);
            questionDialog.addOption(2, questionEvent.thirdAnswer, false);
            questionDialog.addOption(3, questionEvent.fourthAnswer, false);
            questionDialog.setListHeight(90);
            questionDialog.getHandler().setCommand(1, 1, "Submit");
            addChild(submitDialog);
            return true;

        // A list choice supplies the host name and address. Phase 3 then requests setup with mode
        // byte 1.
        case 259:
            hostName = ((ListEvent)event1).text;
            hostAddress = ((ListEvent)event1).title;
            try
            {
                phase = 3;
                GameView.openConnection(false).send(PacketFactory.createModeRequest(resources.getUserId(), resources.getSessionId(), (byte)1));
                GameView.getInstance().showDialogWithParam("Connecting ...", 160000L, 110);
            }
            catch (IOException ioexception4)
            {
                ioexception4.printStackTrace();
                GameView.addMessage(new IntMessage(110));
            }
            return true;

        // keyCode 2 with action 99 asks to exit through dialog 106. keyCode 1 with action 101 is
        // reposted as key 32 through the message queue; any other action for keyCode 1 calls
        // onKeyPressed(32, 32) directly and still falls through to the base screen.
        case 5:
            if (!hasDialog())
            {
                boolean keyHandled = false;
                KeyPressEvent keyEvent1;
                switch((keyEvent1 = (KeyPressEvent)event1).keyCode)
                {
                case 2:
                    if (keyEvent1.keyAction == 99)
                    {
                        addChild(new DialogBox(this, 106, resources.getString(11), 2));
                        keyHandled = true;
                    }
                    break;

                case 1:
                    if (keyEvent1.keyAction == 101)
                    {
                        GameView.addMessage(new KeyPressEvent(32, 0));
                        keyHandled = true;
                    } else
                    {
                        onKeyPressed(32, 32);
                    }
                    break;
                }
                if (keyHandled)
                    return true;
            }
            break;

        case 306:
            ResponseEvent responseEvent;
            // Statuses 18 to 24, 26 and 28 to 32 open dialog 1000, which stops the timer and
            // leaves. Statuses 25, 27 and 33 open dialog 1001, which just closes. Any other status
            // shows a generic message as dialog 2000, which also leaves.
            responseEvent = (ResponseEvent)event1;
            // these response codes end the challenge
            if (responseEvent.status >= 18 && responseEvent.status <= 24 || responseEvent.status == 26 || responseEvent.status >= 28 && responseEvent.status <= 32)
            {
                addChild(new DialogBox(this, 1000, responseEvent.message, 9));
                GameView.getInstance().setPaused(false);
                return true;
            }
            if (responseEvent.status == 25 || responseEvent.status == 27 || responseEvent.status == 33)
            {
                addChild(new DialogBox(this, 1001, responseEvent.message, 9));
                GameView.getInstance().setPaused(false);
                return true;
            }
            DialogBox errorDialog;
            (errorDialog = new DialogBox(this, 2000, resources.getString(417), 9)).setButtonLabels(resources.getString(412), "");
            addChild(errorDialog);
            GameView.getInstance().setPaused(false);
            return true;

        // Game start copies the joker and round counts and starts the countdown from zero elapsed
        // time. It then requests the first question through option 1, which spends no joker.
        case 282:
            QuizGameStart gameStart;
            gameStart = (QuizGameStart)event1;
            joker2Left = gameStart.option2Left;
            joker3Left = gameStart.option3Left;
            joker4Left = gameStart.option4Left;
            joker5Left = gameStart.option5Left;
            remainingRounds = gameStart.roundCount;
            totalRounds = remainingRounds;
            timerRunning = true;
            elapsedMillis = 0L;
            useOption(1, 0);
            return true;

        // Every info event first stores the opponent id and host fields; what follows depends on
        // phase. In phase 0 nothing more happens.
        case 281:
            QuizChallengeInfo challengeInfo;
            int wins;
            String message;
            challengeInfo = (QuizChallengeInfo)event1;
            opponentId = challengeInfo.id;
            hostName = challengeInfo.url;
            hostAddress = challengeInfo.email;
            wins = challengeInfo.winCount;
            // If nothing was completed, message 202 is used. If the required count is reached,
            // message 201 is used (or 389 with more than one win), filled with the count.
            // Otherwise both numbers fill message 5; for example, count 3 and limit 5 give the
            // two-value form with 3 and 5.
            if (phase == 2)
            {
                int completed = count;
                int required = limit;
                if (completed == 0)
                {
                    message = resources.getString(202);
                } else
                if (completed >= required)
                {
                    int messageId = 201;
                    if (wins > 1)
                    {
                        messageId = 389;
                    }
                    String placeholder[] = { (new StringBuffer()).append("").append(completed).toString() };
                    message = GameSettings.formatTemplate(resources.getString(messageId), placeholder);
                } else
                {
                    String placeholder[] = { (new StringBuffer()).append("").append(completed).toString(), (new StringBuffer()).append("").append(required).toString() };
                    message = GameSettings.formatTemplate(resources.getString(5), placeholder);
                }
                DialogBox resultDialog;
                (resultDialog = new DialogBox(this, 105, message, 2)).setButtonLabels(resources.getString(411), resources.getString(412));
                addChild(resultDialog);
                GameView.getInstance().setPaused(false);
            } else if (phase == 1)
            {
                String sideName;
                if (difficulty == 1)
                    sideName = challengeInfo.author;
                else
                    sideName = challengeInfo.description;
                int roundCount = challengeInfo.roundCount;
                int currentRound = challengeInfo.version;
                String roundText = challengeInfo.title;
                String roundDescription = resources.getString(6);
                String placeholder[] = new String[2];
                String messageText;
                lastResult = currentRound;
                if (sideName.length() != 0)
                {
                    placeholder[0] = (new StringBuffer()).append("").append(roundCount == 0 ? 1 : roundCount).toString();
                    messageText = (new StringBuffer()).append("<anchor L>").append(GameSettings.formatTemplate(roundDescription, placeholder)).append(" ").toString();
                    if (currentRound != 0)
                    {
                        String versionText = (new StringBuffer()).append(messageText).append("\n\n").toString();
                        String roundTemplate = resources.getString(23);
                        placeholder[0] = (new StringBuffer()).append("").append(roundCount).toString();
                        placeholder[1] = (new StringBuffer()).append("").append(roundText).toString();
                        messageText = (new StringBuffer()).append(versionText).append(GameSettings.formatTemplate(roundTemplate, placeholder)).append(" ").toString();
                    }
                } else
                {
                    placeholder[0] = "1";
                    messageText = (new StringBuffer()).append("<anchor L>").append(GameSettings.formatTemplate(roundDescription, placeholder)).append(" ").toString();
                }
                // The team line uses teamName with string 435 for difficulty 1 and teamAddress
                // with 436 otherwise. The last line names playerName or opponentName by the same
                // test.
                String teamInfo;
                if (difficulty == 1)
                    teamInfo = (new StringBuffer()).append(teamName).append(resources.getString(435)).toString();
                else
                    teamInfo = (new StringBuffer()).append(teamAddress).append(resources.getString(436)).toString();
                String teamLine = GameSettings.formatTemplate(resources.getString(24), new String[] {
                    teamInfo
                });
                String fullText = (new StringBuffer()).append(messageText).append(" \n\n").append(teamLine).toString();
                if (difficulty == 1)
                    fullText = (new StringBuffer()).append(fullText).append("\n").append(GameSettings.formatTemplate(resources.getString(384), new String[] {
                        playerName
                    })).toString();
                else
                    fullText = (new StringBuffer()).append(fullText).append("\n").append(GameSettings.formatTemplate(resources.getString(385), new String[] {
                        opponentName
                    })).toString();
                DialogBox hostDialog;
                (hostDialog = new DialogBox(this, 102, fullText, 2)).setButtonLabels(resources.getString(411), resources.getString(412));
                hostDialog.setMessage(GameSettings.getInstance().getString(178));
                addChild(hostDialog);
                GameView.getInstance().setPaused(false);
            } else
            if (phase == 3)
            {
                roundSeconds = challengeInfo.rating;
                secondsLeft = roundSeconds;
                teamName = challengeInfo.locale;
                teamAddress = challengeInfo.region;
                opponentName = challengeInfo.description;
                playerName = challengeInfo.author;
                GameView.getInstance().setPaused(false);
                DialogBox challengeDialog;
                (challengeDialog = new DialogBox(this, 100, GameSettings.formatTemplate(resources.getString(1), (new String[] {
                    playerName, opponentName
                })), 16)).setButtonLabels(resources.getString(410), "Back");
                challengeDialog.setMessage(GameSettings.getInstance().getString(178));
                addChild(challengeDialog);
            } else
            if (phase == 4)
            {
                opponentName = challengeInfo.description;
                playerName = challengeInfo.author;
                addChild(createDifficultyDialog());
                updateCountdown();
                GameView.getInstance().setPaused(false);
            }
            return true;

        // The status reply replaces the joker counts, seconds left and count with server values,
        // overriding local decrements. Refreshing the bar can also end the game when secondsLeft
        // is 0 or less.
        case 278:
            StatusPacket statusPacket;
            joker2Left = (statusPacket = (StatusPacket)event1).option2Left;
            joker3Left = statusPacket.option3Left;
            joker4Left = statusPacket.option4Left;
            joker5Left = statusPacket.option5Left;
            secondsLeft = statusPacket.secondsLeft;
            count = statusPacket.count;
            updateCountdown();
            return true;

        // On a round result, the last round stops the timer, sends quit and then requests the
        // result. A failed quit is only printed, so the result is still requested.
        case 279:
            RoundResult roundResult;
            lastResult = (roundResult = (RoundResult)event1).result;
            limit = roundResult.limit;
            count = roundResult.count;
            GameView.getInstance().setPaused(false);
            // Only a count of exactly 0 ends the game here.
            remainingRounds--;
            if (remainingRounds == 0)
            {
                timerRunning = false;
                try
                {
                    GameView.openConnection(false).send(PacketFactory.createQuitRequest(resources.getUserId(), resources.getSessionId()));
                }
                catch (IOException ioexception2)
                {
                    ioexception2.printStackTrace();
                }
                requestResult();
            }
            return true;

        // Item selections go to handleMessage; any it rejects reach the base screen.
        case 4:
            if (handleMessage(event1))
                return true;
            break;
        }
        return super.handleEvent(event1);
    }

    /**
     * Sets phase 2 so the next info event becomes the result dialog, and sends the current
     * difficulty as the mode byte.
     */
    private void requestResult()
    {
        try
        {
            phase = 2;
            GameView.openConnection(false).send(PacketFactory.createModeRequest(resources.getUserId(), resources.getSessionId(), (byte)difficulty));
            GameView.getInstance().showDialogWithParam("Connecting ...", 160000L, 110);
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
            GameView.addMessage(new IntMessage(110));
        }
    }

    /**
     * Spends a local use of joker 2 to 5 (id 1 spends none), then sends the option request with
     * the given value and a status request; here the Connecting dialog is shown before sending.
     * Each joker with no uses left is then hidden and unlocked and focus moves on. A joker with
     * uses left is relabelled with its count, for example string 418 followed by 2.
     */
    private void useOption(int optionId, int value)
    {
        switch (optionId)
        {
        case 2:
            joker2Left--;
            break;

        case 3:
            joker3Left--;
            break;

        case 4:
            joker4Left--;
            break;

        case 5:
            joker5Left--;
            break;
        }
        try
        {
            GameView.getInstance().showDialogWithParam("Connecting ...", 160000L, 110);
            GameView.openConnection(false).send(PacketFactory.createOptionRequest(resources.getUserId(), resources.getSessionId(), optionId, value));
            sendStatusRequest();
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
            GameView.addMessage(new IntMessage(110));
        }
        // The isVisible test makes advanceFocus run only when the button is first hidden, not on
        // every later call.
        if (joker2Left <= 0)
        {
            if (joker2Button.isVisible())
            {
                joker2Button.setVisible(false);
                joker2Button.setLocked(false);
                advanceFocus();
            }
        } else
        {
            joker2Button.setLabel((new StringBuffer()).append(resources.getString(418)).append(joker2Left).toString());
        }
        if (joker3Left <= 0)
        {
            if (joker3Button.isVisible())
            {
                joker3Button.setVisible(false);
                joker3Button.setLocked(false);
                advanceFocus();
            }
        } else
        {
            joker3Button.setLabel((new StringBuffer()).append(resources.getString(419)).append(joker3Left).toString());
        }
        if (joker4Left <= 0)
        {
            if (joker4Button.isVisible())
            {
                joker4Button.setVisible(false);
                joker4Button.setLocked(false);
                advanceFocus();
            }
        } else
        {
            joker4Button.setLabel((new StringBuffer()).append(resources.getString(420)).append(joker4Left).toString());
        }
        if (joker5Left <= 0)
        {
            if (joker5Button.isVisible())
            {
                joker5Button.setVisible(false);
                joker5Button.setLocked(false);
                advanceFocus();
            }
        } else
        {
            joker5Button.setLabel((new StringBuffer()).append(resources.getString(421)).append(joker5Left).toString());
        }
    }

    /**
     * Handles selections that arrive as an ItemEvent. Parent 99 is this screen, so the widget id 1
     * to 5 names the option. Parent 101 is the difficulty dialog and repeats the ActionEvent 101
     * path. Other parents return false.
     */
    private boolean handleMessage(Event event1)
    {
        Widget widget;
        // dispatch on the id of the container that holds the selected widget
        switch ((widget = ((ItemEvent)event1).item).getParent().id)
        {
        case 99:
            useOption(widget.id, lastResult);
            return true;

        case 101:
            closeDialog();
            difficulty = widget.id;
            try
            {
                phase = 1;
                GameView.openConnection(false).send(PacketFactory.createModeRequest(resources.getUserId(), resources.getSessionId(), (byte)difficulty));
                GameView.getInstance().showDialogWithParam("Connecting ...", 160000L, 110);
            }
            catch (IOException ioexception)
            {
                ioexception.printStackTrace();
                GameView.addMessage(new IntMessage(110));
            }
            return true;

        default:
            return false;
        }
    }

    /**
     * Sends quit and then switches to returnScreenId even if the send fails, so leaving is never
     * blocked by the connection.
     */
    private void exitToMenu()
    {
        try
        {
            GameView.openConnection(false).send(PacketFactory.createQuitRequest(resources.getUserId(), resources.getSessionId()));
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        ScreenManager.getInstance().setType(returnScreenId);
    }

    /**
     * keyCode 20 with no dialog open opens dialog 107, which the default action branch closes.
     * Every key then also goes to the base handler.
     */
    public final void onKeyPressed(int keyCode, int keyAction)
    {
        if (keyCode == 20 && !hasDialog())
            addChild(new DialogBox(this, 107, GameSettings.getInstance().getString(178), 1));
        super.onKeyPressed(keyCode, keyAction);
    }
}
