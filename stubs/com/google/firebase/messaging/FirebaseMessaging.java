// Stand-in for the Firebase messaging service: its app, context and RPC, its token store and token changes.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import unnamed.AppInstance;
import unnamed.TokenRpc;

public final class FirebaseMessaging {
    public final AppInstance app;
    public final Context context;
    public final TokenRpc rpc;
    public String changedToken;
    public boolean tokenDeleted;

    public FirebaseMessaging(AppInstance app, Context context, TokenRpc rpc) {
        this.app = app;
        this.context = context;
        this.rpc = rpc;
    }

    public static Store getStore(Context context) {
        return new Store(context.getSharedPreferences("messaging_tokens", Context.MODE_PRIVATE));
    }

    // The store keeps tokens under the app's name.
    public String getSubtype() {
        return app.name;
    }

    // Tells of a token change: the token and whether it was deleted.
    public void notifyTokenChange(String token, boolean deleted) {
        changedToken = token;
        tokenDeleted = deleted;
    }

    public static final class Store {
        public final SharedPreferences prefs;

        Store(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public void remove(String subtype, String senderId) {
            prefs.edit().remove(subtype + "|" + senderId).commit();
        }
    }
}
