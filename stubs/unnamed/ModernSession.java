// Stand-in for the platform media session: its context and configuration.
package unnamed;

import android.content.Context;

public final class ModernSession implements MediaSession {
    public final Context context;
    public final SessionConfig config;

    public ModernSession(Context context, SessionConfig config) {
        this.context = context;
        this.config = config;
    }
}
