// Stand-in for Flutter's FlutterActivity: once created it asks the subclass to configure its engine, and keeps the method channels by name.
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends Activity {
    public final Map<String, MethodChannel> channels = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureFlutterEngine();
    }

    /** The subclass registers its channels here. */
    public void configureFlutterEngine() {
    }

    /** The channel of that name, created on first use. */
    public final MethodChannel channel(String name) {
        MethodChannel channel = channels.get(name);
        if (channel == null) {
            channel = new MethodChannel(name);
            channels.put(name, channel);
        }
        return channel;
    }
}
