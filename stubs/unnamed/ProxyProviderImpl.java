// Stand-in for the messaging proxy: hands out the token that its requests carry.
package unnamed;

public final class ProxyProviderImpl implements ProxyProvider {
    private final String token;

    public ProxyProviderImpl(String token) {
        this.token = token;
    }

    @Override
    public PendingTaskImpl requestToken() {
        PendingTaskImpl task = new PendingTaskImpl();
        task.finish(token, null);
        return task;
    }
}
