/*
 * Places a view at a position and a mode; the constructor starts in mode 5 at randomPercent() plus
 * 100 on each axis.
 */
package unnamed;

public final class ViewPlacement {
	
	public View view;
	
	public int positionX;
	public int positionY;
	public int mode;
	
	public ViewPlacement (View view)
	{
		
		this.view = view;
		setMode(5, false);
		setPosition (MathUtil.randomPercent() + 100, MathUtil.randomPercent() + 100);
	}
	
	public final void setPosition(int x, int y)
	{
		positionX = x;
		positionY = y;
	}

	public final void setMode(int mode, boolean smooth)
	{
		this.mode = mode;
		// Modes 6 and 9 mirror the view. Modes 5 and 6 pick sequence 0 when smooth and 2
		// otherwise, and modes 9 and 10 pick 1 or 3. Any other mode sets only the field.
		switch(mode)
	{         
	case 5: 
		view.mirrored = false;
		view.setSequenceAll(smooth ? 0 : 2);
		break;
	case 6: 
		view.mirrored = true; 
		view.setSequenceAll(smooth ? 0 : 2);  
		break;                                                                                                                       
	case 9: 
		view.mirrored = true;
		view.setSequenceAll(smooth ? 1 : 3); 
		break;
	case 10: 
		view.mirrored = false; 
		view.setSequenceAll(smooth ? 1 : 3);
		break;
	}
	}

}
