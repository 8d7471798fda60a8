package com.google.android.gms.measurement.internal;

import measurement.MeasurementRuntime;

/** Stand-in for the service that holds the measurement runtime. */
public class AppMeasurementDynamiteService {

    public MeasurementRuntime a;
}
