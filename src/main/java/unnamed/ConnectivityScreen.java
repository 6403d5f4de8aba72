/*
 * Runs a connection check for the game's server links: the player picks an access point, a GET
 * fetches configuration and a POST of a fixed byte body is compared with a fixed expected reply.
 * Each step is an asynchronous HttpTransfer whose completion arrives in handleEvent as an action
 * event keyed by phase; handleEvent records success and sets the deadline to now. tick then sees
 * the deadline pass and calls advance, which closes the request and dialog and starts the next
 * step or shows a result. In mode 1 the screen skips the picker and starts from an explanatory
 * dialog instead.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ConnectivityScreen extends Screen
{
    private GameSettings settings;
    private ChoiceField	accessPointMenu;
    /**
     * Connection type offered by the result dialog: 2 when the POST test matched, 0 for the
     * standard fallback; saved through GameSettings when the player accepts.
     */
    private byte selectedSetting;
    private int returnScreen;
    /**
     * 1 runs the guided flow with no picker and different dialog buttons; other values build the
     * access point list.
     */
    private int mode;
    
    /**
     * Row of accessPoints used when testing starts; the picker sets it from the chosen item's id,
     * which is the row index.
     */
    private int selectedIndex = 0;
    /**
     * Each row holds a display label, the URL stored as GameSettings.accessPointUrl, and the URL
     * fetched as GameSettings.initDataUrl.
     */
    private String[][] accessPoints =
    {
        {"Access Point 1" , "https://www.host-one.example/initdata/","http://www.host-one.example/initdata/"},
        {"Access Point 2" , "https://www.host-two.example/initdata/","http://www.host-one.example/initdata/"}
    };

    /**
     * Progress dialog of the running step; tick reads its limit to scale the bar, so it must be
     * set whenever request is non-null.
     */
    private InfoDialog progressDialog = null;

    private static final byte[] requestBody = { 0, 0, 0, 0, 0, 29, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 30, 0, 0, 0, 0, 0, 12, 0, 0, 0, 0, 0, 12 };
    /* The expected response body */
    private static final byte[] expectedBody = { 0, 0, 0, 0, 0, 38, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 39, 0, 0, 0, 0, 24, 0, 0, 0, 0, 9, 24, 9, 0, 12, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * Current step: -1 after a reset, 1 while fetching configuration, 2 while testing, 3 after a
     * failed test. Fields here are volatile so writes on one thread are seen by reads on another.
     */
    private volatile int phase = -1;
    private volatile boolean stepZeroOk = false;
    private volatile boolean stepOneOk = false;
    private volatile boolean stepTwoOk = false;
    private volatile boolean stepThreeOk = false;
    /**
     * Wall-clock time at which tick ends the running step; setting it to now forces advance on the
     * next tick.
     */
    private volatile long deadline = 0;
    private HttpTransfer request;
		
    public ConnectivityScreen(int returnTo, int m)
    {
        super();

        settings = GameSettings.getInstance();
        
        HudOverlay softKeyBar = getHandler();
        softKeyBar.updateText(1, 1, "Begin Testing");
        
        returnScreen = returnTo;
        mode = m;    

        initScreen();
        
        addChild(Screen.createTitle("Connectivity", 17));
        
        selectedIndex = 0;

        // Mode 1 stops here, so accessPointMenu stays null and the list is never built.
        if (m == 1) return;
        
        GameSettings.getInstance().loadGameConfig();

	int y = Layout.scale(23, 320);
	int boxHeight = Layout.scale(53, 320);
        int inset = Layout.scale(12, 240);

	ListPanel container = new ListPanel(0, new Rect(inset, y, 240 - (inset << 1), boxHeight), null, 20);
	container.setContent(PanelStyle.getPreset(0));
	container.showHighlight = false;
	container.autoScroll = false;
	this.addChild(container);

        WrappedTextItem boxTitle = new WrappedTextItem(103, new Rect(0, 0, 240, 16), "Connectivity", 
            3, 0, 0, 1);
        boxTitle.setVisible(false);
        container.addChild(boxTitle);

	Screen.addWithSpacing(container, 16);
	
	accessPointMenu = new ChoiceField(101, new Rect(0, 0, 100, 16), 20, this);

	accessPointMenu.notifyOnChange = true;
	accessPointMenu.dispose();
	
	// Preselects the row whose second URL equals the saved accessPointUrl; with no match row 0
	// stays selected.
	int selectedAp = 0;
	for (int i = 0; i < accessPoints.length; i++)
	{
	    String label = accessPoints[i][0];
	    String url = accessPoints[i][1];
	    
	    ScrollingTextWidget p = new ScrollingTextWidget(i, label, new Rect(0, 0, 100, 18), null, 48, 18, 0, 0, 20);
	    p.tag = url;
	    p.setFonts(2, 2);

	    accessPointMenu.addItem(p);

	    if (accessPoints[i][1].compareTo(GameSettings.accessPointUrl) == 0)
	    {
		selectedAp = i;
	    }
	}

	accessPointMenu.selectById(selectedAp);

	container.addChild(accessPointMenu);
	
	Screen.addWithSpacing(container, 16);

	// The button is created locked and hidden; the left soft key and item 105 start the test
	// instead.
	HorizontalMenu button2 = Screen.createButton(125, new Rect(0, 0, container.width, 22), "Begin Testing", 105);
	button2.setLocked(true);
	button2.visible = false;
	container.addChild(button2);
    }
    
    /**
     * In mode 1 the intro dialog (id 109) is shown; its confirmation reaches handleEvent and
     * starts the test with row 0.
     */
    public final void onShow()
    {
        super.onShow();

        if (mode == 1)
        {
            String message = "Connectivity optimisation and testing. Please be patient, Agora will try to detect your GPRS settings. For optimum speeds and minimal GPRS usage we recommend that you use the internet GPRS settings on your handset.\n\nTo help keep your GPRS usage cost to a minimum we recommend a flat rate GPRS plan.";
            DialogBox test = new DialogBox(this, 109, message, 1);
	    test.setButtonLabels("Begin Testing", "");
            showDialog(test);
        }
    }
    
    public final void paint(Graphics g)
    {
        super.paint(g);
        super.paintOverlay(g);
    }
    
    /**
     * Event types: 1 key press, 2 action from dialogs and transfers, 4 item selection, 5 soft key.
     * Unhandled events go to the superclass.
     */
    public final boolean handleEvent(Event e)
    {
	boolean handled = false;

	switch (e.type)
	{
	case 1:
	    
	    if (!hasPendingDialog())
	    {
		if (GameView.getInstance().isWaiting())
		{
		    handled = true;
		    break;
		}
		
		KeyPressEvent key = (KeyPressEvent)e;
		onKeyPressed(key.keyCode, key.keyAction);
		handled = true;		
	    }
	    else
	    {
		// With a dialog open, key presses for dialogs 107, 108 and 109 are swallowed only while
		// the game view is waiting; otherwise they fall through to the superclass, which
		// presumably routes them to the dialog.
		Screen current = getOverlay();
		if (current instanceof Screen)
		{
		    if (((Screen)current).id == 109)
		    {
			if (GameView.getInstance().isWaiting()) handled = true;
		    }

		    if (((Screen)current).id == 107)
		    {
			if (GameView.getInstance().isWaiting()) handled = true;
		    }

		    if (((Screen)current).id == 108)
		    {
			if (GameView.getInstance().isWaiting()) handled = true;
		    }

		}
	    }
	    
	    break;
	case 2:
	    if (GameView.getInstance().isWaiting()) break;

	    ConnectivityScreen screen = this;
	    ActionEvent commandEvent = (ActionEvent)e;
	    
	    switch (commandEvent.target)
	    {
	    case 109:
		screen.closeDialog();
		screen.selectAccessPoint(screen.selectedIndex);
		break;
	    // Failure dialog: value 1 is Retry, which restarts from row 0; anything else leaves for
	    // screen type 18.
	    case 110:
		if (commandEvent.value == 1)
		{
		    screen.closeDialog();
		    screen.selectedIndex = 0;
                    screen.selectAccessPoint(screen.selectedIndex);
		    
		}
		else
		{
		    ScreenManager.getInstance().setType(18);
		}
		
		break;
	    // Result dialog: in mode 1 the setting is saved and the screen returns at once; otherwise
	    // value 4 (Save) saves and any other choice reloads the stored settings.
	    case 108:
		if (screen.mode == 1)
		{
		    screen.settings.setConnectionType(screen.selectedSetting);
		    GameSettings.saveConnectionSettings(screen.selectedSetting);
		    ScreenManager.getInstance().setType(screen.returnScreen);

		}
		else
		{
		    if (commandEvent.value == 4)
		    {
			screen.settings.setConnectionType(screen.selectedSetting);
			GameSettings.saveConnectionSettings(screen.settings.getConnectionType());
		    }
		    else
		    {
			screen.settings.loadConnectionSettings();
		    }

		    screen.closeDialog();
		}
		break;
	    case 107:
		if (screen.mode == 0)
		{
		    screen.closeDialog();
		}
		else
		{
		    ScreenManager.getInstance().setType(18);
		}
		break;
	    // Transfer completions, keyed by the transfer id passed to HttpTransfer. A result counts
	    // only if it matches the current phase and value is 0. setDeadline(0) makes the deadline
	    // the current time, so the next tick calls advance.
	    case 0:
		if (screen.phase == 0)
		{
		    screen.stepZeroOk = false;
		    if (commandEvent.value == 0 && screen.request != null)
		    {
			GameSettings.parseServerResponse(screen.request.getResponse());
			screen.stepZeroOk = true;
		    }
		    screen.setDeadline(0L);
		}
		break;
	    case 1:
		if (screen.phase == 1)
		{
		    screen.stepOneOk = false;
		    if (commandEvent.value == 0 && screen.request != null)
		    {
			GameSettings.parseServerResponse(screen.request.getResponse());
			screen.stepOneOk = true;
		    }
		    screen.setDeadline(0L);
		}
		break;
	    case 2:
		if (screen.phase == 2)
		{
		    screen.stepTwoOk = false;
		    if (commandEvent.value == 0 && screen.request != null)
		    {
			screen.stepTwoOk = matchesExpected(screen.request.getResponse());
		    }
		    screen.setDeadline(0L);
		}
		break;
	    case 3:
		if (screen.phase == 3)
		{
		    screen.stepThreeOk = false;
		    if (commandEvent.value == 0 && screen.request != null)
		    {
			byte[] response = screen.request.getResponse();
			screen.request = null;
			screen.stepThreeOk = matchesExpected(response);
		    }
		    screen.setDeadline(0L);
		}
		break;
	    // Cancel or Skip on the progress dialog ends the step early with its success flag
	    // unchanged, which stays false unless the transfer already succeeded.
	    case 222:
		screen.setDeadline(0L);
	    }
	    
	    handled = true;
	    
	    break;
	case 4:

	    int picked = 0;

	    if (GameView.getInstance().isWaiting()) break;

	    ItemEvent selectEvent = (ItemEvent)e;
	    Widget item = (Widget)selectEvent.item;
	    
	    // Items inside the access point menu (id 101) carry their row index as id.
	    if (item.getParent().id == 101)
	    {
		selectedIndex = item.id;
		picked = 1;
	    }
	    else
	    {
		switch (item.id)
		{
		case 105:
		    picked = 1;
		    selectAccessPoint(selectedIndex);
		    break;
		}
		
	    }
	    
	    if (picked != 0)
	    {
		handled = true;
		
	    }
	    
	    break;
	case 5:	    
	    if (GameView.getInstance().isWaiting()) break;
	    if (hasPendingDialog()) break;

	    KeyPressEvent softKeyEvent = (KeyPressEvent)e;
	    
	    switch (softKeyEvent.keyCode)
	    {
	    case 1:
		handled = true;
		selectAccessPoint(selectedIndex);
		break;
	    case 2:
		handled = true;
		settings.loadConnectionSettings();
		ScreenManager.getInstance().setType(returnScreen);
		break;
	    }

	    break;
	}

	if (handled) return true;

	return super.handleEvent(e);
    }

    /**
     * Resets all step state and cancels any running transfer before startConfig, so a late
     * completion from an old request cannot set a flag in the new run.
     */
    private void selectAccessPoint(int selectedIndex)
    {
        GameSettings.accessPointUrl = accessPoints[selectedIndex][1];
        GameSettings.initDataUrl = accessPoints[selectedIndex][2];

	ConnectivityScreen screen = this;
	
        screen.phase = -1;

	screen.stepZeroOk = false;
	screen.stepOneOk = false;
	screen.stepTwoOk = false;
	screen.stepThreeOk = false;

	screen.closeRequest();

	screen.startConfig();
    }
    
    /**
     * Exact match: equal lengths and every byte equal; a shorter or longer reply fails at the
     * length check.
     */
    private static boolean matchesExpected(byte[] response)
    {
	if (response.length != expectedBody.length) return false;
	for (int i = 0; i < response.length; i++)
	{
	    if (response[i] != expectedBody[i]) return false;
	}
	return true;	
    }

    /**
     * Detaches and drops the running transfer; exceptions are printed and swallowed so advance
     * still proceeds.
     */
    private void closeRequest()
    {
	try
	{
	    if (request != null)
	    {
		request.detach();
		request = null;
	    }
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	}
    }

    private void setDeadline(long timeoutMs)
    {
	deadline = System.currentTimeMillis() + timeoutMs;
    }

    /**
     * Mode 1 offers Retry or Cancel (dialog 110); other modes show a plain error (dialog 107) that
     * just closes.
     */
    private void showFailure()
    {
	if (mode == 1)
	{
	    String message = "Sorry Agora was unable to detect any GPRS setting. To resolve this issue please check and make sure that you have internet connectivity on your mobile. If you do have internet then your carrier internet settings may be causing problem. Please report the issue to support@host-two.example and be sure to state your handset\u010f\u017c\u02dds make and model and your country and the carriers name please.";
	     DialogBox test2 = new DialogBox(this, 110, message, 24);
	    test2.setButtonLabels("Retry", "Cancel");
            showDialog(test2);
	    return;
	}
	showDialog(new DialogBox(this, 107, "Can't establish connection to the server", 9));
    }

    /**
     * Phase 2 here means the POST test matched, so the better setting 2 is offered; any other
     * phase offers setting 0.
     */
    private void showResult()
    {
	if (phase == 2)
	{
	    selectedSetting = 2;
	    DialogBox mt = new DialogBox(this, 108, "You are currently using the most optimum connection setting.", (mode == 1) ? 1 : 2);
	    if (mode != 1) mt.setButtonLabels("Save", "Cancel");
	    showDialog(mt);
	    return;
	}

	selectedSetting = 0;	
	
	String message = "standard wap connection by changing your wap setting you could get better connectivity.";
	DialogBox test1 = new DialogBox(this, 108, message, (mode == 1) ? 1 : 2);
	if (mode != 1) test1.setButtonLabels("Save", "Cancel");
	showDialog(test1);
    }
    
    /**
     * Only acts while a transfer exists. advance always clears request before showing a result,
     * which stops further advancing.
     */
    public final void tick(long millis)
    {
	super.tick(millis);
	if (request != null)
	{
	    long now = System.currentTimeMillis();
	    if (now < deadline)
	    {
		// Show the elapsed share of the timeout as a percentage
		long remaining = deadline - now;
		if (remaining < 0L) remaining = 0L;
		// Example: limit 60000 and 45000 ms remaining gives (60000-45000)*100/60000 = 25 percent.
		if (remaining > progressDialog.limit) remaining = progressDialog.limit;
		progressDialog.progressBar.setPercent((int) ((progressDialog.limit - remaining) * 100L / progressDialog.limit));
		return;
	    }

            advance();
	    
	    return;
	}
    }
    
    /**
     * Step 1 waits up to 60 s in total for a GET with transfer id 1 and a 15000 ms transfer
     * setting; completion arrives as action target 1.
     */
    private void startConfig()
    {
        phase = 1;
	setDeadline(60000L);

	HttpTransfer httpTransfer = new HttpTransfer(1, this, GameSettings.initDataUrl, 0, 15000L);
        request = httpTransfer;
	httpTransfer.setMethod("GET");
        request.startAsync();

        progressDialog = new InfoDialog(this, 222, "Configuring Connection", 60000, "Cancel");
        
        showDialog(progressDialog);
    }

    /**
     * Step 2 POSTs requestBody with transfer id 2, waiting up to 105 s overall; the dialog button
     * reads Skip because a timeout falls back to the standard setting.
     */
    private void startTest()
    {
        phase = 2;
	setDeadline(105000L);
	HttpTransfer httpTransfer = new HttpTransfer(2, this, GameSettings.getTcpUrl(), 2, 60000L);
        request = httpTransfer;
	httpTransfer.setMethod("POST");
	request.setBody(requestBody);
        request.startAsync();

        progressDialog = new InfoDialog(this, 222, "Testing Connection", 105000, "Skip");
        
        showDialog(progressDialog);
    }
    
    /**
     * Called from tick once the deadline has passed, whether through success, failure, cancel or
     * timeout; the branch taken depends on phase and that step's flag.
     */
    private void advance()
    {
	closeRequest();
	closeDialog(); // the progress dialog of the step that ended
	
	switch (phase)
	{
	case -1:
	    startConfig();
	    break;
	case 0:
	    if (stepZeroOk)
	    {
		startTest();
	    }
	    else
	    {
		startConfig();
	    }
	    break;
	case 1:
	    if (stepOneOk)
	    {
		startTest();
	    }
	    else
	    {
		showFailure();
	    }
	    break;
	// A matched test shows the optimum-setting result; otherwise phase becomes 3 so showResult
	// picks setting 0.
	case 2:
	    if (stepTwoOk)
	    {
		showResult();
		break;
	    }

	    // Test failed: offer the standard connection setting
	    phase = 3;
	    stepThreeOk = true;

	    showResult();

	    break;
	case 3:
	    if (stepThreeOk)
	    {
		showResult();
	    }
	    else
	    {
		showFailure();
	    }
	    break;

	default:
	    showFailure();
	}
    }
}
