/*
 * Device stand-in: the camera's JSR-135 VideoControl in USE_DIRECT_VIDEO mode (MicroEmulator has none).
 * The stand-in's camera shows no moving preview; it keeps the preview's size, place and visibility the app sets,
 * and getSnapshot("encoding=jpeg") gives a real JPEG (javax.imageio) of a still picture it draws.
 */
package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.control.VideoControl;

final class CaptureVideoControl implements VideoControl {

    private int x;
    private int y;
    private int width = 320;
    private int height = 240;
    private boolean visible;

    public Object initDisplayMode(int mode, Object arg) {
        if (mode != USE_DIRECT_VIDEO || !(arg instanceof Canvas)) {
            throw new IllegalArgumentException("only USE_DIRECT_VIDEO on a Canvas");
        }
        return null;
    }

    public void setDisplaySize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getDisplayWidth() {
        return width;
    }

    public int getDisplayHeight() {
        return height;
    }

    public void setDisplayLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** The camera's 320x240 still picture (sky, grass and sun), as a JPEG. */
    public byte[] getSnapshot(String imageType) throws MediaException {
        if (!"encoding=jpeg".equals(imageType)) {
            throw new MediaException("only encoding=jpeg: " + imageType);
        }
        BufferedImage picture = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(new Color(0x87CEEB));
        g.fillRect(0, 0, 320, 160);
        g.setColor(new Color(0x3C8D2F));
        g.fillRect(0, 160, 320, 80);
        g.setColor(Color.YELLOW);
        g.fillOval(230, 30, 50, 50);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "jpeg", out);
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        return out.toByteArray();
    }
}
