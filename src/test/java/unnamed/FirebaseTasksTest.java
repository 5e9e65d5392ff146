/*
 * Robolectric tests for TaskRunnable, SwitchRunnable and FunctionAdapter, whose behavior is chosen
 * by a kind or action number. They cover messaging token deletion, intent handling, plugin calls,
 * event scheduling, session and codec choice, and turning a finished task into a result or an
 * exception. The shared fields give every test the same application, the token preferences, one
 * app instance and a FunctionAdapter of kind 1.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver.PendingResult;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;

import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin;
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTasksTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences tokens = app.getSharedPreferences("messaging_tokens", 0);
    private final AppInstance firebase = new AppInstance("app", "42");
    private final FunctionAdapter adapter = new FunctionAdapter(1);

    @Test
    public void deleteTokenRemovesStoredTokenUnlessRequestFails() {
        MessagingPayload p = null;
        // Play services 1: client path; 261200000: proxy path; 0: none, no answer.
        for (int playVersion : new int[] {1, 261200000, 0}) {
            // The stored key joins the app instance's two strings with '|', and it is written
            // again on each pass so every version starts from a stored token.
            tokens.edit().putString("app|42", "t").commit();
            FirebaseMessaging messaging = new FirebaseMessaging(firebase, app,
                    new TokenRpc(new AppMetadata(playVersion), new ProxyProviderImpl("p"), new CompositeClient(firebase)));
            p = new MessagingPayload();
            // Kind 4 runs the delete request for token "t" and completes p's task in every case.
            new TaskRunnable(messaging, p, new TokenRequest("t"), 4).run();
            assertTrue(p.task.complete);
            assertEquals(playVersion == 0 ? null : "t", messaging.changedToken);
            // Only a version with a request path reports "t" as changed and clears the stored key;
            // version 0 leaves it in place.
            assertEquals(playVersion == 0, tokens.contains("app|42"));
        }
        // After the loop p holds the version 0 run, whose failure cause carries
        // SERVICE_NOT_AVAILABLE.
        assertEquals("SERVICE_NOT_AVAILABLE", p.task.exception.getCause().getMessage());
    }

    @Test
    public void intentCompletesPayloadEvenWhenHandlingThrows() {
        BackgroundIntentService service = new BackgroundIntentService();
        MessagingPayload p = new MessagingPayload();
        // Kind 3 passes the intent's extras on as a message and then completes the payload.
        new TaskRunnable(service, new Intent().putExtra("k", "v"), p, 3).run();
        assertEquals("v", service.messages.get(0).data.getString("k"));
        assertTrue(p.task.complete);
        MessagingPayload f = new MessagingPayload();
        // A null intent throws, yet the payload is still completed.
        assertThrows(NullPointerException.class, () -> new TaskRunnable(service, null, f, 3).run());
        assertTrue(f.task.complete);
    }

    @Test
    public void pluginsCompleteTheirPayloads() {
        MessagingPayload p = new MessagingPayload();
        // Kind 5 completes the payload with the app instance's name, "app".
        new TaskRunnable(firebase, p, new FlutterFirebaseCorePlugin(), 5).run();
        assertEquals("app", p.task.result);
        FlutterFirebaseMessagingPlugin plugin = new FlutterFirebaseMessagingPlugin();
        Map<String, String> args = new HashMap<>();
        p = new MessagingPayload();
        new TaskRunnable(plugin, args, p, 6).run();
        // Kind 6 hands the plugin the very same arguments map.
        assertSame(args, plugin.arguments);
        assertTrue(p.task.complete);
        PendingResult pending = new PendingResult(0, null, null, PendingResult.TYPE_UNREGISTERED, false, false, null, 0, 0);
        new TaskRunnable(new ReceivedMessage(new Intent().putExtra("k", "v").getExtras()), app, pending, 7).run();
        assertEquals("v", shadowOf(app).getBroadcastIntents().get(0).getStringExtra("k"));
        // Kind 7 rebroadcasts the extras and finishes pending, so a second finish throws.
        assertThrows(IllegalStateException.class, pending::finish);
        String[] results = {"k", "m", "b", "o", null};
        // Actions 0 to 4 each complete the payload with their own fixed result, the last with
        // null.
        for (int action = 0; action < 5; action++) {
            p = new MessagingPayload();
            new SwitchRunnable(p, action).run();
            assertTrue(p.task.complete);
            assertEquals(results[action], p.task.result);
        }
    }

    @Test
    public void eventGoesToItsBackendElseIsLogged() {
        List<String> logged = new ArrayList<>();
        // add returns true, so the negated filter rejects every record after capturing its
        // message, and nothing reaches the real log.
        EventScheduler.LOGGER.setFilter(record -> !logged.add(record.getMessage()));
        EventScheduler scheduler = new EventScheduler();
        scheduler.backendRegistry.put("b", new DefaultBackend(Collections.singletonMap("sdk", "35")));
        DeliveryTarget target = new DeliveryTarget("b");
        EventRecord event = new EventRecord("e", new HashMap<>());
        // Three runs follow: a registered backend "b", an unregistered "x", and a null event.
        new TaskRunnable(scheduler, target, new FilterFunction(0), event).run();
        new TaskRunnable(scheduler, new DeliveryTarget("x"), new FilterFunction(0), event).run();
        new TaskRunnable(scheduler, target, new FilterFunction(0), null).run();
        EventScheduler.LOGGER.setFilter(null);
        // The delivered event gains the backend's "sdk" metadata, and only target "b" receives
        // anything.
        assertEquals("35", scheduler.dispatcher.events.get(target).get(0).metadata.get("sdk"));
        assertEquals(1, scheduler.dispatcher.events.size());
        assertTrue(logged.get(0).contains("'x' is not registered"));
        // The unregistered name is logged first; the null event is logged as a scheduling error.
        assertTrue(logged.get(1).startsWith("Error scheduling event"));
    }

    @Test
    public void kindsPickSessionAndMapping() throws Exception {
        // Kind 17 creates a ModernSession and kind 1 a LegacySession, with no arguments needed.
        assertTrue(new FunctionAdapter(17).createSession(null, null) instanceof ModernSession);
        assertTrue(adapter.createSession(null, null) instanceof LegacySession);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Kind 1 used as a consumer shuts the executor down.
        adapter.accept(executor);
        assertTrue(executor.isShutdown());
        ResultValue value = new ResultValue(1);
        assertSame(value, adapter.apply(value));
        // Kind 24 returns the pair's second value.
        assertEquals("y", new FunctionAdapter(24).apply(new ValuePair("x", "y")));
        EntryState state = new EntryState(Arrays.asList("p", null));
        // Kinds 3 and 25 both return the state's entries with the null removed.
        assertEquals(Arrays.asList("p"), new FunctionAdapter(3).apply(new StateOwner(state)));
        assertEquals(Arrays.asList("p"), new FunctionAdapter(25).apply(new StateProvider(state)));
        // rankCodec gives 1 and 0 to these two decoder names.
        assertEquals(1, adapter.rankCodec(new CodecInfo("c2.android.aac.decoder")));
        assertEquals(0, adapter.rankCodec(new CodecInfo("OMX.MTK.AUDIO.DECODER.RAW")));
    }

    /**
     * Builds a finished task holding either extras from key and value or the failure, marks it
     * canceled when key is "cancel", and returns the result or the thrown class name and message.
     */
    private String await(String key, String value, Exception failure) {
        PendingTaskImpl task = new PendingTaskImpl();
        task.finish(key == null ? null : new Intent().putExtra(key, value).getExtras(), failure);
        task.canceled = "cancel".equals(key);
        try {
            return (String) adapter.awaitTaskResult(task);
        } catch (Throwable thrown) {
            return thrown.getClass().getSimpleName() + " " + thrown.getMessage();
        }
    }

    @Test
    public void awaitTaskResultReadsTheAnswerOrRefuses() {
        assertEquals("id", await("registration_id", "id", null));
        // An "error" of "RST" becomes INSTANCE_ID_RESET, while "BUSY" passes through unchanged.
        assertEquals("IOException INSTANCE_ID_RESET", await("error", "RST", null));
        assertEquals("IOException BUSY", await("error", "BUSY", null));
        // Extras with neither key give SERVICE_NOT_AVAILABLE.
        assertEquals("IOException SERVICE_NOT_AVAILABLE", await("other", "x", null));
        assertTrue(await("cancel", "", null).startsWith("CancellationException"));
        // An IOException failure is thrown as is, while any other failure is wrapped in
        // TaskFailureException.
        assertEquals("IOException io", await(null, null, new IOException("io")));
        assertTrue(await(null, null, new IllegalStateException()).startsWith("TaskFailureException"));
        // A task that never finished is refused with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> adapter.awaitTaskResult(new PendingTaskImpl()));
    }

    @Test
    public void helperJoinsMessage() {
        // The helper concatenates its four arguments into the message, giving "a3b4".
        assertEquals("a3b4", assertThrows(IndexOutOfBoundsException.class, () -> FunctionAdapter.throwIndexOutOfBounds("a", 3, "b", 4)).getMessage());
    }
}
