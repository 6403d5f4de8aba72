/*
 * Hosts the game loop on its own thread and holds the process-wide network client, the last error
 * text and a pair of event vectors in static fields. Raw packets given to handleData are checked
 * by parsePacket and split by dispatchSections into event objects, which addMessage queues; key
 * presses become KeyPressEvent entries on the same queue. Each loop iteration offers queued events
 * to the current screen's handleEvent, then runs update, render and flushGraphics, and applies
 * pending screen changes. The constructor must run before openConnection, since it sets the static
 * instance that each new NetClient receives. Failures close the connection, fill error and switch
 * ScreenManager to type 23.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class GameView extends GameCanvas implements Runnable
{

	public final Display getDisplay() {
		return display;
	}

	public static boolean hasConnection() {
		if (connection != null){
			return true;
		}
		return false;
	}

	/**
	 * Reuses the current connection unless the security flag or the connection type has changed.
	 */
	public static NetClient openConnection(boolean secure) {
		// True when no client exists yet, or when the requested flag or the configured connection
		// type differs from the live client's; otherwise the existing client is returned
		// untouched.
		if ((connection != null && (secure != GameView.secure || connection.mode!= GameSettings.getInstance().getConnectionType())) || connection == null){
			// The old client is shut down before being replaced, so only one NetClient is ever
			// held in the static field.
			if (connection != null) connection.shutdown();
			GameView.secure = secure;
			// A false flag builds the client on the lobby URL; a true flag uses the connection
			// URL.
			if (!secure) {
				connection = new NetClient(instance, GameSettings.getInstance().getConnectionType(), GameSettings.getInstance().getLobbyUrl());
			} else {
				connection = new NetClient(instance, GameSettings.getInstance().getConnectionType(), GameSettings.getInstance().getConnectionUrl());
			}
		}
		return connection;
	}

	public static GameView getInstance(){
		return instance;
	}

	public static void closeConnection(){
		// The keep-alive timer is stopped before shutdown so nothing is enqueued on a client that
		// is being closed.
		KeepAliveTimer.stop();
		if (connection != null){
			connection.shutdown();
			connection = null;
		}
	}

	private Thread thread = null;

	private Display display;

	private MIDlet midlet;

	public static String version = "";

	public final void handleData(byte[] data){
		if (data != null) {
			// A false return covers a bad header, a bad checksum or any read failure; failures
			// inside individual sections are handled by dispatchSections instead and do not reach
			// this branch.
			if (!parsePacket(data)){
				closeConnection();
				error = "Can't establish connection to the server";
				ScreenManager.getInstance().setType(23);
			}
		}
	}

	private static String error = "";

	public static String getError(){
		return error;
	}
    
    private static NetClient connection = null;
    private static GameView instance = null;
    private static boolean secure = true;

    /**
     * Every exception type ends the same way (connection closed, screen type 23); the only
     * difference is the error text, and InterruptedIOException additionally prints its trace.
     */
    public static void handleError(Exception e) {
        if (e instanceof ConnectionNotFoundException) {
            error = "Connection not found exception";
            closeConnection();
    	    ScreenManager.getInstance().setType(23);
        } else {
            if (e instanceof InterruptedIOException){
            	e.printStackTrace();
            }
            error = "Can't establish connection to the server";
            closeConnection();
    	    ScreenManager.getInstance().setType(23);
        }
    	System.gc();
    }

//*******************************************************************************************************************************************************
	// Core 
	private long lastTick = 0;
	/**
	 * Set by setPaused and by the dialog methods; while either this or suspended is set, keys are
	 * ignored and update, render and flush are skipped.
	 */
	private boolean paused = false;
    /**
     * Raised around screen transitions in run so the wait animation covers ScreenManager.update.
     */
    private boolean suspended = false;
	/**
	 * Milliseconds accumulated since the backlight was last refreshed.
	 */
	private int idleTime = 0;
	/**
	 * Remaining milliseconds during which timer packets are sent; zero disables them, and it is
	 * cleared as soon as the connection drops.
	 */
	private static int tickTime = 0;
	private static int tickInterval = 5000;
	/**
	 * Static and not reset by setTickLimits, so a new period continues from whatever elapsed time
	 * was left over.
	 */
	private static int tickElapsed = 0;

	/**
	 * While true the loop body is skipped entirely, only the pacing sleep runs.
	 */
	private boolean hidden; 

	protected final void hideNotify(){
		hidden = true;
		EncryptionKey.getInstance().mixValue(System.currentTimeMillis());
		// A synthetic release clears any held key so auto-repeat cannot resume after the canvas
		// returns.
		keyReleased(0);
        // Only for a connected, non-entry server: keep-alive stops, pending outgoing packets are
        // dropped and a key packet with code 3 is queued in their place.
        if (connection != null && connection.isConnected() && !connection.isEntryServer) {
	    	KeepAliveTimer.stop();
            
	    	connection.clearQueue();
			// pause watch dog
	    	ConnectionWatchDog.pauseCounting();
            try {
				connection.enqueue(PacketFactory.createKeyPacket(GameSettings.getInstance().getUserId(), GameSettings.getInstance().getSessionId(), (byte) 3));
			} catch (IOException ioException) {
				ioException.printStackTrace(); 
			}
        }
		Screen screen;
		if ((screen = stateManager.getCurrentScreen()) != null) screen.onHide();
	}

	protected final void showNotify(){
		EncryptionKey.getInstance().mixValue(System.currentTimeMillis());
		// Resumption also requires a non-zero user id, because KeepAliveTimer.start is given that
		// id and the session id.
		if (connection != null && connection.isConnected() && !connection.isEntryServer && GameSettings.getInstance().getUserId() != 0){
			// resume watch dog	
			ConnectionWatchDog.resumeCounting();
			// start the keep-alive timer
		    KeepAliveTimer.start(connection, GameSettings.getInstance().getUserId(), GameSettings.getInstance().getSessionId());
		}
		Screen screen; 
		if (stateManager != null && (screen = stateManager.getCurrentScreen()) != null) screen.onShow();
		hidden = false; // only now: the loop would paint the dialogs onShow is still loading
	}
	
	private static long now = 0, delta = 0;
//*****************************************************************************************************************
//	Message Pool
	private static boolean toggle = false;

	/**
	 * Appends to whichever vector useQueueB currently selects; the loop drains that same vector
	 * and then flips the flag, so later events go to the other one.
	 */
	@SuppressWarnings("unchecked")
	public static void addMessage(Event event) {
		EncryptionKey.getInstance().mixValue(System.currentTimeMillis());
		if (!useQueueB) queueA.addElement(event);
		else queueB.addElement(event);
	}
    
    public static int afterErrorType = 8;
	/**
	 * queueA and queueB alternate frame by frame; an event left unhandled in one vector is seen
	 * again two iterations later, with its lifetime decremented on each visit.
	 */
	private static Vector queueA = new Vector(), queueB = new Vector();
	private static boolean useQueueB = false;

    @SuppressWarnings("unchecked")
	private boolean parsePacket(byte[] data) {
        boolean parsed = true;
        try {
            byte main = 0;
            int sum = 0;
            // Header layout read below: two zero bytes, int id, short count, int param1, int
            // param2, one checksum byte, then count + 1 slot entries of int offset and short type.
            DataInputStream dis = new DataInputStream (new ByteArrayInputStream (data, 0, data.length));
            try {
                // Check packet type
                main = dis.readByte();
                sum += main;
                if (0 != main) return false; // wrong package
                main = dis.readByte();
                sum += main;
                if (0 != main) return false; // wrong package
                int id = dis.readInt();
                sum += id;
                short count = dis.readShort();
                sum += count;
                int param1 = dis.readInt();
                sum += param1;
                int param2 = dis.readInt();
                sum += param2;
                byte checksum = dis.readByte();
                // Calculate checksum
                sum += ((sum >> 24) + (sum >> 16) + (sum >> 8));
                if ((byte)sum != checksum) return false; // Bad checksumm
                // One more slot than count is read; the extra entry supplies only the end offset
                // used when skipping the last section.
                PacketSlot[] ids = new PacketSlot[count + 1];
                for (int i=0; i < count + 1; i++) {
                    ids[i] = new PacketSlot();
                    ids[i].offset = dis.readInt();
                    ids[i].type = dis.readShort();
                }
                dispatchSections (dis, ids);

            } catch (IOException e) {
                e.printStackTrace();
                // Any read error is rethrown and caught by the outer Throwable handler, turning it
                // into a false return; the finally block closes the stream on every path, early
                // returns included.
                throw new IOException();
            } finally {
                try {
                    dis.close();
                } catch (IOException ioException ) {
                    ioException.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return parsed;
    }
//*********************************************************************************************************************
//	 Parse Commands
    @SuppressWarnings("unchecked")
	private void dispatchSections(DataInputStream dis, PacketSlot[] ids) {
        short section = 0;
		try {
			// Only the first ids.length - 1 slots are dispatched; the final slot is the end marker
			// for the offset arithmetic.
			for (int i = 0; i < ids.length - 1; i++) {
			    section = ids[i].type;
			    // the pairing of section ids with classes is unverified (chosen without server traffic)
			    switch (section) {
			        case -2102:
			            addMessage(new ListPacket(dis));
			            break;
			        case -2101:
			            addMessage(new CarrierListEvent(dis));
			            break;
			        case -2100:
			            addMessage(new StringListEvent(dis));
			            break;
			        case -2099:
			            addMessage(new FileListEvent(dis));
			            break;
			        case -2097:
			            addMessage(new BlockListChunk(dis));
			            break;
			        case -2096:
			            addMessage(new CatalogEvent(dis));
			            break;
			        case -2094:
			            addMessage(new PlaylistRecord(dis));
			            break;
			        case -2092:
			            addMessage(new MemberProfile(dis));
			            break;
			        case -2090:
			            addMessage(new SearchOptionsEvent(dis));
			            break;
			        case -2089:
			            addMessage(new AuctionDetails(dis));
			            break;
			        case -2088:
			            addMessage(new StringPairEvent(dis));
			            break;
			        case -2087:
			            addMessage(new BinaryPacket(dis));
			            break;
			        case -2085:
			            addMessage(new AuctionPage(dis));
			            break;
			        case -2083:
			            addMessage(new DataPackEvent(dis));
			            break;
			        case -2081:
			            addMessage(new BidAmountsEvent(dis));
			            break;
			        case -2078:
			            addMessage(new ResourceList(dis));
			            break;
			        case -2074:
			            addMessage(new SectionEvent(dis));
			            break;
			        case -2073:
			            addMessage(new UserProfile(dis));
			            break;
			        case -2070:
			            addMessage(new BinaryBlock(dis));
			            break;
			        case -2069:
			            addMessage(new MediaFileList(dis));
			            break;
			        case -2068:
			            addMessage(new ServicesEvent(dis));
			            break;
			        case -2067:
			            addMessage(new ConnectInfo(dis));
			            break;
			        case -2064:
			            addMessage(new BannerList(dis));
			            break;
			        case -2063:
			            addMessage(new PositionEvent(dis));
			            break;
			        case -2062:
			            addMessage(new StatusEvent(dis));
			            break;
			        case -2061:
			            addMessage(new MapActivityEvent(dis));
			            break;
			        case -2059:
			            addMessage(new ItemListPacket(dis));
			            break;
			        case -2058:
			            addMessage(new GameDataChunk(dis));
			            break;
			        case -2054:
			            addMessage(new DataEvent(dis));
			            break;
			        case -2052:
			            addMessage(new ServerInfoPacket(dis));
			            break;
			        case -2051:
			            addMessage(new NameCheckEvent(dis));
			            break;
			        case -2050:
			            addMessage(new CommandN2050(dis));
			            break;
			        case -13:
			            addMessage(new CommandN13(dis));
			            break;
			        case -11:
			            addMessage(new TextEvent(dis));
			            break;
			        case -10:
			            addMessage(new HandsetListEvent(dis));
			            break;
			        case -9:
			            addMessage(new ItemListEvent(dis));
			            break;
			        case -8:
			            addMessage(new ConnectionEvent(dis));
			            break;
			        case -7:
			            addMessage(new AdvertEvent(dis));
			            break;
			        case -6:
			            addMessage(new AccountInfo(dis));
			            break;
			        case -5:
			            addMessage(new MailMessage(dis));
			            break;
			        case -4:
			            addMessage(new EntryListPacket(dis));
			            break;
			        case -2:
			            addMessage(new ListUpdateEvent(dis));
			            break;
			        case -1:
			            addMessage(new EntryListEvent(dis));
			            break;
			        case 0x400:
			            addMessage(new EntryListMessage(dis));  
			            break;
			        case 0xC00:
			            addMessage(new ListEvent(dis));
			            break;
			        case 0xC02:
			            addMessage(new StatusPacket(dis));
			            break;
			        case 0xC03:
			            addMessage(new RoundResult(dis));
			            break;
			        case 0xC04:
			            addMessage(new QuizQuestion(dis));
			            break;
			        case 0xC05:
			            addMessage(new QuizChallengeInfo(dis));
			            break;
			        case 0xC06:
			            addMessage(new QuizGameStart(dis));
			            break;
			        case 0x1800:
			            addMessage(new ResponseEvent(dis));
			            break;
			        default:
			            // Unknown types are skipped by the distance to the next slot's offset,
			            // e.g. offsets 40 and 72 skip 32 bytes.
			            dis.skipBytes(ids[i + 1].offset - ids[i].offset);
			    }
			}
		} catch (Exception ex){
			closeConnection();
			// The section type being decoded when the failure happened is kept in the error text;
			// decoding stops and the remaining sections are discarded.
			error ="command error : " + section;
			ScreenManager.getInstance().setType(23);
		}
	}

	// Key Events
	
	private int keyValue = 0;
	private int gameAction = 0;

	/**
	 * holdThreshold starts at 500 ms for the first repeat and drops to 200 ms after it, until the
	 * next press restores 500.
	 */
	private int heldKey, heldAction, holdTime, holdThreshold = 500;

	protected final void keyPressed(int keyCode) {
		EncryptionKey.getInstance().mixValue(System.currentTimeMillis() + keyCode);
        
		try {
			if (paused || suspended) return;
			
			keyValue = 0;
			gameAction = 0;

			Math.abs(getKeyCode(Canvas.FIRE));
			// Raw codes 6, 7 and 8, in either sign, bypass getGameAction and map straight to
			// actions 48, 49 and 50.
			if (Math.abs(keyCode) == 6) {
				gameAction = 48;
			} else if (Math.abs(keyCode) == 7) {
				gameAction = 49;
			} else if (Math.abs(keyCode) == 8) {
				gameAction = 50;
			} else {
				// Digits map to 10 to 19, e.g. KEY_NUM5 (the character '5') becomes 15; star is 20
				// and pound is 21.
				if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) keyValue = 10 + keyCode - Canvas.KEY_NUM0;
				if (keyCode == Canvas.KEY_STAR ) keyValue = 20;
				if (keyCode == Canvas.KEY_POUND ) keyValue = 21;							
								
				// A key can carry both a keyValue and a gameAction, e.g. a digit that the device
				// also reports as UP.
				switch (getGameAction(keyCode)) {
			        case Canvas.LEFT: 
			            gameAction = 24;
			            break;
			        case Canvas.RIGHT: 
			            gameAction = 25;
			            break;
			        case Canvas.UP: 
			            gameAction = 26;
			            break;
			        case Canvas.DOWN: 
			            gameAction = 27;
			            break;
			        case Canvas.GAME_A: 
			            gameAction = 40;
			            break;
			        case Canvas.GAME_B: 
			            gameAction = 41;
			            break;
			        case Canvas.GAME_C: 
			            gameAction = 42;
			            break;
			        case Canvas.GAME_D: 
			            gameAction = 43;
			            break;
			        case Canvas.FIRE: 
			            gameAction = 32;
			            break;
				}
			}
			// The press is remembered so the loop can emit repeat events while the key stays down.
			heldKey = keyValue;
			heldAction = gameAction;
			holdTime = 0;
			holdThreshold = 500;

			if (keyValue == 21) {
				toggle = !toggle;
			}
			
			addMessage(new KeyPressEvent(keyValue, gameAction));
		} catch (Exception ex){
		}
    }

	protected final void keyReleased(int keyCode) {
		EncryptionKey.getInstance().mixValue(System.currentTimeMillis() + keyCode);
        
		// Release is queued as an event with both values zero, and clearing heldKey and heldAction
		// stops auto-repeat.
		heldKey = 0;
		heldAction = 0;
		holdTime = 0;
		KeyPressEvent event = new KeyPressEvent(0, 0);
		if (!paused && !suspended) addMessage(event);
	}
//**************************************************************************************************************************************************	

    public final boolean isWaiting(){
    	// True only while both flags are set, which the shown code reaches when a screen change
    	// happens during a pause.
    	if (paused && suspended)
    		return true;
    	return false;
    }

	public final void setPaused(boolean v) {
    	setState(v,(byte)0);
	}

	public final synchronized void setSplashText(String text) {
		WaitAnimation.setBottomText(text);
	}
	
    /**
     * which 0 drives paused, any other value suspended. Setting either starts the wait animation;
     * clearing one stops it only once both are clear, and that also cancels any dialog timer.
     */
    private void setState(boolean v, byte which) {
		EncryptionKey.getInstance().mixValue(System.currentTimeMillis());
        if (0 == which)
    		paused = v;
    	else
    		suspended = v;
    	if (v){
			try {
				WaitAnimation.start(graphics, null);
			} catch (IOException ioException ) {
				ioException.printStackTrace();
			}
    	} else if (!paused && !suspended){
			WaitAnimation.stop();
			timerRemaining = 0;
			timerActive = false;
    	}
    }

    private long timerRemaining;
	private boolean timerActive = false;
	private int timerParam;

	/**
	 * Sets paused directly instead of via setState, so the timer set here survives until setState
	 * later clears both flags. When it expires the loop posts IntMessage(0).
	 */
	public final void showDialog(String _text, long _time){
		EncryptionKey.getInstance().mixValue(System.currentTimeMillis());
    	paused = true;
    	timerRemaining = _time;
    	timerActive = true;
    	timerParam = 0;
		try {
			WaitAnimation.start(graphics, _text);
		} catch (IOException ioException ) {
			ioException.printStackTrace();
		}
	}

	/**
	 * Same as showDialog except the expiry message carries param, letting the receiving screen
	 * tell dialogs apart.
	 */
	public final void showDialogWithParam(String _text, long _time, int param){
		EncryptionKey.getInstance().mixValue(System.currentTimeMillis());
    	paused = true;
    	timerRemaining = _time;
    	timerActive = true;
    	timerParam = param;
		try {
			WaitAnimation.start(graphics, _text);
		} catch (IOException ioException ) {
			ioException.printStackTrace();
		}
	}

    private ScreenManager stateManager = null;

    private Graphics graphics;

	// Game Loop
    public final void run() {
        try {
        	EncryptionKey.getInstance();
        	now = System.currentTimeMillis();
        	EncryptionKey.getInstance().mixValue(now);
        	graphics = getGraphics();

        	// Loop pace is about 40 ms per iteration: now marks the iteration start and
        	// sleepRemaining waits out the rest of the 40 ms.
        	while (running) {
				if (!hidden) {
					 lastTick = now;
					 now = System.currentTimeMillis();
					 delta = now - lastTick;
					 EncryptionKey.getInstance().mixValue(now);
					 EncryptionKey.getInstance().tick(delta);
					 
					 idleTime += delta;
					 // Every 5 s of accumulated frame time the Nokia backlight is set to level
					 // 100.
					 if (idleTime > 5000)
					 {
						 DeviceControl.setLights(0,100);
						 idleTime = 0;
					 }
					 
					 if (tickTime > 0){
						 if (connection != null && connection.isConnected() && !connection.isEntryServer){
	  	    				 tickTime -= delta;
	  	    				 tickElapsed += delta;
	  	    				 // With interval 5000 and 40 ms frames a timer packet goes out roughly
	  	    				 // every 5040 ms, because the comparison is strictly greater.
	  	    				 if (tickElapsed > tickInterval){
	  	    					 tickElapsed = 0;
								 connection.enqueue(PacketFactory.createTimerPacket(GameSettings.getInstance().getUserId(), GameSettings.getInstance().getSessionId()));
	  	    				 }
						 } else tickTime = 0;
					 }
					 if (heldKey != 0 || heldAction != 0) {
						 holdTime += delta;
						 if (holdTime > holdThreshold) {
							 // Repeats are suppressed for action 48 and for FIRE, unless FIRE came
							 // from the 5 key (keyValue 15).
							 if (gameAction != 32 || (gameAction == 32 && keyValue == 15)){
    							 if (gameAction != 48){
		    						 KeyPressEvent event = new KeyPressEvent(keyValue, gameAction);
		    						 if (!paused && !suspended) addMessage(event);
    							 }
							 }
							 holdTime = 0;
							 holdThreshold = 200;
						 }
					 }
					 
					 if (stateManager.getCurrentScreen() != null){
					     	{
					     		// Events are still delivered while paused or suspended, so dialog
					     		// timers and server replies are processed during the wait
					     		// animation.
					     		Vector queue = (useQueueB) ? queueB : queueA;
					     		for (int i=0; i<queue.size(); i++){
					     			Event event = (Event)queue.elementAt(i);
							     	event.lifetime--;
							     	// An event of type 0x132 whose ResponseEvent code is 1 ends
							     	// the session: it is never given to the screen, the connection
							     	// closes and its message becomes the error text, with a
							     	// default text when the message is empty.
							     	if (event.type == 0x132 && ((ResponseEvent)event).code == 1){
							     		ResponseEvent _event = (ResponseEvent)event;
										closeConnection();
										if ((error = _event.message) != null && error.length() == 0) error = "Process Commands Error";
										stateManager.setType(23);
							     		// i is decremented after removal so the element that
							     		// shifted into this index is not skipped.
							     		queue.removeElementAt(i--);
							     		continue;
							     	}
							     	Screen screen;
							     	// events stay queued while unhandled, until their lifetime runs out
							     	if ((screen = stateManager.getCurrentScreen()) != null && (screen.handleEvent(event) || event.lifetime < 0)){
							     		queue.removeElementAt(i--);
							     	}
					     		}
					     		useQueueB = !useQueueB;
					     	}

						if (!paused && !suspended) update(delta);
						if (!paused && !suspended) render(graphics);
					}
					if (timerActive) {
		        		timerRemaining -= delta;
		        		if (timerRemaining <= 0){
		        			// While timerActive stays set this fires on every iteration after
		        			// expiry, until setState clears the timer.
		        			addMessage(new IntMessage(timerParam));
		        		}
					}
					if (!paused && !suspended) flushGraphics();
					// The suspended flag and wait animation cover the screen switch; now is reset
					// afterwards so the loading time is not counted in the next frame's delta.
					if (stateManager.isChanged()) {
						setState(true,(byte)1);
						stateManager.update();
						// A screen change that leaves no current screen ends the loop and shuts
						// the application down.
						if (stateManager.getCurrentScreen() == null) running = false;
    				    now = System.currentTimeMillis();
						setState(false,(byte)1);
						EncryptionKey.getInstance().mixValue(System.currentTimeMillis());
					}
				}
				sleepRemaining(now, 40);
    		}
    		EncryptionKey.getInstance().saveKey();
    		release();
    		String statusText;
    		// A non-empty status text is handed to platformRequest before the MIDlet is destroyed.
    		if ((statusText = GameSettings.getInstance().getStatusText()).length() > 0){
    			try {
    				midlet.platformRequest(statusText);
    			} catch (ConnectionNotFoundException exception ) {
    				exception.printStackTrace();
    			} catch (Exception exception ) {
    				exception.printStackTrace();
    			}
    		}
    		// Every exit path ends in notifyDestroyed, including failures escaping the loop.
    		thread = null;
			midlet.notifyDestroyed();
        } catch (Exception ex) {
        	ex.printStackTrace();
        	midlet.notifyDestroyed();
        } catch (Throwable exception ) {
        	exception.printStackTrace();
        	midlet.notifyDestroyed();
        }
    }

    private void update(long delta) {
    	try {
    		Screen screen;
    		// An Exception from the screen's update destroys the MIDlet, while other Throwables
    		// are swallowed and the loop continues.
    		if ((screen = stateManager.getCurrentScreen()) != null) screen.update(delta);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		midlet.notifyDestroyed();
    	} catch (Throwable exception ) {
    	}
    }

    private void render(Graphics g) {
    	try {
    		Screen screen;
    		// Render failures are printed and ignored, so one bad frame does not stop the loop.
    		if (stateManager != null && (screen = stateManager.getCurrentScreen()) != null) screen.render(g);
    	} catch (Exception ex) {
    		Logger.getInstance();
    		String message = "render client :" + ex.toString();
    		ex.printStackTrace();
    	} catch (Throwable exception ) {
    	}
    }

    /**
     * Starts a period of duration milliseconds during which a timer packet is enqueued every
     * interval milliseconds while connected to a non-entry server.
     */
    public static void setTickLimits(int duration, int interval){
    	tickTime = duration;
    	tickInterval = interval;
    }

    public GameView(Display display, MIDlet _midlet) {
    	// GameCanvas(false) keeps key events delivered to keyPressed and keyReleased.
    	super(false);
        try {
        	this.display = display;
        	midlet = _midlet;
	    	display.setCurrent(this);
    		running = true;
	        version = midlet.getAppProperty("MIDlet-Version");
	        
	        setFullScreenMode(true);
	        // instance must be set before the thread starts and before any openConnection call,
	        // since both depend on it.
	        instance = this;
	
	        stateManager = ScreenManager.getInstance();
	        // The first screen is loaded synchronously here, so the loop starts with a current
	        // screen.
	        stateManager.setType(41);
	        stateManager.update();
	        thread = new Thread(this);
	        thread.start();
        } catch (Exception ex){
        } catch (Throwable exception ) {
        }
    }

    public final synchronized void refresh() {
		flushGraphics();
    }
    
    /**
     * Volatile because it is written from the loop thread and from the constructor's thread.
     */
    private volatile boolean running;

    /**
     * Called once the loop ends; it clears the static connection so a later openConnection would
     * build a new one.
     */
    public final void release() {
    	if (connection != null)
    	    connection.shutdown();
    	connection = null;
        stateManager.clear();
    	System.gc();
    }

    /**
     * Sleeps for whatever is left of the given duration since startTime, or yields if nothing is left.
     */
	private static long sleepRemaining(long startTime, long duration) {
    	// Example: startTime 1000, duration 40, clock now 1025 gives diff 15 and a 15 ms sleep; if
    	// the work took 50 ms diff is -10 and the thread only yields.
    	long diff = duration - (System.currentTimeMillis() - startTime);
       	if (diff > 0) {
       		try {	
       			Thread.sleep(diff);
       		}catch (InterruptedException exception ) {
       			exception.printStackTrace();
       		}catch (Throwable exception ) {
       			exception.printStackTrace();
       		}
       	} else {
       		try {	
       			Thread.yield();
       		}catch (Throwable exception ) {
       			exception.printStackTrace();
       		}
       	}
       	return diff;
    }
}
