package unnamed;

public final class PointerEvent extends SizedElement {
  public PointerEvent(int px, int py) {
    super.width = 3;
    xPos = px;
    yPos = py;
  }
  public int xPos, yPos;
}
