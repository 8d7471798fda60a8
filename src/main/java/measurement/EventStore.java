/*
 * Owns the local SQLite database and a list of tasks waiting for the worker. The constructor opens
 * measurement_local.db, creates the apps and user_attributes tables if they are missing, and marks
 * the component ready. Property writes and deletes are keyed by the app id in a SessionRecord,
 * which getAppInfo yields for apps in the apps table.
 */
package measurement;

import app.analytics.MeasurementComponent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** The local store: apps and their user properties in a database, and tasks run on the worker. */
public final class EventStore extends MeasurementComponent {

    public final SQLiteDatabase database;
    public List<Runnable> pendingTasks;

    public EventStore(MeasurementRuntime runtime) {
        super(runtime);
        database = runtime.context.openOrCreateDatabase("measurement_local.db", Context.MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS apps (app_id TEXT PRIMARY KEY)");
        // The key pair lets each app hold a given property name only once.
        database.execSQL("CREATE TABLE IF NOT EXISTS user_attributes (app_id TEXT, name TEXT, value TEXT, PRIMARY KEY (app_id, name))");
        ready();
    }

    public MeasurementExecutor getExecutor() {
        return runtime.getExecutor();
    }

    /** Runs the pending tasks in order. */
    public void processPendingTasks() {
        // Copying and clearing the list first means tasks queued while these run wait for the next
        // call instead of joining this loop.
        List<Runnable> tasks = new ArrayList<>(pendingTasks);
        pendingTasks.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }

    /** The app's info, or null when the store does not know the app. */
    public SessionRecord getAppInfo(String appId) {
        // The id is passed as a bound argument, and try-with-resources closes the cursor on every
        // path.
        try (Cursor cursor = database.rawQuery("SELECT app_id FROM apps WHERE app_id = ?", new String[] {appId})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            SessionRecord record = new SessionRecord();
            record.appId = cursor.getString(0);
            return record;
        }
    }

    public void setUserProperty(UserPropertyUpdate update, SessionRecord appInfo) {
        ContentValues values = new ContentValues();
        values.put("app_id", appInfo.appId);
        values.put("name", update.property.getKey());
        values.put("value", String.valueOf(update.property.getValue()));
        // REPLACE on the (app_id, name) key overwrites an existing value; setting level to 3 and
        // then to 4 leaves "4".
        database.insertWithOnConflict("user_attributes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeUserProperty(UserPropertyUpdate update, SessionRecord appInfo) {
        database.delete("user_attributes", "app_id = ? AND name = ?", new String[] {appInfo.appId, update.property.getKey()});
    }

    /** Empties the store. */
    public void resetDatabase() {
        database.delete("user_attributes", null, null);
        database.delete("apps", null, null);
    }
}
