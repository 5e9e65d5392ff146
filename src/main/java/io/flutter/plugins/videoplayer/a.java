package io.flutter.plugins.videoplayer;

import java.io.File;

import unnamed.AssetLookup;

/**
 * Resolves asset keys either directly or under a package-scoped path.
 */
public final class a
    implements VideoPlayerPlugin.KeyForAssetFn, VideoPlayerPlugin.KeyForAssetAndPackageName {

  public final AssetLookup a;

  public a(AssetLookup flutterAssets) {
    this.a = flutterAssets;
  }

  @Override
  public String get(String asset, String packageName) {
    // Package assets are looked up as packages/<packageName>/<asset>, joined with the platform
    // separator.
    return a.lookupKey("packages" + File.separator + packageName + File.separator + asset);
  }

  @Override
  public String get(String asset) {
    return a.lookupKey(asset);
  }
}
