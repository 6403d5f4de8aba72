/*
 * Shows a busy indicator. start stores the Graphics and the top text, loads the "timer" and
 * "timer_bg" images and starts one thread with a BackgroundTask; calling start again while thread
 * is set returns at once. animate draws the background once. It then redraws a timer frame and the
 * texts and refreshes GameView about every 100 ms, for as long as the running thread is the one
 * stored in thread. stop clears thread, which ends that loop at its next check, and releases both
 * images.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class WaitAnimation {

    public static void start(Graphics graphics, String string) throws IOException {
        if (thread != null) {
            return;
        }
        WaitAnimation.topText = string;
        bottomText = "";
        WaitAnimation.graphics = graphics;
        // A failed image load is only printed, and animate skips any image that is still null.
        try {
            timerSprite = new ImageResource("timer");
            timerBackground = new ImageResource("timer_bg");
            // The background's size also serves as the size of each frame taken from the timer
            // image.
            bgHeight = timerBackground.image.getHeight();
            bgWidth = timerBackground.image.getWidth();
        }
        catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        thread = new Thread(new BackgroundTask());
        thread.start();
    }

    /**
     * bottomText is volatile, so the drawing thread sees the new text on its next frame.
     */
    public static synchronized void setBottomText(String string) {
        bottomText = string;
    }

    public static void stop() {
        try {
            thread = null;
            Resources.release("timer");
            Resources.release("timer_bg");
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    static void animate() {
        try {
            long l = System.currentTimeMillis();
            if (timerBackground != null) {
                try {
                    timerBackground.draw(graphics, 0, 0, bgWidth, bgHeight, 0, 120, 160, 3);
                }
                catch (Exception exception) {
                    // empty catch block
                }
            }
            // Compares against the running thread, so after stop this loop ends even if a later
            // start stores a new thread.
            while (thread == Thread.currentThread()) {
                // advance to the next of the nine timer frames
                frameX = (frameX + bgWidth) % (9 * bgWidth);
                if (timerSprite != null) {
                    try {
                        timerSprite.draw(graphics, frameX, 0, bgWidth, bgHeight, 0, 120, 160, 3);
                    }
                    catch (Throwable throwable) {
                        throw throwable;
                    }
                }
                if (topText != null) {
                    try {
                        // The top text sits half the background's height below y 160.
                        BitmapFont.getFont(3).drawString(graphics, topText, 120, 160 + bgHeight / 2, 17);
                    }
                    catch (Throwable throwable) {
                        throw throwable;
                    }
                }
                if (bottomText.length() > 0) {
                    try {
                        BitmapFont.getFont(3).drawString(graphics, bottomText, 120, 161, 3);
                    }
                    catch (Throwable throwable) {
                        throw throwable;
                    }
                }
                GameView.getInstance().refresh();
                long l2 = System.currentTimeMillis();
                // Sleeps for what is left of 100 ms: if drawing took 30 ms, it sleeps 70 ms, and
                // if drawing took longer than 100 ms, it does not sleep.
                long l3 = 100 - (l2 - l);
                if (l3 > 0) {
                    long l4 = l3;
                    try {
                        Thread.currentThread();
                        Thread.sleep(l4);
                    }
                    catch (InterruptedException interruptedException) {
                        // empty catch block
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                l = System.currentTimeMillis(); // after the sleep: the next frame waits its own 100 ms
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    private static volatile Thread thread;
    private static Graphics graphics = null;
    private static ImageResource timerSprite = null;
    private static ImageResource timerBackground = null;
    private static int frameX = 0;
    private static String topText;
    private static volatile String bottomText = "";
    private static int bgWidth;
    private static int bgHeight;
}
