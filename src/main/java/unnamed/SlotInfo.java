package unnamed;

public final class SlotInfo
{
    public Zone icon;
    public byte flagsA;
    public byte flagsB;
    public short slot;
}
