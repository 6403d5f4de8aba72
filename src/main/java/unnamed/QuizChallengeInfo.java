/*
 * Parses an event of type 281 by reading, in this order, a long id, an int version, the title, two
 * int counts, six strings and an int rating.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class QuizChallengeInfo extends Event {

    public QuizChallengeInfo(DataInputStream dataInputStream) throws IOException {
        super.type = 281;
        this.id = dataInputStream.readLong();
        this.version = dataInputStream.readInt();
        this.title = dataInputStream.readUTF();
        this.roundCount = dataInputStream.readInt();
        this.winCount = dataInputStream.readInt();
        this.author = dataInputStream.readUTF();
        this.description = dataInputStream.readUTF();
        this.url = dataInputStream.readUTF();
        this.email = dataInputStream.readUTF();
        this.locale = dataInputStream.readUTF();
        this.region = dataInputStream.readUTF();
        this.rating = dataInputStream.readInt();
        // This trailing int is read only so that the stream ends up past the whole record.
        dataInputStream.readInt();
    }

    public long id;
    public int version;
    public String title;
    public int roundCount;
    public int winCount;
    public String author;
    public String description;
    public String url;
    public String email;
    public String locale;
    public String region;
    public int rating;
}
