package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SearchOptionsEvent extends Event {
    public StreamRecord[] bodyTypes;
    public StreamRecord[] smokers;
    public StreamRecord[] drinkers;

    public SearchOptionsEvent(DataInputStream input) throws IOException {
        type = 262;
        bodyTypes = readList(input);
        smokers = readList(input);
        drinkers = readList(input);
    }

    private static StreamRecord[] readList(DataInputStream input) throws IOException {
        byte count = input.readByte();
        StreamRecord[] list = new StreamRecord[count];
        for (byte i = 0; i < count; i++) {
            list[i] = new StreamRecord(input);
        }
        return list;
    }
}
