// Stand-in for the FlutterFire messaging plug-in: each handler completes its payload with its own name.
package io.flutter.plugins.firebase.messaging;

import java.util.Map;

import unnamed.MessagingPayload;

public final class FlutterFirebaseMessagingPlugin {
    public Map arguments;

    public static void k(MessagingPayload payload) {
        payload.setResult("k");
    }

    public static void m(MessagingPayload payload) {
        payload.setResult("m");
    }

    public static void b(MessagingPayload payload) {
        payload.setResult("b");
    }

    public static void o(MessagingPayload payload) {
        payload.setResult("o");
    }

    // Keeps the call's arguments and completes with no value.
    public static void l(FlutterFirebaseMessagingPlugin plugin, Map arguments, MessagingPayload payload) {
        plugin.arguments = arguments;
        payload.setResult(null);
    }
}
