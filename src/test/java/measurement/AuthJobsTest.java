/*
 * Covers the auth kinds of MeasurementTask. Kinds 18 to 20 pass their argument to the given
 * callback, kind 21 dispatches a token change to listeners and then to observers, and kind 22
 * refreshes the current user's token and retries after a failure. All tasks share one auth
 * instance for the app named auth-test, and kind 22 finds it again by that name.
 */
package measurement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import app.analytics.MeasurementTask;

import appcore.AppException;
import appcore.AppHandle;

import authflow.AuthUser;
import authflow.VerificationCallbacks;

import authsession.RefreshFailureListener;
import authsession.TokenListener;
import authsession.TokenRefresher;

import authstate.AuthStateObserver;
import authstate.IdTokenObserver;

import tokens.TokenSnapshot;

import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {

    private final FirebaseAuth auth = FirebaseAuth.getInstance(AppHandle.forName("auth-test"));

    @Test
    public void kinds18To20CallTheGivenCallback() {
        List<Object> got = new ArrayList<>();
        AppException error = new AppException("invalid code");
        // The casts choose which callback interface the same got::add implements, so each task
        // receives its own kind's callback type.
        new MeasurementTask(18, (VerificationCallbacks) got::add, error).run();
        new MeasurementTask(19, (AuthStateObserver) got::add, auth).run();
        new MeasurementTask(20, (IdTokenObserver) got::add, auth).run();
        // The order shows that each kind passes its second argument through unchanged.
        assertEquals(Arrays.asList(error, auth, auth), got);
    }

    @Test
    public void kind21CallsEveryTokenListenerBeforeAnyObserver() {
        List<String> calls = new ArrayList<>();
        TokenListener late = token -> calls.add("late listener");
        // Both lists are emptied first, so callbacks left on the shared auth instance by other
        // tests add nothing.
        auth.c.clear();
        auth.b.clear();
        auth.b.add((AuthStateObserver) changed -> calls.add("observer"));
        auth.c.add((TokenListener) token -> {
            calls.add("listener " + token.token);
            // A listener added during dispatch isn't called in that same dispatch; the expected
            // list has no late listener entry.
            auth.c.add(late);
        });
        auth.c.add((TokenListener) token -> calls.add("second listener"));
        new MeasurementTask(21, auth, new TokenSnapshot("t1")).run();
        // Every listener runs, in insertion order, before the single observer.
        assertEquals(Arrays.asList("listener t1", "second listener", "observer"), calls);
    }

    @Test
    public void kind22RefreshesTheTokenOfTheCurrentUserAndRetriesAFailure() {
        ShadowLog.setLoggable("TokenRefresher", Log.VERBOSE);
        MeasurementTask refresh = new MeasurementTask(new TokenRefresher(), "auth-test");
        // With no current user, the refresh does nothing and logs nothing.
        auth.f = null;
        refresh.run();
        assertEquals(0, ShadowLog.getLogsForTag("TokenRefresher").size());

        auth.f = new AuthUser();
        refresh.run();
        assertEquals("Token refreshing started", ShadowLog.getLogsForTag("TokenRefresher").get(0).msg);

        // The refresh runs again after a failure. Idling the main looper for the retry delay gives
        // a second start message besides the one logged above.
        new Task(null, new Exception("offline")).addOnFailureListener(new RefreshFailureListener(refresh, 3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TokenRefresher.RETRY_DELAY_MILLIS));
        assertEquals(2, Worker.logs("TokenRefresher").split("Token refreshing started").length - 1);
    }
}
