// Stand-in for the crash-reporting kit's version parser (vendor SDK, not served): reads the version code out of
// AppData.getVersionString(), "versionName (versionCode)".
package app.vendor.sdk.core.services.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VersionParser {
    private static final Pattern CODE = Pattern.compile("\\((\\d+)\\)\\s*$");

    public final int versionCode;

    private VersionParser(int versionCode) {
        this.versionCode = versionCode;
    }

    /** Version code 0 when the string holds none. */
    public static VersionParser parse(String version) {
        Matcher m = CODE.matcher(version == null ? "" : version);
        return new VersionParser(m.find() ? Integer.parseInt(m.group(1)) : 0);
    }
}
