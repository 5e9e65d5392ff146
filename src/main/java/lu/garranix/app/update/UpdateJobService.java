/*
 * Runs automatic update installs as a scheduled job. onStartJob reads the version URL and the
 * automatic flag from the update preferences. Only when both are set, no install is running or
 * blocked, and the manager can update silently does it mark the manager busy and hand the work,
 * with a completion callback, to the manager's executor. onStopJob raises the cancel flag only
 * when the running work is marked cancelable.
 */
package lu.garranix.app.update;

import android.app.job.JobParameters;
import android.app.job.JobService;

import unnamed.JobCompletion;
import unnamed.TaskRunnable;
import unnamed.UpdateManager;

public final class UpdateJobService
    extends JobService {
  public static final int JOB_ID = 0;

  @Override
  public final boolean onStartJob(JobParameters params) {
    params.getClass();
    UpdateManager update = UpdateManager.Companion.getInstance(this);
    JobCompletion callback = new JobCompletion(1, this, params);
    String versionUrl = update.context.getSharedPreferences("garranix_mises_a_jour", MODE_PRIVATE).getString("adresse_version_json", null);
    if (update.context.getSharedPreferences("garranix_mises_a_jour", MODE_PRIVATE).getBoolean("automatiques", false)
        && versionUrl != null && !update.installing && !update.installBlocked && update.canUpdateSilently()) {
      update.installing = true;
      update.cancelable = true;
      // The cancel flag is reset before the task starts, so a stop request left from an earlier
      // run cannot abort this one.
      update.cancelRequested.set(false);
      update.executor.execute(new TaskRunnable(update, versionUrl, callback, 0));
      // Returning true tells the system the job keeps running on another thread and must be
      // finished through the callback.
      return true;
    }
    // Returning false reports that there was no work to do, so the job ends at once.
    return false;
  }

  @Override
  public final boolean onStopJob(JobParameters params) {
    params.getClass();
    UpdateManager update = UpdateManager.Companion.getInstance(this);
    if (update.cancelable) {
      update.cancelRequested.set(true);
    }
    // Returning true asks the system to reschedule the stopped job.
    return true;
  }
}
