// Stand-in for Flutter's asset lookup: an asset's key is its path under flutter_assets.
package unnamed;

import java.io.File;

public final class AssetLookup {
    public String lookupKey(String asset) {
        return "flutter_assets" + File.separator + asset;
    }
}
