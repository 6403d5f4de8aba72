package unnamed;

public final class MapTile
{
    public Zone zone;
    public byte occupants;
    public byte walls;
    public short depth;
}
