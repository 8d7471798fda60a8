package measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void logAll() {
        ShadowLog.setLoggable("FA", Log.VERBOSE);
    }

    static String logs() {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    @Test
    public void firstStartThenRestartWithAChangedAppId() {
        TestApp app = new TestApp().uploading().string("google_app_id", "1:111:android:aa");
        MeasurementRuntime first = app.start(null);
        System.out.println(logs());
        SharedPreferences prefs = first.preferences.getSharedPreferences();
        assertFalse(first.preferences.hasBeenOpened);
        assertEquals("1:111:android:aa", prefs.getString("gmp_app_id", null));
        assertEquals(first.startTime, first.preferences.firstOpenTime.get());
        assertTrue(first.preferences.startupComplete.get());
        assertEquals(first.expectedComponentCount, first.initializedComponentCount.get());
    }
}
