package unnamed;

public final class ItemEvent extends SizedElement {
    public Widget2 item;

    public ItemEvent(Widget2 item) {
        this.item = item;
        width = 4;
    }
}
