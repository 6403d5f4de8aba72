/*
 * Device stand-in: the camera Player a JSR-135 phone gives for "capture://video"
 * (MicroEmulator has none). States follow JSR-135; its one control is a CaptureVideoControl.
 */
package javax.microedition.media;

import java.util.Vector;

final class CapturePlayer implements Player {

    private final CaptureVideoControl videoControl = new CaptureVideoControl();
    private final Vector listeners = new Vector();
    private int state = UNREALIZED;

    CapturePlayer() {
    }

    public synchronized void realize() throws MediaException {
        checkOpen();
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state != STARTED) {
            state = STARTED;
            videoControl.startFrames();
            notifyListeners(PlayerListener.STARTED, new Long(0));
        }
    }

    public synchronized void stop() throws MediaException {
        checkOpen();
        if (state == STARTED) {
            state = PREFETCHED;
            videoControl.stopFrames();
            notifyListeners(PlayerListener.STOPPED, new Long(0));
        }
    }

    public synchronized void deallocate() {
        checkOpen();
        if (state == STARTED) {
            state = PREFETCHED;
            videoControl.stopFrames();
        }
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (state != CLOSED) {
            videoControl.stopFrames();
            videoControl.release();
            state = CLOSED;
            notifyListeners(PlayerListener.CLOSED, null);
        }
    }

    public long setMediaTime(long now) throws MediaException {
        throw new MediaException("capture player: no media time to set");
    }

    public long getMediaTime() {
        checkOpen();
        return TIME_UNKNOWN;
    }

    public long getDuration() {
        checkOpen();
        return TIME_UNKNOWN;
    }

    public synchronized int getState() {
        return state;
    }

    public String getContentType() {
        checkRealized();
        return "video/x-capture";
    }

    public void setLoopCount(int count) {
        checkOpen();
    }

    public void addPlayerListener(PlayerListener listener) {
        checkOpen();
        if (listener != null) {
            listeners.addElement(listener);
        }
    }

    public void removePlayerListener(PlayerListener listener) {
        checkOpen();
        listeners.removeElement(listener);
    }

    public Control[] getControls() {
        checkRealized();
        return new Control[] { videoControl };
    }

    public Control getControl(String controlType) {
        if (controlType == null) {
            throw new IllegalArgumentException();
        }
        checkRealized();
        if (controlType.equals("VideoControl") || controlType.equals("javax.microedition.media.control.VideoControl")) {
            return videoControl;
        }
        return null;
    }

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("player closed");
        }
    }

    private void checkRealized() {
        checkOpen();
        if (state == UNREALIZED) {
            throw new IllegalStateException("player not realized");
        }
    }

    private void notifyListeners(String event, Object data) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
        }
    }
}
