package unnamed;

public final class QuizSession {

	public long opponentId;
	public long time;
	public byte difficulty;

	public QuizSession(long opponentId, long time, byte difficulty) {
		this.opponentId = opponentId;
		this.time = time;
		this.difficulty = difficulty;
	}
}
