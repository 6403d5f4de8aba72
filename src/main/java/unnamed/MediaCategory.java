/*
 * A plain id and name pair, with both fields set by its user after construction.
 */
package unnamed;

public final class MediaCategory
{

  public MediaCategory()
  {

  }

  public int id;

  public String name;

}
