package unnamed;

public final class DownloadTask {
	
	String url;
	ResponseListener listener;
	
	public DownloadTask(String url, ResponseListener listener){
		this.url=url;
		this.listener=listener;
	}
}
