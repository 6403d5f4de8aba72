/*
 * Start-up screen that decides where to go next and, on first run, downloads and shows the terms
 * and conditions. onShow checks saved settings first: saved connection settings lead straight on,
 * and a stored terms record skips the download. Otherwise the terms page is fetched with this
 * screen as the ResponseListener. onData and onError each add a DialogBox, and its choice comes
 * back to handleEvent as an ActionEvent. handleEvent then accepts, retries, or sends the game to
 * screen type 18.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TermsScreen extends Screen implements ResponseListener {

    private byte[] state;

    public TermsScreen() {
        super(0, new Rect(0, 0, 240, 320), 0, Screen.defaultStyle, 0);
        this.state = new byte[]{(byte) 2, (byte) 0};
        GameSettings.getInstance().deleteStaleRecordStores();
        GameSettings.getInstance();
    }

    public final void onShow() {
        GameView.afterErrorType = 18;
        GameSettings s = GameSettings.getInstance();
        GameSettings.loadHandsetConfig();
        // With connection settings present, a failed game config load goes to screen type 11, and
        // a non-negative connection type goes to type 8. Otherwise no screen change is made.
        if (s.loadConnectionSettings()) {
            if (!s.loadGameConfig()) {
                ScreenManager.getInstance().setType(11);
            } else if (s.getConnectionType() >= 0) {
                ScreenManager.getInstance().setType(8);
            }
        } else {
            GameSettings.getInstance();
            if (!GameSettings.hasTermsRecord()) {
                this.init();
                DialogBox msg = Screen.createDialog("Terms and Conditions", null, "icons_all_blackbg_8bit", 17);
                this.addChild(msg);
                super.onShow();
                this.openTermsPage();
            } else {
                ScreenManager.getInstance().setTypeWithParam(35, 11);
            }
        }
    }

    private void openTermsPage() {
        // The view is paused before the download starts; the data path and the error path both
        // unpause it again.
        GameView.getInstance().setPaused(true);
        try {
            new HttpDownloader("http://www.gameterms.example/icterms/", this);
        } catch (Exception e) {
            this.showConnectionError();
            e.printStackTrace();
        }
    }

    public final void onError(Throwable t) {
        this.showConnectionError();
    }

    private void showConnectionError() {
        DialogBox dlg = new DialogBox(this, 2, "Can't establish connection to the server", 24);
        dlg.setButtonLabels("Retry", "Cancel");

        this.addChild(dlg);
        GameView.getInstance().setPaused(false);
    }

    public final void onData(byte[] data) {
        GameView.getInstance().setPaused(false);
        GameView.getInstance().showDialog("Loading Terms and Conditions", 10000000L);
        // Each byte becomes one char; bytes above 127 come out as chars from U+FF80 upward,
        // because the byte is sign-extended.
        StringBuffer sb = new StringBuffer(data.length);
        for (int i = 0; i < data.length; i++) {
            sb.append((char) data[i]);
        }
        DialogBox dlg = new DialogBox(this, 3, sb.toString(), 2);
        dlg.setButtonLabels("Accept", "Decline");

        this.addChild(dlg);
        GameView.getInstance().setPaused(false);
    }

    public final void onProgress(int percent) {
        // A progress of 42 shows as "42%".
        GameView.getInstance().setSplashText(new StringBuffer().append(percent).append("%").toString());
    }

    public final boolean handleEvent(Event ev) {
        switch (ev.type) {
            case 2:
                ActionEvent a = (ActionEvent) ev;
                // Target 2 is the connection error dialog, 3 the terms dialog, and 513 is handled
                // like 2. Value 1 on targets 2 or 513 retries the download. Value 4 on the terms
                // dialog stores the terms record and moves on. Any other value goes to screen type
                // 18. Every action event returns true, even for other targets.
                switch (a.target) {
                    case 2:
                        if (a.value == 1) {
                            this.openTermsPage();
                            break;
                        }
                        ScreenManager.getInstance().setType(18);
                        break;
                    case 3:
                        if (a.value == 4) {
                            GameSettings.getInstance();
                            GameSettings.createTermsRecord();
                            ScreenManager.getInstance().setTypeWithParam(35, 11);
                        } else {
                            ScreenManager.getInstance().setType(18);
                        }
                        break;
                    case 513:
                        if (a.value == 1) {
                            this.openTermsPage();
                            break;
                        }
                        ScreenManager.getInstance().setType(18);
                        break;
                }
                return true;
            case 4:
                // Item events are consumed here, so none reach the base Screen.
                return true;
        }
        return super.handleEvent(ev);
    }

    public final void paint(Graphics dc) {
        super.paint(dc);
        super.paintOverlay(dc);
    }
}
