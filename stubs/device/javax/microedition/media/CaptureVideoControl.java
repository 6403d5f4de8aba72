/*
 * Device stand-in: the camera's JSR-135 VideoControl in USE_DIRECT_VIDEO mode (MicroEmulator has none).
 * The "camera" films a moving test pattern. Like a phone's video overlay, the preview is drawn over the
 * Canvas after the Canvas has painted: the stand-in wraps MicroEmulator's DisplayAccess (reached by
 * reflection, so this compiles against the API jars alone) and paints the latest frame at the display
 * location while the Canvas is shown and the control is visible. getSnapshot encodes the current frame
 * with javax.imageio: a real JPEG for "encoding=jpeg" (PNG for null or "encoding=png").
 */
package javax.microedition.media;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VideoControl;

final class CaptureVideoControl implements VideoControl, Runnable {

    static final int SOURCE_WIDTH = 320;
    static final int SOURCE_HEIGHT = 240;
    private static final int FRAME_MILLIS = 100;

    /** The control whose preview is painted over the display, if any. */
    private static volatile CaptureVideoControl overlay;

    private Canvas canvas;
    private int x;
    private int y;
    private int width = SOURCE_WIDTH;
    private int height = SOURCE_HEIGHT;
    private boolean visible;
    private volatile int frameNumber;
    private volatile Image previewFrame;
    private Thread frameThread;

    public Object initDisplayMode(int mode, Object arg) {
        if (canvas != null) {
            throw new IllegalStateException("display mode already set");
        }
        if (mode != USE_DIRECT_VIDEO || !(arg instanceof Canvas)) {
            throw new IllegalArgumentException("only USE_DIRECT_VIDEO on a Canvas");
        }
        canvas = (Canvas) arg;
        hookDisplay();
        overlay = this;
        previewFrame = toLcduiImage(renderFrame(width, height));
        return null;
    }

    public void setDisplaySize(int width, int height) throws MediaException {
        checkMode();
        if (width < 1 || height < 1) {
            throw new IllegalArgumentException("bad display size");
        }
        synchronized (this) {
            this.width = width;
            this.height = height;
            previewFrame = toLcduiImage(renderFrame(width, height));
        }
        canvas.repaint();
    }

    public int getDisplayWidth() {
        checkMode();
        return width;
    }

    public int getDisplayHeight() {
        checkMode();
        return height;
    }

    public void setDisplayLocation(int x, int y) {
        checkMode();
        this.x = x;
        this.y = y;
        canvas.repaint();
    }

    public void setVisible(boolean visible) {
        checkMode();
        this.visible = visible;
        canvas.repaint();
    }

    public byte[] getSnapshot(String imageType) throws MediaException {
        checkMode();
        String encoding = "png";
        int w = SOURCE_WIDTH;
        int h = SOURCE_HEIGHT;
        if (imageType != null) {
            String[] params = imageType.split("&");
            for (int i = 0; i < params.length; i++) {
                String p = params[i].trim();
                if (p.startsWith("encoding=")) {
                    encoding = p.substring(9).toLowerCase();
                } else if (p.startsWith("width=")) {
                    w = Integer.parseInt(p.substring(6));
                } else if (p.startsWith("height=")) {
                    h = Integer.parseInt(p.substring(7));
                }
            }
        }
        if (encoding.equals("jpg") || encoding.equals("image/jpeg")) {
            encoding = "jpeg";
        }
        if (encoding.equals("image/png")) {
            encoding = "png";
        }
        if (!encoding.equals("jpeg") && !encoding.equals("png")) {
            throw new MediaException("unsupported snapshot encoding: " + imageType);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (!ImageIO.write(renderFrame(w, h), encoding, out)) {
                throw new MediaException("no " + encoding + " writer");
            }
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        return out.toByteArray();
    }

    public Control[] getControls() {
        return new Control[0];
    }

    public Control getControl(String controlType) {
        return null;
    }

    /** Films while the player is started: a new frame every FRAME_MILLIS, then a repaint. */
    public void run() {
        while (Thread.currentThread() == frameThread) {
            frameNumber++;
            Image frame;
            synchronized (this) {
                frame = toLcduiImage(renderFrame(width, height));
            }
            previewFrame = frame;
            if (visible && canvas != null) {
                canvas.repaint();
            }
            try {
                Thread.sleep(FRAME_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    synchronized void startFrames() {
        if (frameThread == null) {
            frameThread = new Thread(this, "capture://video frames");
            frameThread.setDaemon(true);
            frameThread.start();
        }
    }

    synchronized void stopFrames() {
        Thread t = frameThread;
        frameThread = null;
        if (t != null) {
            t.interrupt();
        }
    }

    void release() {
        visible = false;
        if (overlay == this) {
            overlay = null;
        }
        if (canvas != null) {
            canvas.repaint();
        }
    }

    private void checkMode() {
        if (canvas == null) {
            throw new IllegalStateException("initDisplayMode not called");
        }
    }

    /** The camera picture: a colour gradient that drifts with the frame number, a moving bar and a frame. */
    private BufferedImage renderFrame(int w, int h) {
        int n = frameNumber;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        float hue = (n % 100) / 100f;
        g.setPaint(new GradientPaint(0, 0, Color.getHSBColor(hue, 0.7f, 0.9f),
                w, h, Color.getHSBColor(hue + 0.5f, 0.7f, 0.5f)));
        g.fillRect(0, 0, w, h);
        int bar = Math.max(4, w / 8);
        g.setColor(Color.WHITE);
        g.fillRect((n * 4) % (w + bar) - bar, 0, bar, h);
        g.setColor(Color.BLACK);
        g.drawRect(0, 0, w - 1, h - 1);
        g.fillOval(w / 2 - h / 8, h / 2 - h / 8, h / 4, h / 4);
        g.dispose();
        return img;
    }

    private static Image toLcduiImage(BufferedImage img) {
        int w = img.getWidth();
        int h = img.getHeight();
        int[] rgb = img.getRGB(0, 0, w, h, null, 0, w);
        return Image.createRGBImage(rgb, w, h, false);
    }

    /** Draws the preview over the display's Graphics, after MicroEmulator has painted the Canvas. */
    static void paintOverlay(Graphics g) {
        CaptureVideoControl c = overlay;
        if (c == null || !c.visible || c.canvas == null || !c.canvas.isShown()) {
            return;
        }
        Image frame = c.previewFrame;
        if (frame != null) {
            g.drawImage(frame, c.x, c.y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Wraps the current MIDlet's org.microemu.DisplayAccess so that paint(g) also paints the preview. */
    private static synchronized void hookDisplay() {
        try {
            Class bridge = Class.forName("org.microemu.MIDletBridge");
            Class accessClass = Class.forName("org.microemu.MIDletAccess");
            final Class displayAccessClass = Class.forName("org.microemu.DisplayAccess");
            Object access = bridge.getMethod("getMIDletAccess", new Class[0]).invoke(null, new Object[0]);
            if (access == null) {
                return;
            }
            final Object original = accessClass.getMethod("getDisplayAccess", new Class[0]).invoke(access, new Object[0]);
            if (original == null || Proxy.isProxyClass(original.getClass())
                    && Proxy.getInvocationHandler(original) instanceof OverlayPainter) {
                return;
            }
            Object wrapped = Proxy.newProxyInstance(displayAccessClass.getClassLoader(),
                    new Class[] { displayAccessClass }, new OverlayPainter(original));
            accessClass.getMethod("setDisplayAccess", new Class[] { displayAccessClass })
                    .invoke(access, new Object[] { wrapped });
        } catch (Exception e) {
            System.err.println("capture://video: cannot hook the emulator display, no preview: " + e);
        }
    }

    private static final class OverlayPainter implements InvocationHandler {
        private final Object original;

        OverlayPainter(Object original) {
            this.original = original;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object result;
            try {
                result = method.invoke(original, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (method.getName().equals("paint") && args != null && args.length == 1 && args[0] instanceof Graphics) {
                paintOverlay((Graphics) args[0]);
            }
            return result;
        }
    }
}
