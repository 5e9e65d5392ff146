/*
 * Resolves Flutter asset names to lookup keys through an AssetLookup, either as given or under a
 * package prefix, so one object serves both key-lookup interfaces of the video player plugin.
 */
package io.flutter.plugins.videoplayer;

import java.io.File;

import unnamed.AssetLookup;

public final class FlutterAssetKeys
    implements VideoPlayerPlugin.KeyForAssetFn, VideoPlayerPlugin.KeyForAssetAndPackageName {

  public final AssetLookup flutterAssets;

  public FlutterAssetKeys(AssetLookup flutterAssets) {
    this.flutterAssets = flutterAssets;
  }

  @Override
  public String get(String asset, String packageName) {
    // For asset "clip.mp4" in package "demo" the key looked up is packages/demo/clip.mp4, built
    // with File.separator between the parts.
    return flutterAssets.lookupKey("packages" + File.separator + packageName + File.separator + asset);
  }

  @Override
  public String get(String asset) {
    return flutterAssets.lookupKey(asset);
  }
}
