package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class PositionEvent extends SizedElement 
{
  public PositionEvent(DataInputStream input) throws IOException 
  {
    width = 283;
    column = input.readShort();
    row = input.readShort();
  }


  public short column;

  public short row;

}
