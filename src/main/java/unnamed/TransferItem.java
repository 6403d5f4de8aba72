package unnamed;

/** one queued download: where from, under which name, into which folder */
public final class TransferItem {
	public String url;
	public String fileName;
	public String path;
}
