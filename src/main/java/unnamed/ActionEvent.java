/*
 * Event of type 2 naming a target id and a value; the two-argument constructor leaves text null.
 */
package unnamed;

public final class ActionEvent extends Event{
	

	public int target;
	public int value;
	public String text;
	public Object data;

	
	public ActionEvent(int target, int value, String text)
	{
		this(target, value);
		this.text = text;
		
	}

	public ActionEvent(int target, int value)
	{
		super();
			type = 2;
			this.target = target;
			this.value = value;
	}

}
