// Stand-in for Flutter's accessibility bridge: it holds the content resolver that the feature checks read.
package io.flutter.view;

import android.content.ContentResolver;

public final class a {
    public final ContentResolver f;

    public a(ContentResolver resolver) {
        this.f = resolver;
    }
}
