/*
 * Pairs a display title with a mutable checked state.
 */
package unnamed;

public class NamedFlag {
	public String title;

	public boolean checked;

	public NamedFlag(String title, boolean checked) {
		this.title = title;
		this.checked = checked;
	}
}
