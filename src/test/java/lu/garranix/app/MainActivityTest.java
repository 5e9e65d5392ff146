/*
 * Robolectric tests of the activity's update channel. One asks canInstall before and after the
 * shadow package manager allows package installs, and shows that an unknown method gets
 * notImplemented. The other places a pending APK, stops the activity and checks that the idle
 * install waits a full minute and then reports "installing" to the Dart side. Both record into
 * answers in call order.
 */
package lu.garranix.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.MethodChannel;
import unnamed.PendingInstall;
import unnamed.UpdateManager;
import unnamed.MethodCall;

@RunWith(RobolectricTestRunner.class)
public final class MainActivityTest {
    final List<Object> answers = new ArrayList<>();
    final MethodChannel.Result result = new MethodChannel.Result() {
        @Override
        public void success(Object answer) {
            answers.add(answer);
        }

        @Override
        public void notImplemented() {
            answers.add("notImplemented");
        }
    };

    @Before
    public void reset() {
        // The manager is held in a static field, so without this reset a manager bound to an
        // earlier test's activity would carry over.
        UpdateManager.instance = null;
    }

    /** The start: launches the app, plays the Dart side on the update channel and asks canInstall. */
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MethodChannel channel = activity.channels.get("lu.garranix.app/mises_a_jour");
        channel.call("canInstall", null, result);
        System.out.println("canInstall: " + answers.get(0));
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        channel.call("canInstall", null, result);
        channel.call("uninstall", null, result);
        // The first canInstall is false because installs are not yet allowed, and "uninstall" is
        // answered with notImplemented.
        assertEquals(List.of(false, true, "notImplemented"), answers);
    }

    @Test
    public void pendingInstallWaitsUntilOneMinuteAfterStop() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        UpdateManager manager = UpdateManager.Companion.getInstance(controller.get());
        // Replaces the Dart end of the channel, so each status that UpdateCallback sends lands in
        // answers.
        controller.get().channels.get("lu.garranix.app/mises_a_jour").dartSide = new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result ignored) {
                answers.add(call.arguments);
            }
        };
        File apk = new File(manager.getUpdateDir(), "garranix-2.apk");
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        manager.pendingInstall = new PendingInstall(apk, 2);
        // While the activity is in front, the call returns false and the APK stays pending.
        assertFalse(manager.startPendingInstall(false));
        controller.pause().stop();
        // Stopping queues the idle install 60000 ms ahead, so at 59 s nothing has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNotNull(manager.pendingInstall);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Waits on an empty executor task so that the install step queued before it is reached,
        // then drains the main looper, where the status is posted.
        manager.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(manager.pendingInstall);
        assertEquals("installing", answers.get(0));
    }
}
