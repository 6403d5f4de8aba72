/*
 * Device stand-in: the "socket://" SocketConnection of a phone. It shadows MicroEmulator's
 * org.microemu.cldc.socket.SocketConnection (microemulator.jar), which hands out the java.net.Socket's own
 * streams: there, closing the output stream closes the whole socket, so a MIDlet that closes its output
 * stream after a request and then reads the reply (HttpTransfer, NetClient) reads from a closed socket.
 * On a phone (GCF StreamConnection) the connection stays open until the connection and all its streams are
 * closed; closing the output stream only ends the sending side. The stand-in classes must come BEFORE
 * microemulator.jar on the run classpath.
 */
package org.microemu.cldc.socket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketConnection implements javax.microedition.io.SocketConnection {

    protected Socket socket;

    public SocketConnection() {
    }

    public SocketConnection(String host, int port) throws IOException {
        socket = new Socket(host, port);
    }

    public SocketConnection(Socket socket) {
        this.socket = socket;
    }

    private Socket open() throws IOException {
        if (socket == null || socket.isClosed()) {
            throw new IOException();
        }
        return socket;
    }

    public String getAddress() throws IOException {
        return open().getInetAddress().toString();
    }

    public String getLocalAddress() throws IOException {
        return open().getLocalAddress().toString();
    }

    public int getLocalPort() throws IOException {
        return open().getLocalPort();
    }

    public int getPort() throws IOException {
        return open().getPort();
    }

    // the app sets no socket option
    public int getSocketOption(byte option) throws IOException {
        throw new IllegalArgumentException("socket stand-in: no socket options");
    }

    public void setSocketOption(byte option, int value) throws IOException {
        throw new IllegalArgumentException("socket stand-in: no socket options");
    }

    public InputStream openInputStream() throws IOException {
        return open().getInputStream();
    }

    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    /** Closing this stream ends the sending side only (TCP half-close); the reply can still be read. */
    public OutputStream openOutputStream() throws IOException {
        final Socket s = open();
        return new FilterOutputStream(s.getOutputStream()) {
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            public void close() throws IOException {
                flush();
                if (!s.isClosed() && !s.isOutputShutdown()) {
                    s.shutdownOutput();
                }
            }
        };
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        return new DataOutputStream(openOutputStream());
    }

    public void close() throws IOException {
        if (socket != null) {
            socket.close();
        }
    }
}
