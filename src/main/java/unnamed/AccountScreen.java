package unnamed;

import java.io.IOException;
import java.util.Date;

import javax.microedition.lcdui.Graphics;

// "My account" overlay: asks the server for the account data (answered by AccountInfo, 301) and lists it;
// Back closes it with ActionEvent(id, 2).
public final class AccountScreen extends MessageBox {

    private GameSettings settings;

    public AccountScreen(Screen parent, int id) {
        super(parent, id,
              GameSettings.getInstance().getString(173),
              GameSettings.getInstance().getString(174),
              4, null, 2, false);

        this.settings = GameSettings.getInstance();

        reservedHeight = 180;
    }

    private void sendAccountRequest() {
        try {
            byte[] packet = PacketFactory.createAccountRequest(settings.getUserId(), settings.getSessionId());
            GameView.openConnection(false).enqueue(packet);
            GameView.getInstance().showDialog("Connecting ...", 160000L);
        } catch (IOException e) {
            e.printStackTrace();
            showError("Can't establish connection to the server");
        }
    }

    private void addLine(int id, String text) {
        ScrollingTextWidget item = new ScrollingTextWidget(id, text, new Rect(0, 0, 180, 16), 0);
        PanelStyle style = new PanelStyle(-1, -1, -1);
        style.setAllMargins(-1);
        style.setBorderSides(0);
        item.setImages(style, style);
        item.setAlignment(6);
        addItem(item);
    }

    public boolean handleEvent(Event event) {
        switch (event.type) {
            case 2: {
                if (((ActionEvent) event).target == 4355342) {
                    closeDialog();
                    sendResult(2);
                    return true;
                }
                break;
            }

            case 6: {
                GameView.getInstance().setPaused(false);
                showError("Can't establish connection to the server");
                return true;
            }

            // the account data
            case 301: {
                AccountInfo account = (AccountInfo) event;
                itemList.clearChildren();
                addLine(1, account.name);
                addLine(2, "Credit: " + account.credit);
                if (account.timestamp != 0) {
                    addLine(3, new Date(account.timestamp).toString());
                }
                layout();
                GameView.getInstance().setPaused(false);
                return true;
            }

            case 306: {
                ResponseEvent response = (ResponseEvent) event;
                if (response.code == 2094) {
                    GameView.getInstance().setPaused(false);
                    if (response.status != 0) {
                        showError(response.message);
                    }
                    return true;
                }
                break;
            }
        }
        return super.handleEvent(event);
    }

    private void showError(String message) {
        addChild(new DialogBox(this, 4355342, message, 9));
    }

    public void onShow() {
        super.onShow();
        sendAccountRequest();
    }

    public void paint(Graphics g) {
        super.paint(g);
        super.paintOverlay(g);
    }
}
