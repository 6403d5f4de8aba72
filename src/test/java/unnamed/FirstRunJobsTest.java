package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Issue 12: the first run (JAD warning, terms, connection test, handset check), the connection settings from the
 * main menu, Clear Settings and the exit that opens a pending URL. The jobs run in this order on one app.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FirstRunJobsTest {
    /** What the emulator was asked to open (MIDlet.platformRequest), as the device reports it. */
    static final Vector opened = new Vector();

    @BeforeClass
    public static void startApp() throws Exception {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                if (text != null && text.indexOf("handle the following URL:") >= 0) {
                    opened.addElement(text.substring(text.indexOf("URL:") + 4).trim());
                }
            }
        });
        AppRun.start();
    }

    /** Waits for the current screen's dialog with this id. */
    static Screen dialog(final int id) throws InterruptedException {
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                Screen s = AppRun.screen();
                return s != null && s.getOverlay() != null && s.getOverlay().id == id;
            }
        }, 30000);
        Thread.sleep(300);
        return AppRun.screen().getOverlay();
    }

    static void noDialog() throws InterruptedException {
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return AppRun.screen() != null && !AppRun.screen().hasDialog();
            }
        }, 10000);
    }

    static int count(String text, String part) {
        int n = 0;
        for (int at = text.indexOf(part); at >= 0; at = text.indexOf(part, at + 1)) n++;
        return n;
    }

    @Test
    public void j01_firstRunTermsConnectionTestAndHandset() throws Exception {
        AppRun.waitScreen(JadWarningScreen.class);
        Screen warning = dialog(0);
        AppRun.down();
        assertEquals("Down scrolls the warning's long text", 100, warning.getActive().id);
        AppRun.softRight();
        AppRun.waitScreen(TermsScreen.class);
        Screen terms = dialog(3);
        assertTrue("the terms text comes from the server", terms.getLabel().indexOf("Be kind to other citizens") >= 0);
        assertTrue(AppRun.serverLog().indexOf("GET www.gameterms.example/icterms/") >= 0);
        assertFalse(GameSettings.hasTermsRecord());
        AppRun.softLeft(); // Accept

        AppRun.waitScreen(ConnectivityScreen.class);
        assertTrue("Accept stores the TERMS record", GameSettings.hasTermsRecord());
        dialog(109);
        AppRun.softLeft(); // Begin Testing
        Screen result = dialog(108);
        assertTrue(result.getLabel(), result.getLabel().indexOf("most optimum") >= 0);
        String log = AppRun.serverLog();
        assertTrue(log.indexOf("GET www.host-one.example/initdata/") >= 0);
        assertTrue("the socket test frame reached the server", log.indexOf("<- tcp type 12") >= 0);
        AppRun.softLeft();

        AppRun.waitScreen(HandsetCheckScreen.class);
        assertTrue(GameSettings.getInstance().loadConnectionSettings());
        assertEquals("the socket passed the echo test", 2, GameSettings.getInstance().getConnectionType());
        assertTrue(dialog(11).getLabel().indexOf("Nokia N73") >= 0);
        AppRun.softRight(); // No: choose the handset

        AppRun.waitScreen(RegisterScreen.class);
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                try {
                    return AppRun.serverLog().indexOf("<- tcp type 5") >= 0;
                } catch (Exception e) {
                    return false;
                }
            }
        }, 20000);
        Thread.sleep(500);
        AppRun.down();
        AppRun.softLeft();
        assertTrue(dialog(256).getLabel().indexOf("Nokia N95") >= 0);
        AppRun.softRight(); // not that one
        noDialog();
        AppRun.down();
        AppRun.softLeft();
        assertTrue(dialog(256).getLabel().indexOf("Nokia 6300") >= 0);
        AppRun.softLeft();

        AppRun.waitScreen(SplashScreen.class);
        assertTrue(GameSettings.loadHandsetConfig());
        assertEquals(255, GameSettings.getHandsetCode());
        assertEquals("6300", GameSettings.getModel());
        dialog(1);
        AppRun.softRight(); // not a new user
        AppRun.waitScreen(MainMenuScreen.class);
    }

    @Test
    public void j03_connectionSettingsFromMainMenu() throws Exception {
        Screen menu = AppRun.waitScreen(MainMenuScreen.class);
        AppRun.left();
        assertEquals(110, menu.getActive().id); // Settings
        AppRun.fire();
        AppRun.waitScreen(ConnectivityScreen.class);
        AppRun.down();
        AppRun.fire(); // the access point list
        MessageBox choice = (MessageBox) dialog(4096);
        AppRun.down(); // from the title into the list
        AppRun.down();
        assertEquals("Access Point 2", choice.itemList.getActive().getLabel());
        AppRun.softLeft(); // Access Point 2
        noDialog();
        int tests = count(AppRun.serverLog(), "<- tcp type 12");
        AppRun.softLeft(); // Begin Testing
        dialog(108);
        assertEquals("https://www.host-two.example/initdata/", GameSettings.accessPointUrl);
        AppRun.softRight(); // Cancel: the stored settings come back
        noDialog();
        assertEquals("https://www.host-one.example/initdata/", GameSettings.accessPointUrl);
        AppRun.softLeft(); // test again
        dialog(108);
        AppRun.softLeft(); // Save
        noDialog();
        assertEquals(tests + 2, count(AppRun.serverLog(), "<- tcp type 12"));
        GameSettings.accessPointUrl = "";
        assertTrue(GameSettings.getInstance().loadConnectionSettings());
        assertEquals("https://www.host-two.example/initdata/", GameSettings.accessPointUrl);
        assertEquals(2, GameSettings.getInstance().getConnectionType());
        AppRun.softRight(); // Back
        AppRun.waitScreen(MainMenuScreen.class);
    }

    @Test
    public void j23_clearSettingsThenUnsupportedBuildExitsToItsDownload() throws Exception {
        Screen menu = AppRun.waitScreen(MainMenuScreen.class);
        AppRun.right();
        AppRun.right();
        assertEquals(107, menu.getActive().id); // Clear Settings
        AppRun.fire();
        dialog(109);
        AppRun.softRight(); // No: nothing cleared
        noDialog();
        assertTrue(AppRun.screen() instanceof MainMenuScreen);
        AppRun.fire();
        dialog(109);
        AppRun.softLeft();
        AppRun.waitScreen(HandsetCheckScreen.class);
        assertTrue("the reset game config is stored", GameSettings.getInstance().loadGameConfig());
        assertTrue(dialog(11).getLabel().indexOf("Nokia 6300") >= 0);
        int lists = count(AppRun.serverLog(), "<- tcp type 5");
        AppRun.softRight(); // No: the server is asked for the handsets of this build, and 6300 needs another build
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof renrara.iCMidlet);
            }
        }, 30000);
        assertEquals(lists + 1, count(AppRun.serverLog(), "<- tcp type 5"));
        assertEquals("http://wap.appsite.example/jad/255", GameSettings.getInstance().getStatusText());
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return opened.size() > 0;
            }
        }, 10000);
        assertEquals("the download opens after the exit", "http://wap.appsite.example/jad/255", opened.elementAt(0));
    }

    @Test
    public void j24_laterStartSkipsTermsAndQuitsFromMainMenu() throws Exception {
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof renrara.iCMidlet);
        GameSettings.getInstance().setStatusText(""); // a new start of the phone's VM has nothing pending
        int termsFetched = count(AppRun.serverLog(), "GET www.gameterms.example/icterms/");
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true); // the user starts the app again
        AppRun.waitScreen(JadWarningScreen.class);
        AppRun.softRight();
        Screen menu = AppRun.waitScreen(MainMenuScreen.class);
        assertEquals("the stored settings skip the terms", termsFetched, count(AppRun.serverLog(), "GET www.gameterms.example/icterms/"));
        AppRun.right();
        assertEquals(105, menu.getActive().id); // Quit
        AppRun.fire();
        dialog(108);
        AppRun.softRight(); // No: the app stays
        noDialog();
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof renrara.iCMidlet);
        AppRun.fire();
        dialog(108);
        AppRun.softLeft();
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof renrara.iCMidlet);
            }
        }, 20000);
        assertEquals("nothing pending, nothing opened", 1, opened.size());
    }

    @Test
    public void j25_declinedTermsEndTheApp() throws Exception {
        String[] stores = RecordStore.listRecordStores(); // a fresh install: nothing stored
        for (int i = 0; stores != null && i < stores.length; i++) RecordStore.deleteRecordStore(stores[i]);
        int termsFetched = count(AppRun.serverLog(), "GET www.gameterms.example/icterms/");
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        AppRun.waitScreen(JadWarningScreen.class);
        AppRun.softRight();
        AppRun.waitScreen(TermsScreen.class);
        dialog(3);
        assertEquals(termsFetched + 1, count(AppRun.serverLog(), "GET www.gameterms.example/icterms/"));
        AppRun.softRight(); // Decline
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof renrara.iCMidlet);
            }
        }, 20000);
        assertFalse("nothing agreed, nothing stored", GameSettings.hasTermsRecord());
    }

    /** J3 where the game socket can't be reached: the connection test settles on HTTP and the login goes as HTTP POST. */
    @Test
    public void j26_unreachableSocketFallsBackToHttp() throws Exception {
        assertEquals("game port 9000 closed", AppRun.http("http://127.0.0.1/standin/gameport"));
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true); // j25 left a fresh install
        AppRun.waitScreen(JadWarningScreen.class);
        AppRun.softRight();
        AppRun.waitScreen(TermsScreen.class);
        dialog(3);
        AppRun.softLeft(); // Accept
        AppRun.waitScreen(ConnectivityScreen.class);
        dialog(109);
        int tests = count(AppRun.serverLog(), "<- tcp type 12");
        AppRun.softLeft(); // Begin Testing
        Screen result = dialog(108);
        assertTrue(result.getLabel(), result.getLabel().indexOf("standard wap connection") >= 0);
        assertEquals("no socket test reached the server", tests, count(AppRun.serverLog(), "<- tcp type 12"));
        AppRun.softLeft(); // Close
        AppRun.waitScreen(HandsetCheckScreen.class);
        assertTrue(GameSettings.getInstance().loadConnectionSettings());
        assertEquals("HTTP is stored", 0, GameSettings.getInstance().getConnectionType());

        AppRun.passFirstRun(false);
        AppRun.login("alice01", "alice1");
        AppRun.waitScreen(LobbyScreen.class);
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                Widget w = AppRun.screen().getActive();
                return w != null && w.tag instanceof LobbyEntry; // the lobby list the login brought
            }
        }, 30000);
        String log = AppRun.serverLog();
        assertTrue(log.indexOf("POST www.host-one.example/gw") >= 0);
        assertTrue("the login came over HTTP", log.indexOf("<- http type 2 (") >= 0 && log.indexOf("login alice01") >= 0);
    }

    /** The init data of the entry server (J3, the handset list): key, timestamp, then the HTTP and socket addresses. */
    @Test
    public void r1_initDataNeedsTimestampAndBothAddresses() throws Exception {
        assertTrue(GameSettings.parseServerResponse("a2V5\n1234\nHTTP;www.one.example:80\nTCP-PACKET;www.one.example:9000\n".getBytes()));
        assertEquals("www.one.example:9000", GameSettings.getTcpUrl());
        assertEquals(1234L, GameSettings.getServerTimestamp());
        assertFalse("no socket address", GameSettings.parseServerResponse("a2V5\n1235\nHTTP;www.two.example:80\n".getBytes()));
        assertFalse("no timestamp", GameSettings.parseServerResponse("a2V5\nsoon\nHTTP;www.two.example:80\nTCP-PACKET;www.two.example:9000\n".getBytes()));
        assertFalse("nothing came", GameSettings.parseServerResponse(null));
        assertEquals("a refused answer changes nothing", "www.one.example:9000", GameSettings.getTcpUrl());
    }

    /** At start (TermsScreen) stored settings without a valid game config are dropped, the agreed terms stay. */
    @Test
    public void r2_staleSettingsGoAgreedTermsStay() throws Exception {
        GameSettings settings = GameSettings.getInstance();
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) RecordStore.deleteRecordStore(stores[i]);
        GameSettings.createTermsRecord();
        GameSettings.accessPointUrl = "https://www.host-two.example/initdata/";
        GameSettings.saveConnectionSettings(2);
        settings.deleteStaleRecordStores();
        assertFalse(settings.loadConnectionSettings());
        assertTrue(GameSettings.hasTermsRecord());

        settings.saveGameConfig();
        GameSettings.saveConnectionSettings(2);
        settings.deleteStaleRecordStores();
        assertTrue("a valid game config keeps them", settings.loadConnectionSettings());
        assertEquals(2, settings.getConnectionType());
    }

    /** The handset check (J1) looks for a folder to keep files in: on a phone that lists no memory roots it finds none. */
    @Test
    public void r3_noFolderOnAPhoneWithoutRoots() throws Exception {
        GameSettings settings = GameSettings.getInstance();
        java.lang.reflect.Field roots = GameSettings.class.getDeclaredField("rootPaths");
        roots.setAccessible(true);
        Object listed = roots.get(settings);
        roots.set(settings, new String[0]);
        try {
            assertEquals(null, settings.findFirstFile());
        } finally {
            roots.set(settings, listed);
        }
    }
}
