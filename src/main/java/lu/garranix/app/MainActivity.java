package lu.garranix.app;

import unnamed.BaseActivity;
import unnamed.UpdateCallback;
import unnamed.UpdateManager;

public final class MainActivity extends BaseActivity {
  public UpdateCallback updateCallback;

  public static final int NO_REQUEST = 0;

  @Override
  public final void onStart() {
    super.onStart();
    UpdateManager update = UpdateManager.Companion.getInstance(this);
    // While the activity is started, installBlocked stays true and no idle callback stays queued.
    update.installBlocked = true;
    update.handler.removeCallbacks(update.idleRunnable);
  }

  @Override
  public final void onStop() {
    UpdateManager update = UpdateManager.Companion.getInstance(this);
    update.installBlocked = false;
    // Cancel first so that repeated stops never leave two idle callbacks queued.
    update.handler.removeCallbacks(update.idleRunnable);
    // Only schedule the delayed callback while work is still pending.
    if (update.pendingWork != null) {
      // The idle runnable fires 60000 ms (one minute) after the activity stops.
      update.handler.postDelayed(update.idleRunnable, 60000L);
    }
    super.onStop();
  }
}
