package unnamed;

public final class RecordData {
	public byte flags, groupId, minValue, maxValue;

	public String name;
}
