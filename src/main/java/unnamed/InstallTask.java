/*
 * Runnable that passes the stored url, checksum, version code, size and automatic flag to
 * manager.prepareUpdate, then hands the status it returned first to finishStatus and then to
 * postStatus.
 */
package unnamed;

/**
 * Downloads, verifies and installs the update that the Dart side asked for.
 */
public final class InstallTask implements Runnable {
    public final UpdateManager manager;
    public final long code;
    public final String url;
    public final String sha;
    public final long size;
    public final boolean automatic;

    public InstallTask(UpdateManager manager, long code, String url, String sha, long size, boolean automatic) {
        this.manager = manager;
        this.code = code;
        this.url = url;
        this.sha = sha;
        this.size = size;
        this.automatic = automatic;
    }

    @Override
    public final void run() {
        String status;
        try {
            status = manager.prepareUpdate(url, sha, code, size, automatic);
        } catch (Exception e) {
            // Any exception, whether from download, check or install, ends as the "install"
            // status, the same one StatusTask kind 1 gives for a failed APK install.
            status = "install";
        }
        manager.finishStatus(code, status);
        manager.postStatus(status);
    }
}
