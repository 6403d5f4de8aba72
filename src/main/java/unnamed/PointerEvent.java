/*
 * An event of type 3 that carries the pointer position.
 */
package unnamed;

public final class PointerEvent extends Event {
  public PointerEvent(int px, int py) {
    super.type = 3;
    xPos = px;
    yPos = py;
  }
  public int xPos, yPos;
}
