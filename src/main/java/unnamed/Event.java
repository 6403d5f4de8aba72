package unnamed;

public abstract class Event {
    public int type;
    public int lifetime = 10;
}
