// Stand-in for Flutter's MethodChannel: passes calls from the Dart side to its handler, and invokeMethod to whoever plays the Dart side.
package unnamed;

public final class MethodChannel {
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The answer to one call. */
    public interface Result {
        void success(Object result);

        void notImplemented();
    }

    public final String name;
    public MethodCallHandler handler;
    /** Whoever plays the Dart side; it gets invokeMethod's calls with no result. */
    public MethodCallHandler dartSide;

    public MethodChannel(String name) {
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        this.handler = handler;
    }

    /** A call from the Dart side. */
    public void call(String method, Object arguments, Result result) {
        handler.onMethodCall(new MethodCall(method, arguments), result);
    }

    public void invokeMethod(String method, Object arguments) {
        if (dartSide != null) {
            dartSide.onMethodCall(new MethodCall(method, arguments), null);
        }
    }
}
