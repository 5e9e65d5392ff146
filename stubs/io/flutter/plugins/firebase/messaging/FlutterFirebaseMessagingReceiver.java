// Stand-in for the FlutterFire messaging receiver: hands a message on as a broadcast, then finishes the pending one.
package io.flutter.plugins.firebase.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.ReceivedMessage;

public final class FlutterFirebaseMessagingReceiver {
    public static final String ACTION_MESSAGE = "io.flutter.plugins.firebase.messaging.MESSAGE";

    public static void a(ReceivedMessage message, Context context, BroadcastReceiver.PendingResult pending) {
        try {
            context.sendBroadcast(new Intent(ACTION_MESSAGE).putExtras(message.data));
        } finally {
            // A pending broadcast must end even when handing the message on fails.
            pending.finish();
        }
    }
}
