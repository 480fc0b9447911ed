package com.norvotix.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norvotix.finnish.R;

/**
 * Drawer item 40: lets the user share the app. It hands a text with the app's store link to the
 * system's share chooser and closes.
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text, "https://play.google.com/store/apps/details?id=" + getPackageName()));
        try {
            startActivity(Intent.createChooser(share, getString(R.string.menu_share_item)));
        } catch (Exception ignored) {
        }

        setResult(RESULT_OK);
        finish();
    }
}
