package unnamed;

public final class ScoreRecord {
	public long timestamp;
	public int id;

	public ScoreRecord(long timestamp, int id) {
		this.timestamp = timestamp;
		this.id = id;
	}
}
