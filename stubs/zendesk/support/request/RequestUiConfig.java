/*
 * RequestActivity here never reads this request id, whereas the SDK's screen shows that request.
 */
package zendesk.support.request;

import android.content.Context;
import android.content.Intent;

/** Stand-in for the Zendesk Support SDK's RequestUiConfig: which request RequestActivity shows. */
public class RequestUiConfig {

    public static class Builder {

        private String requestId;

        public Builder withRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Intent intent(Context context) {
            Intent intent = new Intent(context, RequestActivity.class);
            if (requestId != null) {
                intent.putExtra(RequestActivity.EXTRA_REQUEST_ID, requestId);
            }
            return intent;
        }

        public void show(Context context) {
            context.startActivity(intent(context));
        }
    }
}
