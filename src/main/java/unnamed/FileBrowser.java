package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Browses the file system through FileConnection. Depth 0 is the list of roots, and each deeper
 * level is a directory listing.
 */
public final class FileBrowser {

    // Root entries with their FileConnections.
    public FileItem[] roots = FileBrowser.listRoots();
    // Current depth in file tree. 0 for root.
    public int depth;
    // Entries of currently selected directory or root list.
    public NamedFlag[] entries;
    private FileConnection connection;

    /**
     * Throws IOException because the roots field initializer lists and opens every root.
     */
    public FileBrowser() throws IOException {
    }

    public String getPath() {
        if (depth > 0) {
            return this.connection.getURL().substring(7);
        }
        return null;
    }

    // Index 0 of a directory listing is the ".." entry.
    public void selectEntry(int index) throws IOException {
        String entryName;
        // Special case for root categories (root of all "roots")
        if (this.depth == 0) {
            // At depth 0 the index picks a root, and the root's listing becomes the entries at
            // depth 1.
            this.connection = this.roots[index].connection;
            ++this.depth;
            this.entries = this.listEntries(null);
            return;
        }
        // Navigate
        if (FileBrowser.isDirectoryName(entryName = this.entries[index].title)) {
            // Index 0 is "..", so this goes up one level. Returning to depth 0 does not list
            // anything here.
            if (index == 0) {
                --this.depth;
            } else {
                ++this.depth;
            }
            if (this.depth > 0) {
                this.entries = this.listEntries(entryName);
                return;
            }
        } else {
            // Non-directory entry: the full URL is built but not used.
            entryName = new StringBuffer().append(this.connection.getURL()).append(entryName).toString();
        }
    }

    private static boolean isDirectoryName(String str) {
        // Checks: ".." and trailing slash.
        if (str.compareTo("..") == 0 || str.charAt(str.length() - 1) == '/') {
            return true;
        }
        return false;
    }

    // Current directory on one of the listed roots.
    public boolean openPath(String path) {
        if (!FileBrowser.isWritableDirectory(path)) {
            return false;
        }
        try {
            // Mode 1 is Connector.READ.
            this.connection = (FileConnection)Connector.open(new StringBuffer().append("file://").append(path).toString(), 1);
            this.entries = this.listEntries(null);
            this.depth = 0;
            // Depth counts the slashes after the first character. For example, "/e:/dir/" has
            // slashes at 3 and 7, which gives depth 2.
            int i = 1;
            while (i < path.length()) {
                if (path.charAt(i) == '/') {
                    ++this.depth;
                }
                ++i;
            }
            return true;
        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public NamedFlag[] listEntries(String dirName) throws IOException {
        if (dirName != null) {
            this.connection.setFileConnection(dirName);
        }
        Vector entries = new Vector();
        // Hidden files are excluded. Directory names end with '/', which isDirectoryName relies
        // on.
        Enumeration items = this.connection.list("*", false);
        while (items.hasMoreElements()) {
            entries.addElement(items.nextElement());
        }
        // One extra slot for the ".." entry at index 0.
        NamedFlag[] names = new NamedFlag[entries.size() + 1];
        // "Up" entry
        names[0] = new NamedFlag("..", true);
        int i = 1;
        while (i < names.length) {
            String name = (String)entries.elementAt(i - 1);
            names[i] = new NamedFlag(name, FileBrowser.isDirectoryName(name));
            ++i;
        }
        return names;
    }

    public static FileItem[] listRoots() throws IOException {
        Vector roots = new Vector();
        Enumeration items = FileSystemRegistry.listRoots();
        while (items.hasMoreElements()) {
            roots.addElement(items.nextElement());
        }
        FileItem[] entries = new FileItem[roots.size()];
        int i = 0;
        while (i < entries.length) {
            String name = new StringBuffer().append("/").append((String)roots.elementAt(i)).toString();
            // Each root connection stays open inside its FileItem.
            FileConnection root = (FileConnection)Connector.open(new StringBuffer().append("file://").append(name).toString(), 1);
            entries[i] = new FileItem(name, root);
            root.canWrite();
            ++i;
        }
        return entries;
    }

    public static boolean isWritableDirectory(String path) {
        if (path == null) {
            return false;
        }
        // Only paths longer than "/" that end in '/' are checked. Mode 3 is Connector.READ_WRITE.
        if (path.length() > 1 && FileBrowser.isDirectoryName(path)) {
            try {
                FileConnection file = (FileConnection)Connector.open(new StringBuffer().append("file://").append(path).toString(), 3);
                boolean writable = file.canWrite();
                file.close();
                return writable;
            }
            catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }
}
