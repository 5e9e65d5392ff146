// Stand-in for the compat media session: its context and configuration.
package unnamed;

import android.content.Context;

public final class LegacySession implements MediaSession {
    public final Context context;
    public final SessionConfig config;

    public LegacySession(Context context, SessionConfig config) {
        this.context = context;
        this.config = config;
    }
}
