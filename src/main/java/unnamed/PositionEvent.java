/*
 * An event of type 283 carrying a column and a row. Each is read as a signed 16-bit short, column
 * first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class PositionEvent extends Event 
{
  public PositionEvent(DataInputStream input) throws IOException 
  {
    type = 283;
    column = input.readShort();
    row = input.readShort();
  }


  public short column;

  public short row;

}
