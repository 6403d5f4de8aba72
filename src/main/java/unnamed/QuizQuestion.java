package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class QuizQuestion extends Event {
	public String question, firstAnswer, secondAnswer, thirdAnswer, fourthAnswer;

	public QuizQuestion(DataInputStream dis) throws IOException {
		type = 280;

		question = dis.readUTF();
		firstAnswer = dis.readUTF();

		secondAnswer = dis.readUTF();
		thirdAnswer = dis.readUTF();
		fourthAnswer = dis.readUTF();
	}
}
