/*
 * Loads the bytes of named resources, first from the application's own resources and, when that
 * yields nothing, from a .cit file in the default images directory. ResourceLoader is a lazily
 * created singleton. openResource passes the path through as given, while resourceExists and
 * readResourceBytes prefix the name with a slash.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public final class ResourceLoader {

    private static ResourceLoader instance = null;

    private ResourceLoader() {
        new Random();
    }

    private static DataInputStream openResourceStream(String filename) {
        try {
            Object obj = new Object();
            return new DataInputStream(obj.getClass().getResourceAsStream(filename));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static DataInputStream openResource(String filename) {
        return openResourceStream(filename);
    }

    public static synchronized ResourceLoader getInstance() {
        if (instance == null) {
            instance = new ResourceLoader();
        }
        return instance;
    }

    public final boolean resourceExists(String filename) {
        String path = new StringBuffer().append("/").append(filename).toString();
        InputStream is = getClass().getResourceAsStream(path);
        if (is == null) {
            return false;
        }
        try {
            // A failure to close is ignored; the resource still counts as existing.
            is.close();
        } catch (IOException e) {
        }
        return true;
    }

    // Counts the bytes in a first pass, then reads them from a fresh stream.
    private byte[] readResourceBytes(String filename) {
        InputStream is = getClass().getResourceAsStream(new StringBuffer().append("/").append(filename).toString());
        if (is != null) {
            int size = 0;
            try {
                // A read error ends the count early, and only the bytes counted so far are read
                // again below.
                while (is.read() != -1) {
                    size++;
                }
            } catch (Exception e) {
            }
            // An empty resource is treated the same as a missing one.
            if (size == 0) {
                return null;
            }
            byte[] data = new byte[size];
            InputStream is2 = getClass().getResourceAsStream(new StringBuffer().append("/").append(filename).toString());
            try {
                for (int i = 0; i < size; i++) {
                    int b = is2.read();
                    // A second stream that ends before the first count gives null rather than a
                    // partial array.
                    if (b == -1) {
                        return null;
                    }
                    data[i] = (byte) b;
                }
                return data;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public final byte[] loadData(String filename, boolean param) {
        byte[] result = null;
        try {
            result = readResourceBytes(filename);
            if (result != null) {
                return result;
            }
            try {
                // Percent signs become underscores and ".cit" is appended; for example, "town%2"
                // resolves to "town_2.cit" in the images directory.
                String remoteName = filename.replace('%', '_');
                String url = new StringBuffer().append(GameSettings.getDefaultImagesPath()).append(remoteName).append(".cit").toString();
                FileStore fs = new FileStore(url, true, true, true);
                InputStream is = fs.connection.openInputStream();
                byte[] data = new byte[(int) fs.connection.fileSize()];
                is.read(data);
                is.close();
                return data;
            } catch (Exception e) {
                return null;
            }
        } catch (Exception e) {
            return result;
        }
    }
}
