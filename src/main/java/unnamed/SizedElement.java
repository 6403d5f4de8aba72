package unnamed;

public abstract class SizedElement {
    public int width;
    public int height = 10;
}
