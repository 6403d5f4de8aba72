/*
 * Mutable int holder, zero unless a starting value is given.
 */
package unnamed;

public final class IntBox {

    public IntBox() {
        value = 0;
    }

    public IntBox(int value) {
        this.value = value;
    }

    public int value;
}
