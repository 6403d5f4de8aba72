package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Record of type 264 read from a stream: an int, five UTF strings, and a trailing int.
 */
public final class AuctionDetails extends SizedElement {

    /** First int field. */
    public int bidId;

    /** First string field. */
    public String title;

    /** Second string field. */
    public String author;

    /** Third string field. */
    public String url;

    /** Fourth string field. */
    public String description;

    /** Fifth string field. */
    public String category;

    /** Trailing int field. */
    public int action;

    /**
     * Reads profile fields from {@code dis}.
     *
     * @param dis source stream
     * @throws IOException on read failure
     */
    public AuctionDetails(DataInputStream dis) throws IOException {
        this.width = 264;
        this.bidId       = dis.readInt();
        this.title       = dis.readUTF();
        this.author      = dis.readUTF();
        this.url         = dis.readUTF();
        this.description = dis.readUTF();
        this.category    = dis.readUTF();
        this.action      = dis.readInt();
    }
}
