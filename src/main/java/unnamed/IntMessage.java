package unnamed;

public final class IntMessage extends SizedElement {
	public int value;

	public IntMessage(int value) {
		width = 6;
		this.value = value;
	}
}
