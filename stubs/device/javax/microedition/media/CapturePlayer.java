/*
 * Device stand-in: the camera Player a JSR-135 phone gives for "capture://video"
 * (MicroEmulator has none). States follow JSR-135; its one control is a CaptureVideoControl.
 */
package javax.microedition.media;

final class CapturePlayer implements Player {

    private final CaptureVideoControl videoControl = new CaptureVideoControl();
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
        state = STARTED;
    }

    public synchronized void stop() throws MediaException {
        checkOpen();
        if (state == STARTED) {
            state = PREFETCHED;
        }
    }

    public synchronized void deallocate() {
        checkOpen();
        if (state == STARTED || state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        state = CLOSED;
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

    // nothing registers a listener: the stand-in sends no player events
    public void addPlayerListener(PlayerListener listener) {
        checkOpen();
    }

    public void removePlayerListener(PlayerListener listener) {
        checkOpen();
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
}
