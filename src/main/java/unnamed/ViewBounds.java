package unnamed;

/** an axis-aligned box in map pixels */
public final class ViewBounds {
	public short left;
	public short top;
	public short right;
	public short bottom;

	public ViewBounds() {
	}

	public ViewBounds(short left, short top, short right, short bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
