package unnamed;

public final class SlotInfo
{
    public RecordData icon;
    public byte flagsA;
    public byte flagsB;
    public short slot;
}
