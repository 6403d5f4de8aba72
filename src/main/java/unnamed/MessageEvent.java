package unnamed;

public final class MessageEvent extends Event{
	

	public int target;
	public int value;
	public String text;
	public Object data;

	
	public MessageEvent(int target, int value, String text)
	{
		this(target, value);
		this.text = text;
		
	}

	public MessageEvent(int target, int value)
	{
		super();
			type = 2;
			this.target = target;
			this.value = value;
	}

}
