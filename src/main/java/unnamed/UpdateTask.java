package unnamed;

import java.io.File;

/**
 * run switches on kind: 0 queues the idle install once an update is ready, 1 drops the pending
 * install and its files, 2 is the idle install, 3 deletes every file but the pending install's.
 */
public final class UpdateTask implements Runnable {
    public final UpdateManager manager;
    public final int kind;

    public UpdateTask(UpdateManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // While the activity is in front, onStop queues the idle install instead.
                if (!manager.installBlocked) {
                    manager.mainHandler.removeCallbacks(manager.deferredTask);
                    manager.mainHandler.postDelayed(manager.deferredTask, 60000L);
                }
                break;
            case 1:
                manager.pendingInstall = null;
                manager.deleteOldFiles(null);
                break;
            case 2:
                manager.startPendingInstall(false);
                break;
            default: {
                PendingInstall install = manager.pendingInstall;
                File kept = install != null ? install.file : null;
                manager.deleteOldFiles(kept);
                break;
            }
        }
    }
}
