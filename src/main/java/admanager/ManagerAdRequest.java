package admanager;

import app.analytics.AdRequestSpec;

/** An ad manager request. */
public class ManagerAdRequest extends AdRequestSpec {
}
