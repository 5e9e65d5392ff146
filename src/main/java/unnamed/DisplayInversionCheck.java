/*
 * Reports whether the system's display inversion accessibility setting is on by reading it from
 * the secure settings through the bridge's content resolver.
 */
package unnamed;

import android.provider.Settings;

public final class DisplayInversionCheck extends AccessibilityFeature {
  public final io.flutter.view.AccessibilityBridge view;
  public final String settingKey;

  public DisplayInversionCheck(io.flutter.view.AccessibilityBridge view) {
    super(view, 2);
    this.view = view;
    this.settingKey = "accessibility_display_inversion_enabled";
  }

  @Override
  public final boolean isEnabled() {
    try {
      // Only the value 1 counts as enabled; a setting that is not present is treated as off
      // instead of raising an error.
      if (Settings.Secure.getInt(this.view.contentResolver, this.settingKey) == 1) {
        return true;
      }
      return false;
    } catch (Settings.SettingNotFoundException e) {
      return false;
    }
  }
}
