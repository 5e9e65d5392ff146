package unnamed;

import kotlin.jvm.internal.Ref;

/**
 * Turns the bytes received into a percent of total and hands each new percent, once, to the
 * listener on the main thread. Nothing is reported while the total is unknown.
 */
public final class DownloadProgress {
    public final long total;
    public final Ref.IntRef last;
    public final UpdateManager manager;

    public DownloadProgress(long total, Ref.IntRef last, UpdateManager manager) {
        this.total = total;
        this.last = last;
        this.manager = manager;
    }

    public final void report(long received) {
        if (total <= 0L) {
            return;
        }
        final int percent = (int) Math.min(100L, received * 100L / total);
        if (percent != last.element) {
            last.element = percent;
            manager.mainHandler.post(new StatusTask(3, manager, percent));
        }
    }
}
