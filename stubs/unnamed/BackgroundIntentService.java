// Stand-in for the messaging background service: turns each intent it handles into a received message.
package unnamed;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class BackgroundIntentService {
    public final List<ReceivedMessage> messages = new ArrayList<>();

    public void handleIntent(Intent intent) {
        messages.add(new ReceivedMessage(intent.getExtras()));
    }
}
