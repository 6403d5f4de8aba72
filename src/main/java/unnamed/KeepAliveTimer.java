/*
 * Sends a keep-alive packet through a NetClient at a fixed interval. All state is static, and
 * every static method is synchronized. schedule stops any earlier Timer, stores the client, the
 * ids and the delay, and starts a new Timer that runs a fresh instance. start reuses the stored
 * delay, so it does nothing until schedule has set one. stop clears the client and the user id, so
 * any run still queued sends nothing.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public final class KeepAliveTimer extends TimerTask {

    public final synchronized void run() {
        try {
            if (KeepAliveTimer.target != null) {
                try {
                    if (KeepAliveTimer.userId != 0) {
                        // A failed enqueue is ignored, and the next tick tries again.
                        KeepAliveTimer.target.enqueue(PacketFactory.createKeepAlive(KeepAliveTimer.userId, KeepAliveTimer.sessionId));
                    }
                }
                catch (IOException iOException) {
                    // empty catch block
                }
            }
        }
        catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static synchronized void start(NetClient netClient, int n, int n2) {
        try {
            // stop does not reset delay, so start can resume with the last interval used.
            if (netClient != null && n != 0 && delay != 0) {
                KeepAliveTimer.schedule(netClient, n, n2, delay);
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static synchronized void schedule(NetClient netClient, int n, int n2, int n3) {
        if (netClient == null) {
            throw new NullPointerException();
        }
        if (n == 0 || n3 == 0) {
            throw new IllegalArgumentException();
        }
        try {
            KeepAliveTimer.stop();
            target = netClient;
            userId = n;
            sessionId = n2;
            delay = n3;
            timer = new Timer();
            // For example, n3=30000 sends the first packet after 30 s and then one every 30 s.
            timer.schedule(new KeepAliveTimer(), n3, n3);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static synchronized void stop() {
        target = null;
        userId = 0;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public static synchronized boolean isRunning() {
        if (timer == null) {
            return false;
        }
        return true;
    }
    private static NetClient target;
    private static int userId;
    private static int sessionId;
    private static int delay;
    private static Timer timer;

    private KeepAliveTimer() {
    }
}
