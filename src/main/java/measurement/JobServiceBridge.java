/*
 * Hands each started job, together with this service in a ValueHolder, to a kind 16
 * MeasurementTask on the main thread.
 */
package measurement;

import app.analytics.MeasurementTask;

import holders.ValueHolder;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Looper;

/** The job service of the client upload: a job has no batch left to send here, so it is finished (kind 16). */
public class JobServiceBridge extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        new Handler(Looper.getMainLooper()).post(new MeasurementTask(16, new ValueHolder(this), params));
        // Returning true keeps the job active after this method returns, until jobFinished is
        // called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to reschedule a job that was stopped.
        return false;
    }

    public void finishJob(JobParameters params) {
        jobFinished(params, false);
    }
}
