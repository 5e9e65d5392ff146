/*
 * A Runnable that runs one of several unrelated jobs chosen by kind, with three untyped slots cast
 * to whatever that job needs. The jobs are: checking for and installing an app update, releasing
 * an AudioTrack, scheduling an event on a named backend, handling an intent, deleting a messaging
 * token, handing calls to Flutter plugins, refreshing a player's period queue, and registering a
 * PCM stream for amplitude processing. Several branches complete a shared MessagingPayload or post
 * follow-up work to a Handler instead of returning a value.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;

import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin;
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin;
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingReceiver;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.logging.Logger;

public final class TaskRunnable implements Runnable {
    /**
     * Fixes which branch run takes. A slot holding the wrong type for its kind fails with
     * ClassCastException when run starts.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    // Kind 2's scheduling callback: told when the event could not be scheduled.
    public final FilterFunction scheduleCallback;

    /**
     * Leaves scheduleCallback null, so kind 2 needs the EventScheduler constructor below.
     */
    public TaskRunnable(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.scheduleCallback = null;
    }

    /**
     * Always builds a kind 2 task, with the EventRecord in third and scheduleCallback as its callback.
     */
    public TaskRunnable(EventScheduler scheduler, DeliveryTarget target, FilterFunction scheduleCallback, EventRecord event) {
        this.kind = 2;
        this.first = scheduler;
        this.second = target;
        this.third = event;
        this.scheduleCallback = scheduleCallback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                UpdateManager updateManager = (UpdateManager) this.first;
                String apiUrl = (String) this.second;
                JobCompletion finisher = (JobCompletion) this.third;
                // A holder rather than a local boolean, so the value reached in the try block is
                // still what the finally block passes to the finisher.
                BooleanHolder reschedule = new BooleanHolder();
                // "rien" survives only when nothing was installed or prepared: the fetch returned
                // null, or the offered version was not newer.
                String status = "rien";
                long pendingVersion = 0L;
                try {
                    PendingInstall pendingInstall = updateManager.pendingInstall;
                    // A pending install is used only if its file exists and its version beats the
                    // installed one. It is cleared before installApk, so a failing install is not
                    // retried from the same record.
                    if (pendingInstall != null && pendingInstall.file.isFile() && pendingInstall.versionCode > updateManager.getInstalledVersionCode()) {
                        pendingVersion = pendingInstall.versionCode;
                        updateManager.pendingInstall = null;
                        updateManager.installApk(pendingInstall.file);
                        status = "installing";
                        return;
                    }
                    VersionInfo version = updateManager.fetchVersionInfo(apiUrl);
                    // A null fetch result asks for a retry but leaves status at "rien", so nothing
                    // is recorded or posted.
                    if (version == null) {
                        reschedule.value = true;
                        return;
                    }
                    if (version.versionCode <= updateManager.getInstalledVersionCode()) {
                        return;
                    }
                    pendingVersion = version.versionCode;
                    status = updateManager.prepareUpdate(version.downloadUrl, version.checksum, pendingVersion, version.mandatory, true);
                    // A retry is requested only when prepareUpdate reports "download" and no
                    // cancel was requested; any other status ends the cycle.
                    reschedule.value = status.equals("download") && !updateManager.cancelRequested.get();
                } catch (Exception ignored) {
                    // Any failure is recorded as "install" while reschedule keeps its last value.
                    // For example, prepareUpdate throwing leaves it false.
                    status = "install";
                } finally {
                    // The finally block runs on every path, including the early returns. So
                    // cancelable is always cleared, and the finisher is always posted to the main
                    // handler with reschedule.
                    updateManager.cancelable = false;
                    // For "rien" only the installing flag is cleared. Any other status is stored
                    // with pendingVersion and then posted.
                    if (status.equals("rien")) {
                        updateManager.installing = false;
                    } else {
                        updateManager.finishStatus(pendingVersion, status);
                    }
                    if (!status.equals("rien")) {
                        updateManager.postStatus(status);
                    }
                    updateManager.mainHandler.post(new StatusTask(2, finisher, reschedule));
                }
                break;
            }
            case 1: {
                AudioTrack track = (AudioTrack) this.first;
                Handler handler = (Handler) this.second;
                AudioOutputListener callback = (AudioOutputListener) this.third;
                // There is no break: the try either returns or throws, and the finally block
                // neither, so control never falls into case 2.
                try {
                    track.flush();
                    track.release();
                    return;
                } finally {
                    Looper looper = handler.getLooper();
                    Thread thread = looper.getThread();
                    // The callback is posted only while the handler's looper thread is alive,
                    // since a dead looper would never run it.
                    if (thread.isAlive()) {
                        handler.post(new CallbackRunnable(4, callback));
                    }
                    // pendingReleaseCount is shared by all release tasks under releaseLock. The
                    // task that brings it to zero shuts down releaseExecutor and nulls it.
                    synchronized (AudioOutput.releaseLock) {
                        AudioOutput.pendingReleaseCount -= 1;
                        if (AudioOutput.pendingReleaseCount == 0) {
                            AudioOutput.releaseExecutor.shutdown();
                            AudioOutput.releaseExecutor = null;
                        }
                    }
                }
            }
            case 2: {
                EventScheduler scheduler = (EventScheduler) this.first;
                DeliveryTarget target = (DeliveryTarget) this.second;
                String backendName = target.backendName;
                EventRecord eventInfo = (EventRecord) this.third;
                Logger logger = EventScheduler.LOGGER;
                try {
                    // An unregistered backend name is logged and the event goes nowhere. Errors
                    // while scheduling are logged, not rethrown; either way the callback is told.
                    Backend backend = scheduler.backendRegistry.get(backendName);
                    if (backend == null) {
                        String msg = "Transport backend '" + backendName + "' is not registered";
                        logger.warning(msg);
                        this.scheduleCallback.onSchedule(new IllegalArgumentException(msg));
                    } else {
                        // The backend must be a DefaultBackend. The decorated copy, not the
                        // original event, is what gets dispatched.
                        EventRecord decorated = ((DefaultBackend) backend).decorate(eventInfo);
                        scheduler.dispatcher.dispatch(new ScheduledEventTask(scheduler, target, decorated, 0));
                    }
                } catch (Exception e) {
                    logger.warning("Error scheduling event " + e.getMessage());
                    this.scheduleCallback.onSchedule(e);
                }
                break;
            }
            case 3: {
                BackgroundIntentService service = (BackgroundIntentService) this.first;
                Intent intent = (Intent) this.second;
                MessagingPayload payload = (MessagingPayload) this.third;
                // The payload is completed with null even when handleIntent throws, and the
                // exception still propagates afterwards.
                try {
                    service.handleIntent(intent);
                } finally {
                    payload.setResult(null);
                }
                break;
            }
            case 4: {
                FirebaseMessaging messaging = (FirebaseMessaging) this.first;
                MessagingPayload payload = (MessagingPayload) this.second;
                TokenRequest request = (TokenRequest) this.third;
                try {
                    TokenRpc rpc = messaging.rpc;
                    boolean available = rpc.isAvailable();
                    PendingTaskImpl deleteTask;
                    // The proxy path needs the rpc to be available and a metadata version code of
                    // at least 261200000. Otherwise a Bundle with "delete" set to "1" goes through
                    // the composite client for the app's sender id.
                    if (available && rpc.metadataSource.getVersionCode() >= 261200000) {
                        ExecutorService sender = Validators.createExecutor();
                        deleteTask = ((ProxyProviderImpl) rpc.proxySource).requestToken()
                                .thenAsync(sender, new ProxyRequestStep(rpc, sender, 0))
                                .thenAsync(sender, new ProxyResultStep(rpc, 0));
                    } else {
                        CompositeClient client = rpc.client;
                        AppInstance app = (AppInstance) client.config;
                        Bundle args = new Bundle();
                        args.putString("delete", "1");
                        deleteTask = client.sendRequest(AppMetadata.getSenderId(app), args, available)
                                .thenApply(new ImmediateExecutor(1), new FunctionAdapter(1, client));
                    }
                    // Blocks until the delete finishes. Any failure goes to payload.setException
                    // and skips the local cleanup below.
                    TaskAwaiter.await(deleteTask);
                    // The local token record for this subtype and sender is removed only after a
                    // successful delete. The payload is completed before listeners hear of the
                    // token change.
                    FirebaseMessaging.getStore(messaging.context).remove(messaging.getSubtype(), AppMetadata.getSenderId(messaging.app));
                    payload.setResult(null);
                    messaging.notifyTokenChange(request.value, true);
                } catch (Exception failure) {
                    payload.setException(failure);
                }
                break;
            }
            case 5: {
                FlutterFirebaseCorePlugin.f((AppInstance) this.first, (MessagingPayload) this.second, (FlutterFirebaseCorePlugin) this.third);
                break;
            }
            case 6: {
                FlutterFirebaseMessagingPlugin plugin = (FlutterFirebaseMessagingPlugin) this.first;
                Map arguments = (Map) this.second;
                MessagingPayload payload = (MessagingPayload) this.third;
                FlutterFirebaseMessagingPlugin.l(plugin, arguments, payload);
                break;
            }
            case 7: {
                FlutterFirebaseMessagingReceiver.a((ReceivedMessage) this.first, (Context) this.second, (BroadcastReceiver.PendingResult) this.third);
                break;
            }
            case 8: {
                PlayerEventBridge bridge = (PlayerEventBridge) this.first;
                MediaQueue queue = (MediaQueue) this.second;
                Metadata periodId = (Metadata) this.third;
                EventCollector collector = bridge.collector;
                PeriodList periods = queue.getPeriods();
                // The queue tracker receives the new period list, and the player is read for
                // resolving and snapshotting.
                CompositeClient client = collector.queueTracker;
                PlayerHandle player = collector.player;
                // These getClass calls act as null checks: a null client or periodId throws
                // NullPointerException.
                client.getClass();
                // The list is always replaced with an immutable copy. first and latest change only
                // when there are periods, so an empty queue keeps the previous first and latest.
                client.list = ReadOnlyList.copyOf(periods);
                if (!periods.isEmpty()) {
                    client.first = periods.get(0);
                    periodId.getClass();
                    client.latest = periodId;
                }
                // The selected entry is resolved only while it is still null; later runs keep it.
                if (client.selected == null) {
                    client.selected = CompositeClient.resolveSelected(player, client.list, client.first, (WindowScratch) client.config);
                }
                // Runs on every call, after the list and selection are settled.
                client.update(((PlayerHandleImpl) player).snapshot());
                break;
            }
            default: {
                ChannelHost host = (ChannelHost) this.first;
                String filePath = (String) this.second;
                StreamSource source = (StreamSource) this.third;
                AmplitudeProcessor amplitudeProcessor = (AmplitudeProcessor) host.binding.handler;
                AudioDataProcessor audioDataProcessor = amplitudeProcessor.dataProcessor;
                // filePath is set before the stream opens, so it changes even when no stream is
                // available.
                amplitudeProcessor.filePath = filePath;
                PcmStream pcmStream = source.openStream();
                // A null stream skips registration, but refresh still runs.
                if (pcmStream != null) {
                    OffsetDispatcher offsetDispatcher = audioDataProcessor.dispatcher;
                    int offsetMs = source.getOffsetMs();
                    // The stream is filed under its offset in milliseconds, and hasPendingStreams
                    // is raised before refresh.
                    offsetDispatcher.registry.streams.put(offsetMs, pcmStream);
                    audioDataProcessor.hasPendingStreams = true;
                }
                audioDataProcessor.refresh();
                break;
            }
        }
    }
}
