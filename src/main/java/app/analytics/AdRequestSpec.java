/*
 * Wraps one AdRequestInfo, which holds the request's extras and is created empty with each spec.
 */
package app.analytics;

import adclient.AdRequestInfo;

/** The app's ad request. */
public class AdRequestSpec {

    public final AdRequestInfo requestInfo = new AdRequestInfo();
}
