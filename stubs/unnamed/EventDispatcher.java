// Stand-in for the transport's event store: keeps each scheduled event for its target.
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EventDispatcher {
    public final Map<DeliveryTarget, List<EventRecord>> events = new HashMap<>();

    // One task at a time, so the store is never written by two at once.
    public synchronized void dispatch(ScheduledEventTask task) {
        task.run();
    }
}
