/*
 * When a() runs, reports the stored activity's destruction to the tracker that ZAa.c returns for
 * the owner's host. The activity is wrapped in an RN and passed along with the inherited field b.
 */
package unnamed;

import android.app.Activity;

public final class ActivityDestroyCallback extends ZAa.a {

    public final ZAa.b owner;

    public final Activity activity;

    public ActivityDestroyCallback(ZAa.b owner, Activity activity) {
        owner.host.super(true);
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void a() {
        xza tracker = ZAa.c(owner.host);
        Activity activity = this.activity;
        tracker.onActivityDestroyed(new RN<>(activity), b);

    }

}
