package unnamed;

final class Cell2 {

    Cell2(int n) {
        this.index = n;
        this.listener = null;
        this.bounds = new ViewBounds((short)10000, (short)10000, (short)-10000, (short)-10000);
    }
    int index;
    ViewBounds bounds;
    public ChainedNode listener;
}
