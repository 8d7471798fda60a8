/*
 * Builds the app a measurement test runs on Robolectric: construction installs the metadata bundle
 * as the package's meta-data and sends binds of the measurement service intent to the service
 * stub. A test adds meta-data and strings, may call uploading, then calls start, which wraps the
 * app in context() and waits out the runtime's start work.
 */
package measurement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzdz;
import com.google.android.gms.measurement.internal.RemoteMeasurementService;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The app a test starts the runtime in: its meta-data, string resources and the remote service. */
final class TestApp {

    final Application app = RuntimeEnvironment.getApplication();
    final Bundle metadata = new Bundle();
    final List<String> stringNames = new ArrayList<>();
    final List<String> stringValues = new ArrayList<>();
    final RemoteMeasurementService service = new RemoteMeasurementService();

    TestApp() {
        // The bundle object itself is installed, so entries put into metadata after construction
        // are still seen by the app.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metadata;
        Intent intent = new Intent(MeasurementService.SERVICE_ACTION).setPackage(MeasurementService.SERVICE_PACKAGE);
        // A bindService call with this action and package connects straight to service, with no
        // real host involved.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(MeasurementService.SERVICE_PACKAGE, "MeasurementService"), service);
    }

    /** Lets the app upload: network permissions, the measurement receiver and service. */
    TestApp uploading() {
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(
                new ComponentName(app, "com.google.android.gms.measurement.AppMeasurementReceiver"));
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(
                new ComponentName(app, "com.google.android.gms.measurement.AppMeasurementService"));
        return this;
    }

    /**
     * A name added twice keeps its first value, because lookups go through indexOf.
     */
    TestApp string(String name, String value) {
        stringNames.add(name);
        stringValues.add(value);
        return this;
    }

    /** The app's context, with its string resources. */
    Context context() {
        Resources base = app.getResources();
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String packageName) {
                // Ids are 0x7f100000 plus the name's index: after string("a", "x").string("b",
                // "y"), "b" gets 0x7f100001 and getString gives "y"; unknown names get 0, and type
                // and package are ignored.
                return stringNames.contains(name) ? 0x7f100000 + stringNames.indexOf(name) : 0;
            }

            @Override
            public String getString(int id) {
                return stringValues.get(id - 0x7f100000);
            }
        };
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    /** Starts the runtime as the library does and waits for the start (kind 5) to end. */
    MeasurementRuntime start(zzdz initParams) {
        MeasurementRuntime runtime = MeasurementRuntime.start(context(), initParams, 1L);
        // Without idling, the start work posted to the worker would not have run yet when the
        // runtime is returned.
        Worker.idle(runtime);
        return runtime;
    }
}
