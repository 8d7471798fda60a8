package com.google.android.gms.tasks;

/** Stand-in for a finished task: it holds a result or the failure that ended it. */
public class Task {

    public final Object result;
    public final Exception failure;

    public Task(Object result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    /** A failure listener hears the failure of a failed task. */
    public Task addOnFailureListener(OnFailureListener listener) {
        // Calls the listener at once on the calling thread, unlike the Tasks library, which
        // schedules it on the main thread.
        if (failure != null) {
            listener.onFailure(failure);
        }
        return this;
    }
}
