/*
 * Device stand-in: a FileConnection of the phone's memory (PhoneFileSystem) that does two things the JSR-75 spec asks
 * and microemu-jsr-75 2.0.4 leaves out: setFileConnection(name) moves the connection to a file or folder of the current
 * folder, or to its parent for ".." (microemu's is empty), and availableSize() is the free memory of the file system
 * the file is on, also for a file not made yet (microemu answers 0 there). fs.free (bytes, optional) is how much
 * memory the phone has free, read at each call: a test sets it low to play a full phone. Everything else is
 * microemu's own FileSystemFileConnection, except that a file outside the roots (file:///name) cannot be opened.
 */
package org.microemu.cldc.file;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.file.FileConnection;

public class PhoneFileConnection implements FileConnection {

    public static final String FREE_PROPERTY = "fs.free";

    private final FileSystemConnectorImpl files;
    private final File root;
    private final int mode;
    private FileConnection file;

    PhoneFileConnection(FileSystemConnectorImpl files, File root, String url, int mode, boolean timeouts) throws IOException {
        this.files = files;
        this.root = root;
        this.mode = mode;
        if (url.startsWith("file:///") && url.indexOf('/', 8) < 0) {
            throw new IOException("no such root: " + url); // a phone has no file beside its roots (c:/, ...)
        }
        this.file = (FileConnection) files.open(url, mode, timeouts);
    }

    public void setFileConnection(String name) throws IOException {
        String url = file.getURL();
        if (!url.endsWith("/")) {
            throw new IOException("not a folder: " + url);
        }
        if (name.equals("..")) {
            int up = url.lastIndexOf('/', url.length() - 2);
            if (up < "file:///".length()) {
                throw new IOException("no folder above " + url);
            }
            url = url.substring(0, up + 1);
        } else {
            url = url + name;
        }
        FileConnection next = (FileConnection) files.open(url, mode, false);
        file.close();
        file = next;
    }

    public long availableSize() {
        long free = file.availableSize();
        if (free <= 0) {
            free = root.getFreeSpace();
        }
        String cap = System.getProperty(FREE_PROPERTY);
        return cap == null ? free : Math.min(free, Long.parseLong(cap));
    }

    public long totalSize() { return file.totalSize(); }
    public long usedSize() { return file.usedSize(); }
    public boolean canRead() { return file.canRead(); }
    public boolean canWrite() { return file.canWrite(); }
    public void create() throws IOException { file.create(); }
    public void delete() throws IOException { file.delete(); }
    public long directorySize(boolean includeSubDirs) throws IOException { return file.directorySize(includeSubDirs); }
    public boolean exists() { return file.exists(); }
    public long fileSize() throws IOException { return file.fileSize(); }
    public String getName() { return file.getName(); }
    public String getPath() { return file.getPath(); }
    public String getURL() { return file.getURL(); }
    public boolean isDirectory() { return file.isDirectory(); }
    public boolean isHidden() { return file.isHidden(); }
    public long lastModified() { return file.lastModified(); }
    public void mkdir() throws IOException { file.mkdir(); }
    public Enumeration list() throws IOException { return file.list(); }
    public Enumeration list(String filter, boolean includeHidden) throws IOException { return file.list(filter, includeHidden); }
    public boolean isOpen() { return file.isOpen(); }
    public InputStream openInputStream() throws IOException { return file.openInputStream(); }
    public DataInputStream openDataInputStream() throws IOException { return file.openDataInputStream(); }
    public OutputStream openOutputStream() throws IOException { return file.openOutputStream(); }
    public DataOutputStream openDataOutputStream() throws IOException { return file.openDataOutputStream(); }
    public OutputStream openOutputStream(long byteOffset) throws IOException { return file.openOutputStream(byteOffset); }
    public void rename(String newName) throws IOException { file.rename(newName); }
    public void setHidden(boolean hidden) throws IOException { file.setHidden(hidden); }
    public void setReadable(boolean readable) throws IOException { file.setReadable(readable); }
    public void setWritable(boolean writable) throws IOException { file.setWritable(writable); }
    public void truncate(long byteOffset) throws IOException { file.truncate(byteOffset); }
    public void close() throws IOException { file.close(); }
}
