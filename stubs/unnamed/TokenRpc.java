// Stand-in for the messaging RPC: the Play services metadata, the proxy and the client it sends through.
package unnamed;

public final class TokenRpc {
    public final AppMetadata metadataSource;
    public final ProxyProvider proxySource;
    public final CompositeClient client;

    public TokenRpc(AppMetadata metadataSource, ProxyProvider proxySource, CompositeClient client) {
        this.metadataSource = metadataSource;
        this.proxySource = proxySource;
        this.client = client;
    }

    // Play services is there when it reports a version.
    public boolean isAvailable() {
        return metadataSource.getVersionCode() > 0;
    }
}
