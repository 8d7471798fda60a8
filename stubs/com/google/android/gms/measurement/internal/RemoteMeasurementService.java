package com.google.android.gms.measurement.internal;

import measurement.MeasurementServiceInterface;
import measurement.SessionRecord;

import android.os.Binder;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the remote measurement service, a host these machines lack: it keeps the screens,
 * consent and app info it is sent and hands out one app instance id.
 */
public class RemoteMeasurementService extends Binder implements MeasurementServiceInterface {

    public final List<String> screens = new ArrayList<>();
    public final List<Bundle> consents = new ArrayList<>();
    public final List<SessionRecord> appInfos = new ArrayList<>();
    public final String appInstanceId = UUID.randomUUID().toString();

    @Override
    public void setCurrentScreen(long screenId, String screenName, String screenClass, String packageName) {
        screens.add(screenId + " " + screenName + " " + screenClass + " " + packageName);
    }

    @Override
    public void setConsent(Bundle consent) {
        consents.add(consent);
    }

    @Override
    public void setAppInfo(SessionRecord appInfo) {
        appInfos.add(appInfo);
    }

    @Override
    public String getAppInstanceId(SessionRecord appInfo) {
        return appInstanceId;
    }
}
