/*
 * Mutable pair of an integer id and its text, with no behaviour.
 */
package unnamed;

public final class IdLabel {
    public int id;
    public String text;

    public IdLabel(int id, String text) {
        this.id = id;
        this.text = text;
    }
}
