package unnamed;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Test helper: starts the stand-in server (stubs/server, as the README starts it) and the MIDlet in MicroEmulator's
 * Headless mode, the way the emulator starts any MIDlet; keys reach GameView.keyPressed as the device delivers them.
 * One app a JVM (surefire forks one JVM per test class).
 */
final class AppRun {
    static Process server;

    static void start() throws Exception {
        for (int i = 0; i < 100 && portOpen(); i++) Thread.sleep(100); // the previous test class's server is going
        File log = new File("target/standin.log");
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djdk.net.hosts.file=stubs/hosts", "stubs/server/StandInServer.java")
                .redirectErrorStream(true).redirectOutput(log).start();
        long end = System.currentTimeMillis() + 60000;
        while (!portOpen()) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException("stand-in server did not start");
            Thread.sleep(200);
        }
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    server.destroyForcibly().waitFor();
                } catch (InterruptedException e) {
                }
            }
        });
        Headless.main(new String[] {"--appclassloader", "system", "--impl", "org.microemu.cldc.file.PhoneFileSystem",
                "--resizableDevice", "240", "320", "renrara.iCMidlet", "--propertiesjad", "target/icitizen.jad"});
        waitUntil(new Check() {
            public boolean ok() {
                return GameView.getInstance() != null && screen() != null;
            }
        }, 20000);
    }

    interface Check {
        boolean ok();
    }

    static void waitUntil(Check check, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; screen: " + screen());
            Thread.sleep(50);
        }
    }

    static Screen screen() {
        return ScreenManager.getInstance().getCurrentScreen();
    }

    /** Waits for the current screen to be of this class and shown (no dialog pending unless asked). */
    static Screen waitScreen(final Class type) throws InterruptedException {
        waitUntil(new Check() {
            public boolean ok() {
                return type.isInstance(screen());
            }
        }, 30000);
        Thread.sleep(300);
        return screen();
    }

    /** Presses and releases a key as the phone delivers it: soft keys -6/-7 give 6/7 here as GameView reads them. */
    static void key(int keyCode) throws InterruptedException {
        GameView.getInstance().keyPressed(keyCode);
        Thread.sleep(80);
        GameView.getInstance().keyReleased(keyCode);
        Thread.sleep(150);
    }

    static void fire() throws InterruptedException {
        key(GameView.getInstance().getKeyCode(Canvas.FIRE));
    }

    static void down() throws InterruptedException {
        key(GameView.getInstance().getKeyCode(Canvas.DOWN));
    }

    static void up() throws InterruptedException {
        key(GameView.getInstance().getKeyCode(Canvas.UP));
    }

    static void right() throws InterruptedException {
        key(GameView.getInstance().getKeyCode(Canvas.RIGHT));
    }

    static void left() throws InterruptedException {
        key(GameView.getInstance().getKeyCode(Canvas.LEFT));
    }

    static void softLeft() throws InterruptedException {
        key(-6);
    }

    static void softRight() throws InterruptedException {
        key(-7);
    }

    /** Types text with the phone keypad (multi-tap), as a user would. */
    static void type(String text) throws InterruptedException {
        String[] keys = {" 0", ".,?!'-@:/1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
        int last = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = Character.toLowerCase(text.charAt(i));
            for (int k = 0; k < keys.length; k++) {
                int at = keys[k].indexOf(c);
                if (at >= 0) {
                    if (k == last) Thread.sleep(1200);
                    for (int n = 0; n <= at; n++) key(Canvas.KEY_NUM0 + k);
                    last = k;
                    break;
                }
            }
        }
        Thread.sleep(1200);
    }

    /** What the stand-in server logged (requests it received, replies it gave). */
    static String serverLog() throws Exception {
        InputStream in = new File("target/standin.log").toURI().toURL().openStream();
        byte[] b = new byte[in.available()];
        new DataInputStream(in).readFully(b);
        in.close();
        return new String(b, "UTF-8");
    }

    /** These bytes as a network or resource stream hands them out: at most 3 bytes a read. */
    static DataInputStream chunked(byte[] bytes) {
        return new DataInputStream(new java.io.ByteArrayInputStream(bytes) {
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 3));
            }
        });
    }

    static String http(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = in.read()) != -1) sb.append((char) c);
        in.close();
        return sb.toString();
    }

    static boolean portOpen() {
        try {
            new Socket("127.0.0.1", 80).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * From the app's start through the first-run screens as a user passes them: "No" on the JAD warning, Accept the
     * terms, Begin Testing and OK on the connectivity test, "Yes" to the default handset, then "Are You a new user?":
     * Yes (RegistrationScreen) or No (the main menu). Returns the screen reached.
     */
    static Screen passFirstRun(boolean newUser) throws Exception {
        final Class target = newUser ? RegistrationScreen.class : MainMenuScreen.class;
        long end = System.currentTimeMillis() + 120000;
        while (!target.isInstance(screen())) {
            if (System.currentTimeMillis() > end) throw new AssertionError("first-run screens not passed; screen: " + screen());
            final Screen s = screen();
            final Screen d = s == null ? null : s.getOverlay();
            int id = d == null ? -1 : d.id;
            boolean pressed = true;
            if (s instanceof JadWarningScreen && d != null) softRight(); // go on with the unsigned build
            else if (s instanceof TermsScreen && id == 3) softLeft(); // Accept
            else if (s instanceof ConnectivityScreen && (id == 109 || id == 108)) softLeft(); // Begin Testing; OK
            else if (s instanceof HandsetCheckScreen && id == 11) softLeft(); // yes, the default handset
            else if (s instanceof SplashScreen && id == 1) key(newUser ? -6 : -7); // a new user?
            else pressed = false;
            if (pressed) {
                waitUntil(new Check() {
                    public boolean ok() {
                        return screen() != s || screen().getOverlay() != d;
                    }
                }, 20000);
            }
            Thread.sleep(100);
        }
        return waitScreen(target);
    }

    /** Moves the focus down until the focused widget has this id (at most 20 steps). */
    static Widget focus(int id) throws Exception {
        for (int i = 0; i < 20; i++) {
            Widget w = screen().getActive();
            if (w != null && w.id == id) return w;
            down();
        }
        throw new AssertionError("no widget " + id + " to focus on " + screen());
    }

    /** Types into the text field with this id, after clearing what it holds. */
    static void typeInto(int id, String text) throws Exception {
        TextField f = (TextField) focus(id);
        while (f.getText().length() > 0) key(-8); // the clear key
        type(text);
    }

    /** Main menu "Login": types login and password on LoginScreen and presses Login (the left soft key). */
    static void login(String login, String password) throws Exception {
        waitScreen(MainMenuScreen.class);
        fire(); // "Login" is the menu's first item
        waitScreen(LoginScreen.class);
        typeInto(101, login);
        typeInto(102, password);
        softLeft();
    }

    /**
     * From the app's start to the lobby's main menu (LobbyMenuScreen) with a seeded account (stubs/server/standin-data.txt,
     * e.g. alice01 / alice1): first run, Login, the first lobby of the list, and the welcome note closed.
     */
    static Screen loginToLobby(String login, String password) throws Exception {
        passFirstRun(false);
        login(login, password);
        return joinFirstLobby();
    }

    /** On LobbyScreen: waits for the stand-in's lobbies, chooses the first and closes LobbyMenuScreen's welcome note. */
    static Screen joinFirstLobby() throws Exception {
        waitScreen(LobbyScreen.class);
        waitUntil(new Check() {
            public boolean ok() {
                Widget w = screen().getActive();
                return w != null && w.tag instanceof LobbyEntry && !paused();
            }
        }, 30000);
        fire();
        final Screen main = waitScreen(LobbyMenuScreen.class);
        if (main.getOverlay() != null && main.getOverlay().id == 1004) {
            softLeft(); // Ok
            waitUntil(new Check() {
                public boolean ok() {
                    return !main.hasDialog();
                }
            }, 10000);
        }
        return main;
    }

    /** True while GameView shows its wait screen ("Connecting ..."): keys pressed then are dropped, as on the phone. */
    static boolean paused() {
        try {
            java.lang.reflect.Field f = GameView.class.getDeclaredField("paused");
            f.setAccessible(true);
            return f.getBoolean(GameView.getInstance());
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /** On LobbyMenuScreen: turns the lobby's dial (right key) to the item with this id and chooses it (fire). */
    static void chooseLobbyItem(int itemId) throws Exception {
        Screen menu = waitScreen(LobbyMenuScreen.class);
        for (int i = 0; i < 20 && menu.getActive().id != itemId; i++) {
            right();
            Thread.sleep(300);
        }
        if (menu.getActive().id != itemId) throw new AssertionError("no lobby item " + itemId + " on " + menu);
        fire();
    }
}
