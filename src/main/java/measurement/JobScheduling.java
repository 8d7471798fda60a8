/*
 * Schedules the client upload as a JobScheduler job that JobServiceBridge handles. scheduleUpload
 * needs scheduler to be set, and getUploadEligibility reports when it is null.
 */
package measurement;

import app.analytics.MeasurementComponent;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;

import com.google.android.gms.internal.measurement.zzgg;

/** Schedules the client upload through {@link JobScheduler}. */
public final class JobScheduling extends MeasurementComponent {

    public JobScheduler scheduler;

    public JobScheduling(MeasurementRuntime runtime) {
        super(runtime);
    }

    public zzgg.zzo.zzb getUploadEligibility() {
        return scheduler == null ? zzgg.zzo.zzb.MISSING_JOB_SCHEDULER : zzgg.zzo.zzb.CLIENT_UPLOAD_ELIGIBLE;
    }

    /** Schedules the upload job of this app to run after the delay. */
    public void scheduleUpload(Long delayMillis) {
        MeasurementRuntime runtime = (MeasurementRuntime) this.runtime;
        // Hashing a fixed prefix plus the package name gives each app a stable id, so scheduling
        // again replaces the earlier job.
        int jobId = ("measurement-client" + runtime.context.getPackageName()).hashCode();
        // For a 5000 ms delay the job may start after 5 s and must run by 10 s; a null delay
        // throws on unboxing.
        JobInfo job = new JobInfo.Builder(jobId, new ComponentName(runtime.context, JobServiceBridge.class))
                .setMinimumLatency(delayMillis)
                .setOverrideDeadline(delayMillis * 2)
                .build();
        int result = scheduler.schedule(job);
        getLogger().verbose.log("Scheduled upload job, result", result == JobScheduler.RESULT_SUCCESS ? "success" : "failure");
    }
}
