/*
 * Draws a holder's image at a point through a static Graphics, which must be assigned before
 * drawFrame is called.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageRenderer {
  public static Graphics graphics;

  // mode 0 draws the image as is, mode 1 draws it mirrored
  public final void drawFrame(ImageHolder imageHolder, int x, int y, int mode) {
    Image image = imageHolder.image;
    switch(mode) {
      case 0:
        // Anchor 20 is TOP|LEFT.
        graphics.drawImage(image, x, y, 20);
        break;
      case 1:
    	  // Transform 2 is the MIDP mirror and anchor 24 is TOP|RIGHT, so the mirrored image ends
    	  // at x. Any other mode draws nothing.
    	  graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 2, x, y, 24);
    }
  }
}
