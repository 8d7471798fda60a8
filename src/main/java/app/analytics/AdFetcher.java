/*
 * Loads one ad unit's requests. load refuses to start while adUnitId is null, and otherwise hands
 * this fetcher and the request to a kind 0 MeasurementTask.
 */
package app.analytics;

import adclient.AdRequestInfo;

import android.content.Context;

import com.google.android.gms.internal.ads.AdLoaderBinder;

/** The ad loader: loads requests for one ad unit through the ad loader service. */
public class AdFetcher {

    public final Context context;
    public AdLoaderBinder loaderService = new AdLoaderBinder();
    public String adUnitId;

    public AdFetcher(Context context) {
        this.context = context;
    }

    /** Loads the request; a loader without an ad unit id cannot load. */
    public void load(AdRequestInfo request) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on AdView before loadAd is called.");
        }
        // run is called directly, so the load runs on the caller's thread before load returns.
        new MeasurementTask(0, this, request).run();
    }
}
