/*
 * Plain holder for a media type's id, name and category id.
 */
package unnamed;

public final class MediaType
{
public int id;
public String name;
public int categoryId;
}
