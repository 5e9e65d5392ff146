/*
 * Handles install-result broadcasts for the app's own update action and turns the PackageInstaller
 * status into UpdateManager state. A pending-user-action status carries the installer's
 * confirmation intent. That intent is launched at once when installBlocked is set; otherwise it is
 * stored in continueIntent and a "confirmation" status is posted. Success, user abort and every
 * other status end the update through cancelUpdate, each with its own pair of flags.
 */
package lu.garranix.app.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;

import unnamed.ErrorResult;
import unnamed.ObjectUtils;
import unnamed.Sentinel;
import unnamed.UpdateManager;

public final class UpdateInstallReceiver
    extends BroadcastReceiver {
  @Override
  public final void onReceive(Context context, Intent intent) {
    context.getClass();
    intent.getClass();
    // Broadcasts with any other action are ignored before the manager is touched.
    if (!ObjectUtils.areEqual(intent.getAction(), "lu.garranix.app.action.RESULTAT_MISE_A_JOUR"))
      return;
    UpdateManager update = UpdateManager.Companion.getInstance(context);
    // A missing status extra counts as STATUS_FAILURE, so it reaches the final branch.
    int status = intent.getIntExtra("android.content.pm.extra.STATUS", PackageInstaller.STATUS_FAILURE);
    Intent continuation;

    if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
      // On API 33 and later the typed getParcelableExtra is used; older versions fall back to the
      // untyped form.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        continuation = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
      } else {
        continuation = intent.getParcelableExtra(Intent.EXTRA_INTENT);
      }
      // A pending status without a confirmation intent cannot go on, so the update is ended as a
      // plain failure.
      if (continuation == null) {
        update.cancelUpdate(false, false);
        return;
      }
      // Try to show the installer's confirmation screen right away.
      boolean started = false;
      // The confirmation screen is launched only while installBlocked is set; otherwise started
      // stays false and the intent is kept for later.
      if (update.installBlocked) {
        Object result;
        try {
          // Any throwable from the launch is captured as an ErrorResult instead of escaping
          // onReceive, and it counts as not started.
          update.context.startActivity(new Intent(continuation).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
          result = Sentinel.INSTANCE;
        } catch (Throwable e) {
          result = new ErrorResult(e);
        }
        started = !(result instanceof ErrorResult);
      }
      // A stored intent means the user still has to confirm; installing is cleared so that the job
      // service's !installing check can pass again.
      update.continueIntent = started ? null : continuation;
      if (!started) {
        update.installing = false;
        update.postStatus("confirmation");
      }
    } else if (status == PackageInstaller.STATUS_SUCCESS) {
      update.cancelUpdate(true, false);
    } else if (status == PackageInstaller.STATUS_FAILURE_ABORTED) {
      update.cancelUpdate(false, true);
    } else {
      update.cancelUpdate(false, false);
    }
  }
}
