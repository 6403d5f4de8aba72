package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 17: the game jobs J12 (auction, i-Bid), J13 (quiz, i-Quiz) and J14 (quiz rankings and past games), driven
 * from the lobby's main menu (LobbyMenuScreen) with the keys a user presses; then the rules they rest on. The jobs run
 * in name order: J14 lists the game J13 played; the refused bid logs in as carol01 (no credit) last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest {
    /** The stand-in's quiz (stubs/server/standin-data.txt): question -> its right answer. */
    static final java.util.Map<String, String> RIGHT = new java.util.HashMap<String, String>();

    @BeforeClass
    public static void startApp() throws Exception {
        for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("stubs/server/standin-data.txt"))) {
            String[] p = line.split(" \\| ");
            if (p[0].equals("quiz")) RIGHT.put(p[2], p[2 + Integer.parseInt(p[7].trim())]);
        }
        AppRun.start();
        AppRun.loginToLobby("alice01", "alice1");
    }

    @Test
    public void j12_bidOnAnAuctionItemThenSeeMyBids() throws Exception {
        openFromMenu(405, 2); // Services -> Auction
        final Screen categories = AppRun.waitScreen(CategoryListScreen.class);
        focusLabel(categories, "Tickets");
        java.lang.reflect.Field marker = ChoiceItem.class.getDeclaredField("hint");
        marker.setAccessible(true);
        assertEquals("the row's number in its square", "2", marker.get(categories.getActive()));
        AppRun.fire();
        final Screen auction = AppRun.waitScreen(AuctionScreen.class);
        waitText(auction, "Concert ticket");
        assertTrue("the finished auction is listed too", text(auction).indexOf("Cinema pass") >= 0);
        AppRun.focus(503); // Concert ticket: 250 credits, steps of 25
        AppRun.fire();
        waitDialog(auction, 263); // details: "Place a bid" is checked
        AppRun.softLeft();
        MessageBox steps = (MessageBox) waitDialog(auction, 264);
        assertEquals("bid steps the stand-in allows for 500 credits", "275 credits|300 credits|325 credits|",
                text(steps.itemList).replaceAll(" *\\| *", "|").trim());
        checkOption(1); // 300 credits
        AppRun.softLeft();
        waitDialog(auction, 265);
        assertTrue(text(auction.getOverlay()).indexOf("Your bid was placed.") >= 0);
        AppRun.softLeft();
        waitText(auction, "Price: 300");
        assertTrue("the stand-in now names alice's nick as top bidder", text(auction).indexOf("highest bid by Alice") >= 0);
        assertTrue("coins left after the bid", text(auction).indexOf("200 credits") >= 0);
        assertTrue(AppRun.serverLog().indexOf("type 2091 (25 bytes) user alice01") >= 0);

        AppRun.focus(258); // "My bids"
        AppRun.fire();
        Screen myBids = waitDialog(auction, 512);
        waitText(myBids, "Concert ticket");
        AppRun.softRight();
        waitNoDialog(auction);
        AppRun.softRight();
        focusLabel(AppRun.waitScreen(CategoryListScreen.class), "Gadgets");
        AppRun.fire();
        Screen gadgets = AppRun.waitScreen(AuctionScreen.class);
        waitText(gadgets, "MP3 player");
        assertTrue("the second category's rows hold their own items' pictures",
                ShopJobsTest.images().containsKey("iBidImage501") && ShopJobsTest.images().containsKey("iBidImage502"));
        AppRun.softRight();
        AppRun.waitScreen(CategoryListScreen.class);
        AppRun.softRight();
        Screen main = AppRun.waitScreen(LobbyMenuScreen.class);
        waitDialog(main, 121); // back on the auction submenu
        option(1); // running auctions
        AppRun.softLeft();
        Screen running = waitDialog(main, 512);
        waitText(running, "Price: 300");
        AppRun.softRight();
        waitDialog(main, 121);
        assertFalse("the list is closed under the submenu", text(main.getOverlay()).indexOf("Concert ticket") >= 0);
        AppRun.softRight();
        waitNoDialog(main);
    }

    @Test
    public void j13_playTheQuizAnsweringThreeOfFiveRight() throws Exception {
        openFromMenu(404, 1); // Quiz -> Quiz challenge
        final Screen quiz = AppRun.waitScreen(QuizChallengeScreen.class);
        waitDialog(quiz, 100);
        assertTrue(text(quiz.getOverlay()).indexOf("Alice against Quiz Master") >= 0);
        AppRun.softLeft(); // Start
        waitDialog(quiz, 101);
        checkOption(0); // Hard
        AppRun.softLeft();
        waitDialog(quiz, 102);
        AppRun.softLeft(); // Play
        for (int round = 0; round < 5; round++) {
            MessageBox question = (MessageBox) waitDialog(quiz, 103);
            String right = null;
            for (java.util.Map.Entry<String, String> q : RIGHT.entrySet()) if (text(question).indexOf(q.getKey()) >= 0) right = q.getValue();
            int answer = -1;
            for (int i = 0; i < question.itemList.children.length; i++) {
                boolean isRight = question.itemList.children[i].getLabel().trim().equals(right);
                if (isRight == round < 3) answer = question.itemList.children[i].id;
            }
            checkOption(answer);
            AppRun.softLeft(); // Submit
            waitUntilGone(quiz, question);
        }
        waitDialog(quiz, 105);
        assertTrue(text(quiz.getOverlay()), text(quiz.getOverlay()).indexOf("Well done, 3 right answers!") >= 0);
        String log = AppRun.serverLog();
        assertEquals("five answers sent", 5, count(log, "type 2081 (12 bytes) user alice01"));
        GameSettings settings = GameSettings.getInstance();
        assertTrue(settings.loadSessions());
        assertEquals("the challenge is kept in IQuizSesions with its difficulty", 0, settings.getLastSession().difficulty);
        AppRun.softRight(); // Exit
        AppRun.waitScreen(LobbyMenuScreen.class);

        // the city lists the kept challenges: City -> Townsquare, side menu Quiz -> History
        openFromMenu(401, -1);
        AppRun.waitScreen(CityScreen.class);
        AppRun.fire();
        final Screen map = AppRun.waitScreen(MapScreen.class);
        waitNoDialog(map);
        cityMenu(map, 105, 118);
        waitText(map.getOverlay(), "(virtual)");
        assertEquals("one line a kept challenge", settings.getSessions().length, count(text(map.getOverlay()), "(virtual)"));
        AppRun.fire(); // a line closes the list
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return !map.hasDialog() || text(map.getOverlay()).indexOf("(virtual)") < 0;
            }
        }, 5000);
        cityMenu(map, 106, 109); // Leave -> back to the lobby
        AppRun.softLeft(); // Yes
        AppRun.waitScreen(LobbyMenuScreen.class);
    }

    @Test
    public void j14_pastGamesOpenTheirDetailsAndRankingsStartAChallenge() throws Exception {
        openFromMenu(404, 2); // Quiz -> My games
        Screen games = AppRun.waitScreen(QuizRankingScreen.class);
        waitText(games, "3 right");
        assertTrue(text(games).indexOf("5 questions, won") >= 0);
        AppRun.focus(0);
        AppRun.fire();
        waitUntilScreenChanged(games);
        Screen detail = AppRun.screen();
        waitText(AppRun.screen(), "Alice: 5 questions");
        assertTrue(text(AppRun.screen()).indexOf("score 3, won") >= 0);
        AppRun.softRight();
        waitUntilScreenChanged(detail);
        waitText(AppRun.screen(), "3 right");
        AppRun.softRight();
        AppRun.waitScreen(LobbyMenuScreen.class);

        openFromMenu(404, 3); // Quiz -> Rankings
        Screen rankings = AppRun.waitScreen(QuizRankingScreen.class);
        waitText(rankings, "Alice: 3 points (#1)");
        assertTrue(AppRun.serverLog().indexOf("type 2062 (8 bytes) user alice01") >= 0);
        AppRun.focus(518);
        AppRun.fire(); // the button starts a challenge
        Screen quiz = AppRun.waitScreen(QuizChallengeScreen.class);
        waitDialog(quiz, 100);
        AppRun.softRight(); // Back
        AppRun.waitScreen(LobbyMenuScreen.class);
    }

    @Test
    public void rules_quizSessionsKeepTheLastFiveChallenges() throws Exception {
        GameSettings settings = GameSettings.getInstance();
        settings.loadSessions();
        for (int i = 1; i <= 6; i++) settings.addSession(new QuizSession(i, 1000L * i, (byte) (i & 1)));
        settings.saveSessions();
        assertEquals("saving empties the list in memory", 0, settings.getSessions().length);
        assertTrue(settings.loadSessions());
        QuizSession[] kept = settings.getSessions();
        assertEquals(5, kept.length);
        assertEquals("the oldest was dropped", 2, kept[0].opponentId);
        assertEquals(6, settings.getLastSession().opponentId);
        assertEquals(6000L, settings.getLastSession().time);
        assertEquals(0, settings.getLastSession().difficulty);
    }

    @Test
    public void rules_auctionTimeLeftAndPagesAreReadAsSent() throws Exception {
        assertEquals("1 day 2 hours ", AuctionScreen.formatDuration(1440 + 120 + 5));
        assertEquals("2 days 1 hour ", AuctionScreen.formatDuration(2 * 1440 + 60));
        assertEquals("1 hour ", AuctionScreen.formatDuration(60));
        assertEquals("59 minutes", AuctionScreen.formatDuration(59));
        assertEquals("1 minute", AuctionScreen.formatDuration(1));
        assertEquals("a finished auction has no time left", "", AuctionScreen.formatDuration(-1));

        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeInt(120); // credit
        o.writeByte(1); // may bid
        o.writeInt(-1); // no previous page
        o.writeInt(2); // next page
        o.writeByte(1);
        o.writeInt(77);
        o.writeUTF("Lamp");
        o.writeInt(40);
        o.writeUTF("no bids yet");
        o.writeInt(90);
        o.writeInt(3);
        o.write(new byte[] {1, 2, 3});
        o.writeInt(0);
        o.writeUTF("");
        assertEquals("the page's item as the auction lists it", "Lamp",
                new AuctionPage(new DataInputStream(new ByteArrayInputStream(b.toByteArray()))).parts[0].name);

        byte[] bad = b.toByteArray();
        bad[13] = (byte) -1; // item count
        try {
            new AuctionPage(new DataInputStream(new ByteArrayInputStream(bad)));
            fail("a negative item count is refused");
        } catch (IOException expected) {
        }
    }

    @Test
    public void z_bidRefusedForWantOfCredit() throws Exception {
        Screen main = AppRun.screen();
        for (int i = 0; i < 20 && AppRun.screen().getActive().id != 400; i++) AppRun.right();
        AppRun.fire();
        waitDialog(main, 110);
        AppRun.softLeft();
        AppRun.login("carol01", "carol1");
        AppRun.joinFirstLobby();
        openFromMenu(405, 2);
        Screen categories = AppRun.waitScreen(CategoryListScreen.class);
        focusLabel(categories, "Gadgets");
        AppRun.fire();
        Screen auction = AppRun.waitScreen(AuctionScreen.class);
        waitText(auction, "MP3 player");
        assertTrue("carol has no coins", text(auction).indexOf("0 credits") >= 0);
        AppRun.focus(501);
        AppRun.fire();
        waitDialog(auction, 274);
        assertTrue(text(auction.getOverlay()).indexOf("You need credit to bid. Buy credit?") >= 0);
        AppRun.softRight(); // No
        waitNoDialog(auction);
        String log = AppRun.serverLog();
        assertTrue(log.indexOf("type 2067 (20 bytes) user carol01") >= 0);
        assertTrue("no details asked for without credit", log.indexOf("type 2066 (16 bytes) user carol01") < 0);
    }

    // ---- helpers: the keys a user presses to reach a screen or a dialog's option

    /** On LobbyMenuScreen: turns the dial to the item and opens it, then chooses the submenu's option. */
    static void openFromMenu(int item, int submenuOption) throws Exception {
        Screen main = AppRun.waitScreen(LobbyMenuScreen.class);
        waitNoDialog(main);
        for (int i = 0; i < 20 && AppRun.screen().getActive().id != item; i++) AppRun.right();
        assertEquals(item, AppRun.screen().getActive().id);
        AppRun.fire();
        if (submenuOption < 0) return;
        waitUntilDialog(main);
        option(submenuOption);
        AppRun.softLeft();
    }

    /** On the city map: slides the side menu in, opens the entry's submenu and chooses its item. */
    static void cityMenu(Screen map, int entry, int item) throws Exception {
        java.lang.reflect.Field f = MapScreen.class.getDeclaredField("menu");
        f.setAccessible(true);
        final AnimatedList menu = (AnimatedList) f.get(map);
        if (!menu.active) {
            AppRun.fire(); // where the hero stands there is no place: the menu slides in
            AppRun.waitUntil(new AppRun.Check() {
                public boolean ok() {
                    return menu.active;
                }
            }, 3000);
        }
        for (int i = 0; i < 12 && menu.getActive().id != entry; i++) {
            if (map.hasDialog()) AppRun.left();
            AppRun.down();
        }
        if (!map.hasDialog()) AppRun.right();
        for (int i = 0; i < 8 && map.getOverlay().getActive().id != item; i++) AppRun.down();
        assertEquals(item, map.getOverlay().getActive().id);
        AppRun.fire();
    }

    /** Moves the focus in the open dialog down to the option with this id. */
    static void option(int id) throws Exception {
        for (int i = 0; i < 20; i++) {
            Widget w = AppRun.screen().getOverlay().getActive();
            if (w != null && w.id == id && w.getParent() != null && w.getParent().id == 102) return;
            AppRun.down();
        }
        throw new AssertionError("no option " + id + " in " + text(AppRun.screen().getOverlay()));
    }

    /** Focuses an option of a choice dialog and ticks it. */
    static void checkOption(int id) throws Exception {
        option(id);
        CheckBox box = (CheckBox) AppRun.screen().getOverlay().getActive();
        if (!box.checked) AppRun.fire();
        assertTrue(box.checked);
    }

    static void focusLabel(final Screen s, final String label) throws Exception {
        waitText(s, label);
        for (int i = 0; i < 20; i++) {
            Widget w = s.getActive();
            if (w != null && label.equals(w.getLabel())) return;
            AppRun.down();
        }
        throw new AssertionError("no " + label);
    }

    static String text(Widget w) {
        StringBuffer sb = new StringBuffer();
        if (w.getLabel() != null) sb.append(w.getLabel()).append(" | ");
        if (w instanceof WidgetGroup) {
            Widget[] c = ((WidgetGroup) w).children;
            for (int i = 0; i < c.length; i++) sb.append(text(c[i]));
        }
        if (w instanceof Screen && ((Screen) w).getOverlay() != null) sb.append(text(((Screen) w).getOverlay()));
        return sb.toString();
    }

    static int count(String s, String part) {
        int n = 0;
        for (int at = s.indexOf(part); at >= 0; at = s.indexOf(part, at + 1)) n++;
        return n;
    }

    static void waitText(final Widget w, final String part) throws Exception {
        try {
            AppRun.waitUntil(new AppRun.Check() {
                public boolean ok() {
                    return text(w).indexOf(part) >= 0 && !AppRun.paused();
                }
            }, 30000);
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + part + "\" in " + text(w));
        }
    }

    static Screen waitDialog(final Screen s, final int id) throws Exception {
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return s.getOverlay() != null && s.getOverlay().id == id && !AppRun.paused();
            }
        }, 30000);
        Thread.sleep(200);
        return s.getOverlay();
    }

    static void waitUntilDialog(final Screen s) throws Exception {
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return s.hasDialog();
            }
        }, 30000);
        Thread.sleep(200);
    }

    static void waitNoDialog(final Screen s) throws Exception {
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return !s.hasDialog() && !AppRun.paused();
            }
        }, 30000);
        Thread.sleep(200);
    }

    static void waitUntilGone(final Screen s, final Screen dialog) throws Exception {
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return s.getOverlay() != dialog;
            }
        }, 30000);
    }

    static void waitUntilScreenChanged(final Screen old) throws Exception {
        AppRun.waitUntil(new AppRun.Check() {
            public boolean ok() {
                return AppRun.screen() != old && AppRun.screen() != null;
            }
        }, 30000);
        Thread.sleep(300);
    }
}
