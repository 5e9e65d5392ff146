package unnamed;

/**
 * run switches on kind: 0 gives a status to the listener, 1 installs a pending APK on the
 * executor, 2 ends a job, 3 gives a download percent to the listener.
 */
public final class StatusTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public StatusTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                UpdateListener listener = ((UpdateManager) this.first).listener;
                if (listener != null) {
                    listener.onStatus((String) this.second);
                }
                break;
            }
            case 1: {
                UpdateManager manager = (UpdateManager) this.first;
                PendingInstall install = (PendingInstall) this.second;
                // Cleared first, so the same file is never installed twice.
                manager.pendingInstall = null;
                String status;
                try {
                    manager.installApk(install.file);
                    status = "installing";
                } catch (Exception e) {
                    status = "install";
                }
                manager.finishStatus(install.versionCode, status);
                manager.postStatus(status);
                break;
            }
            case 2:
                ((JobCompletion) this.first).finish(((BooleanHolder) this.second).value);
                break;
            default: {
                UpdateListener listener = ((UpdateManager) this.first).listener;
                if (listener != null) {
                    listener.onProgress((Integer) this.second);
                }
                break;
            }
        }
    }
}
