package unnamed;

// One entry of a frame's slot table: the payload offset and the request type (or section id).
public final class PacketSlot {
	public int offset;
	public short type;
}
