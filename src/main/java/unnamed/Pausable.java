/*
 * Two-call contract for objects that can be suspended and later resumed.
 */
package unnamed;

public interface Pausable {
	void pause();

	void resume();
}
