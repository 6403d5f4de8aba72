package unnamed;

// One soft-key label of the HudOverlay: the command kind, its text, a colour/offset and the icon frame in "soft_icons".
public final class SoftKey {
    public int kind;
    public String label;
    public int offset;
    public int frame;

    public SoftKey(int kind, String label, int offset, int frame) {
        this.kind = kind;
        this.label = label;
        this.offset = offset;
        this.frame = frame;
    }
}
