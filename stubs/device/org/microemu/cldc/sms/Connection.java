/*
 * Device stand-in: the JSR-120 "sms://" MessageConnection of a phone. It shadows the empty shell
 * org.microemu.cldc.sms.Connection of microemu-jsr-120 (open and newMessage answer null there), which
 * MicroEmulator's Connector finds by the name org.microemu.cldc.<protocol>.Connection, so the stand-in
 * classes must come BEFORE microemu-jsr-120.jar on the run classpath.
 * newMessage("text") gives a real TextMessage; send records each message (number, text) as a log line
 * on System.out and as a line "number<TAB>text" appended to the file named by the system property
 * sms.sent.file (default target/sms-sent.txt; in the text, \ and line breaks are written as \\, \n, \r).
 */
package org.microemu.cldc.sms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

    public static final String SENT_FILE_PROPERTY = "sms.sent.file";
    public static final String SENT_FILE_DEFAULT = "target/sms-sent.txt";

    private static final String PREFIX = "sms://";

    private String url;
    private boolean closed;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        if (name == null || !name.startsWith(PREFIX)) {
            throw new IllegalArgumentException("not an sms:// address: " + name);
        }
        Connection c = new Connection();
        c.url = name;
        return c;
    }

    public Message newMessage(String type) {
        return newMessage(type, isClient() ? url : null);
    }

    public Message newMessage(String type, String address) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        SmsTextMessage message = new SmsTextMessage();
        message.setAddress(address);
        return message;
    }

    // the app never asks how many segments a message takes
    public int numberOfSegments(Message message) {
        throw new IllegalArgumentException("sms stand-in: no segment count");
    }

    public Message receive() throws IOException {
        checkOpen();
        throw new IOException("sms stand-in: receiving is not supported");
    }

    public void send(Message message) throws IOException {
        checkOpen();
        if (message == null) {
            throw new NullPointerException("message");
        }
        if (!(message instanceof TextMessage)) {
            throw new IllegalArgumentException("only text messages");
        }
        String number = number(message.getAddress());
        String text = ((TextMessage) message).getPayloadText();
        if (text == null) {
            text = "";
        }
        ((SmsTextMessage) message).setTimestamp(System.currentTimeMillis());
        System.out.println("SMS sent to " + number + ": " + text);
        record(number, text);
    }

    public void setMessageListener(MessageListener listener) throws IOException {
        checkOpen();
        throw new IOException("sms stand-in: no listening (client connection)");
    }

    public void close() throws IOException {
        closed = true;
    }

    private boolean isClient() {
        return url != null && url.length() > PREFIX.length() && url.charAt(PREFIX.length()) != ':';
    }

    private void checkOpen() throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
    }

    /** The phone number of "sms://number[:port]". */
    private static String number(String address) {
        if (address == null || !address.startsWith(PREFIX) || address.length() == PREFIX.length()) {
            throw new IllegalArgumentException("no sms:// number: " + address);
        }
        String rest = address.substring(PREFIX.length());
        int colon = rest.indexOf(':');
        if (colon == 0) {
            throw new IllegalArgumentException("no sms:// number: " + address);
        }
        return colon < 0 ? rest : rest.substring(0, colon);
    }

    private static synchronized void record(String number, String text) throws IOException {
        File file = new File(System.getProperty(SENT_FILE_PROPERTY, SENT_FILE_DEFAULT));
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        StringBuffer line = new StringBuffer(number).append('\t');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                line.append("\\\\");
            } else if (c == '\n') {
                line.append("\\n");
            } else if (c == '\r') {
                line.append("\\r");
            } else {
                line.append(c);
            }
        }
        line.append('\n');
        Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
        try {
            out.write(line.toString());
        } finally {
            out.close();
        }
    }
}
