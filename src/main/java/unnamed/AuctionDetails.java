package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Record of type 264 read from a stream: an int, five UTF strings, and a trailing int.
 */
public final class AuctionDetails extends Event {

    /** First int field. */
    public int bidId;

    /** First string field. */
    public String title;

    /** Second string field. */
    public String firstOption;

    /** Third string field. */
    public String secondOption;

    /** Fourth string field. */
    public String thirdOption;

    /** Fifth string field. */
    public String fourthOption;

    /** Trailing int field. */
    public int action;

    /**
     * Reads the auction's fields from {@code dis}.
     *
     * @param dis source stream
     * @throws IOException on read failure
     */
    public AuctionDetails(DataInputStream dis) throws IOException {
        this.type = 264;
        this.bidId        = dis.readInt();
        this.title        = dis.readUTF();
        this.firstOption  = dis.readUTF();
        this.secondOption = dis.readUTF();
        this.thirdOption  = dis.readUTF();
        this.fourthOption = dis.readUTF();
        this.action       = dis.readInt();
    }
}
