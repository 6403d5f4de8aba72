package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * A multimedia camera screen that provides a preview and image grabbing.
 */
public final class CameraCanvas extends GameCanvas implements Runnable, CommandListener {

	/** The listener notified of the captured photo, of errors and of dismissal. */
	private PhotoUploadForm listener_ = null;

	/** The player reference should the player be closed */
	private Player player_ = null;

	/** The reference to the video control object */
	private VideoControl videoControl_ = null;

	/** Whether the player should preview the camera */
	private boolean previewing_=false;

	private Thread snapshotThread = null;
	private static volatile int snapshotRequested = 0;


	private Command backCommand = null;
	private Command snapshotCommand = null;
	private Command saveCommand = null;
	private Command retakeCommand = null;
	private byte[] snapshot = null;

	private String backLabel;
	private String snapshotLabel;
	private String retakeLabel;
	private String saveLabel;
	private String title;
	private Display display;
	private String snapshotEncoding;



	/**
	 * Creates a new canvas and readies the player for the preview.
	 */
	public CameraCanvas(
			PhotoUploadForm listener_,
			String backLabel,
			String snapshotLabel,
			String retakeLabel,
			String saveLabel,
			String title,
			Display display,
			String snapshotEncoding) throws Exception {

		// Passing false keeps key events flowing to keyPressed, so the fire key can trigger a
		// snapshot.
		super(false);

		this.snapshotEncoding = snapshotEncoding;
		this.backLabel = backLabel;
		this.snapshotLabel = snapshotLabel;
		this.retakeLabel = retakeLabel;
		this.saveLabel = saveLabel;
		this.title = title;
		this.display = display;
		this.listener_ = listener_;

		setupCapture(display);
	}

	/**
	 * Retake calls this again on the same canvas, so old commands are removed first to avoid
	 * duplicates. I/O, media and permission failures are reported to the listener and then
	 * rethrown as a plain Exception.
	 */
	private void setupCapture(Display display) throws Exception {

		//### set the canvas as the current Display screen
		display.setCurrent(this);


		//### get the graphics context of the canvas
		getGraphics();

		//## add the exit command to the canvas so the user can leave the camera screen
		if (backCommand != null) {
			// The back command is rebuilt on every setup, so the previous instance must be removed
			// before a new one is added.
			removeCommand(backCommand);
		}

		backCommand = new Command(backLabel, Command.EXIT, 1);

		//### remove all other commands from the canvas
		if (saveCommand != null) {
			removeCommand(saveCommand);
		}
		if (retakeCommand != null) {
			removeCommand(retakeCommand);
		}
		if (snapshotCommand != null) {
			removeCommand(snapshotCommand);
		}

		addCommand(backCommand);
		setCommandListener(this);


		//## getting a Player to provide the camera preview
		try {

			//### create the player using the Mobile Media API--a capture locator String doesn't require an
			// input stream
			player_ = Manager.createPlayer("capture://video");


			//### realize the player so that prefetch/start can follow quickly
			player_.realize();

			//### obtain the video control from the player
			videoControl_ = (VideoControl) player_.getControl("VideoControl");

			// A missing video control reports code 0 without throwing. The snapshot command is
			// still added, but run() does nothing because player_ is null.
			if (videoControl_ == null) {
				//### destroy the player
				releasePlayer();
				//### notify the caller that there is no video control
				reportError(0);
			}
			else {
				//### initialize the video control in direct video mode
				videoControl_.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,
						this);

				//### set the display size of the camera preview ( asynchronous operation )
				videoControl_.setDisplaySize(getWidth(), getHeight());

				//### center the camera preview on the canvas
				int controlWidth = getWidth();
				int controlHeight = getHeight();

				int width = videoControl_.getDisplayWidth();
				int height = videoControl_.getDisplayHeight();

				// Centres the preview, e.g. a 240x320 canvas with a 176x144 display gives x=32,
				// y=88. A display larger than the canvas gives negative offsets.
				int x = (controlWidth - width) / 2;
				int y = (controlHeight - height) / 2;

				videoControl_.setDisplayLocation(x, y);
				startPreview();
			}
		}
		//### catch the errors thrown while creating and realizing the player
		catch (IOException e) {
			releasePlayer();
			reportError(2);
			// The listener has already been told the error code; the caller only sees that setup
			// failed.
			throw new Exception();
		}
		catch (MediaException e) {
			releasePlayer();
			reportError(3);
			throw new Exception();
		}
		catch (SecurityException e) {
			releasePlayer();
			reportError(1);
			throw new Exception();
		}


		//## add the command that takes the snapshot
		snapshotCommand = new Command(snapshotLabel, Command.SCREEN, 1);

		addCommand(snapshotCommand);

	}

	/**
	 * Called when the canvas becomes visible; starts the preview.
	 */
	protected final void showNotify() {
		startPreview();

	}

	/**
	 * Called when the canvas is hidden.
	 */
	protected final void hideNotify() {
		stopPreview();
	}

	/**
	 * Paints the canvas.
	 */
	public final void paint(Graphics g) {
		// nothing

	}

	/**
	 * Handles commands for exiting, capturing a snapshot image,
	 * retaking it and handing it to the listener.
	 */
	public final void commandAction(Command command, Displayable d) {
		// The player is released before onDismissed. Clearing listener_ afterwards means a second
		// back does nothing, and later error reports are dropped.
		if (command == backCommand)
		{
			stopAndRelease();
			if (listener_ != null) {
				listener_.onDismissed();
				listener_ = null;
			}

		}
		else if (command == snapshotCommand) {
			requestSnapshot();
		}
		else if (command == retakeCommand) {
			stopAndRelease();

			try {
				// Builds a new player and makes this canvas current again, replacing the snapshot
				// form.
				setupCapture(display);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}
		else if (command == saveCommand) {
			// Clearing the reference after the hand-over stops this canvas from holding the image
			// bytes.
			listener_.onPhotoCaptured(snapshot);
			snapshot = null;

			stopAndRelease();

		}
	}

	/**
	 * Creates a new snapshot thread if the fire key
	 * was pressed.
	 */
	public final void keyPressed(int keyCode) {
		int ga = getGameAction(keyCode);
		// fire game action or the device key code -26
		if (ga == GameCanvas.FIRE || keyCode == -26 ) {
			requestSnapshot();
		}
	}

	private void requestSnapshot() {
		if (snapshotThread != null && snapshotThread.isAlive()) {
			return; // one snapshot at a time: they share the snapshot field
		}
		// This flag is static, so every CameraCanvas shares it.
		snapshotRequested = 1;
		snapshotThread = new Thread(this);
		snapshotThread.start();
	}



	protected final void keyReleased(int keyCode) {

	}

	/**
	 * Attempts to start the preview if it is
	 * not currently started.
	 *
	 */
	synchronized private void startPreview() {
		//### guard condition to ensure those statements only execute
		//### if the player is created and the preview mode is false.
		if (player_ != null && !previewing_) {
			try {

				//### starts the video preview
				player_.start();
				videoControl_.setVisible(true);

			}
			catch (MediaException e) {
				reportError(3);
			}
			catch (SecurityException e) {
				reportError(1);
			}
			// Set even when start threw, so a later stopPreview still tries to hide and stop.
			previewing_ = true;
		}
	}

	/**
	 * Attempts to stop the preview if it is
	 * currently started.
	 *
	 */
	synchronized private void stopPreview() {
		//### guard condition to ensure those statements only execute
		//### if the player is created and the preview mode is true.
		if (player_ != null && previewing_) {
			try {
				//### Hides the video preview
				videoControl_.setVisible(false);

				//### stops the streaming of the player
				player_.stop();

			}
			catch (MediaException e) {
				reportError(3);
			}

			previewing_ = false;
		}
	}

	/**
	 * Attempts to release the resources assigned to
	 * the player.
	 */
	private void releasePlayer() {
		//### release the player if there is one
		if (player_ != null) {

			//### closes the player
			player_.close();

			//### removes the reference to the player
			player_ = null;
		}

		//## removes the reference to the video control as it is now disassociated with an active player.
		videoControl_ = null;
	}

	/**
	 * Notifies the listener of an error condition.
	 * @param code
	 */
	private void reportError(int code) {
		// Codes used here: 0 no video control, 1 permission denied, 2 I/O failure, 3 media
		// failure.
		if (listener_ != null) {
			listener_.onCameraError(code);
		}
	}

	/**
	 * Takes a snapshot and shows it on a form
	 * with commands to save or retake it.
	 */
	public final void run() {
		// Runs on its own thread because getSnapshot can block. Any snapshot failure leaves
		// snapshot null and is reported as code 3.
		if ((player_ != null) ) {
			try {

				snapshot = null;
				//### acquires a snapshot using VideoControl's getSnapshot method which returns an array of bytes.
				try {
				 snapshot = videoControl_.getSnapshot(snapshotEncoding);
				} catch(Exception e){}

				//### determines if we have a valid image
				if (snapshot != null) {

					Form form = new Form(title);
					
					Image image = null;
					
					if (snapshot != null) {
						image = Image.createImage(snapshot, 0, snapshot.length);
						if (image != null) {
							form.append(new ImageItem(null, image, ImageItem.LAYOUT_CENTER, null));
						}
					}
					
					retakeCommand = new Command(retakeLabel, Command.OK, 1);
					// The form shares the canvas's back command and listener, so commandAction
					// also handles the form's commands.
					form.addCommand(backCommand);

					if (snapshot != null) {
						saveCommand = new Command(saveLabel, Command.OK, 1);
						form.addCommand(saveCommand);
					}
					form.addCommand(retakeCommand);
					form.setCommandListener(this);
					display.setCurrent(form);
					
					}
				else 
					//### no snapshot: report it as a media error
					throw new MediaException();
			}
			//### catch errors and pass notification to the listener
			catch (MediaException e) {
				//### report media error from the render thread
				reportError(3);
				return;
			}
			catch (SecurityException e) {
				//### report permission denied from the render thread
				reportError(1);
				e.printStackTrace();
			}
		}
	}

	private void stopAndRelease() {
		stopPreview();
		releasePlayer();
	}

}
