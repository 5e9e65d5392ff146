// Stand-in for a consumer.
package unnamed;

public interface ResultConsumer {
    void accept(Object value);
}
