package unnamed;

public final class NamedValue
{

  public NamedValue()
  {

  }

  public int id;

  public String name;

}
