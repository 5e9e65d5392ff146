// Stand-in for the proxy path's first step: once the proxy's token is in, sends the delete request.
package unnamed;

import android.os.Bundle;

import java.util.concurrent.ExecutorService;

public final class ProxyRequestStep implements Decoder {
    public final TokenRpc rpc;
    public final int kind;

    // The step already runs on the sender, so it keeps no hold of it.
    public ProxyRequestStep(TokenRpc rpc, ExecutorService sender, int kind) {
        this.rpc = rpc;
        this.kind = kind;
    }

    @Override
    public Object awaitTaskResult(PendingTask task) throws Exception {
        Bundle args = new Bundle();
        args.putString("delete", "1");
        args.putString("proxy_token", (String) TaskAwaiter.await((PendingTaskImpl) task));
        CompositeClient client = rpc.client;
        return client.sendRequest(AppMetadata.getSenderId((AppInstance) client.config), args, true);
    }
}
