/*
 * Carries a messaging payload and an action number and, when run, hands the payload to one of four
 * static methods on FlutterFirebaseMessagingPlugin, or to FlutterFirebasePluginRegistry.a for any
 * other number. The target is fixed at construction, so one class covers several kinds of posted
 * task.
 */
package unnamed;

import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry;
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin;

public final class SwitchRunnable implements Runnable {
    public final MessagingPayload payload;
    public final int action;

    public SwitchRunnable(MessagingPayload payload, int action) {
        this.action = action;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                FlutterFirebaseMessagingPlugin.k(payload);
                return;
            case 1:
                FlutterFirebaseMessagingPlugin.m(payload);
                return;
            case 2:
                FlutterFirebaseMessagingPlugin.b(payload);
                return;
            case 3:
                FlutterFirebaseMessagingPlugin.o(payload);
                return;
            // Any action outside 0 to 3, negative numbers included, falls through to the registry
            // call.
            default:
                FlutterFirebasePluginRegistry.a(payload);
                return;
        }
    }
}
