/*
 * Flag keys with their defaults; a boolean flag can be overridden by meta-data of the same name
 * through MeasurementConfig.isEnabled.
 */
package measurement;

/** The flags the runtime reads. */
public final class MeasurementFlags {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, which is one day.
     */
    public static final FlagKey<Long> MONITOR_INTERVAL = new FlagKey<>("measurement.monitoring.sample_period_millis", 24 * 60 * 60 * 1000L);
    public static final FlagKey<Boolean> CLIENT_UPLOAD = new FlagKey<>("measurement.client_upload", false);
    public static final FlagKey<Boolean> TRIGGER_URIS = new FlagKey<>("measurement.trigger_uris", true);
    public static final FlagKey<Long> UPLOAD_DELAY = new FlagKey<>("measurement.upload_delay_millis", 5000L);
    /**
     * Counted in seconds, unlike the millisecond keys, so the default is 90 s.
     */
    public static final FlagKey<Integer> TRIGGER_BOOT_DELAY_SECONDS = new FlagKey<>("measurement.trigger_boot_delay_seconds", 90);
    public static final FlagKey<Boolean> IGNORE_ERROR_7777 = new FlagKey<>("measurement.ignore_error_7777", false);
}
