/*
 * Device stand-in: the "socket://" SocketConnection of a phone. It shadows MicroEmulator's
 * org.microemu.cldc.socket.SocketConnection (microemulator.jar), which hands out the java.net.Socket's own
 * streams: there, closing the output stream closes the whole socket, so a MIDlet that closes its output
 * stream after a request and then reads the reply (HttpTransfer, Connection2) reads from a closed socket.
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

    public int getSocketOption(byte option) throws IOException {
        Socket s = open();
        switch (option) {
        case DELAY:
            return s.getTcpNoDelay() ? 1 : 0;
        case LINGER:
            return Math.max(0, s.getSoLinger());
        case KEEPALIVE:
            return s.getKeepAlive() ? 1 : 0;
        case RCVBUF:
            return s.getReceiveBufferSize();
        case SNDBUF:
            return s.getSendBufferSize();
        default:
            throw new IllegalArgumentException();
        }
    }

    public void setSocketOption(byte option, int value) throws IOException {
        Socket s = open();
        if (value < 0 || (value == 0 && (option == RCVBUF || option == SNDBUF))) {
            throw new IllegalArgumentException();
        }
        switch (option) {
        case DELAY:
            s.setTcpNoDelay(value != 0);
            break;
        case LINGER:
            s.setSoLinger(value != 0, value);
            break;
        case KEEPALIVE:
            s.setKeepAlive(value != 0);
            break;
        case RCVBUF:
            s.setReceiveBufferSize(value);
            break;
        case SNDBUF:
            s.setSendBufferSize(value);
            break;
        default:
            throw new IllegalArgumentException();
        }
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
