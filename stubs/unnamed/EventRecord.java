// Stand-in for a transport event: its payload and metadata.
package unnamed;

import java.util.Map;

public final class EventRecord {
    public final Object payload;
    public final Map<String, String> metadata;

    public EventRecord(Object payload, Map<String, String> metadata) {
        this.payload = payload;
        this.metadata = metadata;
    }
}
