// Stand-in for the proxy path's last step: reads the server's answer as the client path does.
package unnamed;

public final class ProxyResultStep implements Decoder {
    public final int kind;

    public ProxyResultStep(TokenRpc rpc, int kind) {
        this.kind = kind;
    }

    @Override
    public Object awaitTaskResult(PendingTask task) throws Throwable {
        PendingTaskImpl done = new PendingTaskImpl();
        done.finish(new FunctionAdapter(1).awaitTaskResult(task), null);
        return done;
    }
}
