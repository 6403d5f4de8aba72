/*
 * Event of type 282 decoded from a stream: five signed bytes read in fixed order, a round count
 * then four option fields; a short stream throws an IOException.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class QuizGameStart extends Event {
	public byte roundCount;
	public byte option2Left;
	public byte option3Left;
	public byte option4Left;
	public byte option5Left;

	public QuizGameStart(DataInputStream dis) throws IOException {
		this.type = 282;
		this.roundCount = dis.readByte();
		this.option2Left = dis.readByte();
		this.option3Left = dis.readByte();
		this.option4Left = dis.readByte();
		this.option5Left = dis.readByte();
	}
}
