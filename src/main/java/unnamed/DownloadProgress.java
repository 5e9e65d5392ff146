package unnamed;

/**
 * Turns the bytes received into a percent of total and hands each new percent, once, to the
 * listener on the main thread. Nothing is reported while the total is unknown.
 */
public final class DownloadProgress {
    public final long total;
    public final wt0 last;
    public final UpdateManager manager;

    public DownloadProgress(long total, wt0 last, UpdateManager manager) {
        this.total = total;
        this.last = last;
        this.manager = manager;
    }

    public final void report(long received) {
        if (total <= 0L) {
            return;
        }
        final int percent = (int) Math.min(100L, received * 100L / total);
        if (percent != last.g) {
            last.g = percent;
            manager.mainHandler.post(new StatusTask(3, manager, percent));
        }
    }
}
