package unnamed;

/**
 * Event type 10, carrying the sender's id and the sender widget.
 */
public final class NavigateEvent
extends Event {

    public int screenId;
    public Widget target;

    public NavigateEvent(int id, Widget w) {
        this.type = 10;
        this.screenId = id;
        this.target = w;
    }
}
