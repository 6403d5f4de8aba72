package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender extends Thread {
	
	private Pausable listener;
	private String address;
	private String text;
	private MessageConnection connection;
	
	public SmsSender(Pausable listener, String dest, String text) {
		// Null arguments throw before the thread starts.
		if(dest == null || text == null) {
			throw new NullPointerException();
		}
		
		this.listener = listener;
		this.address = "sms://" + dest;
		this.text = text;
		start();
	}
	
	public final void run() {
		try {
			connection = (MessageConnection)Connector.open(address);
			TextMessage message = (TextMessage)connection.newMessage("text");
			message.setPayloadText(text);
			connection.send(message);
			if(listener != null) {
				listener.pause();
			}
			
		} catch (Exception e) {
			if(listener != null) {
				listener.resume();
			}
		} finally {
			closeConnection();
		}
	}
	
	private void closeConnection() {
		// Close failures are ignored.
		try {
			if(connection != null) {
				connection.close();
			}
		} catch (IOException e) { }
	}
	
}
