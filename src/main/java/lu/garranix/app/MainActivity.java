/*
 * Connects the update method channel to the shared UpdateManager and switches its installBlocked
 * flag with the activity's start and stop. configureFlutterEngine creates one UpdateCallback that
 * serves as both the manager's listener and the channel's handler. onStart sets installBlocked and
 * drops any queued deferred task. onStop clears installBlocked and, if an install is still
 * pending, queues that task to run one minute later.
 */
package lu.garranix.app;

import unnamed.BaseActivity;
import unnamed.MethodChannel;
import unnamed.UpdateCallback;
import unnamed.UpdateManager;

public final class MainActivity extends BaseActivity {
  public UpdateCallback updateCallback;

  public static final int NO_REQUEST = 0;

  @Override
  public final void configureFlutterEngine() {
    UpdateManager update = UpdateManager.Companion.getInstance(this);
    MethodChannel channel = channel("lu.garranix.app/mises_a_jour");
    updateCallback = new UpdateCallback(update, channel);
    update.listener = updateCallback;
    channel.setMethodCallHandler(updateCallback);
  }

  @Override
  public final void onStart() {
    super.onStart();
    UpdateManager update = UpdateManager.Companion.getInstance(this);
    update.installBlocked = true;
    // Removing the task here stops one queued by an earlier onStop from firing after the activity
    // has started again.
    update.mainHandler.removeCallbacks(update.deferredTask);
  }

  @Override
  public final void onStop() {
    UpdateManager update = UpdateManager.Companion.getInstance(this);
    update.installBlocked = false;
    // The task is removed before it is posted, so repeated onStop calls leave at most one copy
    // queued.
    update.mainHandler.removeCallbacks(update.deferredTask);
    // Only schedule the delayed callback while work is still pending.
    if (update.pendingInstall != null) {
      update.mainHandler.postDelayed(update.deferredTask, 60000L);
    }
    super.onStop();
  }
}
