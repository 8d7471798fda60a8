/*
 * Logs the failure, then passes the task to its target TokenRefresher, which posts it again after
 * the retry delay.
 */
package authsession;

import app.analytics.MeasurementTask;

import com.google.android.gms.tasks.OnFailureListener;

/** Hears a failed token refresh and has the task's {@link TokenRefresher} run it again later. */
public class RefreshFailureListener implements OnFailureListener {

    public final Object task;
    public final int kind;

    public RefreshFailureListener(Object task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void onFailure(Exception failure) {
        TokenRefresher.logger.log("Token refresh failed", failure);
        // The task must be a MeasurementTask whose target is a TokenRefresher; anything else
        // throws ClassCastException.
        MeasurementTask refresh = (MeasurementTask) task;
        ((TokenRefresher) refresh.target).retry(refresh);
    }
}
