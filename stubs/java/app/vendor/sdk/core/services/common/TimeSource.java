// Stand-in for the crash-reporting kit's clock (vendor SDK, not served): the system time.
package app.vendor.sdk.core.services.common;

public class TimeSource {

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
