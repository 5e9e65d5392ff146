/*
 * One class implements several single-method interfaces, and the kind field picks the behaviour of
 * createSession and apply. The remaining interface methods ignore kind: they shut down an
 * executor, build a component array, rank codecs by name, or unwrap a finished task.
 * awaitTaskResult reads a completed task's state under that task's lock and turns a Bundle reply
 * into a returned string or an IOException. The static helpers build exception messages by plain
 * concatenation and throw them. throwAsIoException throws a checked IOException without a throws
 * clause.
 */
package unnamed;

import android.content.Context;
import android.graphics.Insets;
import android.media.MediaCodecInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;

public final class FunctionAdapter implements ComponentFactory, ResultConsumer, ResultMapper, CodecClassifier, Decoder {
    /**
     * Only createSession and apply read this value.
     */
    public final int kind;

    public FunctionAdapter(int kind) {
        this.kind = kind;
    }

    /**
     * Only kind is stored; argument is dropped.
     */
    public FunctionAdapter(int kind, Object argument) {
        this.kind = kind;
    }

    public static int getInsetBottom(Insets insets) { return insets.bottom; }
    public static int getInsetTop(Insets insets) { return insets.top; }
    /**
     * A plain cast: anything that is not a PerformancePoint raises ClassCastException.
     */
    public static MediaCodecInfo.VideoCapabilities.PerformancePoint toPerformancePoint(Object o) { return (MediaCodecInfo.VideoCapabilities.PerformancePoint) o; }
    public static int getInsetLeft(Insets insets) { return insets.left; }
    public static int getInsetRight(Insets insets) { return insets.right; }

    public MediaSession createSession(Context context, SessionConfig config) throws Exception {
        // Only kind 17 yields a ModernSession. Every other kind, including those that apply
        // handles, falls to LegacySession.
        switch (this.kind) {
            case 17:
                return new ModernSession(context, config);
            default:
                return new LegacySession(context, config);
        }
    }

    /**
     * shutdown stops the executor from taking new tasks but lets already queued ones finish; it
     * does not wait for them.
     */
    @Override
    public void accept(Object executor) {
        ((ExecutorService) executor).shutdown();
    }

    @Override
    public Object apply(Object source) {
        // Kinds 0 and the default branch both just cast the source. Kind 3 calls verifyAccess
        // before copying the filtered entries; kind 25 copies the same FilterFunction(17) view
        // through getState with no access check. Kinds 23 and 24 pick one half of a ValuePair.
        switch (this.kind) {
            case 0:
                return (ResultValue) source;
            case 3:
                StateOwner owner = (StateOwner) source;
                owner.verifyAccess();
                return ReadOnlyList.copyOf(CollectionOps.filter(owner.state.entries, new FilterFunction(17)));
            case 23:
                return ((ValuePair) source).first;
            case 24:
                return ((ValuePair) source).second;
            case 25:
                StateProvider provider = (StateProvider) source;
                return ReadOnlyList.copyOf(CollectionOps.filter(provider.getState().entries, new FilterFunction(17)));
            default:
                return (ResultValue) source;
        }
    }

    @Override
    public Component[] createComponents() {
        // Each call allocates a fresh one-element array, so callers may modify it.
        return new Component[]{new StandardComponent(ComponentDefaults.DEFAULT, 16)};
    }

    @Override
    public int rankCodec(Object codecInfo) {
        // Names starting with "OMX.google" or "c2.android" rank 1. "OMX.MTK.AUDIO.DECODER.RAW"
        // ranks -1 only below API level O. Any other name ranks 0, so "c2.android.aac.decoder"
        // gives 1 and "OMX.qcom.video" gives 0.
        String name = ((CodecInfo) codecInfo).name;
        if (name.startsWith("OMX.google") || name.startsWith("c2.android")) {
            return 1;
        }
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && name.equals("OMX.MTK.AUDIO.DECODER.RAW")) ? -1 : 0;
    }

    @Override
    public Object awaitTaskResult(PendingTask task) throws Throwable {
        Object result;
        PendingTaskImpl taskImpl = (PendingTaskImpl) task;
        // complete, canceled, exception and result are read together under the task's lock. The
        // checks run in order: incomplete gives IllegalStateException, canceled gives
        // CancellationException, an IOException is rethrown as itself, and any other failure is
        // wrapped in TaskFailureException.
        synchronized (taskImpl.lock) {
            if (!taskImpl.complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (taskImpl.canceled) {
                throw new CancellationException("Task is already canceled.");
            }
            if (IOException.class.isInstance(taskImpl.exception)) {
                throw IOException.class.cast(taskImpl.exception);
            }
            if (taskImpl.exception != null) {
                throw new TaskFailureException(taskImpl.exception);
            }
            result = taskImpl.result;
        }
        // The reply is read in priority order: a null Bundle, then "registration_id", then
        // "unregistered", then "error". "RST" maps to INSTANCE_ID_RESET and any other error text
        // becomes the IOException message.
        Bundle response = (Bundle) result;
        if (response == null) {
            throwAsIoException("SERVICE_NOT_AVAILABLE");
            // throwAsIoException always throws. Its declared return type is void, so these return
            // statements are only there to satisfy the compiler.
            return null;
        }
        String registrationId = response.getString("registration_id");
        if (registrationId != null) {
            return registrationId;
        }
        registrationId = response.getString("unregistered");
        if (registrationId != null) {
            return registrationId;
        }
        String error = response.getString("error");
        if ("RST".equals(error)) {
            throwAsIoException("INSTANCE_ID_RESET");
            return null;
        }
        if (error != null) {
            throwAsIoException(error);
            return null;
        }
        // A Bundle with none of the expected keys is logged together with a new Throwable, which
        // supplies a stack trace, before failing as SERVICE_NOT_AVAILABLE.
        Log.w("FirebaseMessaging", "Unexpected response: " + response, new Throwable());
        throwAsIoException("SERVICE_NOT_AVAILABLE");
        return null;
    }

    /**
     * sneakyThrow's RuntimeException return type lets this line use throw, while the IOException
     * itself escapes undeclared.
     */
    public static void throwAsIoException(String status) {
        throw sneakyThrow(new IOException(status));
    }

    /**
     * The value is appended straight after the message with no separator; message "bad id: " and
     * value 7 give "bad id: 7".
     */
    public static void throwIllegalArgument(Object value, String message) {
        throw new IllegalArgumentException(new StringBuilder(message).append(value).toString());
    }

    public static void throwIllegalState(String state) {
        throw new IllegalStateException(state);
    }

    /**
     * The three values are concatenated without separators. Message "index " with 3, "/", 2 gives
     * "index 3/2".
     */
    public static void throwIndexOutOfBounds(String message, int first, Object second, int third) {
        throw new IndexOutOfBoundsException(new StringBuilder(message).append(first).append(second).append(third).toString());
    }

    /**
     * As above, all four values follow the message with no separators.
     */
    public static void throwIllegalStateFields(String message, Object first, Object second, Object third, Object fourth) {
        throw new IllegalStateException(new StringBuilder(message).append(first).append(second).append(third).append(fourth).toString());
    }

    public static void throwIllegalStateWithMessage(Object value, String message) {
        throw new IllegalStateException(new StringBuilder(message).append(value).toString());
    }

    public static void throwIllegalStateMessage(Object value, String message) {
        throw new IllegalStateException(new StringBuilder(message).append(value).toString());
    }

    public static void throwIllegalStateWithValue(Object value, String message) {
        throw new IllegalStateException(new StringBuilder(message).append(value).toString());
    }

    // Throws a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at run time, so the cast is unchecked and the original throwable propagates
        // unchanged. The method never returns normally.
        throw (T) thrown;
    }
}
