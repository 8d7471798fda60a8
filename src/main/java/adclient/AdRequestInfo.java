/*
 * Carries an app's request extras in a Bundle that starts empty for each instance.
 */
package adclient;

import android.os.Bundle;

/** What an app puts in an ad request. */
public class AdRequestInfo {

    public final Bundle extras = new Bundle();
}
