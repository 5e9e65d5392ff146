package unnamed;

/**
 * Receives each update status and each download percent, on the main thread.
 */
public interface UpdateListener {
    void onStatus(String status);

    void onProgress(int percent);
}
