package unnamed;

public final class NavigateEvent
extends Event {

    public int screenId;
    public Widget2 target;

    public NavigateEvent(int id, Widget2 w) {
        this.type = 10;
        this.screenId = id;
        this.target = w;
    }
}
