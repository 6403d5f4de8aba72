/*
 * Event of type 4 that carries the selected widget to the screen handlers.
 */
package unnamed;

public final class ItemEvent extends Event {
    public Widget item;

    public ItemEvent(Widget item) {
        this.item = item;
        type = 4;
    }
}
