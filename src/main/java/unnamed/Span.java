package unnamed;

public final class Span {

	public long start;
	public long end;
	public byte kind;

	public Span(long start, long end, byte kind) {
		this.start = start;
		this.end = end;
		this.kind = kind;
	}
}
