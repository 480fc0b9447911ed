package com.norvotix.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import com.norvotix.finnish.R;

import unnamed.AppComponents;
import unnamed.StringUtils;
import unnamed.AppUtils;

public class AboutActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition override runs after super.onBackPressed(), so it applies to the activity
        // that is closing.
        AppUtils.overrideOpenTransition(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before setContentView, so any locale it sets is in place when the layout
        // resolves its strings.
        AppUtils.applyLocale(this);

        //Aplicare locale
        setContentView(R.layout.activity_about);

        Toolbar mToolbar = findViewById(R.id.main_toolbar);

        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        // When the loader has no data, no link views are filled and the activity finishes right
        // after the toolbar setup. The title at the end is still set before the finish takes
        // effect.
        if(!AppComponents.getInstance().dataLoader2.isLoaded()){
            setResult(RESULT_OK);
            finish();
        }
        else {
            // If anything in this block throws, the remaining views are left as the layout defines
            // them, the exception is ignored, and the activity stays open.
            try {
                TextView link01 = findViewById(R.id.text_view_link);
                if (link01 != null) {
                    String text = "&#169; 2013&#8211;2019 <a href=\"https://www.learnapp.example\">LearnApp.example</a>";
                    link01.setText(Html.fromHtml(text));
                    // Html.fromHtml turns the markup into spanned text, and LinkMovementMethod
                    // makes its anchor respond to taps. Without the movement method the link would
                    // show but not open.
                    link01.setMovementMethod(LinkMovementMethod.getInstance());
                }

                TextView link02 = findViewById(R.id.text_view_mail);
                if (link02 != null) {
                    String text = "<a href=\"mailto:support@learnapp.example\">support@learnapp.example</a>";
                    link02.setText(Html.fromHtml(text));
                    link02.setMovementMethod(LinkMovementMethod.getInstance());
                }

                TextView link03 = findViewById(R.id.text_view_eula);
                if (link03 != null) {
                    String text = "<a href=\"https://www.learnapp.example/eula/\">$$$</a>";
                    // The "$$$" placeholder is replaced by a localized label, so the visible text
                    // follows the resources while the link target stays fixed.
                    text = text.replace("$$$", getString(R.string.eula));
                    link03.setText(Html.fromHtml(text));
                    link03.setMovementMethod(LinkMovementMethod.getInstance());
                }
                TextView link04 = findViewById(R.id.text_view_privacy);

                if (link04 != null) {
                    String text = "<a href=\"https://www.learnapp.example/privacy-policy/\">$$$</a>";
                    text = text.replace("$$$", getString(R.string.privacy));
                    link04.setText(Html.fromHtml(text));
                    link04.setMovementMethod(LinkMovementMethod.getInstance());
                }


                TextView contentText01 = findViewById(R.id.text_view_descr);
                if (contentText01 != null) {
                    String str = getResources().getString(R.string.app_descr);
                    String currentCode = AppComponents.getInstance().preferences.getNativeLanguage();
                    // app_descr takes two format arguments: the name of the loader item with code
                    // "fi", and the user's native language code.
                    str = String.format(str, AppUtils.findLanguage(AppComponents.getInstance().dataLoader2.items, "fi").name, currentCode);
                    contentText01.setText(str);
                }
            }
            catch (Exception e){}
        }

        setTitle(getString(R.string.menu_about));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up button finishes through the shared helper with RESULT_OK. The item is still
            // passed to super.
            StringUtils.finishWithResult(this, RESULT_OK, this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppUtils.presentActivityAd(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppUtils.prepareActivityAd(this);
    }
}
