package unnamed;

public final class NamedHandler {
	
	String name;
	MessageHandler handler;
	
	public NamedHandler(String name, MessageHandler handler){
		this.name=name;
		this.handler=handler;
	}
}
