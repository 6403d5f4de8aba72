/*
 * Keeps a synchronized, reference-counted cache of ImageResource objects keyed by path. Each
 * acquire loads the image on first use and raises its count. Each release lowers the count and
 * removes the entry once it reaches zero, while evict removes an entry whatever its count.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

public final class Resources {
    private static volatile Hashtable cache;

    static {
        Hashtable table = new Hashtable();
        cache = table;
    }

    public static synchronized ImageResource acquire(Object key) {
        ImageResource res = (ImageResource) cache.get(key);
        if (res == null) {
            try {
            res = new ImageResource((String) key);
            } catch (IOException e) {
                // A missing or unreadable PNG becomes an unchecked exception, so callers do not
                // handle IOException.
                throw new RuntimeException("no image " + key);
            }
            cache.put(key, res);
        }
        res.retain();
        return res;
    }

    public static synchronized ImageResource acquire(Object key, byte[] data, int offset, int length) {
        // When the key is already cached, the given bytes are not decoded and the cached image is
        // returned.
        ImageResource res = (ImageResource) cache.get(key);
        if (res == null) {
            res = new ImageResource((String) key, data, offset, length);
            cache.put(key, res);
        }
        res.retain();
        return res;
    }

    public static synchronized void release(Object key) {
        ImageResource res = (ImageResource) cache.get(key);
        if (res != null) {
            res.refCount--;
            // After two acquires, the first release leaves a count of 1 and keeps the entry; the
            // second brings it to 0, and the image is disposed and removed.
            if (res.refCount <= 0) {
                res.dispose();
                cache.remove(key);
            }
        }
    }

    public static synchronized void evict(Object key) {
        ImageResource res = (ImageResource) cache.get(key);
        if (res != null) {
            res.dispose();
            cache.remove(key);
        }
    }

    public static synchronized void clear() {
    }
}
