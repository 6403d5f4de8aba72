package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public class HttpDownloader implements Runnable, WatchDogListener {
    private static Vector queue = new Vector();
    private static Thread worker;
    private static ByteArrayOutputStream buffer;
    private InputStream input;
    private HttpConnection connection;
    private static Class selfClass;

    public HttpDownloader(String url, ResponseListener listener) {
        this(url, listener, false);
    }

    public HttpDownloader(String url, ResponseListener listener, boolean priority) {
        try {
            if (listener == null) {
                throw new Exception();
            }

            Class lockClass;
            if (selfClass == null) {
                lockClass = HttpDownloader.class;
                selfClass = lockClass;
            } else {
                lockClass = selfClass;
            }

            synchronized (lockClass) {
                NamedHandler entry = new NamedHandler(url, listener);
                if (priority) {
                    queue.insertElementAt(entry, 0);
                } else {
                    queue.addElement(entry);
                }

                if (worker == null || !worker.isAlive()) {
                    worker = null;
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
                NamedHandler entry = null;
                synchronized (HttpDownloader.class) {
                    if (queue.size() > 0) {
                        entry = (NamedHandler) queue.elementAt(0);
                        queue.removeElementAt(0);
                    } else {
                        worker = null;
                        break;
                    }
                }

                NamedHandler task = entry;
                HttpDownloader self = this;
                ResponseListener listener = null;
                listener = task.handler;
                ConnectionWatchDog watchDog = new ConnectionWatchDog(self);
                try {
                    buffer = new ByteArrayOutputStream();
                    self.input = null;
                    self.connection = null;
                    String urlStr = task.name;
                    long elapsed = 0L;
                    int stuckCount = 0;
                    self.connection = (HttpConnection) Connector.open(urlStr);
                    self.input = ((InputConnection) self.connection).openInputStream();
                    watchDog.resetIdleTime();
                    long contentLen = ((ContentConnection) self.connection).getLength();
                    int lastProgress = 0;
                    listener.onProgress(0);
                    if (contentLen != -1L) {
                        for (int i = 0; i < contentLen; i++) {
                            int b;
                            if ((b = self.input.read()) != -1) {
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
                        while ((b = self.input.read()) != -1) {
                            totalRead++;
                            self.input.available();
                            buffer.write(b);
                            if (totalRead % 100 == 0) {
                                // length unknown: progress (16.16 fixed point) approaches 100 step by step
                                unknownProgress += 6553600L - unknownProgress >> 3;
                                int pct = (int) (unknownProgress >> 16);
                                listener.onProgress(pct);
                                watchDog.resetIdleTime();
                            }
                        }
                    }
                    self.input.close();
                    ((Connection) self.connection).close();
                    listener.onProgress(100);
                    listener.onData(buffer.toByteArray());
                } catch (Exception e) {
                    listener.onError(e);
                } catch (Throwable err) {
                    listener.onError(err);
                } finally {
                    watchDog.stop();
                    self.closeStreams();
                }
                Thread.sleep(500L);
            } catch (Exception e) {
                // ignore
            }
        }
    }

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
                ((Connection) this.connection).close();
            } catch (IOException e) {}
            this.connection = null;
        }
    }

    public static synchronized void clearQueue() {
        queue.removeAllElements();
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
