package unnamed;

/**
 * The parsed version manifest. mandatory carries the manifest's size, which is passed on as the
 * expected download size.
 */
public final class VersionInfo {
    public final long versionCode;
    public final String downloadUrl;
    public final String checksum;
    public final long mandatory;

    public VersionInfo(long versionCode, String downloadUrl, String checksum, long mandatory) {
        this.versionCode = versionCode;
        this.downloadUrl = downloadUrl;
        this.checksum = checksum;
        this.mandatory = mandatory;
    }
}
