/*
 * Event that carries a single int value under its own type code.
 */
package unnamed;

public final class IntMessage extends Event {
	public int value;

	public IntMessage(int value) {
		type = 6;
		this.value = value;
	}
}
