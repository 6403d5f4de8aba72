package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 15: the people jobs, driven through the app from the lobby's main menu (LobbyMenuScreen) as alice:
 * find people and message one, buy more sends (J15); the friends list, a friend's profile, a message and removing
 * the friend (J15); my profile and its camera photo (J17); my account (J20); inviting a friend by SMS (J22).
 * Then the form rules these jobs rest on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PeopleJobsTest {

    @BeforeClass
    public static void startApp() throws Exception {
        AppRun.start();
        AppRun.loginToLobby("alice01", "alice1");
    }

    /** J15: Find people (age from 30), Caro's profile, an empty message refused, three messages, then no sends left: buy more. */
    @Test
    public void j15_findPeopleMessageThemAndBuyMoreSends() throws Exception {
        community(2);
        final FriendScreen f = (FriendScreen) AppRun.waitScreen(FriendScreen.class);
        waitNoDialog(f);
        Screen form = (Screen) field(f, "mainForm");
        focusIn(form, (Widget) field(f, "minAgeField"), false);
        digits("30");
        AppRun.softLeft(); // Search
        waitState(f, 15);
        ListPanel list = (ListPanel) field(f, "resultsList");
        assertEquals("Bobby (38) and Caro (31) are 30 or older", 2, entries(list));
        Screen results = (Screen) field(f, "resultsForm");
        focusIn(results, list.getChildById(1003), false);
        AppRun.fire();
        waitState(f, 4106);
        waitNoDialog(f);
        assertTrue(field(f, "recipientName").toString().startsWith("Caro(Carol"));
        for (int n = 0; n < 3; n++) {
            Screen msg = (Screen) field(f, "messageForm");
            focusIn((Screen) field(f, "profileForm"), ((Screen) field(f, "profileForm")).getChildById(4120), false);
            AppRun.fire(); // Send a message
            waitState(f, 4107);
            if (n == 0) {
                focusIn(msg, msg.getChildById(4129), false);
                AppRun.fire(); // Send, with nothing typed
                waitDialog(f, 2342344);
                AppRun.softLeft();
                waitNoDialog(f);
            }
            focusIn(msg, msg.getChildById(1234321), true);
            AppRun.type(n == 0 ? "hi caro" : "msg" + n);
            focusIn(msg, msg.getChildById(4129), false);
            AppRun.fire();
            waitDialog(f, 2342345);
            AppRun.softLeft();
            waitState(f, 4106);
            waitNoDialog(f);
        }
        Screen profile = (Screen) field(f, "profileForm");
        focusIn(profile, profile.getChildById(4120), false);
        AppRun.fire();
        waitDialog(f, 2342343); // no sends left: buy more?
        AppRun.softLeft();
        final Screen connect = f.getOverlay();
        assertTrue(connect instanceof ConnectScreen);
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return ((java.util.Vector) fieldQuiet(connect, "items")).size() == 3 && !AppRun.paused();
            }
        }, 20000);
        java.util.Vector items = (java.util.Vector) field(connect, "items");
        CheckBox card = (CheckBox) items.elementAt(1);
        focusIn(connect, card, false);
        AppRun.fire(); // choose the card
        AppRun.softLeft(); // Buy
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return connect.getOverlay() instanceof MenuScreen;
            }
        }, 10000);
        Thread.sleep(300);
        AppRun.softLeft(); // Yes, confirm the purchase by card
        waitDialog(connect, 321); // what the billing service answered
        AppRun.softLeft();
        waitState(f, 4106);
        waitNoDialog(f);
        assertEquals("unpaid: still no sends", 0, ((Integer) field(f, "remainingSends")).intValue());
        String log = AppRun.serverLog();
        assertTrue(log.contains("GET 127.0.0.1/photo/1003.png")); // Caro's photo, by its URL
        assertTrue(log.contains("message from alice01 to carol01: HI CARO"));
        assertTrue(log.contains("message from alice01 to carol01: MSG2"));
        assertTrue(log.contains("alice01 kind 5 item 1 by card (unpaid)"));
        backToLobby(f);
    }

    /** J15: My friends (Bobby, and Caro since the messages), Bobby's profile, a message written in ComposeScreen, then Bobby removed. */
    @Test
    public void j15_friendsListMessageAndRemove() throws Exception {
        community(3);
        final FriendScreen f = (FriendScreen) AppRun.waitScreen(FriendScreen.class);
        waitState(f, 15);
        ListPanel list = (ListPanel) field(f, "resultsList");
        assertEquals(2, entries(list));
        Screen results = (Screen) field(f, "resultsForm");
        focusIn(results, list.getChildById(1002), false);
        AppRun.fire();
        waitState(f, 4106);
        waitNoDialog(f);
        assertTrue(field(f, "recipientName").toString().startsWith("Bobby(Bob"));
        Screen profile = (Screen) field(f, "profileForm");
        focusIn(profile, profile.getChildById(4120), false);
        AppRun.fire(); // Send a message
        final Screen compose = f.getOverlay();
        assertTrue(compose instanceof ComposeScreen);
        Thread.sleep(500);
        focusIn(compose, (Widget) field(compose, "messageField"), false);
        AppRun.type("see you");
        AppRun.softLeft(); // Send
        waitDialog(compose, 514);
        AppRun.softLeft();
        waitNoDialog(f);
        focusIn(profile, profile.getChildById(123123), false);
        AppRun.fire(); // Remove
        waitDialog(f, 2342349);
        AppRun.softLeft(); // yes
        waitDialog(f, 2342348);
        AppRun.softLeft();
        waitState(f, 15);
        waitNoDialog(f);
        assertEquals(1, entries(list));
        assertTrue(list.getChildById(1003) != null);
        String log = AppRun.serverLog();
        assertTrue(log.contains("message from alice01 to bob001: See you"));
        backToLobby(f);
    }

    /**
     * J17: My photo: the profile form loads, a birth date not written yyyy/mm/dd is refused, surname, birth date and hair
     * colour are saved, a camera photo is taken and uploaded (a failed upload tried again); My profile then shows the new
     * data and fetches the photo, and keeps its only page on the right soft key.
     */
    @Test
    public void j17_editProfileAndUploadCameraPhoto() throws Exception {
        community(1);
        final PhotoUploadForm p = (PhotoUploadForm) AppRun.waitScreen(PhotoUploadForm.class);
        waitNoDialog(p);
        assertEquals("Alice", ((TextField) field(p, "nameInput")).getText());
        assertEquals("1990/02/01", ((TextField) field(p, "dobInput")).getText());
        Screen form = (Screen) field(p, "uploadForm");
        focusIn(form, (Widget) field(p, "surnameInput"), false);
        AppRun.type("smith");
        focusIn(form, (Widget) field(p, "dobInput"), false);
        clear();
        digits("1991/3/4");
        AppRun.softLeft(); // Next
        waitDialog(p, 38); // the birth date is refused
        AppRun.softLeft();
        waitNoDialog(p);
        focusIn(form, (Widget) field(p, "dobInput"), false);
        clear();
        digits("1991/03/04");
        ChoiceField hair = (ChoiceField) field(p, "hairColorInput");
        focusIn(form, hair, false);
        int[] closed = pixels(p);
        AppRun.fire(); // the list of hair colours
        Thread.sleep(500);
        int[] open = pixels(p);
        int changed = 0;
        for (int i = 0; i < open.length; i++) if (open[i] != closed[i]) changed++;
        assertTrue("the list is drawn over the form", changed > 5000);
        AppRun.down();
        AppRun.down();
        AppRun.softLeft();
        Thread.sleep(300);
        assertEquals("Brown", 2, hair.getSelectedId());
        AppRun.softLeft(); // Next
        waitFor(p, 15);
        ListPanel buttons = (ListPanel) field(p, "displayPanel");
        Screen result = (Screen) field(p, "resultForm");
        focusIn(result, buttons.getChildById(25), false);
        AppRun.fire(); // Save profile
        waitDialog(p, 41);
        AppRun.softLeft();
        waitNoDialog(p);
        focusIn(result, buttons.getChildById(24), false);
        AppRun.fire(); // Take a photo
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return GameView.getInstance().getDisplay().getCurrent() instanceof CameraCanvas;
            }
        }, 10000);
        final CameraCanvas camera = (CameraCanvas) GameView.getInstance().getDisplay().getCurrent();
        Thread.sleep(500);
        camera.keyPressed(camera.getKeyCode(Canvas.FIRE)); // snap
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return GameView.getInstance().getDisplay().getCurrent() instanceof Form;
            }
        }, 10000);
        Displayable shot = GameView.getInstance().getDisplay().getCurrent();
        camera.commandAction((Command) field(camera, "saveCommand"), shot); // Use (the form's command)
        waitDialog(p, 52); // back in the app, the profile was loaded again
        Thread.sleep(700); // the question below comes to rest: no layout of its own sets its bar again
        AppRun.softLeft();
        waitDialog(p, 34); // upload this photo?
        assertEquals("the question's soft keys", "Yes", HudOverlay.getCurrent().getSoftKey(1).label);
        AppRun.softRight(); // not yet
        waitNoDialog(p);
        GameView.addMessage(uploadSlot("http://127.0.0.1/upload/0")); // a slot the server does not know: the upload fails
        waitDialog(p, 48);
        AppRun.softLeft();
        waitDialog(p, 49); // try again?
        AppRun.softLeft(); // Yes: a new slot for the same photo
        waitDialog(p, 52); // uploaded, then the profile loaded again
        AppRun.softLeft();
        waitDialog(p, 36); // uploaded
        AppRun.softLeft();
        waitNoDialog(p);
        assertFalse("the new photo is shown", "no_photo_big".equals(((TiledItem) field(p, "photoImage")).tileImage.toString()));
        assertTrue(AppRun.serverLog().contains("POST 127.0.0.1/upload/"));
        byte[] photo = AppRun.http("http://127.0.0.1/photo/1001.jpg").getBytes("ISO-8859-1");
        assertTrue("the stand-in keeps the JPEG", (photo[0] & 255) == 0xFF && (photo[1] & 255) == 0xD8);
        backToLobby(p);
        community(0); // My profile
        final FriendScreen me = (FriendScreen) AppRun.waitScreen(FriendScreen.class);
        waitState(me, 4106);
        waitNoDialog(me);
        assertEquals("Alice(Alice smith)", field(me, "recipientName"));
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                try {
                    return AppRun.serverLog().contains("GET 127.0.0.1/photo/1001.jpg");
                } catch (Exception e) {
                    return false;
                }
            }
        }, 10000);
        AppRun.softRight(); // no Back on the only page: it stays
        Thread.sleep(300);
        assertEquals(4106, ((Integer) field(me, "screenState")).intValue());
        AppRun.softLeft(); // Close
        lobby();
    }

    /** J20: My account shows the account's nick and credit from the server and closes with Back. */
    @Test
    public void j20_myAccount() throws Exception {
        chooseMenu(410);
        final Screen menu = AppRun.screen();
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return menu.getOverlay() instanceof AccountScreen && ((AccountScreen) menu.getOverlay()).itemList.children.length >= 2
                        && !AppRun.paused();
            }
        }, 20000);
        AccountScreen account = (AccountScreen) menu.getOverlay();
        assertEquals("Alice", account.itemList.children[0].getLabel());
        assertEquals("Credit: 500", account.itemList.children[1].getLabel());
        assertTrue(AppRun.serverLog().contains("<- tcp type 2094"));
        AppRun.softRight(); // Back
        waitNoDialog(menu);
        assertTrue(AppRun.screen() instanceof LobbyMenuScreen);
    }

    /** J22: Invite a friend: a short number is refused by the form; then the SMS goes out and the server hears of it. */
    @Test
    public void j22_inviteFriendBySms() throws Exception {
        chooseMenu(412);
        final Screen in = AppRun.waitScreen(InputScreen.class);
        AppRun.focus(1);
        digits("1234567");
        AppRun.softLeft(); // Send
        waitDialog(in, 1114); // refused: too short
        AppRun.softLeft();
        waitNoDialog(in);
        assertFalse(AppRun.serverLog().contains("<- tcp type 2076"));
        AppRun.focus(1);
        clear();
        digits("07700900123");
        AppRun.typeInto(2, "come play");
        AppRun.softLeft(); // Send
        waitDialog(in, 1113); // the server's answer: sent
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                try {
                    return sms().contains("07700900123\tCome play");
                } catch (Exception e) {
                    return false;
                }
            }
        }, 10000);
        assertTrue(AppRun.serverLog().contains("invitation from alice01 to 07700900123: Come play"));
        AppRun.softLeft();
        lobby();
    }

    /** J15's sends bought (ConnectScreen): Select before any pack has come chooses nothing; no pack at all is said so. */
    @Test
    public void rules_buyingSendsWithNoPackOnOffer() throws Exception {
        ConnectScreen connect = new ConnectScreen(40);
        KeyPressEvent select = new KeyPressEvent(1, connect.id);
        select.type = 5;
        assertTrue(connect.handleEvent(select));
        assertFalse("nothing to buy yet", connect.hasDialog());
        assertTrue(connect.handleEvent(new StringListEvent(new DataInputStream(new ByteArrayInputStream(new byte[] {0})))));
        assertEquals("nothing is on offer", -300, connect.getOverlay().id);
    }

    /** The server's answer to the photo request: where to upload it (user id, address), sealed as the server seals it. */
    static BinaryPacket uploadSlot(String url) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(body);
        o.writeInt(1001);
        o.writeUTF(url);
        byte[] sealed = new Cipher(GameSettings.getConfigBytes()).encrypt(body.toByteArray());
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        o = new DataOutputStream(packet);
        o.writeShort(sealed.length);
        o.write(sealed);
        return new BinaryPacket(new DataInputStream(new ByteArrayInputStream(packet.toByteArray())));
    }

    /** J17's photo address (a BinaryPacket) is read whole however the stream hands it out; a section this build
     *  does not know is passed over, so the sections after it are read from their own bytes. */
    @Test
    public void rules_photoAddressReadWholeAfterAnUnknownSection() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeShort(40);
        for (int i = 0; i < 40; i++) o.writeByte(i);
        byte[] address = b.toByteArray();
        assertEquals(39, new BinaryPacket(AppRun.chunked(address)).data[39]);

        b.reset();
        o.write(new byte[] {0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 2}); // 2 sections, checksum 2
        o.writeInt(0);
        o.writeShort(0x7777); // unknown, 4 bytes
        o.writeInt(4);
        o.writeShort(-2087);
        o.writeInt(4 + address.length);
        o.writeShort(0);
        o.writeInt(0x00020909);
        o.write(address);
        Method parse = GameView.class.getDeclaredMethod("parsePacket", byte[].class);
        parse.setAccessible(true);
        parse.invoke(GameView.getInstance(), b.toByteArray());
        BinaryPacket read = null;
        for (int q = 0; q < 2; q++) {
            Object[] events = ((java.util.Vector) field(GameView.getInstance(), q == 0 ? "queueA" : "queueB")).toArray();
            for (int i = 0; i < events.length; i++) if (events[i] instanceof BinaryPacket) read = (BinaryPacket) events[i];
        }
        assertEquals(40, read.data.length);
        assertEquals(39, read.data[39]);
    }

    /** Widgets of these forms hidden and shown again (a form left and come back to) get their parts back and draw. */
    @Test
    public void rules_widgetsShownAgainAfterBeingHidden() throws Exception {
        Panel title = Screen.createTitle("Find people", 0);
        ChoiceField choice = new ChoiceField(21, new Rect(0, 40, 150, 18), 0, AppRun.screen());
        ScrollingTextWidget button = ScrollingTextWidget.create(279, "Back", 0, 0, 65, 22);
        RichTextView text = new RichTextView(11111, new Rect(0, 60, 230, 100), "<item 0><font 0>Age:<font 2> 30\n", 0, 2,
                new Widget[] {button}, true);
        WrappedTextItem label = new WrappedTextItem(0, new Rect(0, 170, 240, 18), null, 0, 0, 0, 1); // a label without text
        Widget[] all = {title, choice, text, label};
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
        for (int round = 1; round <= 2; round++) {
            for (int i = 0; i < all.length; i++) all[i].show();
            assertTrue("round " + round + ": the choice is shown", choice.isShown());
            assertTrue("round " + round + ": the button in the text is shown", button.isShown());
            assertEquals("round " + round + ": the button is laid out in the text", button, text.childAt(0));
            for (int i = 0; i < all.length; i++) all[i].paintContent(g, 0, 0);
            for (int i = 0; i < all.length; i++) all[i].hide();
        }
    }

    /** A list focused from below before it was shown, a row with a left and a centred button, a long text scrolled down. */
    @Test
    public void rules_listsRowsAndTextsKeepTheirPlaces() throws Exception {
        ListPanel list = new ListPanel(12, new Rect(8, 39, 224, 178), null, 0);
        ScrollingTextWidget last = ScrollingTextWidget.create(2, "Bob", 0, 0, 150, 16);
        list.addChild(ScrollingTextWidget.create(1, "Ann", 0, 0, 150, 16));
        list.addChild(last);
        list.activate(1); // Up into it
        assertEquals("the last item takes the focus", last, list.getActive());

        HorizontalMenu row = new HorizontalMenu(280, new Rect(0, 0, 240, 22), 0);
        ScrollingTextWidget rewind = ScrollingTextWidget.create(279, "Rewind", 0, 0, 65, 22);
        rewind.kind = 36; // left, as the results' pager has it
        ScrollingTextWidget ok = ScrollingTextWidget.create(273, "Ok", 0, 0, 60, 22); // centred
        row.addChild(rewind);
        row.addChild(ok);
        row.onShown();
        assertEquals(0, rewind.x);
        assertEquals("centred in the room the left button leaves", 65 + (240 - 65 - 60) / 2, ok.x);

        String about = "";
        for (int i = 0; i < 4; i++) about += "I like long walks by the harbour, chess in the square and quiz nights with friends. ";
        RichTextView text = new RichTextView(11111, new Rect(0, 62, 230, 73), about, 0, 2, new Widget[0], true);
        text.autoScroll = true;
        text.show();
        text.activate(0);
        int max = ((Integer) field(text, "scrollMax")).intValue();
        assertTrue("the text is taller than its box", max > 0);
        for (int i = 0; i < 40 && !text.isFocusable(); i++) {
            text.advanceFocus(); // Down
            assertTrue("no blank below the last line", ((Integer) field(text, "scrollOffset")).intValue() <= max);
        }
        assertEquals("Down ends with the last line at the bottom", max, ((Integer) field(text, "scrollOffset")).intValue());
    }

    static void clear() throws Exception {
        for (int i = 0; i < 12; i++) AppRun.key(-8);
    }

    /** Back (right soft key) from form to form until the screen asks to go back to the main menu: yes. */
    static void backToLobby(Screen f) throws Exception {
        for (int i = 0; i < 4 && !(f.getOverlay() != null && f.getOverlay().id == 33); i++) {
            AppRun.softRight();
            Thread.sleep(300);
        }
        waitDialog(f, 33);
        AppRun.softLeft();
        lobby();
    }

    static Object fieldQuiet(Object o, String name) {
        try {
            return field(o, name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static int entries(ListPanel list) {
        int n = 0;
        for (int i = 0; i < list.children.length; i++) if (list.children[i] instanceof RichTextView) n++;
        return n;
    }

    static void waitState(final Screen s, final int state) throws Exception {
        try {
            waitFor(s, state);
        } catch (AssertionError e) {
            throw new AssertionError("state " + field(s, "screenState") + " not " + state + ", overlay " + s.getOverlay() + ", focus " + activeDeep(s));
        }
    }

    static void waitFor(final Screen s, final int state) throws Exception {
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                try {
                    return ((Integer) field(s, "screenState")).intValue() == state && !AppRun.paused();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }, 20000);
        Thread.sleep(300);
    }

    static void digits(String digits) throws Exception {
        for (int i = 0; i < digits.length(); i++) AppRun.key(digits.charAt(i) == '+' || digits.charAt(i) == '/' ? Canvas.KEY_STAR : Canvas.KEY_NUM0 + digits.charAt(i) - '0');
    }

    /** Moves the focus in this form down (or up) until the target has it. */
    static void focusIn(Screen form, Widget target, boolean up) throws Exception {
        for (int i = 0; i < 12 && activeDeep(form) != target; i++) {
            if (up) AppRun.up();
            else AppRun.down();
        }
        assertTrue("focus on " + target + ", not " + activeDeep(form), activeDeep(form) == target);
    }

    // ------------------------------------------------------------------ helpers

    static LobbyMenuScreen lobby() throws Exception {
        return (LobbyMenuScreen) AppRun.waitScreen(LobbyMenuScreen.class);
    }

    /** Turns the lobby's dial to the item with this id and chooses it. */
    static void chooseMenu(int itemId) throws Exception {
        final Screen menu = lobby();
        for (int i = 0; i < 20 && menu.getActive().id != itemId; i++) {
            AppRun.right();
            Thread.sleep(300);
        }
        assertEquals(itemId, menu.getActive().id);
        AppRun.fire();
    }

    /** The Community choice box (LobbyMenuScreen item 402): 0 my profile, 1 my photo, 2 find people, 3 my friends. */
    static void community(int option) throws Exception {
        chooseMenu(402);
        final Screen menu = AppRun.screen();
        waitDialog(menu, 120);
        Screen box = menu.getOverlay();
        for (int i = 0; i < 6 && activeDeep(box).id != option; i++) AppRun.down();
        assertEquals(option, activeDeep(box).id);
        AppRun.softLeft();
    }

    static Widget activeDeep(Widget w) {
        Widget a = w;
        while (a instanceof WidgetGroup && ((WidgetGroup) a).getActive() != null && ((WidgetGroup) a).getActive() != a) {
            a = ((WidgetGroup) a).getActive();
        }
        return a;
    }

    static void waitDialog(final Screen s, final int id) throws Exception {
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return s.getOverlay() != null && s.getOverlay().id == id && !AppRun.paused();
            }
        }, 20000);
        Thread.sleep(300);
    }

    static void waitNoDialog(final Screen s) throws Exception {
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return !s.hasDialog() && !AppRun.paused();
            }
        }, 20000);
        Thread.sleep(300);
    }

    /** The screen as it paints, between the title and the soft keys. */
    static int[] pixels(Screen s) {
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(240, 320);
        s.paint(img.getGraphics());
        int[] px = new int[240 * 220];
        img.getRGB(px, 0, 240, 0, 50, 240, 220);
        return px;
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static String sms() throws Exception {
        File f = new File("target/sms-sent.txt");
        if (!f.exists()) return "";
        return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
    }
}
