package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class GameDataChunk extends SizedElement {

    public GameDataChunk(DataInputStream dataInputStream) throws IOException {
        super.width = 287;
        dataInputStream.readInt();
        dataInputStream.readInt();
        this.index = dataInputStream.readInt();
        this.name = dataInputStream.readUTF();
        short s = dataInputStream.readShort();
        this.animations = new NamedIntEntry[s];
        int n = 0;
        while (n < s) {
            this.animations[n] = new NamedIntEntry(dataInputStream);
            ++n;
        }
        s = dataInputStream.readShort();
        this.frames = new PrefixReader[s];
        n = 0;
        while (n < s) {
            this.frames[n] = new PrefixReader(dataInputStream);
            ++n;
        }
        s = dataInputStream.readShort();
        this.palettes = new CategoryEntry[s];
        n = 0;
        while (n < s) {
            this.palettes[n] = new CategoryEntry(dataInputStream);
            ++n;
        }
        s = dataInputStream.readShort();
        this.sounds = new TaggedEntry[s];
        n = 0;
        while (n < s) {
            this.sounds[n] = new TaggedEntry(dataInputStream);
            ++n;
        }
        s = dataInputStream.readShort();
        this.maps = new StringEntry[s];
        n = 0;
        while (n < s) {
            this.maps[n] = new StringEntry(dataInputStream);
            ++n;
        }
        byte by = dataInputStream.readByte();
        this.actors = new City[by];
        for (n = 0; n < by; ++n) {
            this.actors[n] = new City(dataInputStream);
        }
        by = dataInputStream.readByte();
        this.triggers = new IdName[by];
        for (n = 0; n < by; ++n) {
            this.triggers[n] = new IdName(dataInputStream);
        }
        this.mode = dataInputStream.readByte();
        this.checksum = dataInputStream.readUTF();
    }

    public int           index;
    public String        name;
    public NamedIntEntry[] animations;
    public PrefixReader[] frames;
    public CategoryEntry[] palettes;
    public TaggedEntry[] sounds;
    public StringEntry[] maps;
    public City[] actors;
    public IdName[] triggers;
    public byte          mode;
    public String        checksum;
}
