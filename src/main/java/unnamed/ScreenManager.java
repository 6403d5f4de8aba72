/*
 * Singleton that decides which Screen is current: callers request a type, and update later builds
 * it through createScreen and calls its lifecycle hooks. A changed flag accepts only the first
 * request until update runs, and param carries an argument to screens that take one. Only
 * restart-driven updates push onto the stack, and type 0 pops back to the screen below.
 */
package unnamed;

import java.util.Vector;

public final class ScreenManager {
    private int currentType;
    private int previousType;
    private Vector stack;
    private Screen currentScreen;
    private static ScreenManager instance;
    /**
     * Set by the first accepted request and cleared by update (on the restart path only when a
     * screen was built); while set, setType and setTypeForced are ignored.
     */
    private boolean changed;
    /**
     * Makes the next update push the new screen on the stack instead of only replacing the current
     * one.
     */
    private boolean pendingReset;
    private int param;

    private ScreenManager() {
        currentScreen = null;
        currentType = -1;
        param = -1;
        previousType = -1;
        stack = new Vector();
        changed = false;
        pendingReset = false;
    }

    public final int getPreviousType() {
        return previousType;
    }

    public final boolean isChanged() {
        return changed;
    }

    public final void setTypeWithParam(int type, int p) {
        setType(type);
        // param is assigned even when setType ignores the request.
        param = p;
    }

    public final void setType(int type) {
        // A request for the type already current is dropped; setTypeForced accepts it, so the same
        // type can be rebuilt.
        if (type != currentType && !changed) {
            changed = true;
            previousType = currentType;
            currentType = type;
        }
    }

    public final void setTypeForced(int type) {
        if (!changed) {
            changed = true;
            previousType = currentType;
            currentType = type;
        }
    }

    /**
     * If a change is already pending or 33 is current, only the flag and param take effect.
     */
    public final void restart() {
        pendingReset = true;
        setType(33);
        param = 0;
    }

    public final Screen getCurrentScreen() {
        return currentScreen;
    }

    public final void update() {
        if (pendingReset) {
            pendingReset = false;
            // The outgoing screen is kept as the stack top and the new one is pushed above it, so
            // type 0 can return to it later; onHide is not called on this path.
            if (stack.isEmpty()) {
                stack.addElement(currentScreen);
            } else {
                stack.setElementAt(currentScreen, stack.size() - 1);
            }
            currentScreen = createScreen(currentType);
            // If no screen is built, changed stays set and further requests are ignored until
            // another update.
            if (currentScreen != null) {
                changed = false;
                currentScreen.onShow();
                stack.addElement(currentScreen);
            }
        } else {
            if (currentScreen != null) {
                currentScreen.onHide();
            }
            // Type 0 removes the first occurrence of the top object and resumes the new top; at
            // least two entries are needed, since lastElement throws on an empty Vector.
            if (currentType == 0) {
                stack.removeElement(stack.lastElement());
                currentScreen = (Screen)stack.lastElement();
                if (currentScreen instanceof Screen) {
                    currentScreen.onResume();
                }
                changed = false;
                return;
            }
            // The new screen is not pushed, so the stack top still refers to the last screen a
            // restart pushed.
            currentScreen = createScreen(currentType);
            changed = false;
            if (currentScreen != null) {
                currentScreen.onShow();
            }
        }
    }

    /**
     * Empties and drops the stack; the singleton instance is kept.
     */
    public final void clear() {
        if (stack != null) {
            stack.removeAllElements();
            stack = null;
        }
    }

    public static synchronized ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    /**
     * Types with no case, such as 0, 7 and 17 to 21, yield null.
     */
    private Screen createScreen(int type) {
        Screen screen = null;
        switch (type) {
            case 1:
                screen = new LogoScreen();
                break;
            case 2:
                screen = new RenraraLogoScreen();
                break;
            case 3:
                screen = new TermsScreen();
                break;
            case 4:
                screen = new SplashScreen();
                break;
            case 5:
                screen = new RegistrationScreen();
                break;
            case 6:
                screen = new AvatarScreen(param);
                break;
            case 8: // 0x08
                screen = new MainMenuScreen();
                break;
            case 9: // 0x09
                screen = new LoginScreen();
                break;
            case 10: // 0x0A
                screen = new LobbyScreen();
                break;
            case 11: // 0x0B
                screen = new HandsetCheckScreen();
                break;
            case 12: // 0x0C
                screen = new LobbyMenuScreen();
                break;
            case 13: // 0x0D
                screen = new CityScreen();
                break;
            case 14: // 0x0E
                screen = new MapScreen();
                break;
            case 15: // 0x0F
                screen = new MediaCentreScreen(param);
                break;
            case 16: // 0x10
                screen = new QuizChallengeScreen(param);
                break;
            case 22: // 0x16
                screen = new RegisterScreen();
                break;
            case 23: // 0x17
                // Type 23 builds an error DialogBox showing GameView's error text, or a default
                // when that text is empty, with GameView.afterErrorType as its resultCode.
                GameView.getInstance().setPaused(false);
                String err = "Security exception";
                if (GameView.getError().length() != 0) {
                    err = GameView.getError();
                }
                DialogBox dialog = new DialogBox(null, 0, err, 9);
                TiledItem gradient = new TiledItem(new Rect(0, 0, 240, 320), "bkGradient", true, 3);
                if (!dialog.isShown()) {
                    dialog.background = gradient;
                }
                dialog.resultCode = GameView.afterErrorType;
                screen = dialog;
                break;
            case 24: // 0x18
                screen = new FileListScreen(param);
                break;
            case 25: // 0x19
                screen = new CategoryListScreen(param);
                break;
            case 26: // 0x1A
                screen = new AuctionScreen();
                break;
            // Types 27, 28 and 40 all open FriendScreen, differing only in the second argument 0,
            // 1 and 2.
            case 27: // 0x1B
                screen = new FriendScreen(param, 0);
                break;
            case 28: // 0x1C
                screen = new FriendScreen(param, 1);
                break;
            case 32: // 0x20
                screen = new PhotoUploadForm(param);
                break;
            case 33: // 0x21
                screen = new FileDownloadScreen(param);
                break;
            case 34: // 0x22
                screen = new ConnectivityScreen(param, 0);
                break;
            case 35: // 0x23
                screen = new ConnectivityScreen(param, 1);
                break;
            case 37: // 0x25
                screen = new MailboxScreen(param);
                break;
            case 38: // 0x26
                screen = new InputScreen(param);
                break;
            case 39: // 0x27
                screen = new ServerListForm(param);
                break;
            case 40: // 0x28
                screen = new FriendScreen(param, 2);
                break;
            case 41: // 0x29
                screen = new JadWarningScreen();
                break;
            // Types 48 to 53 open QuizRankingScreen with second argument 2, 1, 0 in turn, and
            // third 12 for 48 to 50 and 14 for 51 to 53.
            case 48: // 0x30
                screen = new QuizRankingScreen(param, 2, 12);
                break;
            case 49: // 0x31
                screen = new QuizRankingScreen(param, 1, 12);
                break;
            case 50: // 0x32
                screen = new QuizRankingScreen(param, 0, 12);
                break;
            case 51: // 0x33
                screen = new QuizRankingScreen(param, 2, 14);
                break;
            case 52: // 0x34
                screen = new QuizRankingScreen(param, 1, 14);
                break;
            case 53: // 0x35
                screen = new QuizRankingScreen(param, 0, 14);
                break;
        }
        return screen;
    }
}
