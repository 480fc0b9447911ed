package zendesk.support.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Zendesk Guide SDK's help centre screen. No help centre is reached, so no
 * article is found for the requested section and labels: the screen says so.
 */
public class HelpCenterActivity extends Activity {

    public static final String EXTRA_SECTION_IDS = "zendesk_section_ids";
    public static final String EXTRA_LABEL_NAMES = "zendesk_label_names";

    public static Builder builder() {
        return new Builder();
    }

    /** Which articles the screen lists: those of the sections that carry the labels. */
    public static class Builder {
        private long[] sectionIds = new long[0];
        private ArrayList<String> labelNames = new ArrayList<>();

        public Builder withArticlesForSectionIds(long... sectionIds) {
            this.sectionIds = sectionIds;
            return this;
        }

        public Builder withLabelNames(List<String> labelNames) {
            this.labelNames = new ArrayList<>(labelNames);
            return this;
        }

        public void show(Context context) {
            Intent intent = new Intent(context, HelpCenterActivity.class);
            intent.putExtra(EXTRA_SECTION_IDS, sectionIds);
            intent.putStringArrayListExtra(EXTRA_LABEL_NAMES, labelNames);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> labels = getIntent().getStringArrayListExtra(EXTRA_LABEL_NAMES);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("No help articles" + (labels == null || labels.isEmpty() ? "" : " for " + TextUtils.join(", ", labels)));
        setContentView(text);
    }
}
