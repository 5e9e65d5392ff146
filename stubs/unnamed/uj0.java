// Stand-in for Flutter's MethodCall: the method name and its arguments.
package unnamed;

import java.util.Map;

public final class uj0 {
    public final String a;
    public final Object b;

    public uj0(String method, Object arguments) {
        this.a = method;
        this.b = arguments;
    }

    /** The argument of that key, when the arguments are a map; null otherwise. */
    public Object a(String key) {
        return b instanceof Map ? ((Map) b).get(key) : null;
    }
}
