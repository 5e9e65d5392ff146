// Stand-in for the transport's scheduled event: stores the event for its target.
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ScheduledEventTask implements Runnable {
    public final EventScheduler scheduler;
    public final DeliveryTarget target;
    public final EventRecord event;
    public final int kind;

    public ScheduledEventTask(EventScheduler scheduler, DeliveryTarget target, EventRecord event, int kind) {
        this.scheduler = scheduler;
        this.target = target;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public void run() {
        Map<DeliveryTarget, List<EventRecord>> events = scheduler.dispatcher.events;
        List<EventRecord> stored = events.get(target);
        if (stored == null) {
            stored = new ArrayList<>();
            events.put(target, stored);
        }
        stored.add(event);
    }
}
