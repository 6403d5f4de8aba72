package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 14: the city jobs, driven through the app from the lobby's main menu (LobbyMenuScreen): entering a city (its map
 * fetched when the phone lacks it) and walking to its places (J8), chatting there (J9), the Mailbox (J16) and the
 * avatar (J21). Then the rules these jobs rest on: which map files the phone keeps, how a map's places lead on, and
 * how the avatar's choices make its id.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CityJobsTest {
    static final File HARBOUR = new File("target/fs/c:/DATA/IMAGES/Harbour_1.cit");

    @BeforeClass
    public static void startApp() throws Exception {
        HARBOUR.delete();
        AppRun.start();
        AppRun.loginToLobby("alice01", "alice1");
    }

    // ------------------------------------------------------------------ the jobs

    /** J8: City → Harbour (fetched), walk to its Mailbox and back; back to the lobby; Townsquare: the fountain, the Exit. */
    @Test
    public void j08_enterCityAndWalk() throws Exception {
        MapScreen map = enterCity(1);
        assertTrue("the map file was fetched onto the phone", HARBOUR.length() > 0);
        assertTrue(AppRun.serverLog().contains("GET 127.0.0.1/maps/harbour_1.cit"));
        assertTrue(AppRun.serverLog().contains("alice01 enters map 21 at "));
        walkTo(map, 8, 8);
        waitHint(map, "Mailbox");
        AppRun.fire();
        AppRun.waitScreen(MailboxScreen.class);
        AppRun.softRight(); // Back
        map = (MapScreen) waitMap();
        assertEquals("the hero comes back where it stood", 8, hero(map).tile.x);
        assertTrue(AppRun.serverLog().contains("alice01 enters map 21 at 8,8"));
        leaveCity(map, 109); // back to the lobby
        assertTrue(AppRun.serverLog().contains("type 2051 (8 bytes) user alice01"));

        map = enterCity(0); // Townsquare, from the jar
        assertTrue(AppRun.serverLog().contains("alice01 enters map 11 at "));
        walkTo(map, 6, 3);
        waitHint(map, "Wallpapers");
        AppRun.fire(); // the shop place: the Media Centre opens its category
        final Screen media = AppRun.waitScreen(MediaCentreScreen.class);
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return media.getOverlay() instanceof MediaTypeScreen && !AppRun.paused();
            }
        }, 10000);
        assertEquals("Wallpapers", field(media.getOverlay(), "categoryTitle"));
        for (int i = 0; i < 5 && !(AppRun.screen() instanceof MapScreen); i++) {
            AppRun.softRight(); // Back
            Thread.sleep(700);
        }
        map = waitMap();
        walkTo(map, 5, 4);
        AppRun.down(); // the fountain: no cell to step on
        Thread.sleep(400);
        assertEquals(4, hero(map).tile.y);
        walkTo(map, 6, 11);
        AppRun.fire(); // the Exit leads to the market street
        map = (MapScreen) waitMap();
        assertTrue(AppRun.serverLog().contains("alice01 enters map 12 at 0,4"));
        assertEquals(12, GameSettings.getInstance().getMapId());
        leaveCity(map, 109);
    }

    /** J9: another citizen on the same map says a line and shows on it; the city menu's chat sends one back. */
    @Test
    public void j09_chatInTheCity() throws Exception {
        final MapScreen map = enterCity(0);
        int mapId = GameSettings.getInstance().getMapId();
        assertTrue(AppRun.http("http://127.0.0.1/standin/visit?login=bob001&map=" + mapId + "&x=2&y=2&text=Hi+Alice")
                .startsWith("Bobby on map"));
        final RichTextView chat = (RichTextView) field(map, "messageBox");
        final java.util.Hashtable others = (java.util.Hashtable) field(field(map, "map"), "entityMap");
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return chat.getLabel().indexOf("Bobby: Hi Alice") >= 0 && others.size() == 1;
            }
        }, 10000);
        Actor bob = (Actor) others.elements().nextElement();
        assertEquals("Bobby stands where the server has him", 2, bob.tile.x);

        sideMenu(map, 101);
        subMenuItem(map, 116); // write a line
        assertTrue(map.getOverlay() instanceof MessageComposeScreen);
        AppRun.fire(); // nothing typed: nothing is sent
        AppRun.type("hello bob");
        AppRun.fire();
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                try {
                    return AppRun.serverLog().indexOf("Alice: Hello bob") >= 0; // the field starts a sentence in capitals
                } catch (Exception e) {
                    return false;
                }
            }
        }, 10000);
        String log = AppRun.serverLog();
        assertEquals("one line reached the server", log.indexOf("chat on map"), log.lastIndexOf("chat on map"));
        assertTrue(log.contains("chat on map " + mapId + " Alice: Hello bob"));
        assertTrue(chat.getLabel().indexOf("Alice: Hello bob") >= 0);
        AppRun.softLeft(); // Close
        assertFalse(map.hasDialog());
        leaveCity(map, 109);
    }

    /** J16: the Mailbox: read bob's message and reply; a new message to a friend picked from the list; bob finds both. */
    @Test
    public void j16_mailbox() throws Exception {
        AppRun.chooseLobbyItem(406);
        final MailboxScreen box = (MailboxScreen) AppRun.waitScreen(MailboxScreen.class);
        final ListPanel list = (ListPanel) field(box, "list");
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return list.children.length > 0 && !AppRun.paused();
            }
        }, 10000);
        AppRun.fire(); // the message: Read or Reply
        waitTop(MessageBox.class);
        AppRun.softLeft(); // Read
        Screen read = waitTop(ComposeScreen.class);
        assertEquals("Hello Alice, see you in Townsquare!", ((TextField) field(read, "messageField")).getText());
        assertEquals("Bobby", ((TextField) field(read, "recipientField")).getText());
        AppRun.softLeft(); // Reply
        Screen reply = waitTop(ComposeScreen.class);
        assertTrue(reply != read);
        AppRun.softLeft(); // Send with nothing written: nothing is sent
        Thread.sleep(300);
        assertTrue(top() == reply && !AppRun.serverLog().contains("message from"));
        typeInto(reply, 105, "see you");
        AppRun.softLeft(); // Send
        waitTop(DialogBox.class);
        assertTrue(AppRun.serverLog().contains("message from alice01 to bob001: See you"));
        AppRun.softLeft(); // OK: back to the mailbox
        waitTop(MailboxScreen.class);

        AppRun.down(); // "New message"
        assertEquals(201, activeDeep(box).id);
        AppRun.fire();
        Screen write = waitTop(ComposeScreen.class);
        AppRun.fire(); // "To": the friends to choose from
        waitTop(FriendPickerScreen.class);
        AppRun.softLeft(); // the friend in focus: Bobby
        waitTop(ComposeScreen.class);
        assertEquals("Bobby", ((TextField) field(write, "recipientField")).getText());
        typeInto(write, 105, "bring cake");
        AppRun.softLeft(); // Send
        waitTop(DialogBox.class);
        assertTrue(AppRun.serverLog().contains("message from alice01 to bob001: Bring cake"));
        AppRun.softLeft();
        waitTop(MailboxScreen.class);
        AppRun.softRight(); // Back to the lobby

        // the city's Mailbox place opens the same mailbox; then log out from the city and read as bob
        MapScreen map = enterCity(0);
        if (GameSettings.getInstance().getMapId() == 12) { // still in the market street: back to the square
            walkTo(map, 1, 4);
            walkTo(map, 0, 4); // a place tells what it opens when the hero steps on it
            AppRun.fire();
            map = waitMap();
        }
        walkTo(map, 2, 9);
        AppRun.fire();
        waitTop(MailboxScreen.class);
        assertEquals(14, field(AppRun.screen(), "backType"));
        AppRun.softRight();
        map = waitMap();
        leaveCity(map, 110); // log out
        AppRun.waitScreen(MainMenuScreen.class);
        assertTrue(AppRun.serverLog().contains("type 2048 (8 bytes) user alice01"));

        AppRun.login("bob001", "bob123");
        AppRun.joinFirstLobby();
        AppRun.chooseLobbyItem(406);
        AppRun.waitScreen(MailboxScreen.class);
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return list(AppRun.screen()).indexOf("Alice: Bring cake") >= 0;
            }
        }, 10000);
        assertTrue(list(AppRun.screen()).indexOf("Alice: See you") >= 0);
        AppRun.softRight();
        AppRun.waitScreen(LobbyMenuScreen.class);
    }

    /** The rows of the mailbox's list, one a line. */
    static String list(Screen box) {
        StringBuffer b = new StringBuffer();
        try {
            ListPanel list = (ListPanel) field(box, "list");
            for (int i = 0; i < list.children.length; i++) b.append(list.children[i].getLabel()).append('\n');
        } catch (Exception e) {
        }
        return b.toString();
    }

    /** J21: the avatar from the lobby: browse the parts, change two, save; from the city: look and go Back unsaved. */
    @Test
    public void j21_avatar() throws Exception {
        AppRun.chooseLobbyItem(403);
        final AvatarScreen avatar = (AvatarScreen) AppRun.waitScreen(AvatarScreen.class);
        int before = avatar.getAvatarId();
        AppRun.fire(); // the next choice of the part in focus
        AppRun.right(); // the next part
        AppRun.fire();
        AppRun.fire();
        AppRun.left();
        Thread.sleep(300);
        final int chosen = avatar.getAvatarId();
        assertTrue("the choices change the avatar", chosen != before);
        AppRun.softLeft(); // Accept
        AppRun.waitScreen(LobbyMenuScreen.class);
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                try {
                    return AppRun.serverLog().indexOf("avatar of ") >= 0;
                } catch (Exception e) {
                    return false;
                }
            }
        }, 10000);
        String log = AppRun.serverLog();
        String line = log.substring(log.indexOf("avatar of "), log.indexOf('\n', log.indexOf("avatar of ")));
        assertTrue(line, line.endsWith(": " + chosen));
        assertEquals("the city's hero wears it", chosen, GameSettings.getInstance().getAvatarId());

        MapScreen map = enterCity(0);
        sideMenu(map, 154); // Community
        subMenuItem(map, 155); // Avatar
        AppRun.waitScreen(AvatarScreen.class);
        AppRun.right();
        AppRun.softRight(); // Back: nothing saved
        map = waitMap();
        assertEquals(log.indexOf("avatar of "), AppRun.serverLog().lastIndexOf("avatar of "));
        assertEquals(chosen, GameSettings.getInstance().getAvatarId());
        leaveCity(map, 109);
    }

    // ------------------------------------------------------------------ the rules the jobs rest on

    /** CityScreen fetches a city's map only when LevelLoader.checkMapFiles finds no file of that city and level. */
    @Test
    public void rules_mapFilesKeptOnThePhone() throws Exception {
        File dir = HARBOUR.getParentFile();
        java.nio.file.Files.write(new File(dir, "Harbour_1.cit").toPath(), new byte[] {1});
        java.nio.file.Files.write(new File(dir, "Lagoon_1.cit").toPath(), new byte[] {1});
        assertEquals("present, other cities kept too", 1 | 4, LevelLoader.checkMapFiles("Harbour", 1));
        assertEquals("another level: the stale file is deleted", 2 | 4, LevelLoader.checkMapFiles("Lagoon", 2));
        assertFalse(new File(dir, "Lagoon_1.cit").exists());
        assertEquals("missing: to be fetched", 0, LevelLoader.checkMapFiles("Nowhere", 1));
    }

    /** A city file holds several maps; a place leads on by its link: to a screen of the same map, or to another map. */
    @Test
    public void rules_placesOfACityMap() throws Exception {
        LevelLoader loader = LevelLoader.getInstance();
        assertEquals("without a map asked for, the first one", 11, loader.loadMap("Townsquare%1", -1));
        TileGrid square = loader.getCurrentMap();
        assertFalse("the fountain has no cell", square.canMove(5, 5, (byte) 1));
        assertTrue(square.canMove(4, 4, (byte) 1));
        Zone quiz = square.zoneAt(2, 2);
        Vector link = square.findLinks(quiz.groupId);
        assertEquals(1, link.size());
        Cell target = (Cell) link.elementAt(0);
        assertEquals("i-Q", square.getZone(target.x).name);
        assertEquals("same map: the place opens its screen", 11, target.y);
        Cell exit = (Cell) square.findLinks(square.zoneAt(6, 11).groupId).elementAt(0);
        assertEquals("the Exit leads to map 12", 12, exit.y);
        Vector destinations = square.getZones();
        assertEquals("Go to lists the places without the hidden targets", 5, destinations.size());

        assertEquals("a zone change loads the map asked for", 12, loader.loadMap("Townsquare%1", 12));
        assertNotNull(loader.getCurrentMap().zoneAt(0, 4));
        assertEquals("a map id the file lacks loads nothing", -1, loader.loadMap("Townsquare%1", 99));
        assertEquals("a map the file lacks loads nothing", -1, loader.loadMap("Atlantis%1", -1));
    }

    /** The avatar's id is its tree's choices; every alternative is loaded, so any choice can be shown. */
    @Test
    public void rules_avatarIdFromTheChoices() throws Exception {
        AvatarBuilder show = new AvatarBuilder();
        show.load(ResourceLoader.getInstance(), 0, new ImageHolder(null));
        int first = show.root.getId();
        AvatarPart part = show.current;
        assertTrue("the first part is in focus and has alternatives", part.items.length > 1);
        part.index = 1;
        show.reload();
        int second = show.root.getId();
        assertTrue(first != second);
        assertNotNull("the chosen alternative is drawn", part.items[1].animation);
        part.index = part.items.length; // choices wrap around
        show.reload();
        assertEquals(first, show.root.getId());
    }

    /** An avatar part's animation is read whole however its resource stream hands out the bytes. */
    @Test
    public void rules_avatarPartReadWhole() throws Exception {
        byte[] part = java.nio.file.Files.readAllBytes(new File("src/main/resources/0000001000000001.drico").toPath());
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream o = new java.io.DataOutputStream(b);
        o.writeShort(1);
        o.writeShort(4); // one sequence of four frames
        o.write(new byte[4]);
        o.write(part, 8, part.length - 8); // after the part's own two one-frame sequences: its frames, size and timing
        FrameAnimation whole = new FrameAnimation(new java.io.DataInputStream(new java.io.ByteArrayInputStream(b.toByteArray())), new ImageHolder(null));
        FrameAnimation chunked = new FrameAnimation(AppRun.chunked(b.toByteArray()), new ImageHolder(null));
        assertEquals(whole.frameWidth, chunked.frameWidth);
        assertEquals(whole.offsetY, chunked.offsetY);
        assertEquals(whole.duration, chunked.duration);
    }

    /** On entering a city without a saved place the hero starts on a free cell, however few the grid has. */
    @Test(timeout = 20000)
    public void rules_heroStartsOnTheFreeCell() throws Exception {
        MapTile[][] cells = new MapTile[4][4];
        cells[1][2] = new MapTile();
        TileGrid grid = TileGrid.create(1, cells, 4, 4);
        for (int i = 0; i < 20; i++) {
            Cell cell = grid.randomFreeCell();
            assertEquals(1, cell.x);
            assertEquals(2, cell.y);
        }
    }

    static Screen top() {
        Screen s = AppRun.screen();
        while (s != null && s.hasDialog()) s = s.getOverlay();
        return s;
    }

    static Screen waitTop(final Class type) throws Exception {
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return type.isInstance(top()) && !AppRun.paused();
            }
        }, 15000);
        Thread.sleep(300);
        return top();
    }

    /** On a dialog: moves the focus down to the text field with this id and types there. */
    static void typeInto(Screen s, int id, String text) throws Exception {
        for (int i = 0; i < 8 && activeDeep(s).id != id; i++) AppRun.down();
        assertEquals(id, activeDeep(s).id);
        AppRun.type(text);
    }

    // ------------------------------------------------------------------ helpers

    /** Lobby "City", then the city in this row of CityScreen (it opens on the city entered last); waits for the map. */
    static MapScreen enterCity(int row) throws Exception {
        AppRun.chooseLobbyItem(401);
        ListPanel cities = (ListPanel) AppRun.waitScreen(CityScreen.class).getChildById(100);
        for (int i = 0; i < 5 && cities.getActive().id != row; i++) AppRun.down();
        AppRun.fire();
        return waitMap();
    }

    static MapScreen waitMap() throws Exception {
        final Screen map = AppRun.waitScreen(MapScreen.class);
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return !AppRun.paused() && AppRun.screen() == map;
            }
        }, 20000);
        Thread.sleep(300);
        return (MapScreen) map;
    }

    /** Opens the map's side menu (fire where no place is), goes to the entry with this id and opens its submenu. */
    static void sideMenu(MapScreen map, int entry) throws Exception {
        final AnimatedList menu = (AnimatedList) field(map, "menu");
        if (!menu.active) {
            AppRun.fire(); // the menu slides in
            AppRun.waitUntil(new AppRun.Check() {
                public boolean ok() {
                    return menu.active;
                }
            }, 3000);
        }
        for (int i = 0; i < 12 && menu.getActive().id != entry; i++) {
            if (map.hasDialog()) AppRun.left(); // the focused entry's submenu pops up; left closes it
            AppRun.down();
        }
        assertEquals(entry, menu.getActive().id);
        if (!map.hasDialog()) AppRun.right();
        assertTrue(map.hasDialog());
    }

    /** In an open submenu: moves to the item with this id and chooses it. */
    static void subMenuItem(MapScreen map, int item) throws Exception {
        Screen sub = map.getOverlay();
        for (int i = 0; i < 8 && activeDeep(sub).id != item; i++) AppRun.down();
        assertEquals(item, activeDeep(sub).id);
        AppRun.fire();
    }

    /** Side menu "Leave": 109 back to the lobby (suspend), 110 log out, 151 quit; confirmed with Yes. */
    static void leaveCity(MapScreen map, int how) throws Exception {
        sideMenu(map, 106);
        subMenuItem(map, how);
        AppRun.softLeft(); // Yes
        if (how == 109) AppRun.waitScreen(LobbyMenuScreen.class);
    }

    /** Waits for the place's name as the map's hint: it follows the step's end on the next update. */
    static void waitHint(final MapScreen map, final String place) throws Exception {
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                try {
                    return place.equals(field(map, "hint"));
                } catch (Exception e) {
                    return false;
                }
            }
        }, 3000);
    }

    static Actor hero(MapScreen map) throws Exception {
        return (Actor) field(map, "cursor");
    }

    /** Walks the hero with the arrow keys along a shortest way (the map's own canMove) to this cell. */
    static void walkTo(MapScreen map, int x, int y) throws Exception {
        TileGrid grid = (TileGrid) field(map, "map");
        final Actor hero = hero(map);
        int w = 16, h = 16;
        int[][] from = new int[w][h];
        for (int i = 0; i < w; i++) for (int j = 0; j < h; j++) from[i][j] = -1;
        int[] dx = {0, 0, 0, -1, 1}, dy = {0, -1, 1, 0, 0};
        Vector queue = new Vector();
        queue.addElement(new int[] {hero.tile.x, hero.tile.y});
        from[hero.tile.x][hero.tile.y] = 0;
        while (!queue.isEmpty()) {
            int[] c = (int[]) queue.elementAt(0);
            queue.removeElementAt(0);
            for (byte d = 1; d <= 4; d++) {
                int nx = c[0] + dx[d], ny = c[1] + dy[d];
                if (nx >= 0 && ny >= 0 && nx < w && ny < h && from[nx][ny] == -1 && grid.canMove(nx, ny, d)) {
                    from[nx][ny] = d;
                    queue.addElement(new int[] {nx, ny});
                }
            }
        }
        assertTrue("no way to " + x + "," + y, from[x][y] != -1);
        Vector steps = new Vector();
        for (int cx = x, cy = y; cx != hero.tile.x || cy != hero.tile.y;) {
            int d = from[cx][cy];
            steps.insertElementAt(new Integer(d), 0);
            cx -= dx[d];
            cy -= dy[d];
        }
        AppRun.Check still = new AppRun.Check() {
            public boolean ok() {
                return hero.x == hero.route.x && hero.y == hero.route.y; // a key counts once the last step is walked
            }
        };
        for (int i = 0; i < steps.size(); i++) {
            AppRun.waitUntil(still, 3000);
            final int tx = hero.tile.x, ty = hero.tile.y;
            int d = ((Integer) steps.elementAt(i)).intValue();
            if (d == 1) AppRun.up();
            else if (d == 2) AppRun.down();
            else if (d == 3) AppRun.left();
            else AppRun.right();
            AppRun.waitUntil(new AppRun.Check() {
                public boolean ok() {
                    return hero.tile.x != tx || hero.tile.y != ty;
                }
            }, 3000);
        }
        AppRun.waitUntil(still, 3000);
        assertEquals(x, hero.tile.x);
        assertEquals(y, hero.tile.y);
    }

    static Widget activeDeep(Widget w) {
        Widget a = w;
        while (a instanceof WidgetGroup && ((WidgetGroup) a).getActive() != null && ((WidgetGroup) a).getActive() != a) {
            a = ((WidgetGroup) a).getActive();
        }
        return a;
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
