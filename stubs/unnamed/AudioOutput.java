// Stand-in for the audio sink's shared track release: the count of pending releases and their executor.
package unnamed;

import java.util.concurrent.ExecutorService;

public final class AudioOutput {
    public static final Object releaseLock = new Object();
    public static int pendingReleaseCount;
    public static ExecutorService releaseExecutor;
}
