/*
 * Downloads a URL on a background thread into either a file (through FileStore) or a record store
 * (through RecordStoreFile), staging 20480 bytes at a time. Both constructors start the thread at
 * once. run takes the file path when a file name was given; otherwise it takes the record-store
 * path, which can resume from bytes already stored by sending an HTTP Range header. On completion
 * or an HTTP client error it clears the controller's transferStarted flag, and on failure it
 * pushes a dialog. closeStreams releases the connection and stores and runs at the end of every
 * run.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStoreFullException;

public final class FileDownloader implements Runnable {

	private String url;

	/**
	 * storeName and storeKey select the record-store target; a non-null fileName selects the file
	 * target instead.
	 */
	private String storeName, storeKey, fileName;

	/**
	 * Staging buffer; bufferPos counts the bytes in it that are not yet written to the store.
	 */
	private byte[] buffer;

	private int bufferPos;

	private Thread dlThread;

	private HttpConnection connection;

	private InputStream inputStream;

	private RecordStoreFile recordStoreWriter;

	private FileStore fileStore;

	private TransferScreen controller;

	/**
	 * Includes bytes resumed from earlier records; volatile, so a read from another thread sees
	 * the latest count.
	 */
	public volatile int bytesReceived;

	/**
	 * -1 means the length is unknown, which turns off the final length check in the file path.
	 */
	public int totalLength = -1;

	/**
	 * Record-store target; totalLength stays -1 here and is filled from the response length in
	 * run.
	 */
	public FileDownloader(TransferScreen controller, String url,
			String storeName, String storeKey) {
		if (url == null)
			throw new NullPointerException();

		this.controller = controller;

		this.url = url;

		this.storeName = storeName;
		this.storeKey = storeKey;

		buffer = new byte[20480];

		start();
	}

	/**
	 * File target; the length is fetched by a separate request before the thread starts, so a
	 * network failure throws from this constructor.
	 */
	public FileDownloader(TransferScreen controller, String url, String fileName ) throws IOException {
		if (url == null)
			throw new NullPointerException();

		this.controller = controller;

		this.url = url;

		this.fileName = fileName;

		totalLength = fetchLength(url);
		
		buffer = new byte[20480];

		start();
	}

	/**
	 * Opens a connection only to read its length; HttpConnection.getLength gives -1 when the
	 * server sends none, and the connection is closed in every case once it was opened.
	 */
	public static int fetchLength(String url) throws IOException {
		HttpConnection hc = null;
		try {
			hc = (HttpConnection) Connector.open(url);
			return (int) hc.getLength();
		} finally {
			if (hc != null)
				hc.close();
		}
	}
	
	public final void run() {
		try {
			// File path: the download restarts from empty unless the file already has exactly the
			// expected size.
			if( fileName != null ) {
				try {
					fileStore = new FileStore(fileName, false, false, true);
				} catch( Exception e ) {
					e.printStackTrace();
					throw e;
				}
				int len = (int) fileStore.connection.fileSize();
				// E.g. an existing 20000-byte file with totalLength 20000 counts as complete
				// without any request, while one of 8000 bytes is truncated and downloaded again
				// from the start.
				if( len == totalLength ) {
					finishDownload();
					return;
				} else if ( len != 0 ) {
					fileStore.connection.truncate(0L);
				}
				bufferPos = 0;
				bytesReceived = 0;
				connection = (HttpConnection) Connector.open(url);

				int responseCode = connection.getResponseCode();

				// Status 400-499 goes to handleHttpError and ends the run, 500-599 throws with the
				// server's message, and anything else, such as 200, continues to the body.
				if (responseCode < 400 || responseCode >= 500) {
					if (responseCode < 500 || responseCode >= 600) {

					} else {
						throw new IOException(connection.getResponseMessage());
					}
				} else {
					connection.getResponseMessage();
					handleHttpError(url, responseCode);
					return;
				}

				inputStream = connection.openInputStream();

				while (true) {

					int readInt;
					// Reads hold the stream's lock, so closeStreams, which closes under the same
					// lock, waits for a pending single-byte read to return.
					synchronized (inputStream) {
						readInt = inputStream.read();
					}

					if (readInt == -1)
						break;

					buffer[bufferPos] = (byte) readInt;

					bufferPos++;

					bytesReceived++;

					// A full buffer is flushed; e.g. 50000 bytes give two appends of 20480 and a
					// final one of 9040.
					if (bufferPos == buffer.length) {
						fileStore.append(buffer, buffer.length);
						bufferPos = 0;

					}

				}

				// write the remaining buffered bytes

				if (bufferPos != 0) {
					fileStore.append(buffer, bufferPos);
					bufferPos = 0;
				}
				// E.g. a stream ending after 15000 of 20000 bytes throws here, and the catch below
				// reports it with the generic dialog.
				if (totalLength != -1 && bytesReceived != totalLength)
					throw new IOException("closed after " + bytesReceived + " of " + totalLength + " bytes");
				finishDownload();
				return;
			}

			// Record-store path: the first byte of record 1 is a completion flag, and records 2
			// onward hold the downloaded data in order.
			recordStoreWriter = new RecordStoreFile(storeName, storeKey);

			RecordStoreFile recordStoreReader = new RecordStoreFile(storeName);

			// the first byte of record 1 marks a completed download
			boolean loaded = recordStoreReader.recordStore.getRecord(1)[0] != 0;

			recordStoreReader.close();

			if (loaded) {
				finishLoading();
				return;
			}

			// Sum of the data records' sizes, i.e. how many bytes earlier runs already saved.
			int storedBytes = 0;

			int recordCount = recordStoreWriter.recordStore.getNumRecords();

			for (int i = 2; i <= recordCount; i++)
				storedBytes += recordStoreWriter.recordStore.getRecordSize(i);

			if (storedBytes == totalLength) {
				finishLoading();
			} else {
				connection = (HttpConnection) Connector.open(url);

				// skokum storedBytes ze sa zapisane juz dane
				bytesReceived = storedBytes + bufferPos;

				if( bytesReceived == totalLength ) {
					recordStoreWriter.addRecord(buffer, bufferPos);
					bufferPos = 0;
					finishLoading();
					return;
				}
				
				// Resume: with 40960 bytes stored the header is bytes=40960-, asking for the rest;
				// a fresh download sends no header.
				if (bytesReceived != 0) {
					connection.setRequestProperty("Range",
							new StringBuffer().append("bytes=").append(
									bytesReceived).append('-').toString());
				}

				int responseCode = connection.getResponseCode();

				if (responseCode < 400 || responseCode >= 500) {
					if (responseCode < 500 || responseCode >= 600) {

					} else {
						throw new IOException(connection.getResponseMessage());
					}
				} else {
					connection.getResponseMessage();
					handleHttpError(url, responseCode);
					return;
				}

				// Only the record-store constructor leaves the length unknown, so here it is taken
				// from this response.
				if (totalLength == -1)
					totalLength = (int) connection.getLength();

				if (bufferPos == buffer.length) {
					recordStoreWriter.addRecord(buffer, buffer.length);
					bufferPos = 0;
				}

				inputStream = connection.openInputStream();

				while (true) {

					int readInt;
					synchronized (inputStream) {
						readInt = inputStream.read();
					}

					if (readInt == -1)
						break;

					buffer[bufferPos] = (byte) readInt;

					bufferPos++;

					bytesReceived++;

					if (bufferPos == buffer.length) {
						recordStoreWriter.addRecord(buffer, buffer.length);
						bufferPos = 0;
					}

				}

				// write the remaining buffered bytes

				if (bufferPos != 0) {
					recordStoreWriter.addRecord(buffer, bufferPos);
					bufferPos = 0;
				}

				// Setting the flag byte to 1 lets a later run see the download as complete and
				// return at once.
				byte[] loadedBuf = recordStoreWriter.recordStore.getRecord(1);

				loadedBuf[0] = 1;

				recordStoreWriter.recordStore.setRecord(1, loadedBuf, 0,
						loadedBuf.length);

				finishLoading();
			}
		} catch (Exception e) {
			// Each failure type maps to its own dialog; without a controller nothing is shown.
			if (controller != null) {
				if (e instanceof InterruptedIOException)
					controller.pushScreen(new DialogBox(controller, 260,
							controller.gameText.getString(303),
							2));
				else if (e instanceof RecordStoreFullException)
					controller.pushScreen(new DialogBox(controller,
							258,
							controller.gameText.getString(304),
							4));
				else if (e instanceof ConnectionNotFoundException)
					controller
							.pushScreen(new DialogBox(
									controller,
									259,
									controller.gameText
											.getString(305),
									4));
				else
					controller.pushScreen(new DialogBox(controller, 260, controller.gameText
							.getString(305),
							4));

			}
		} finally {
			// join is false because this runs on the download thread itself, and joining the
			// current thread would wait forever.
			closeStreams(false);
		}
	}

	/**
	 * Errors from closing or joining are swallowed, and the stores are closed after that try, so
	 * they are released even when closing the connection fails.
	 */
	public final void closeStreams(boolean join) {
		try {
			if (inputStream != null)
				synchronized (inputStream) {
					inputStream.close();

					connection.close();
				}
			else if (connection != null)
				connection.close();

			if (join) {
				dlThread.join();
			}

			inputStream = null;
			connection = null;
		} catch (Exception ee) {
		}

		if (recordStoreWriter != null) {
			recordStoreWriter.close();
			recordStoreWriter = null;
		}
		
		if( fileStore != null ) {
			fileStore.close();
			fileStore = null;
		}
	}

	/**
	 * A new thread is made only when none exists or the last one has ended, so a call while a
	 * download runs does nothing.
	 */
	public final void start() {
		if (dlThread == null || !dlThread.isAlive()) {
			dlThread = new Thread(this);
			dlThread.start();
		}
	}

	public void finishLoading() {
		if (controller != null)
			controller.transferStarted = false;
	}

	/**
	 * 404 clears transferStarted; 416 (Range Not Satisfiable) clears it only when useDefaultPath
	 * is set; other codes change nothing.
	 */
	private void handleHttpError(String url, int code) {
		if (controller != null) {
			switch (code) {
			case 404:
				controller.transferStarted = false;
				break;
			case 416:
				if (controller.useDefaultPath) {
					controller.transferStarted = false;
					return;
				}
			}
		}
	}

	private void finishDownload() {
		if( controller != null )
			controller.transferStarted = false;
	}
}
