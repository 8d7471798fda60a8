package interception;

import measurement.EventInterceptorHook;

/** The event interceptor handed in through the dynamite service. */
public class DynamiteEventInterceptor implements EventInterceptorHook {
}
