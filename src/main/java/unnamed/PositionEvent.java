package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class PositionEvent extends SizedElement 
{
  public PositionEvent(DataInputStream input) throws IOException 
  {
    width = 283;
    xPos = input.readShort();
    yPos = input.readShort();
  }


  public short xPos;

  public short yPos;

}
