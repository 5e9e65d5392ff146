// Stand-in for the Flutter video player plug-in: only its two asset key interfaces.
package io.flutter.plugins.videoplayer;

public final class VideoPlayerPlugin {
    public interface KeyForAssetFn {
        String get(String asset);
    }

    public interface KeyForAssetAndPackageName {
        String get(String asset, String packageName);
    }
}
