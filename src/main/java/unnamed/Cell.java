package unnamed;

/** a grid cell of the city map, or the pixel position of one */
public final class Cell {
	public int x;
	public int y;

	public Cell(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
