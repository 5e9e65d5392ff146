// Stand-in for the transport's default backend: adds its own details to each event's metadata.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class DefaultBackend implements Backend {
    public final Map<String, String> details;

    public DefaultBackend(Map<String, String> details) {
        this.details = details;
    }

    @Override
    public EventRecord decorate(EventRecord event) {
        Map<String, String> metadata = new HashMap<>(event.metadata);
        metadata.putAll(details);
        return new EventRecord(event.payload, metadata);
    }
}
