/*
 * Device stand-in: the JSR-135 javax.microedition.media.Manager of a camera phone.
 * It shadows MicroEmulator's Manager, whose createPlayer(String) answers null for every locator,
 * so the stand-in classes must come BEFORE microemulator.jar on the run classpath.
 * Only the member the app calls: createPlayer("capture://video") gives a CapturePlayer (a JPEG snapshot
 * of a still picture made by the stand-in); other locators get null, as from MicroEmulator.
 */
package javax.microedition.media;

import java.io.IOException;

public final class Manager {

    private Manager() {
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("null locator");
        }
        if (locator.startsWith("capture://")) {
            if (!locator.startsWith("capture://video")) {
                throw new MediaException("no capture device for " + locator);
            }
            return new CapturePlayer();
        }
        return null;
    }
}
