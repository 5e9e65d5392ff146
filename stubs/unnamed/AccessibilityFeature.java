// Stand-in for Flutter's accessibility feature check: the base of each feature's isEnabled.
package unnamed;

public abstract class AccessibilityFeature {
    public final io.flutter.view.AccessibilityBridge bridge;
    public final int feature;

    public AccessibilityFeature(io.flutter.view.AccessibilityBridge bridge, int feature) {
        this.bridge = bridge;
        this.feature = feature;
    }

    public abstract boolean isEnabled();
}
