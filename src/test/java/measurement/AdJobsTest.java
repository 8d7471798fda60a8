/*
 * Exercises the ad kinds of MeasurementTask. Kind 0 sends a request bundle through a fetcher's
 * loader service, kinds 1 and 2 load through a view's delegate, kind 25 puts an unwrapped view
 * into a container, and kind 4 queries an install referrer service. Failures never reach the test
 * as exceptions from run(); they are checked as text in the Ads or FA logs, and Worker.run hands
 * back what a job threw.
 */
package measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import adclient.AdContainerHolder;
import adclient.AdRequestInfo;

import admanager.ManagerAdRequest;
import admanager.ManagerAdView;

import app.analytics.AdFetcher;
import app.analytics.AdRequestSpec;
import app.analytics.AdViewBase;
import app.analytics.MeasurementTask;

import wrapping.WrappedHandle;

import android.app.Application;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.internal.ads.AdLoaderBinder;
import com.google.android.gms.internal.measurement.zzbz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void kind0LoadsTheRequestOrLogsTheFailure() {
        AdFetcher loader = new AdFetcher(app);
        AdRequestInfo request = new AdRequestInfo();
        request.extras.putString("keyword", "shoes");
        new MeasurementTask(0, loader, request).run();
        // The bundle sent to the loader carries the app's package name alongside the extras copied
        // from the request.
        Bundle sent = loader.loaderService.requests.get(0);
        assertEquals(app.getPackageName(), sent.getString("package_name"));
        assertEquals("shoes", sent.getString("keyword"));

        // This loader throws, and run() is called directly, so the task has to catch the
        // RemoteException and log it.
        loader.loaderService = new AdLoaderBinder() {
            @Override
            public void zzg(Bundle request) throws RemoteException {
                throw new RemoteException("loader gone");
            }
        };
        new MeasurementTask(0, loader, request).run();
        assertTrue(Worker.logs("Ads").contains("Failed to load ad."));
    }

    @Test
    public void kinds1And2LoadThroughTheViewsDelegateOrReportAMissingAdUnit() {
        AdViewBase view = new AdViewBase(app);
        // Only this view has an ad unit, so it is the only one whose request reaches its loader.
        view.delegate.adUnitId = "ca-app-pub-1/2";
        new MeasurementTask(1, view, new AdRequestSpec()).run();
        assertEquals(1, view.delegate.loaderService.requests.size());

        ManagerAdView managerView = new ManagerAdView(app);
        new MeasurementTask(2, managerView, new ManagerAdRequest()).run();
        // Neither this view nor the manager view has an ad unit. Each sends nothing and logs a
        // crash report that names its own loadAd.
        new MeasurementTask(1, new AdViewBase(app), new AdRequestSpec()).run();
        assertTrue(managerView.delegate.loaderService.requests.isEmpty());
        assertTrue(Worker.logs("Ads").contains("Crash reported at AdManagerAdView.loadAd"));
        assertTrue(Worker.logs("Ads").contains("Crash reported at BaseAdView.loadAd"));
    }

    @Test
    public void kind25AttachesTheUnwrappedView() {
        FrameLayout container = new FrameLayout(app);
        View ad = new View(app);
        // The handle wraps the ad view; the task unwraps it and adds it as the container's first
        // child.
        new MeasurementTask(25, new AdContainerHolder(container), new WrappedHandle(ad)).run();
        assertSame(ad, container.getChildAt(0));
    }

    @Test
    public void kind4AsksTheReferrerServiceAndLogsItsAnswer() {
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        MeasurementRuntime runtime = new MeasurementRuntime(app, null);
        InstallReferrerTask receiver = new InstallReferrerTask(new MeasurementServices(runtime), "com.example.shop");
        zzbz service = new zzbz();
        // The job ends with a RuntimeException carrying this message. Even so, the request it sent
        // still names the package, and the null answer is logged.
        RuntimeException thrown = Worker.run(runtime, new MeasurementTask(receiver, service, null));
        assertEquals("Unexpected call on client side", thrown.getMessage());
        assertEquals("com.example.shop", service.request.getString("package_name"));
        assertTrue(Worker.logs("FA").contains("Install Referrer Service returned a null response"));

        // When the service call throws, the RemoteException's message is appended to the logged
        // failure text.
        zzbz failing = new zzbz() {
            @Override
            public Bundle zza(Bundle request) throws RemoteException {
                throw new RemoteException("store gone");
            }
        };
        Worker.run(runtime, new MeasurementTask(receiver, failing, null));
        assertTrue(Worker.logs("FA").contains("Exception occurred while retrieving the Install Referrer: store gone"));
    }
}
