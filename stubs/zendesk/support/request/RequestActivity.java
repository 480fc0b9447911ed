package zendesk.support.request;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Zendesk Support SDK's request screen. No support desk is reached, so the user
 * has no tickets: the screen says so.
 */
public class RequestActivity extends Activity {

    public static final String EXTRA_REQUEST_ID = "zendesk_request_id";

    public static RequestUiConfig.Builder builder() {
        return new RequestUiConfig.Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("No support requests");
        setContentView(text);
    }
}
