package unnamed;

/**
 * The bridge to the Dart side: answers the update channel's calls, and sends each status and
 * download percent back over the same channel.
 */
public final class UpdateCallback implements MethodChannel.MethodCallHandler, UpdateListener {
    public final UpdateManager manager;
    public final MethodChannel channel;

    public UpdateCallback(UpdateManager manager, MethodChannel channel) {
        this.manager = manager;
        this.channel = channel;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        UpdateManager.handleMethodCall(manager, call, result);
    }

    @Override
    public final void onStatus(String status) {
        channel.invokeMethod("status", status);
    }

    @Override
    public final void onProgress(int percent) {
        channel.invokeMethod("progress", percent);
    }
}
