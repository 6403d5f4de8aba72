/*
 * Starts and ends the application: the constructor stores the static instance, checks one
 * descriptor attribute against a fixed string and gets the Display, and startApp builds the
 * GameView only on first start. The static helpers reach the platform through the stored instance,
 * so they need the constructor to have run first. On destroy, a logged-in session sends a quit
 * packet before the view is released and the MIDlet ends.
 */
package renrara;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameSettings;
import unnamed.GameView;
import unnamed.PacketFactory;
import unnamed.KeepAliveTimer;
import unnamed.ResourceLoader;

public class iCMidlet extends MIDlet {
    private Display display;
    private static iCMidlet instance;
    public static MIDlet m_Midlet;
    private static boolean signed = false;

    public iCMidlet() {
        instance         = this;

        // MIDP attribute naming: third certificate of the first signing chain in the descriptor;
        // null when absent, which leaves signed false, and only an exact whole-string match sets
        // it.
        String certain = getAppProperty("MIDlet-Certificate-1-3");
        if (certain != null && certain.compareTo("MIICPDCCAaUCEHC65B0Q2Sk0tjjKewPMur8wDQYJKoZIhvcNAQECBQAwXzELMAkGA1UEBhMCVVMxFzAVBgNVBAoTDlZlcmlTaWduLCBJbmMuMTcwNQYDVQQLEy5DbGFzcyAzIFB1YmxpYyBQcmltYXJ5IENlcnRpZmljYXRpb24gQXV0aG9yaXR5MB4XDTk2MDEyOTAwMDAwMFoXDTI4MDgwMTIzNTk1OVowXzELMAkGA1UEBhMCVVMxFzAVBgNVBAoTDlZlcmlTaWduLCBJbmMuMTcwNQYDVQQLEy5DbGFzcyAzIFB1YmxpYyBQcmltYXJ5IENlcnRpZmljYXRpb24gQXV0aG9yaXR5MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDJXFme8huKARS0EN8EQNvjV69qRUCPhAwL0TPZ2RHP7gJYHyX3KqhEBarsAx94f56TuZoAqiN91qyFomNFx3InzPRMxnVx0jnvT0Lwdd8KkMaOIG+YD/isI19wKTakyYbnsZogy1Olhec9vn2a/iRFM9x2Fe0PonFkTGUugWhFpwIDAQABMA0GCSqGSIb3DQEBAgUAA4GBALtMEivPLCYATxQT3ab7/AoRhIzzKBxnki98tsX63/Dolbwdj2wsqFHMc9ikwFPwTtYmwHYBV4GSXiHx0bH/59AhWM1pF+NEHJwZRDmJXNycAA9WjQKZ7aKQRUzkuxCkPfAyAw7xzvjoyVGM5mKf5p/AfbdynMk2OmufTqj/ZA1k") == 0)  {
            signed = true;                
        }

        try {
            display = Display.getDisplay(this);
            ResourceLoader.getInstance();
            m_Midlet = this;
        } catch (Exception e) {
        }
    }

    protected void startApp () {
        try {
            Displayable current = display.getCurrent();

            // No current screen means first start; after a pause the existing screen is shown
            // again instead of building a second view.
            if (current == null) {
                new GameView(display, this);
            } else {
                display.setCurrent(current);
            }
        } catch (Exception e) {
        } catch (Throwable t) {
        }
    }

    public static boolean launchURL(String url)	{
        try {
        // platformRequest returns true when the MIDlet must exit before the request runs; a
        // missing handler for the URL yields false here.
        return instance.platformRequest(url);
        } catch (javax.microedition.io.ConnectionNotFoundException e) {
            return false;
        }
    }

    protected void pauseApp () {
    }

    protected void destroyApp (boolean unconditional) {
        GameView gv = GameView.getInstance();
	if (gv != null) {
            // A quit is sent only with a live connection and a non-zero user id; resetting the id
            // to 0 afterwards means a second destroy skips it.
            if (GameView.hasConnection() && GameSettings.getInstance().getUserId() != 0) {
                try {
                    KeepAliveTimer.stop();
                    GameView.openConnection(true).sendPacket(PacketFactory.createQuit(GameSettings.getInstance().getUserId(), GameSettings.getInstance().getSessionId()));
                    GameSettings.getInstance().setUserId(0);
                } catch (Exception e) {
                }
            }
            gv.release();
	}
	notifyDestroyed();
    }

    public static void close() {
        try {
            // If destroyApp throws, notifyDestroyed is still called so the MIDlet ends.
            instance.destroyApp(true);
        } catch (Exception x) {
            instance.notifyDestroyed();
        }
    }

    public static boolean isSigned() {
        return signed;
    }

}
