package unnamed;

/**
 * File entry metadata: index, size, name, type code, path and a selection flag.
 */
public final class FileInfo {
    /** Sequence index within the listing. */
    public int index;

    /** Entry size. */
    public long size;

    /** Display name. */
    public String name;

    /** Type code. */
    public int kind;

    /** Path of the entry. */
    public String path;

    /** Whether this entry is currently selected. */
    public boolean selected;

    /** Constructs a blank entry with all fields at defaults. */
    public FileInfo() {
        // Strings start as "" rather than null, so a blank entry can be read without null checks.
        this.index    = 0;
        this.size     = 0L;
        this.name     = "";
        this.kind     = 0;
        this.path     = "";
        this.selected = false;
    }

    /**
     * Constructs a fully populated entry.
     *
     * @param index sequence index within the listing
     * @param name  display name
     * @param size  entry size
     * @param kind  type code
     * @param path  path of the entry
     */
    public FileInfo(int index, String name, long size, int kind, String path) {
        // selected is not assigned here and keeps Java's default of false.
        this.index    = index;
        this.name     = name;
        this.size     = size;
        this.kind     = kind;
        this.path     = path;
    }
}
