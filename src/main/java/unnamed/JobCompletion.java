/*
 * Keeps a JobService and its JobParameters so a StatusTask of kind 2 can end the job later,
 * passing the boxed reschedule flag through finish to jobFinished.
 */
package unnamed;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Ends a job that the update check kept open.
 */
public final class JobCompletion {
    public final int kind;
    public final JobService service;
    public final JobParameters params;

    public JobCompletion(int kind, JobService service, JobParameters params) {
        this.kind = kind;
        this.service = service;
        this.params = params;
    }

    public final void finish(boolean reschedule) {
        service.jobFinished(params, reschedule);
    }
}
