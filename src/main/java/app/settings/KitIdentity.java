package app.settings;

import app.vendor.sdk.core.Kit;
import app.vendor.sdk.core.services.common.AppData;

/**
 * Names the kit and the app build it runs in; settings cached by another build are not used.
 */
public final class KitIdentity {
    private final String value;

    public KitIdentity(Kit kit) {
        // Kit class name, a space, then the app version string, so a new app version never matches
        // settings cached by an older one.
        this.value = kit.getClass().getName() + " " + new AppData(kit.context).getVersionString();
    }

    String get() {
        return this.value;
    }
}
