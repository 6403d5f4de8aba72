/*
 * A toggle whose checked state sets both styles to checkedStyle (1) or to 0 and mirrors the state
 * in the selection. Boxes marked hasChildren act as a group through their parent and child links.
 * Checking one unchecks every box up the parent chain and down the child chain, and such a box
 * cannot be unchecked directly. The fire key action 0x20 toggles the box.
 */
package unnamed;

public final class CheckBox extends ScrollingTextWidget {
	public CheckBox(int id, String text, Rect bounds, boolean checked) {
		super(id, text, bounds);

		// Called before hasChildren can be set, so the initial state is applied as for a plain
		// box.
		setChecked(checked);

		disable();

		alignment = 3;

		setFonts(0, 0);

		setPadding(6);
	}

	private int checkedStyle = 1;

	public CheckBox parent = null;

	public CheckBox child = null;

	public boolean hasChildren = false;

	private void uncheckParents() {
		if (this.parent != null) {
			// Walks the whole chain, one link per call, until a box has no parent.
			this.parent.uncheckSelf();
			this.parent.uncheckParents();
		}
	}

	private void uncheckChildren() {
		if (this.child != null) {
			this.child.uncheckSelf();
			this.child.uncheckChildren();
		}
	}

	public boolean checked = false;

	private void uncheckSelf() {
		this.checked = false;
		setStyles(0, 0);
		setSelected(false);
	}

	public final void setChecked(boolean checked_) {
		if (hasChildren) {
			// grouped boxes can only be checked; the linked ones get unchecked
			if (!checked_ || checked)
				return;
			uncheckParents();
			uncheckChildren();
		}
		checked = checked_;
		if (checked_) {
			setStyles(checkedStyle, checkedStyle);
		} else {
			setStyles(0, 0);
		}

		setSelected(checked_);
	}

	public final void onKeyPressed(int keyCode, int keyAction) {
		// A press with both code and action at 0 is ignored.
		if (keyCode == 0 && keyAction == 0)
			return;

		switch (keyAction) {
		case 0x20:
			setChecked(!checked);
			break;
		}
	}

	public final void onShown() {
		if (this.attachedIcon != null) {
			// With an icon attached, the text is pushed right by the icon width plus the usual 6
			// pixels.
			setPadding(this.attachedIcon.width + 6);
		}
		super.onShown();
		// Re-applies the styles after super.onShown, so the checked look survives the layout pass.
		if (checked)
			setStyles(checkedStyle, checkedStyle);
		else
			setStyles(0, 0);
	}

}
