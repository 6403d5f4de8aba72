/*
 * Downloads URLs one at a time on a background thread and reports progress, data or an error to
 * each request's listener. Constructors queue a task, at the front when priority is set, and start
 * a worker if none is alive; the worker takes tasks under the class lock until the queue is empty.
 * The stream fields belong to the worker's instance, while the byte buffer is static.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpDownloader implements Runnable, WatchDogListener {
    private static Vector queue = new Vector();
    private static Thread worker;
    private static ByteArrayOutputStream buffer;
    private InputStream input;
    private HttpConnection connection;

    public HttpDownloader(String url, ResponseListener listener) {
        this(url, listener, false);
    }

    /**
     * A null listener or any other failure is rethrown unchanged through sneakyThrow, so checked
     * exceptions escape without being declared.
     */
    public HttpDownloader(String url, ResponseListener listener, boolean priority) {
        try {
            if (listener == null) {
                throw new Exception();
            }

            synchronized (HttpDownloader.class) {
                DownloadTask entry = new DownloadTask(url, listener);
                if (priority) {
                    queue.insertElementAt(entry, 0);
                } else {
                    queue.addElement(entry);
                }

                // The check and the start share the class lock, so two constructors cannot both
                // start a worker, and a worker that has set itself to null gets replaced.
                if (worker == null || !worker.isAlive()) {
                    worker = new Thread(this);
                    worker.start();
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public void run() {
        while (true) {
            try {
                DownloadTask entry = null;
                synchronized (HttpDownloader.class) {
                    if (queue.size() > 0) {
                        entry = (DownloadTask) queue.elementAt(0);
                        queue.removeElementAt(0);
                    } else {
                        // This is cleared under the same lock as the constructor's check, so a
                        // task queued after this point starts a new worker.
                        worker = null;
                        break;
                    }
                }

                ResponseListener listener = entry.listener;
                ConnectionWatchDog watchDog = new ConnectionWatchDog(this);
                try {
                    buffer = new ByteArrayOutputStream();
                    this.input = null;
                    this.connection = null;
                    this.connection = (HttpConnection) Connector.open(entry.url);
                    this.input = this.connection.openInputStream();
                    watchDog.resetIdleTime();
                    long contentLen = this.connection.getLength();
                    listener.onProgress(0);
                    // With a known length, exactly that many bytes are read and an early end
                    // throws; progress goes out every 100 bytes, so byte 500 of 1000 reports 50.
                    if (contentLen != -1L) {
                        for (int i = 0; i < contentLen; i++) {
                            int b;
                            if ((b = this.input.read()) != -1) {
                                buffer.write(b);
                                if (i % 100 == 0) {
                                    int pct = (int) (i * 100 / contentLen);
                                    listener.onProgress(pct);
                                    watchDog.resetIdleTime();
                                }
                            } else {
                                throw new IOException("closed after " + i + " of " + contentLen + " bytes");
                            }
                        }
                    } else {
                        int totalRead = 0;
                        long unknownProgress = 0L;
                        int b;
                        while ((b = this.input.read()) != -1) {
                            totalRead++;
                            buffer.write(b);
                            if (totalRead % 100 == 0) {
                                // length unknown: progress (16.16 fixed point) approaches 100 step by step
                                unknownProgress += 6553600L - unknownProgress >> 3;
                                // Each step closes one eighth of the remaining gap to 100 << 16,
                                // so progress reads 12, 23, 33 and so on without reaching 100
                                // before the end.
                                int pct = (int) (unknownProgress >> 16);
                                listener.onProgress(pct);
                                watchDog.resetIdleTime();
                            }
                        }
                    }
                    this.input.close();
                    this.connection.close();
                    // The final 100 is sent only after both streams close without error, followed
                    // by the whole buffer.
                    listener.onProgress(100);
                    listener.onData(buffer.toByteArray());
                } catch (Exception e) {
                    // Any failure, including Errors caught below, goes to onError instead of
                    // onData; the finally block then stops the watchdog and closes whatever is
                    // still open.
                    listener.onError(e);
                } catch (Throwable err) {
                    listener.onError(err);
                } finally {
                    watchDog.stop();
                    this.closeStreams();
                }
                // A half-second pause separates downloads; the outer catch ignores an interrupted
                // sleep and the loop goes on.
                Thread.sleep(500L);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Closes the shared buffer and this instance's input and connection; queued tasks stay in
     * place.
     */
    public final void cancel() {
        this.closeStreams();
    }

    private void closeStreams() {
        if (buffer != null) {
            try {
                buffer.close();
            } catch (IOException e) {}
        }
        if (this.input != null) {
            try {
                this.input.close();
            } catch (IOException e) {}
        }
        if (this.connection != null) {
            try {
                this.connection.close();
            } catch (IOException e) {}
            this.connection = null;
        }
    }

    /**
     * Drops pending tasks only; the download in progress carries on.
     */
    public static synchronized void clearQueue() {
        queue.removeAllElements();
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
