package unnamed;

public interface ResponseListener {

    void onData(byte[] arrayOfByte);

    void onError(Throwable aThrowable);

    void onProgress(int aProgress);

}
