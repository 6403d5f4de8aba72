/*
 * Mutable pair of an integer code and its text, with no behaviour.
 */
package unnamed;

public final class CodeLabel {
    public int code;
    public String text;

    public CodeLabel(int code, String text) {
        this.code = code;
        this.text = text;
    }
}
