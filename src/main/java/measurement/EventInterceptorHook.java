package measurement;

/** An interceptor of the events the manager logs. */
public interface EventInterceptorHook {
}
