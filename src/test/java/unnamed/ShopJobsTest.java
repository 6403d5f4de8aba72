package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.file.PhoneFileConnection;

/**
 * Issue 16, the shop jobs (jobs.md J10, J11, J18, J19) as alice01 (500 credits; owns Blue Sea and Block Drop from
 * the seed) drives them from the lobby menu LobbyMenuScreen; the jobs run in name order on one app.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopJobsTest {
    static final File FS = new File("target/fs/c:/DATA");

    static final String[] MADE = {"SOUNDS/summer_song.wav", "IMAGES/blue_sea.png", "IMAGES/BACKGROUNDS/blue_sea.png"};

    @BeforeClass
    public static void startApp() throws Exception {
        removeDownloads(); // of an earlier run
        AppRun.start();
        AppRun.loginToLobby("alice01", "alice1");
    }

    @AfterClass
    public static void removeDownloads() {
        for (int i = 0; i < MADE.length; i++) new File(FS, MADE[i]).delete();
    }

    /** The screen that gets the keys: the top dialog of the current screen. */
    static Screen top() {
        Screen s = AppRun.screen();
        while (s != null && s.getOverlay() != null) s = s.getOverlay();
        return s;
    }

    static Screen waitTop(final Class type, final int id) throws Exception {
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                Screen t = top();
                return type.isInstance(t) && (id < 0 || t.id == id) && !AppRun.paused();
            }
        }, 30000);
        Thread.sleep(300);
        return top();
    }

    static String text(Screen dialog) {
        String t = find(dialog, 100).getLabel();
        return t.startsWith("<anchor C>") ? t.substring(10) : t;
    }

    static Widget find(Widget w, int id) {
        if (w.id == id) return w;
        if (w instanceof WidgetGroup) {
            Widget[] c = ((WidgetGroup) w).children;
            for (int i = 0; i < c.length; i++) {
                Widget f = find(c[i], id);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Moves the focus of the top screen (down, or up) until the focused widget has this id. */
    static Widget focus(int id, boolean up) throws Exception {
        for (int i = 0; i < 25; i++) {
            Widget w = top().getActive();
            if (w != null && w.id == id) return w;
            if (up) AppRun.up();
            else AppRun.down();
        }
        throw new AssertionError("no widget " + id + " to focus on " + top());
    }

    /** Focuses the list row showing this text. */
    static Widget focusRow(String label) throws Exception {
        for (int i = 0; i < 25; i++) {
            Widget w = top().getActive();
            if (w != null && w.getLabel() != null && w.getLabel().indexOf(label) >= 0) return w;
            AppRun.down();
        }
        throw new AssertionError("no row " + label + " on " + top());
    }

    /** Turns the lobby menu's dial to this item and chooses it. */
    static void menu(int id) throws Exception {
        backToMain();
        Screen main = AppRun.screen();
        for (int i = 0; i < 30 && main.getActive().id != id; i++) {
            AppRun.right();
            Thread.sleep(150);
        }
        assertEquals(id, main.getActive().id);
        AppRun.fire();
    }

    /** Back (right soft key) until the lobby menu shows again. */
    static void backToMain() throws Exception {
        for (int i = 0; i < 12 && !(AppRun.screen() instanceof LobbyMenuScreen && !AppRun.screen().hasDialog()); i++) {
            AppRun.waitUntil(new AppRun.Check() {
                public boolean ok() {
                    return !AppRun.paused();
                }
            }, 20000);
            AppRun.softRight();
            Thread.sleep(700);
        }
        assertTrue("back in the lobby menu", AppRun.screen() instanceof LobbyMenuScreen && !AppRun.screen().hasDialog());
    }

    static void waitFile(final File f, final int size) throws Exception {
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return f.length() == size;
            }
        }, 30000);
    }

    static int served(String file) throws Exception {
        return AppRun.http("http://127.0.0.1/download/1001/" + file).length();
    }

    @Test
    public void j10_browseBuyWithCreditAndDownload() throws Exception {
        menu(408); // Media Centre
        AppRun.waitScreen(MediaCentreScreen.class);
        AppRun.fire(); // Music
        waitTop(MediaTypeScreen.class, -1);
        AppRun.fire(); // any kind
        Screen browse = waitList();
        assertEquals("7 songs, 5 a page", "1/2", find(browse, 301).getLabel());
        assertTrue("New's thumbnail is its own (Happy Tune's)", images().containsKey("Banner106"));
        focus(303, false); // Next
        AppRun.fire();
        final Widget page = find(browse, 301);
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return "2/2".equals(page.getLabel()) && !AppRun.paused();
            }
        }, 20000);
        focus(307, true); // the search field
        AppRun.type("opera");
        AppRun.fire();
        assertEquals(GameSettings.getInstance().getString(143), text(waitTop(DialogBox.class, 309)));
        AppRun.softLeft(); // nothing found: back to the kinds of music
        waitTop(MediaTypeScreen.class, -1);
        focus(11, false); // Pop
        AppRun.fire();
        waitList();
        focus(307, true);
        AppRun.type("summer");
        AppRun.fire();
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return "1/1".equals(find(top(), 301).getLabel()) && !AppRun.paused();
            }
        }, 20000);
        focus(304, false); // Summer Song
        AppRun.fire();
        Screen detail = waitTop(ItemDetailScreen.class, 305);
        assertTrue(((WidgetGroup) find(detail, 512)).children[0].getLabel().indexOf("Price: 150 credits") > 0);
        focus(500, false); // Buy with i-Citizen credit
        AppRun.fire();
        waitTop(DialogBox.class, 1);
        AppRun.softLeft(); // Yes
        assertTrue(text(waitTop(DialogBox.class, 321)).indexOf("Summer Song is yours") >= 0);
        AppRun.softLeft(); // My Content
        AppRun.waitScreen(FileDownloadScreen.class);
        waitTop(FileDownloadScreen.class, -1);
        focusRow("Summer Song");
        AppRun.fire(); // room enough on the phone: straight into its folder for sounds
        waitFile(new File(FS, "SOUNDS/summer_song.wav"), served("summer_song.wav"));
        assertTrue(AppRun.serverLog().indexOf("purchase: alice01 kind 1 item 101 for 150 credits, 350 left") > 0);
        backToMain();
    }

    @Test
    public void j11_downloadOwnedContent() throws Exception {
        menu(407); // My Content
        AppRun.waitScreen(FileDownloadScreen.class);
        waitTop(FileDownloadScreen.class, -1);
        System.setProperty(PhoneFileConnection.FREE_PROPERTY, "300"); // the phone's memory is nearly full
        try {
            focusRow("Blue Sea"); // a wallpaper bought before: its folder is IMAGES/BACKGROUNDS
            AppRun.fire();
            waitTop(DialogBox.class, 109); // not enough space: use the file manager?
            AppRun.softLeft();
            Screen picker = waitTop(FolderPickerScreen.class, 111);
            assertEquals("/c:/DATA/IMAGES/BACKGROUNDS/", ((FolderPickerScreen) picker).getSelectedPath());
            AppRun.softLeft(); // Enter "..": up to IMAGES
            AppRun.waitUntil(new AppRun.Check() {
                public boolean ok() {
                    return "/c:/DATA/IMAGES/".equals(((FolderPickerScreen) top()).getSelectedPath());
                }
            }, 10000);
            AppRun.softRight(); // Ready: save it here
            waitTop(DialogBox.class, 112);
            AppRun.softLeft();
            waitFile(new File(FS, "IMAGES/blue_sea.png"), served("blue_sea.png"));
            assertFalse(new File(FS, "IMAGES/BACKGROUNDS/blue_sea.png").exists());
            waitTop(FileDownloadScreen.class, -1);
        } finally {
            System.getProperties().remove(PhoneFileConnection.FREE_PROPERTY);
        }
        focusRow("Summer Song"); // already in its folder with its full size: no folder asked
        AppRun.fire();
        waitTop(FileDownloadScreen.class, -1);
        assertEquals(served("summer_song.wav"), new File(FS, "SOUNDS/summer_song.wav").length());
        focusRow("Block Drop"); // a game: the phone is asked to install it
        PrintStream out = System.out;
        final ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(seen, true));
        try {
            AppRun.fire();
            AppRun.waitUntil(new AppRun.Check() {
                public boolean ok() {
                    return seen.toString().indexOf("handle the following URL: http://127.0.0.1/download/1001/block_drop.jad") > 0;
                }
            }, 10000);
        } finally {
            System.setOut(out);
        }
        waitTop(FileDownloadScreen.class, -1); // the emulator did not ask the app to close; there is no folder "/" to save it in
        assertEquals(null, top().getOverlay());
        assertEquals("[c:]", java.util.Arrays.toString(new File("target/fs").list()));
        backToMain();
    }

    /** Fire checks a row (and on a checked row of a menu chooses it); the left soft key chooses the checked row. */
    static void choose(String row) throws Exception {
        Widget w = focusRow(row);
        Screen list = top();
        if (!((CheckBox) w).checked) AppRun.fire();
        Thread.sleep(300);
        if (top() == list) AppRun.softLeft();
    }

    static String log(String from) throws Exception {
        String log = AppRun.serverLog();
        return log.substring(log.indexOf(from) < 0 ? 0 : log.indexOf(from));
    }

    @Test
    public void j18_buyCreditByCardThenBySms() throws Exception {
        menu(411); // Buy Credit
        waitTop(PaymentScreen.class, -1);
        Widget card = focusRow("100 credits"); // the first 100 credits row: by credit card
        if (!((CheckBox) card).checked) AppRun.fire();
        Thread.sleep(300);
        AppRun.fire(); // FIRE on the checked pack asks first too
        assertEquals("Credit card ($1.00)\n\nConfirm the purchase?", text(waitTop(DialogBox.class, 1)));
        AppRun.softLeft();
        assertEquals("100 credits: the payment was not completed (P1).", text(waitTop(DialogBox.class, 321)));
        AppRun.softLeft();
        AppRun.waitScreen(LobbyMenuScreen.class);
        assertEquals("paid alice01", AppRun.http("http://127.0.0.1/standin/paid?ref=alice01").trim()); // the card company pays alice01's next one
        menu(411);
        waitTop(PaymentScreen.class, -1);
        focusRow("100 credits");
        AppRun.down(); // past the card rows
        AppRun.down();
        choose("100 credits"); // by SMS
        assertTrue(text(waitTop(DialogBox.class, 1)).startsWith("SMS ($1.00)"));
        AppRun.softLeft();
        assertEquals(GameSettings.getInstance().getString(114), text(waitTop(DialogBox.class, 321)));
        AppRun.softLeft();
        AppRun.waitScreen(LobbyMenuScreen.class);
        String log = log("billing P2");
        assertTrue(log, log.indexOf("billing P2: alice01 kind 2 item 1 by SMS (paid)") == 0);
        assertTrue(log, log.indexOf("alice01 has 450 credits") > 0); // 350 after J10, and 100 bought
    }

    @Test
    public void j19_subscribeAndCancel() throws Exception {
        menu(409); // Subscriptions
        final Screen form = waitTop(ServerListForm.class, -1);
        focus(10002, false); // Unsubscribe, with nothing to cancel
        AppRun.fire();
        assertEquals(GameSettings.getInstance().getString(329), text(waitTop(DialogBox.class, 10013)));
        AppRun.softLeft();
        waitTop(ServerListForm.class, -1);
        focus(10001, false); // Subscribe, not paid
        AppRun.fire();
        waitTop(MessageBox.class, 10003);
        choose("Football news");
        waitTop(DialogBox.class, 1);
        AppRun.softLeft();
        assertEquals("Football news: the payment was not completed (P3).", text(waitTop(DialogBox.class, 10013)));
        AppRun.softLeft();
        waitTop(ServerListForm.class, -1);
        AppRun.http("http://127.0.0.1/standin/paid?ref=alice01");
        focus(10001, false); // Subscribe
        AppRun.fire();
        waitTop(MessageBox.class, 10003);
        choose("Football news");
        assertTrue(text(waitTop(DialogBox.class, 1)).startsWith("Credit card ($0.50/week)"));
        AppRun.softLeft();
        assertEquals(GameSettings.getInstance().getString(203), text(waitTop(DialogBox.class, 10008)));
        AppRun.softLeft(); // the form asks for the list again
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return labels(form).indexOf("1 active, 1 available") >= 0;
            }
        }, 20000);
        assertTrue(log("billing P4").indexOf("billing P4: alice01 kind 3 item 2 by card (paid)") == 0);
        backToMain();
        menu(409);
        final Screen again = waitTop(ServerListForm.class, -1);
        focus(10002, false);
        AppRun.fire();
        waitTop(MessageBox.class, 10004);
        choose("Football news");
        assertTrue(text(waitTop(DialogBox.class, 1)).startsWith("ic credit (cancel)")); // at no charge
        AppRun.softLeft();
        assertEquals(GameSettings.getInstance().getString(291), text(waitTop(DialogBox.class, 10008)));
        AppRun.softLeft();
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return labels(again).indexOf("0 active, 2 available") >= 0;
            }
        }, 20000);
        backToMain();
    }

    /** The pictures the app holds, by name (Resources). */
    static java.util.Hashtable images() throws Exception {
        java.lang.reflect.Field cache = Resources.class.getDeclaredField("cache");
        cache.setAccessible(true);
        return (java.util.Hashtable) cache.get(null);
    }

    static String labels(Widget w) {
        StringBuffer sb = new StringBuffer(String.valueOf(w.getLabel()));
        if (w instanceof WidgetGroup) {
            Widget[] c = ((WidgetGroup) w).children;
            for (int i = 0; i < c.length; i++) sb.append('|').append(labels(c[i]));
        }
        return sb.toString();
    }

    /** Lobby menu, Media Centre, Music, any kind: the first page of songs. */
    static Screen browseMusic() throws Exception {
        menu(408);
        AppRun.waitScreen(MediaCentreScreen.class);
        AppRun.fire();
        waitTop(MediaTypeScreen.class, -1);
        AppRun.fire();
        return waitList();
    }

    /** Waits for the songs of a search to be listed. */
    static Screen waitList() throws Exception {
        final Screen browse = waitTop(MediaSearchScreen.class, -1);
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return !"0/0".equals(find(browse, 301).getLabel()) && !AppRun.paused();
            }
        }, 20000);
        return browse;
    }

    @Test
    public void rules_ownedAndFreeItemsAreDownloadedNotBought() throws Exception {
        browseMusic();
        String[] items = {"Summer Song", "Morning Bell"}; // bought in J10; free
        String[] notes = {"You own this item.", "Price: 0 credits"};
        for (int i = 0; i < items.length; i++) {
            focusRow(items[i]);
            AppRun.fire();
            Screen detail = waitTop(ItemDetailScreen.class, 305);
            assertTrue(labels(detail), labels(detail).indexOf(notes[i]) > 0);
            assertEquals(GameSettings.getInstance().getString(369), find(detail, 500).getLabel()); // Download
            assertEquals(null, find(detail, 501)); // no card or SMS price
            AppRun.softRight(); // Back
            waitTop(MediaSearchScreen.class, -1);
            assertFalse("the closed details let their picture go", images().containsKey("BannerDetailsInfo"));
        }
        backToMain();
    }

    /** How many files and folders the app holds open: the phone's file system (microemu's) lists them until closed. */
    static int openFiles() throws Exception {
        Object gcf = org.microemu.microedition.ImplFactory.getCGFImplementation("file:///c:/");
        java.lang.reflect.Field[] fields = gcf.getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getType() == org.microemu.cldc.file.FileSystemConnectorImpl.class) {
                fields[i].setAccessible(true);
                java.lang.reflect.Field open = org.microemu.cldc.file.FileSystemConnectorImpl.class.getDeclaredField("openConnection");
                open.setAccessible(true);
                return ((java.util.List) open.get(fields[i].get(gcf))).size();
            }
        }
        throw new AssertionError("no file system in " + gcf);
    }

    /** The folder picker of a download whose size is unknown (-1): each folder it shows gives back what it opened. */
    @Test
    public void rules_pickerKeepsNoFolderOpen() throws Exception {
        FolderPickerScreen picker = new FolderPickerScreen(111, null, "/c:/DATA/IMAGES/", 1, -1);
        int open = openFiles();
        KeyPressEvent enter = new KeyPressEvent(1, 111); // the left soft key on "..": up to DATA
        enter.type = 5;
        picker.handleEvent(enter);
        assertEquals("/c:/DATA/", picker.getSelectedPath());
        assertEquals(open, openFiles());
    }

    /** A download that cannot start (it has no address): the error's Close ends it and tells the screen that asked. */
    @Test
    public void rules_transferThatCannotStartSaysSo() throws Exception {
        final java.util.Vector told = new java.util.Vector();
        Screen asker = new Screen(0, new Rect(0, 0, 240, 320), 0, Screen.defaultStyle, 0) {
            public boolean handleEvent(Event e) {
                told.addElement(e);
                return true;
            }
        };
        TransferScreen transfer = new TransferScreen(asker, 107, 3);
        transfer.urlPrefix = "/c:/DATA/IMAGES/";
        transfer.enqueueItem("", "blue_sea.png", "GameData", false); // no address to fetch it from
        transfer.update(0);
        Screen error = transfer.getOverlay();
        assertEquals(GameSettings.getInstance().getString(306), text(error));
        KeyPressEvent close = new KeyPressEvent(1, error.id); // its left soft key: Close
        close.type = 5;
        error.handleEvent(close);
        assertEquals(null, transfer.getOverlay());
        assertEquals(1, told.size());
        assertEquals("the download failed", 7, ((PointerEvent) told.elementAt(0)).yPos);
    }

    /** A payment option (BlobRecord, J18) is read whole however the stream hands it out: what follows stays in step. */
    @Test
    public void rules_paymentOptionReadWhole() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        java.io.DataOutputStream o = new java.io.DataOutputStream(b);
        o.writeInt(1);
        o.writeUTF("Card");
        o.writeShort(30);
        for (int i = 0; i < 30; i++) o.writeByte(i);
        o.writeInt(77);
        java.io.DataInputStream in = AppRun.chunked(b.toByteArray());
        BlobRecord option = new BlobRecord(in);
        assertEquals(29, option.data[29]);
        assertEquals(77, in.readInt());
    }

    /** Answers the next connections, one answer each (after the request's head), on a port of its own; returns the port. */
    static int serve(final String[] answers) throws Exception {
        final ServerSocket ss = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        new Thread() {
            public void run() {
                try {
                    for (int i = 0; i < answers.length; i++) {
                        Socket s = ss.accept();
                        InputStream in = s.getInputStream();
                        for (int n = 0, c = 0; n < 4 && c != -1; n = c == "\r\n\r\n".charAt(n) ? n + 1 : c == '\r' ? 1 : 0) c = in.read();
                        s.getOutputStream().write(answers[i].getBytes("ISO-8859-1"));
                        s.close();
                    }
                    ss.close();
                } catch (Exception e) {
                }
            }
        }.start();
        return ss.getLocalPort();
    }

    /** A download the server cuts short (10 of 100 bytes) or answers with a server error is shown as failed, not done. */
    @Test
    public void rules_aDownloadCutShortOrRefusedFails() throws Exception {
        String head = "HTTP/1.0 200 OK\r\nContent-Length: 100\r\n\r\n", cut = head + "0123456789";
        final Object[] got = new Object[1];
        new HttpDownloader("http://127.0.0.1:" + serve(new String[] {cut}) + "/terms", new ResponseListener() {
            public void onData(byte[] data) {
                got[0] = data;
            }

            public void onError(Throwable t) {
                got[0] = t;
            }

            public void onProgress(int percent) {
            }
        });
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return got[0] != null;
            }
        }, 10000);
        assertTrue("an error, not " + got[0], got[0] instanceof IOException);
        String[] second = {cut, "HTTP/1.0 503 Service Unavailable\r\nContent-Length: 0\r\n\r\n"};
        for (int i = 0; i < second.length; i++) {
            final TransferScreen transfer = new TransferScreen(null, 1, 0);
            transfer.transferStarted = true;
            new FileDownloader(transfer, "http://127.0.0.1:" + serve(new String[] {head, second[i]}) + "/f", "/c:/DATA/cut.bin");
            AppRun.waitUntil(new AppRun.Check() {
                public boolean ok() {
                    return transfer.getOverlay() != null && transfer.getOverlay().id == 260; // the download failed
                }
            }, 10000);
        }
        new File(FS, "cut.bin").delete();
    }

    /** Retry on a download the server cut short fetches it again, whole. */
    @Test
    public void rules_retryFetchesACutDownloadAgain() throws Exception {
        String head = "HTTP/1.0 200 OK\r\nContent-Length: 20\r\n\r\n";
        final TransferScreen transfer = new TransferScreen(null, 1, 0);
        transfer.urlPrefix = "/c:/DATA/";
        transfer.enqueueItem("http://127.0.0.1:" + serve(new String[] {head, head + "0123456789", head + "01234567890123456789"}) + "/f",
                "cut.bin", "GameData", false);
        transfer.update(0);
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return transfer.getOverlay() != null && transfer.getOverlay().id == 260; // cut short
            }
        }, 10000);
        Thread.sleep(300);
        KeyPressEvent retry = new KeyPressEvent(1, 260); // the left soft key: Retry
        retry.type = 5;
        transfer.getOverlay().handleEvent(retry);
        waitFile(new File(FS, "cut.bin"), 20);
        new File(FS, "cut.bin").delete();
    }
}
