/*
 * Runs one transfer on a worker thread, either as an HTTP(S) request or as a hand-built frame over
 * a raw socket, and reports the result to the callback as an ActionEvent carrying the task id and
 * a status code, where 0 means success. The caller sets method and body and then calls startAsync.
 * run picks the path from mode: 0 is HTTP, 1 is socket with HTTP-style headers, 2 is socket with
 * the body only. Each run creates a ConnectionWatchDog, resets it after each stage and every 1025
 * bytes read, and each send method stops it when it ends.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;
import javax.microedition.io.SocketConnection;

/**
 * Sends data over HTTP or a raw socket and reads the response.
 *
 */
public final class HttpTransfer implements Runnable, WatchDogListener {

	private InputStream input = null;
	private OutputStream output = null;
	private Connection connection = null;
	private int taskId;
	private int mode;
	private String url;
	private byte[] body;
	private byte[] response;
	private long timeout;
	private ConnectionWatchDog watchdog;

	private Screen callback;
	private Thread worker;

	private String method = "POST";

	public HttpTransfer(final int id, 
			final Screen callback, 
			final String url,
			final int mode,
			final long timeout){

		this.callback = callback;
		this.taskId = id;
		this.url = url;
		this.mode = mode;
		this.timeout = timeout;
	}

	public final void startAsync() {
		// Only the first call starts a thread, so one instance performs at most one transfer.
		if (worker == null) {
			worker = new Thread(this);
			worker.start();
		}
	}

	public final void setMethod(String method) {
		this.method = method;
	}

	/**
	 * Socket modes read body.length, so a null body there ends as status 3 through the generic
	 * catch; the HTTP mode just skips writing it.
	 */
	public final void setBody(byte[] body) {
		this.body = body;
	}

	public final byte[] getResponse() {
		return response;
	}

	public final void run() {
		final int status;

		final int CONNECTION_TIMEOUT_MILLIS = 45 * 1000; // 45 seconds

		// The 45-second limit covers opening the connection; each send method replaces it with
		// this.timeout once open. It is set through a static call, so it is not per instance.
		ConnectionWatchDog.setMaxIdleTimeMillis(CONNECTION_TIMEOUT_MILLIS);
		watchdog = new ConnectionWatchDog(this);
		
		switch (mode) {
		case 0:
			status = sendOverHttp();
			break;
		case 1:
			status = sendOverSocket(true);
			break;
		case 2:
			status = sendOverSocket(false);
			break;
		// Any mode other than 0, 1 or 2 reports status 7 without opening a connection.
		default:
			// unknown transfer mode
			status = 7;
			break;
		}
		if(callback!=null){
			callback.handleEvent(new ActionEvent(taskId, status));
		}
	}



	private int sendOverSocket(boolean withHeaders) {
		int status = 3;
		try {
			try {
				connection = Connector.open("socket://" + url, 
						Connector.READ_WRITE, true);

				ConnectionWatchDog.setMaxIdleTimeMillis(this.timeout);
			}
			catch (SecurityException se) {
				// no permission to open the socket
				return 2;
			}
			catch (IOException ioe) {
				// the socket could not be opened
				return 1;
			}

			watchdog.resetIdleTime();

			SocketConnection sc = (SocketConnection) connection;
			output = sc.openOutputStream();

			int bodyLength = body.length;

			if(withHeaders){
				// Builds a minimal HTTP/1.1 request by hand. The method is always POST regardless
				// of setMethod, Content-Type and Accept go out only for a non-empty body, and Host
				// carries url as given.
				StringBuffer sb=new StringBuffer();

				// request line: 
				sb.append("POST");
				sb.append(' ');
				sb.append("/");
				sb.append(' ');
				sb.append("HTTP/1.1");
				sb.append("\r\n");
				output.write(sb.toString().getBytes());


				// header
				String headerData = "Content-Length: "+bodyLength+"\r\n";
				watchdog.resetIdleTime();
				output.write(headerData.getBytes());

				// header;
				watchdog.resetIdleTime();

				if(bodyLength!=0){
					String contentType = "Content-Type: application/octet-stream\r\n";
					output.write(contentType.getBytes());
					String accept = "Accept: application/xhtml+xml\r\n";
					output.write(accept.getBytes());
				}

				String contentHost = "Host: "+url+"\r\n";
				output.write( contentHost.getBytes());

				// end of the header
				output.write("\r\n".getBytes());
			}



			if (bodyLength!=0) {
				// post data
				output.write(body);
			}

			// Flush output
			output.flush();
			try{ 
				output.close(); 
			} catch (IOException e) { 
			}
			output = null;

			// Open for read and wait for header
			input = sc.openInputStream();

			watchdog.resetIdleTime();
			
			int length = 0;
			int offset = 0;

			int chunk = 0;

			ByteArrayOutputStream data = new ByteArrayOutputStream();

			int b = 0;
			// The reply must start with two zero bytes and then a 4-byte big-endian length, or the
			// status is 2. All six header bytes are kept in response.
			int nextByte = input.read();
			data.write(nextByte);


			if (nextByte == 0) {

				nextByte = input.read();
				data.write(nextByte);
				if(nextByte == 0) { // response

					// 4-byte big-endian length of the response
					for (int i = 0; i < 4; i++) {
						b = input.read();
						// Example: bytes 00 00 01 2C accumulate to 256 + 44 = 300.
						length = ((length << 8) + b);
						data.write(b);
					}

					while((b = input.read()) != -1) {
						data.write(b);

						if(++chunk > 1024) {
							chunk = 0;
							watchdog.resetIdleTime();
						}

						offset++;
						// length counts the whole frame, header included: with length 10 the loop
						// stops when offset reaches 4, giving 6 + 4 = 10 bytes.
						if(offset + 7 > length) {
							break;
						}
					}
					if(offset + 7 <= length) {
						// the socket closed before the frame's length
						throw new IOException();
					}


					input.close();
					input=null;

					response = data.toByteArray();

					status = 0;

					watchdog.resetIdleTime();

				} else {
					// error.
					status = 2;
				}
			}
			else {
				// error.
				status = 2;
			}
		}
		catch (InterruptedIOException iioe) {
			// A timeout during I/O maps to status 6; any other failure, including a frame that
			// ends early, maps to 3.
			status = 6;
		}
		catch (Exception e) {
			// Casually swallow exception
			status = 3;
		}
		finally {
			closeStreams();
			if(watchdog!=null){
				watchdog.stop();
				watchdog = null;
			}
		}
		return status;
	}
	
	/**
	 * Drops the callback so run reports nothing, then closes the streams and stops the watchdog;
	 * any Throwable is printed, not thrown.
	 */
	public final void detach(){
		try{
			callback = null;
			closeStreams();
			if(watchdog!=null){
				watchdog.stop();
				watchdog = null;
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private int sendOverHttp() {
		int status = 3;
		try {
			int responseLength = 0;

			try {
				connection = Connector.open(url);
				ConnectionWatchDog.setMaxIdleTimeMillis(this.timeout);
			}
			catch (SecurityException se) {
				// no permission to open the connection
				return 2;
			}
			catch (IOException ioe) {
				// the connection could not be opened
				return 1;
			}

			watchdog.resetIdleTime();

			HttpConnection hc = null;
			if (url.toUpperCase().startsWith("HTTPS")) {
				hc = (HttpsConnection) connection;
			} else {
				hc = (HttpConnection) connection;
			}

			hc.setRequestMethod(method);
			hc.setRequestProperty("Content-Type", "application/octet-stream");
			hc.setRequestProperty("Accept", "application/xhtml+xml");
			
			hc.setRequestProperty("Connection", "close");
			hc.setRequestProperty("Cache-Control", "no-cache");

			
			
			// A null body sends no request entity; the method from setMethod is used either way.
			if (body!=null) {
				// send the data
				output = hc.openOutputStream();
				output.write(body);
			}
			watchdog.resetIdleTime();

			// request the response from the server
			int responseCode = hc.getResponseCode();
			watchdog.resetIdleTime();

			// 4xx gives status 4 and 5xx gives status 5 without reading the body; any other code,
			// 3xx included, is read as success.
			if ((responseCode >= 400) && (responseCode < 500)) {
				status = 4;
			} else if ((responseCode >= 500) && (responseCode < 600)) {
				status = 5;
			} else {
				// getLength is -1 when no length is sent; offset then never equals it, so the loop
				// reads to end of stream and the short-read check cannot fire.
				responseLength = (int) hc.getLength();
				input = hc.openInputStream();

				// read a maximum of responseLength bytes into the buffer
				int offset = 0;
				int b = 0;

				int chunk = 0;

				ByteArrayOutputStream received = new ByteArrayOutputStream();

				while (((b = input.read()) != -1))
				{
					// With a declared length of 3, offsets 0 to 2 are stored and the fourth byte
					// read is discarded; the rest is drained below.
					if(offset == responseLength)
					{
						break;
					}
					offset++;
					received.write(b);

					if(++chunk > 1024) {
						chunk = 0;
						watchdog.resetIdleTime();
					}
				}

				if (offset < responseLength) {
					// the connection closed before the declared length
					throw new IOException();
				}

				// flush input
				while (input.read() != -1) {
				}
				response = received.toByteArray();

				status = 0;

				watchdog.resetIdleTime();
			}
		}
		catch (InterruptedIOException iioe) {
			status = 6;
		}
		catch (IOException ioe) {
			status = 3;
		}
		finally {
			closeStreams();
			if(watchdog!=null){
				watchdog.stop();
				watchdog = null;
			}
		}
		return status;
	}

	/**
	 * Closes the streams and connection but keeps the callback and watchdog, so the worker still
	 * reports a status when run ends.
	 */
	public final void cancel()
	{
		closeStreams();
	}




	private void closeStreams() {
		try {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}


			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				connection = null;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
