// Stand-in for the transport's event scheduler: the registered backends and the dispatcher of events.
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public final class EventScheduler {
    public static final Logger LOGGER = Logger.getLogger("EventScheduler");
    public final Map<String, Backend> backendRegistry = new HashMap<>();
    public final EventDispatcher dispatcher = new EventDispatcher();
}
