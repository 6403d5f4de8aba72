package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

// Purchase confirmation. Shows the chosen payment option, sends the purchase of kind (1 item, 2 credit pack,
// 3/4 subscription, 5 friend credit) with its data, waits for the 306 reply and answers the parent with
// ActionEvent(id, 1) when done (data = the server's note, if any), (id, 7, text) on error, (id, 2) on cancel.
public final class MenuScreen extends Screen
{
    private Screen parentScreen;
    private int kind;
    private byte[] data;
    private BlobRecord payOption;
    private GameSettings settings;
    private boolean sent;

    public MenuScreen(Screen parent, int id, int kind, byte[] data, BlobRecord payOption) {
        super(id, new Rect(0, 0, 240, 320), 0, Screen.defaultStyle, 0);
        this.parentScreen = parent;
        this.kind = kind;
        this.data = data;
        this.payOption = payOption;
        this.settings = GameSettings.getInstance();
    }

    public static byte[] encodeIntOnly(int value) {
        byte[] out = new byte[4];
        putInt(out, 0, value);
        return out;
    }

    public static byte[] encodeInt(int value) {
        return encodeIntOnly(value);
    }

    public static byte[] encodeTwoInts(int first, int second) {
        byte[] out = new byte[8];
        putInt(out, 0, first);
        putInt(out, 4, second);
        return out;
    }

    private static void putInt(byte[] out, int at, int value) {
        out[at] = (byte) (value >> 24);
        out[at + 1] = (byte) (value >> 16);
        out[at + 2] = (byte) (value >> 8);
        out[at + 3] = (byte) value;
    }

    public final void onShow() {
        super.onShow();
        if (hasDialog() || sent) {
            return;
        }
        String option;
        switch (payOption.type) {
            case 0:
                option = "ic credit";
                break;
            case 1:
                option = settings.getString(117);
                break;
            case 2:
                option = settings.getString(116);
                break;
            default:
                option = "";
                break;
        }
        DialogBox confirm = new DialogBox(this, 1, option + " (" + payOption.label + ")\n\nConfirm the purchase?", 2);
        confirm.setButtonLabels("Yes", "No");
        addChild(confirm);
    }

    private void sendPurchase() {
        sent = true;
        GameView.getInstance().showDialogWithParam("Connecting ...", 160000L, 5462);
        try {
            GameView.openConnection(false).enqueue(PacketFactory.createPurchasePacket(settings.getUserId(),
                    settings.getSessionId(), kind, data, payOption.type, payOption.data));
        } catch (IOException e) {
            e.printStackTrace();
            GameView.getInstance().setPaused(false);
            answer(7, "Can't establish connection to the server");
        }
    }

    private void answer(int value, String text) {
        ActionEvent ev = new ActionEvent(id, value, text);
        if (value == 1 && text != null && text.length() > 0) {
            ev.data = text;
        }
        if (parentScreen.getOverlay() == this) {
            parentScreen.closeDialog(); // done: the parent shows what follows in its place
        }
        parentScreen.handleEvent(ev);
        if (value == 7 && parentScreen instanceof ServerListForm) { // its answer closes the step: the text goes in its message dialog
            parentScreen.showDialog(new DialogBox(parentScreen, 10013, text, 9));
        }
    }

    public final boolean handleEvent(Event event) {
        switch (event.type) {
            case 2: {
                ActionEvent action = (ActionEvent) event;
                if (action.target == 1) {
                    closeDialog();
                    if (action.value == 4) {
                        sendPurchase();
                    } else {
                        answer(2, null);
                    }
                    return true;
                }
                break;
            }
            case 6: {
                if (((IntMessage) event).value == 5462) {
                    GameView.getInstance().setPaused(false);
                    answer(7, "Can't establish connection to the server");
                    return true;
                }
                break;
            }
            case 306: {
                ResponseEvent response = (ResponseEvent) event;
                if (response.code == 2095) {
                    GameView.getInstance().setPaused(false);
                    if (response.status == 0) {
                        answer(1, response.message);
                    } else {
                        answer(7, response.message);
                    }
                    return true;
                }
                break;
            }
        }
        return super.handleEvent(event);
    }

    public final void paint(Graphics g) {
        super.paint(g);
        super.paintOverlay(g);
    }
}
