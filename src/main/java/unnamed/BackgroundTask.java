/*
 * Runnable whose run makes a single WaitAnimation.animate call on whichever thread starts it.
 */
package unnamed;

final class BackgroundTask implements Runnable {
    public final void run() {
        WaitAnimation.animate();
    }
}
