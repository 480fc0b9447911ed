package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.norvotix.base.MainActivity;

/**
 * A dynamic link that opened the app carries the same request as the app's notifications (rid,
 * and wid, sid, cid for a word): it is handed to MainActivity.onNewIntent as such an intent.
 */
public class DeepLinkHandler implements OnSuccessListener<PendingDynamicLinkData> {

    public final MainActivity activity;

    public DeepLinkHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(PendingDynamicLinkData data) {
        Uri link = data == null ? null : data.getLink();
        if (link == null || link.getQueryParameter("rid") == null) {
            return;
        }
        Intent intent = new Intent(activity, MainActivity.class);
        for (String name : new String[]{"rid", "wid", "sid", "cid"}) {
            String value = link.getQueryParameter(name);
            if (value != null) {
                try {
                    intent.putExtra(name, Integer.parseInt(value));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        activity.onNewIntent(intent);
    }
}
