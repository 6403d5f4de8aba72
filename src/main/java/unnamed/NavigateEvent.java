package unnamed;

public final class NavigateEvent
extends SizedElement {

    public int screenId;
    public Widget2 target;

    public NavigateEvent(int id, Widget2 w) {
        this.width = 10;
        this.screenId = id;
        this.target = w;
    }
}
