/*
 * Stores two indices in order, so Range(7, 3) gives min 3 and max 7.
 */
package unnamed;

public final class Range {
  public Range(int fromIdx, int toIdx) {
    min = Math.min(fromIdx, toIdx);
    max = Math.max(fromIdx, toIdx);
  }
  public int min, max;
}
