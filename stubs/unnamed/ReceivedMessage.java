// Stand-in for a received cloud message: its data.
package unnamed;

import android.os.Bundle;

public final class ReceivedMessage {
    public final Bundle data;

    public ReceivedMessage(Bundle data) {
        this.data = data;
    }
}
