/*
 * A modal download box with a kB label, a button with id 4097 and a progress bar. enqueueItem adds
 * TransferItems to a queue. Each update, once transferStarted is false, either starts a
 * FileDownloader for the first queued item or, if the queue is empty, tells controlScreen the
 * transfer is done with code 1. Once a second, the label and the bar are refreshed from the
 * downloader's byte counts. Dialog answers from targets 257 to 261 retry, finish or cancel, and a
 * cancel reports code 7 to controlScreen. transferStarted is cleared in this class only on cancel.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TransferScreen extends Screen
{
  public TransferScreen(Screen returnScreen_, int screenId, int style)
  {
    super(screenId, new Rect(24, 96, 192, 128), 3, Screen.defaultStyle, 0);
    setPanelStyle(new TitledBorder(null));
    this.controlScreen = returnScreen_;
    // The button sits 42 pixels above the bottom. With a height of 128, that is y 86.
    int buttonY = height - 22 - 20;

    label = new WrappedTextItem(100, new Rect(0, 49, width, 20), "0/0 kB", 3, 0, 0, 0);
    super.addItem(label);

    // With a width of 192 the button is 73 wide, starting at x 60 to be centred.
    int buttonWidth = (width - 45) / 2;
    int x = (width >> 1) - (buttonWidth / 2);
    Widget item = ScrollingTextWidget.create(4097, gameText.getString(301), x, buttonY, buttonWidth, 20);
    super.addItem(item);

    ProgressBar loadingBar = new ProgressBar(32424, new Rect(0, 22, width, 20));
    this.loadingBar = loadingBar;
    // The bar is 30 pixels narrower than the box: 162 for a 192-pixel box.
    loadingBar.setBarWidth(width - 30);
    super.addItem(loadingBar);

    this.itemsList = new Vector();
  }

  /**
   * Vector that holds my transfer items.
   */
  private Vector itemsList = null;
  public boolean transferStarted = false;
  /**
   * The label and bar refresh interval, in milliseconds.
   */
  private long timeDelta = 1000L;
  private long lastTime = 0L;
  private int total = 0;
  private int done = 0;
  private WrappedTextItem label;
  private ProgressBar loadingBar;
  private Screen controlScreen = null;
  private FileDownloader downloader = null;
  String urlPrefix = "";
  public boolean useDefaultPath = true;
  public GameSettings gameText = GameSettings.getInstance();

  /**
   * Queues a file for download.
   * @param newUrl
   * @param newFileName
   */
  public final void enqueueItem(String newUrl, String newFileName, String filename, boolean putToRms)
  {
    TransferItem item = new TransferItem();
    item.fileName = newFileName;
    item.url = newUrl;
    // path is used only when useDefaultPath is false.
    item.path = filename;
    itemsList.addElement(item);
  }

  public final void update(long td)
  {
    super.update(td);

    // refreshes the progress display once per interval
    lastTime += td;
    // The timer is reset to 0 rather than reduced by the interval, so any time past the interval
    // is dropped.
    if (lastTime > timeDelta)
    {
      lastTime = 0;
      if (downloader != null)
      {
        Range range = new Range(downloader.bytesReceived, downloader.totalLength);

        // Addition binds tighter than the shift, so this is (bytes + 1024) >> 10. Example: with
        // 2048 of 5120 bytes received, done is 3 and total is 6, so the bar shows 50%.
        total = range.max + 1024 >> 10;
        done = range.min + 1024 >> 10;
        label.setLabel(String.valueOf(done) + "/" + String.valueOf(total) + " kb");
        if (total != 0)
        {
          loadingBar.setPercent(done * 100 / total);
        }
      }
    }

    if (!transferStarted)
    {
      if (itemsList.size() > 0)
      {
        // The previous downloader's streams are closed before it is replaced.
        if (downloader != null)
          downloader.closeStreams(true);
        // Set before the attempt, so a failed start shows the error dialog once instead of
        // retrying on every update.
        transferStarted = true;
        TransferItem item = (TransferItem) itemsList.firstElement();
        try
        {
          if (useDefaultPath)
          {
            // The local name is the build version plus the file name, unless a urlPrefix is set,
            // in which case the prefix replaces the build version.
            String fullPath = gameText.getBuildVersion() + item.fileName;
            if (urlPrefix.length() > 0)
              fullPath = urlPrefix + item.fileName;
            downloader = new FileDownloader(this, item.url, fullPath);
          }
          else
          {
            downloader = new FileDownloader(this, item.url, item.fileName, item.path);
          }
          // The item leaves the queue only after its downloader is created. On an exception it
          // stays queued and a dialog with target 1 appears.
          itemsList.removeElementAt(0);
        }
        catch (Exception e)
        {
          e.printStackTrace();
          addItem(new DialogBox(this, 1, gameText.getString(306), 1));
        }
        catch (Throwable e)
        {
          e.printStackTrace();
          addItem(new DialogBox(this, 1, gameText.getString(307), 1));
        }
      }
      else
      {
        // An empty queue means all items are done. Code 1 is reported once, since transferStarted
        // is then set.
        PointerEvent event = new PointerEvent(id, 1);
        controlScreen.handleEvent(event);
        transferStarted = true;
      }
    }

  }

  public final void paint(Graphics g)
  {
    super.paint(g);
    super.paintOverlay(g);
  }

  public final void onHide()
  {
    if (downloader != null)
      downloader.closeStreams(true);
    super.onHide();
  }

  public final void onShow()
  {
    super.onShow();
    findChildById(4097);
  }

  public final boolean handleEvent(Event event)
  {

    switch (event.type)
    {
      case 2:
        {
          int val = ((ActionEvent) event).value;
          switch (((ActionEvent) event).target)
          {
            case 257:
            case 258:
            case 259:
            case 260:
            case 261:

              // For these targets, value 6 with a downloader dismisses and restarts it. Value 5 or
              // 6 otherwise finishes loading, and value 2 or 4 cancels the whole queue and reports
              // code 7. Other values fall to the target check below.
              if ((val == 6) && (downloader != null))
              {//Retry: the same download again
                dismiss();
                downloader.start();
                return true;
              }
              if ((val == 6) || (val == 5))
              {//loading complete
                if (downloader != null)
                  downloader.finishLoading();
                return true;
              }
              if ((val == 2) || (val == 4))
              {//canceled event
                transferStarted = false;
                itemsList.removeAllElements();
                if (downloader != null)
                  downloader.closeStreams(true);
                downloader = null;
                PointerEvent pointerEvent = new PointerEvent(id, 7);
                controlScreen.handleEvent(pointerEvent);
                return true;
              }
              break;
          }
          // Action events for targets other than 1 are reported as unhandled.
          if (((ActionEvent) event).target != 1)
            return false;
          // falls through: the error dialog (target 1) is closed below
        }
      default:
        // Dispatches again on the event type. The action case here is reached only with target 1.
        switch (event.type)
        {
          case 1:
            {
              if (hasPendingDialog())
                break;
              KeyPressEvent e = (KeyPressEvent) event;
              onKeyPressed(e.keyCode, e.keyAction);
              return true;
            }
          case 2:
            {
              if (((ActionEvent) event).target == 1)
              {//called by canceling
                dismiss();
                PointerEvent pointerEvent = new PointerEvent(id, 7);
                controlScreen.handleEvent(pointerEvent);
                // Set to true so update starts no new transfer after the error dialog is closed.
                transferStarted = true;
                return true;
              }
              break;
            }
          case 4:
            {
              if (hasPendingDialog())
              {
                break;
              }
              Widget item = ((ItemEvent) event).item;
              if (item != null)
              {
                switch (item.id)
                {
                  // The button leaves the transfer and reports code 2 to controlScreen, and no
                  // further download starts from update.
                  case 4097:
                    {//Return to previous (Selection) screen 
                      PointerEvent pointerEvent = new PointerEvent(id, 2);
                      controlScreen.handleEvent(pointerEvent);
                      transferStarted = true;
                      return true;
                    }
                }
              }
              break;
            }
        }
        return super.handleEvent(event);
    }
  }
}
