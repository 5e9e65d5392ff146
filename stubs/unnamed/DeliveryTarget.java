// Stand-in for the transport's destination: the backend that delivers to it.
package unnamed;

public final class DeliveryTarget {
    public final String backendName;

    public DeliveryTarget(String backendName) {
        this.backendName = backendName;
    }
}
