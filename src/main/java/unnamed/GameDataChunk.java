/*
 * Parses an event of type 287 from one stream. It reads two ignored ints, the avatar id and the
 * player name, then five lists each preceded by a short count and two lists each preceded by a
 * byte count. It ends with a menu index byte and a welcome text. Each entry constructor consumes
 * its own bytes from the same stream, so the reads must stay in exactly this order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class GameDataChunk extends Event {

    public GameDataChunk(DataInputStream dataInputStream) throws IOException {
        super.type = 287;
        // These two ints are read only to move the stream forward.
        dataInputStream.readInt();
        dataInputStream.readInt();
        this.avatarId = dataInputStream.readInt();
        this.playerName = dataInputStream.readUTF();
        short s = dataInputStream.readShort();
        this.mediaTypes = new NamedIntEntry[s];
        int n = 0;
        while (n < s) {
            this.mediaTypes[n] = new NamedIntEntry(dataInputStream);
            ++n;
        }
        s = dataInputStream.readShort();
        this.rewards = new RewardEntry[s];
        n = 0;
        while (n < s) {
            this.rewards[n] = new RewardEntry(dataInputStream);
            ++n;
        }
        s = dataInputStream.readShort();
        this.mediaCategories = new CategoryEntry[s];
        n = 0;
        while (n < s) {
            this.mediaCategories[n] = new CategoryEntry(dataInputStream);
            ++n;
        }
        s = dataInputStream.readShort();
        this.powerUps = new PowerUpEntry[s];
        n = 0;
        while (n < s) {
            this.powerUps[n] = new PowerUpEntry(dataInputStream);
            ++n;
        }
        s = dataInputStream.readShort();
        this.strings = new StringEntry[s];
        n = 0;
        while (n < s) {
            this.strings[n] = new StringEntry(dataInputStream);
            ++n;
        }
        // City and operator counts are signed bytes, so a count above 127 reads as negative and
        // the array creation throws.
        byte by = dataInputStream.readByte();
        this.cities = new City[by];
        for (n = 0; n < by; ++n) {
            this.cities[n] = new City(dataInputStream);
        }
        by = dataInputStream.readByte();
        this.operators = new IdName[by];
        for (n = 0; n < by; ++n) {
            this.operators[n] = new IdName(dataInputStream);
        }
        this.menuIndex = dataInputStream.readByte();
        this.welcomeText = dataInputStream.readUTF();
    }

    public int           avatarId;
    public String        playerName;
    public NamedIntEntry[] mediaTypes;
    public RewardEntry[] rewards;
    public CategoryEntry[] mediaCategories;
    /**
     * One element per record, although PowerUpEntry keeps none of the values it reads.
     */
    public PowerUpEntry[] powerUps;
    public StringEntry[] strings;
    public City[] cities;
    public IdName[] operators;
    public byte          menuIndex;
    public String        welcomeText;
}
