// Stand-in for a transport backend.
package unnamed;

public interface Backend {
    EventRecord decorate(EventRecord event);
}
