// Stand-in for the FlutterFire plug-in registry: its call completes with no value.
package io.flutter.plugins.firebase.core;

import unnamed.MessagingPayload;

public final class FlutterFirebasePluginRegistry {
    public static void a(MessagingPayload payload) {
        payload.setResult(null);
    }
}
