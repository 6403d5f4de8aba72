/*
 * Wraps one LCDUI Image in a package-visible field so it can be passed by reference.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageHolder {

    public ImageHolder(Image image) {
        this.image = image;
    }

    Image image;
}
