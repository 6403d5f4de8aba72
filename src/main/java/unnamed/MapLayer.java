/*
 * Holds a layer index, a ViewBounds built from (10000, 10000, -10000, -10000), and the head of a
 * LayerNode list, which starts null.
 */
package unnamed;

final class MapLayer {

    MapLayer(int n) {
        this.index = n;
        this.nodes = null;
        this.bounds = new ViewBounds((short)10000, (short)10000, (short)-10000, (short)-10000);
    }
    int index;
    ViewBounds bounds;
    public LayerNode nodes;
}
