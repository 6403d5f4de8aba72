package unnamed;

public final class Zone {
	public byte mapId, groupId, x, y;

	public String name;
}
