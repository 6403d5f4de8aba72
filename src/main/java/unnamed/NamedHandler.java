package unnamed;

public final class NamedHandler {
	
	String name;
	ResponseListener handler;
	
	public NamedHandler(String name, ResponseListener handler){
		this.name=name;
		this.handler=handler;
	}
}
