/*
 * Callback interface for the data, errors and percent progress of an asynchronous response.
 */
package unnamed;

public interface ResponseListener {

    void onData(byte[] data);

    void onError(Throwable error);

    void onProgress(int percent);

}
