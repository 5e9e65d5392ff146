// Stand-in for Flutter's MethodChannel.Result: the answer to one call.
package unnamed;

public interface g10 {
    void success(Object result);

    void notImplemented();
}
