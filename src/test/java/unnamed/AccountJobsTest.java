package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/**
 * Issue 13: the account jobs on one app, in this order: register a new account (J2), log in with it after a wrong
 * password (J4), pick a lobby and join (J6), log out (J7), activate an account by SMS (J5) and leave the app (J7).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountJobsTest {
    @BeforeClass
    public static void startApp() throws Exception {
        new File("target/sms-sent.txt").delete();
        AppRun.start();
    }

    // ---- the registration form's steps are Screens inside RegistrationScreen; keys reach the current one

    static int stepIndex() throws Exception {
        java.lang.reflect.Field f = RegistrationScreen.class.getDeclaredField("stepIndex");
        f.setAccessible(true);
        return f.getInt(AppRun.screen());
    }

    static Screen step() throws Exception {
        Method m = RegistrationScreen.class.getDeclaredMethod("currentStep");
        m.setAccessible(true);
        return (Screen) m.invoke(AppRun.screen());
    }

    static Widget focusStep(int id) throws Exception {
        for (int i = 0; i < 30; i++) {
            Widget w = step().getActive();
            if (w != null && w.id == id) return w;
            AppRun.down();
        }
        throw new AssertionError("no field " + id + " on step " + stepIndex());
    }

    /** Keys for digits, '*' (a date's '/', a phone number's '+'). */
    static void keys(String s) throws Exception {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            AppRun.key(c == '*' ? Canvas.KEY_STAR : Canvas.KEY_NUM0 + (c - '0'));
        }
    }

    static void clear(TextField f) throws Exception {
        while (f.getText().length() > 0) AppRun.key(-8);
    }

    static void waitStep(final int index) throws Exception {
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                try {
                    return stepIndex() == index && !AppRun.paused();
                } catch (Exception e) {
                    return false;
                }
            }
        }, 30000);
        Thread.sleep(300);
    }

    static Screen dialog(final int id) throws Exception {
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                Screen s = AppRun.screen();
                return s != null && s.getOverlay() != null && s.getOverlay().id == id && !AppRun.paused();
            }
        }, 30000);
        Thread.sleep(300);
        return AppRun.screen().getOverlay();
    }

    static void waitLog(final String part) throws Exception {
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                try {
                    return AppRun.serverLog().indexOf(part) >= 0;
                } catch (Exception e) {
                    return false;
                }
            }
        }, 15000);
    }

    @Test
    public void a_registerNewAccount() throws Exception {
        AppRun.passFirstRun(true);
        waitStep(0);
        assertEquals("the first step's left soft key", "Next", HudOverlay.getCurrent().getSoftKey(1).label);
        // step 1: login, password twice, nick (the server checks that login and nick are free)
        focusStep(286);
        AppRun.type("bobbie");
        focusStep(287);
        AppRun.type("secret");
        focusStep(288);
        AppRun.type("secret");
        focusStep(289);
        AppRun.type("zoey");
        AppRun.softLeft(); // Next
        waitStep(1);
        // the avatar step, then the personal data: born 2020 is under the minimum age
        AppRun.softLeft();
        waitStep(2);
        focusStep(282);
        keys("2020*01*01");
        focusStep(283);
        AppRun.fire(); // the gender list
        AppRun.down();
        AppRun.fire();
        assertEquals("Male", ((ChoiceField) step().getActive()).getLabel());
        focusStep(284);
        keys("*44987123456");
        focusStep(285);
        AppRun.type("zoe@mail.example");
        AppRun.softLeft();
        Screen refused = dialog(275);
        assertTrue(refused.getLabel(), refused.getLabel().indexOf("Minimum age restrictions of 10 years apply") >= 0);
        AppRun.softLeft();
        TextField born = (TextField) focusStep(282);
        clear(born);
        keys("1990*05*17");
        AppRun.softLeft();
        waitStep(3); // the carriers of the chosen country came back
        AppRun.down(); // the second carrier
        AppRun.fire();
        waitStep(4);
        AppRun.softLeft(); // Go: key exchange, then the encrypted registration
        Screen done = dialog(279);
        assertTrue(done.getLabel().indexOf("Registration completed successfully") >= 0);
        String log = AppRun.serverLog();
        assertTrue(log, log.indexOf("registered bobbie / zoey as") >= 0);
        AppRun.softLeft(); // Next: to the login screen, filled in with the new account
        AppRun.waitScreen(LoginScreen.class);
        assertEquals("bobbie", ((TextField) AppRun.focus(101)).getText());
    }

    @Test
    public void b_loginWrongPasswordThenRight() throws Exception {
        AppRun.waitScreen(LoginScreen.class);
        AppRun.typeInto(102, "secrex");
        AppRun.softLeft();
        Screen refused = dialog(10226);
        assertTrue(refused.getLabel(), refused.getLabel().indexOf("Incorrect user credentials supplied.") >= 0);
        waitLog("login refused: bobbie");
        AppRun.softLeft(); // back to the main menu
        AppRun.waitScreen(MainMenuScreen.class);
        AppRun.fire(); // Login
        AppRun.waitScreen(LoginScreen.class);
        AppRun.typeInto(101, "bobbie");
        AppRun.typeInto(102, "secret");
        CheckBox remember = (CheckBox) AppRun.focus(105);
        assertTrue("Remember me, set by the registration", remember.checked);
        assertEquals("the box's square and text sit at the list's left edge, however often the list is laid out", 0, remember.x);
        AppRun.fire(); // not on this phone
        assertFalse(remember.checked);
        AppRun.softLeft();
        AppRun.waitScreen(LobbyScreen.class);
        waitLog("login bobbie (midlet");
        GameSettings config = GameSettings.getInstance();
        config.loadGameConfig(); // what the app stored
        assertFalse("not remembered", config.isRememberMe());
        String log = AppRun.serverLog();
        String pair = log.substring(log.indexOf("-> ", log.indexOf("login bobbie (midlet")) + 3);
        assertEquals("the session pair the server gave", pair.substring(0, pair.indexOf('\n')).trim(),
                config.getUserId() + "/" + config.getSessionId());
    }

    /** J4 with a newer build out (the test's own call sets it, as for billing): the download is offered, and Later logs in. */
    @Test
    public void ba_newerBuildOffersTheUpgrade() throws Exception {
        AppRun.waitScreen(LobbyScreen.class);
        AppRun.softRight(); // back to the main menu
        AppRun.http("http://www.host-one.example/standin/build?newest=280&version=1.1.0&lowest=250");
        AppRun.login("bobbie", "secret");
        Screen offered = dialog(110);
        assertTrue(offered.getLabel(), offered.getLabel().startsWith("Newer Version of i-Citizen is now available"));
        AppRun.softRight(); // No (later): the login goes on
        AppRun.waitScreen(LobbyScreen.class);
        waitLog("login bobbie (midlet 1.0.0, build 272, offered 280)");
        AppRun.http("http://www.host-one.example/standin/build?newest=272&version=1.0.0&lowest=250");
    }

    @Test
    public void c_pickLobbyAndJoin() throws Exception {
        final Screen lobby = AppRun.waitScreen(LobbyScreen.class);
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                Widget w = lobby.getActive();
                return w != null && w.tag instanceof LobbyEntry && !AppRun.paused();
            }
        }, 30000);
        ListPanel list = (ListPanel) lobby.getChildById(100);
        assertEquals("the stand-in's two lobbies", 2, list.children.length);
        assertTrue(list.childAt(0).getLabel(), list.childAt(0).getLabel().startsWith("Townsquare ("));
        assertTrue(list.childAt(1).getLabel(), list.childAt(1).getLabel().startsWith("Harbour ("));
        AppRun.down();
        AppRun.fire(); // Harbour
        final Screen main = AppRun.waitScreen(LobbyMenuScreen.class);
        // the lobby's welcome note, with the nick given at registration
        Screen note = main.getOverlay();
        assertEquals(1004, note.id);
        assertTrue(note.getLabel(), note.getLabel().startsWith("Welcome to Harbour, zoey!"));
        waitLog("bobbie joins lobby Harbour");
        AppRun.softLeft(); // Ok
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return !main.hasDialog();
            }
        }, 10000);
        String log = AppRun.serverLog();
        assertTrue(log, log.indexOf("type 2057") >= 0 && log.indexOf("type 2056") >= 0);
        // the join data reached the settings: the lobby menu's strings
        assertTrue(GameSettings.getInstance().getString(134).length() > 0);
        assertFalse(main.getActive() == null);
    }

    @Test
    public void d_logout() throws Exception {
        final Screen main = AppRun.waitScreen(LobbyMenuScreen.class);
        for (int i = 0; i < 20 && main.getActive().id != 400; i++) AppRun.left();
        assertEquals(400, main.getActive().id);
        AppRun.fire();
        dialog(110);
        int before = count(AppRun.serverLog(), "type 2048");
        AppRun.softLeft(); // yes
        AppRun.waitScreen(MainMenuScreen.class);
        assertEquals(before + 1, count(AppRun.serverLog(), "type 2048"));
    }

    @Test
    public void e_activateBySmsThenLogin() throws Exception {
        AppRun.login("dave01", "dave12");
        Screen ask = dialog(120);
        assertTrue(ask.getLabel(), ask.getLabel().indexOf("ACT ") >= 0);
        AppRun.softLeft(); // Send SMS
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return new File("target/sms-sent.txt").length() > 0;
            }
        }, 15000);
        String sms = read(new File("target/sms-sent.txt"));
        assertTrue(sms, sms.indexOf("+15550100") >= 0 && sms.indexOf("ACT ") >= 0);
        AppRun.waitScreen(LoginScreen.class);
        // the network hands the SMS to the service's number
        String text = sms.substring(sms.indexOf("ACT ")).trim();
        assertEquals("activated", AppRun.http("http://www.host-one.example/standin/sms?to=%2B15550100&text="
                + text.replace(' ', '+')).trim());
        AppRun.typeInto(101, "dave01");
        AppRun.typeInto(102, "dave12");
        AppRun.softLeft();
        AppRun.joinFirstLobby();
        waitLog("login dave01 (midlet");
    }

    @Test
    public void f_leavingTheAppSendsTheExitPacket() throws Exception {
        AppRun.waitScreen(LobbyMenuScreen.class);
        assertTrue(GameSettings.getInstance().getUserId() != 0);
        final int before = count(AppRun.serverLog(), "type 2048 (8 bytes)");
        MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).destroyApp(true); // the phone ends the app
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                try {
                    return count(AppRun.serverLog(), "type 2048 (8 bytes)") == before + 1;
                } catch (Exception e) {
                    return false;
                }
            }
        }, 15000);
        assertEquals("the session is over", 0, GameSettings.getInstance().getUserId());
    }

    @Test
    public void g_rememberMeOffLeavesLoginEmptyAfterRestart() throws Exception {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true); // the user starts the app again
        AppRun.waitScreen(JadWarningScreen.class);
        AppRun.softRight();
        AppRun.waitScreen(MainMenuScreen.class);
        AppRun.fire(); // Login
        AppRun.waitScreen(LoginScreen.class);
        assertEquals("not remembered", "", ((TextField) AppRun.focus(101)).getText());
        assertEquals("", ((TextField) AppRun.focus(102)).getText());
    }

    /** The login's key event (DataEvent, J4) keeps a payload of 128 bytes or more whole, however the stream hands it out. */
    @Test
    public void rules_loginKeyEventOfAnyLength() throws Exception {
        byte[] bytes = new byte[8 + 1 + 200];
        bytes[7] = 5; // timestamp
        bytes[8] = (byte) 200;
        bytes[bytes.length - 1] = 42;
        DataEvent event = new DataEvent(AppRun.chunked(bytes));
        assertEquals(5L, event.timestamp);
        assertEquals(200, event.payload.length);
        assertEquals(42, event.payload[199]);
    }

    static int count(String text, String part) {
        int n = 0;
        for (int at = text.indexOf(part); at >= 0; at = text.indexOf(part, at + 1)) n++;
        return n;
    }

    static String read(File f) throws Exception {
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(f));
        byte[] b = new byte[(int) f.length()];
        in.readFully(b);
        in.close();
        return new String(b, "UTF-8");
    }
}
