/*
 * Mutable holder for two bytes, with public fields and no behaviour.
 */
package unnamed;

public final class BytePair {
    public byte    first;
    public byte    second;
}
