// Stand-in for the messaging metadata: the Play services version and the app's sender id.
package unnamed;

public final class AppMetadata {
    private final int versionCode;

    public AppMetadata(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public static String getSenderId(AppInstance app) {
        return app.senderId;
    }
}
