// Stand-in for the messaging proxy's provider.
package unnamed;

public interface ProxyProvider {
    PendingTaskImpl requestToken();
}
