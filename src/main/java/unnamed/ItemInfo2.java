package unnamed;

public final class ItemInfo2
{
public int id;
public String name;
public int count;
}
