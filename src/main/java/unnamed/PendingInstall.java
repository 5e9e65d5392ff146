package unnamed;

import java.io.File;

/**
 * A verified APK that waits to be installed.
 */
public final class PendingInstall {
    public final File file;
    public final long versionCode;

    public PendingInstall(File file, long versionCode) {
        this.file = file;
        this.versionCode = versionCode;
    }
}
