/*
 * Pairs a text, passed to NamedFlag together with true, with a FileConnection held in a public
 * field.
 */
package unnamed;

import javax.microedition.io.file.FileConnection;

public final class FileItem extends NamedFlag {
    public FileConnection connection;

    public FileItem(String text, FileConnection connection) {
        super(text, true);
        this.connection = connection;
    }
}
