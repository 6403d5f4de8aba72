package unnamed;

public abstract class SizedElement {
    public int width;
    public int lifetime = 10;
}
