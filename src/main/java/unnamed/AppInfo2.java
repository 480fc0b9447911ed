/*
 * Holds four app-identity strings and merges them into another instance field by field. toString
 * renders the four fields as a map through BaseEvent.format.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class AppInfo2 extends BaseEvent {

    public String appName;
    public String appVersion;
    public String appId;
    public String appInstallerId;


    /**
     * A source field overwrites the target only when it is neither null nor empty. With appName
     * "A" and appVersion "" here, the target gets appName A and keeps its own appVersion.
     */
    public final void copyNonEmptyTo(final AppInfo2 info) {
        if (!TextUtils.isEmpty(this.appName)) {
            info.appName = this.appName;
        }
        if (!TextUtils.isEmpty(this.appVersion)) {
            info.appVersion = this.appVersion;
        }
        if (!TextUtils.isEmpty(this.appId)) {
            info.appId = this.appId;
        }
        if (!TextUtils.isEmpty(this.appInstallerId)) {
            info.appInstallerId = this.appInstallerId;
        }
    }

    @Override
    public final String toString() {
        Map<String, Object> map = new HashMap<>();
        map.put("appName", this.appName);
        map.put("appVersion", this.appVersion);
        map.put("appId", this.appId);
        map.put("appInstallerId", this.appInstallerId);
        return BaseEvent.format(map);
    }

    @Override
    public final void mergeTo(final BaseEvent target) {
        // The cast throws ClassCastException unless target is an AppInfo2.
        copyNonEmptyTo((AppInfo2) target);
    }
}
