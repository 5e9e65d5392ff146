// Stand-in for Flutter's accessibility bridge: it holds the content resolver that the feature checks read.
package io.flutter.view;

import android.content.ContentResolver;

public final class AccessibilityBridge {
    public final ContentResolver contentResolver;

    public AccessibilityBridge(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }
}
