package unnamed;

public final class ItemEvent extends Event {
    public Widget2 item;

    public ItemEvent(Widget2 item) {
        this.item = item;
        type = 4;
    }
}
