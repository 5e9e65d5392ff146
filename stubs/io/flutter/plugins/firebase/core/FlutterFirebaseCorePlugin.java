// Stand-in for the FlutterFire core plug-in: keeps the apps it is handed.
package io.flutter.plugins.firebase.core;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppInstance;
import unnamed.MessagingPayload;

public final class FlutterFirebaseCorePlugin {
    public final Map<String, AppInstance> apps = new HashMap<>();

    // Keeps the app under its name and completes with that name.
    public static void f(AppInstance app, MessagingPayload payload, FlutterFirebaseCorePlugin plugin) {
        plugin.apps.put(app.name, app);
        payload.setResult(app.name);
    }
}
