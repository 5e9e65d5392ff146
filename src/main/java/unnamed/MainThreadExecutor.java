/*
 * Holds one shared UrlUtils, built with 13 and false, in a singleton INSTANCE; the looper argument
 * is not kept.
 */
package unnamed;

import android.os.Looper;

public final class MainThreadExecutor {
    public final UrlUtils executor;

    public MainThreadExecutor(UrlUtils executor, Looper looper) {
        this.executor = executor;
    }

    public static final MainThreadExecutor INSTANCE = new MainThreadExecutor(
            new UrlUtils(13, false),
            Looper.getMainLooper()
    );
}
