package unnamed;

/**
 * Event type 1, which ConnectScreen casts back to read keyCode and keyAction.
 */
public final class KeyPressEvent
extends Event {

    public int keyCode;
    public int keyAction;

    public KeyPressEvent(int key, int type) {
        this.keyCode = key;
        this.keyAction = type;
        this.type = 1;
    }
}
