/*
 * Splash screen that waits for the shared DataLoader2, then confirms or asks for the native
 * language, may show an age dialog, and starts PhaseTwoLSActivity with request code 2. The loader
 * reports completion through onError with a null exception, which sets dataLoaded and calls
 * loadPhaseData. loadPhaseData acts only while fragments are resumed; otherwise onResumeFragments
 * calls it again later. Progress flags and the highlighted language are saved in
 * onSaveInstanceState and restored in onCreate, so a recreated activity picks up where it stopped.
 * phaseTwoStarted makes startPhaseTwo launch only once.
 */
package com.norvotix.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.norvotix.finnish.R;

import unnamed.AppComponents;
import unnamed.StringUtils;
import unnamed.AgeCallback;
import unnamed.DataLoader2;
import unnamed.AppUtils;
import unnamed.LanguageDialog;
import unnamed.UserPreferences;
import unnamed.MessageDialogFragment;
import unnamed.AgeDialogHelper;

public class PhaseOneLSActivity extends FragmentActivity implements DataLoader2.LoadListener, LanguageDialog.LanguageSelectionListener, MessageDialogFragment.ResultHandler {
    /**
     * fragmentsResumed is true from onResumeFragments until onPause or onSaveInstanceState, and
     * dialogs are shown only then. restored marks an activity recreated from saved state.
     */
    public boolean fragmentsResumed = false, dataLoaded = false, firstResume = false, restored = false;
    public ImageView backgroundImage, progressImage, logoImage;
    /**
     * The language code highlighted in the language dialog, initially the native language. It is
     * preselected when the dialog reopens.
     */
    public String pendingData;
    public boolean phaseTwoStarted;
    public boolean showAgeDialog;
    public boolean finished;

    /**
     * Stores the flag and returns the same value, so a caller can set and test it in one
     * expression.
     */
    public static boolean setShowAgeDialog(PhaseOneLSActivity activity, boolean value){
        activity.showAgeDialog = value;
        return value;
    }

    public static void openPhaseTwo(PhaseOneLSActivity activity) {
        activity.startPhaseTwo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentsResumed = false;
        if (savedInstanceState != null) {
            firstResume = savedInstanceState.getBoolean("p1lsa_is2");
            dataLoaded = savedInstanceState.getBoolean("p1lsa_is1");
            pendingData = savedInstanceState.getString("p1lsa_is3");
            phaseTwoStarted = savedInstanceState.getBoolean("p1lsa_is4");
            restored = true;
        } else {
            firstResume = false;
            dataLoaded = false;
            pendingData = AppComponents.getInstance().preferences.getNativeLanguage();
            phaseTwoStarted = false;
        }

        // Defaults to true when the preference has never been written.
        showAgeDialog = AppComponents.getInstance().preferences.prefs.getBoolean("user_show_dialog_about_age", true);

        AppUtils.applyLocale(this);
        setContentView(R.layout.activity_splash_screen);

        backgroundImage = findViewById(R.id.iv_bk);
        progressImage = findViewById(R.id.iv_progress);
        logoImage = findViewById(R.id.iv_logo);

        final Point wsize = AppUtils.getScreenSize(this);

        progressImage.setImageBitmap(AppUtils.decodeSampledBitmap(this, R.drawable.ss_ps_4, wsize, true));
        logoImage.setImageBitmap(AppUtils.decodeSampledBitmap(this, R.drawable.ss_ps_logo, wsize, false));

        finished = false;
        // After recreation, onResume skips registration because firstResume is already true. So
        // the listener is re-registered here while loading is still pending.
        if (firstResume && !dataLoaded) {
            AppComponents.getInstance().dataLoader2.setLoadListener(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result the shared controller does not handle is passed unchanged to this activity's
        // caller, and the activity finishes.
        if (!AppComponents.getInstance().activityController.handleActivityResult(requestCode, resultCode, data)) {
            setResult(resultCode, data);
            finish();

            AppUtils.overrideOpenTransition(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppUtils.overrideOpenTransition(this);
    }

    @Override
    public void onDestroy() {
        // The three bitmaps are released before destruction when the activity was not marked
        // finished.
        if (!finished) {
            backgroundImage.setImageBitmap(null);
            logoImage.setImageBitmap(null);
            progressImage.setImageBitmap(null);
            System.gc();
        }

        super.onDestroy();
    }

    public final void loadPhaseData() {
        if (fragmentsResumed) {
            String currentCode = AppComponents.getInstance().preferences.getNativeLanguage();

            // Decide whether the language dialog must be shown
            final UserPreferences p = AppComponents.getInstance().preferences;
            boolean showMessage = false;

            // The dialog is forced only when the user was not notified and either a message is
            // pending or the "lvlp" preference is still at its "0.0" default. In that case any
            // versionName other than "0.0" is saved to "lvlp" and lastMessage, so later launches
            // no longer reach this branch.
            if (!p.notified) {
                if (p.lastMessage.length() != 0)
                    showMessage = true;
                else {
                    String current = p.prefs.getString("lvlp", "0.0");
                    if (current.equals("0.0")) {
                        String language = AppComponents.getInstance().versionName;
                        if (!current.equals(language)) {
                            SharedPreferences.Editor editor = p.prefs.edit();
                            editor.putString("lvlp", language);
                            editor.apply();
                            p.lastMessage = language;
                            showMessage = true;
                        }
                    }
                }
            }

            // With no stored native language, the dialog always opens, preselecting pendingData.
            if (currentCode != null && !showMessage)
                onLanguageSelected(currentCode);
            else
                LanguageDialog.show(PhaseOneLSActivity.this, pendingData, true);
        }
    }

    @Override
    public void onLanguageSelected(String location) {
        // Clearing dataLoaded lets a later onResume start phase two directly when no age dialog is
        // pending.
        dataLoaded = false;

        // A null location means no language was chosen, and the activity finishes with
        // RESULT_CANCELED.
        if (location == null) {
            StringUtils.finishWithResult(this, RESULT_CANCELED, this);
            return;
        }

        AppComponents.getInstance().preferences.setLanguageCode(location);

        if (showAgeDialog) {
            // When fragments are not resumed, the age dialog is not shown here. After a
            // recreation, onResumeFragments shows it instead.
            if (fragmentsResumed)
                AgeDialogHelper.show(this, new AgeCallback(this));
        }
        else{
            startPhaseTwo();
        }
    }

    @Override
    public void onLanguageHighlighted(String location) {
        pendingData = location;
    }

    @Override
    public void onNoLanguages() {
        // update the content
        AppComponents.getInstance().dataLoader2.setLoadListener(this);
        // The listener is registered again before reloading, so the reload's completion comes back
        // to onError.
        AppComponents.getInstance().dataLoader2.reload();
    }

    @Override
    public void onResult(int result) {
        StringUtils.finishWithResult(this, 2, this);
    }

    @Override
    public void onProgress(int percentage, int value) {
    }

    @Override
    public void onError(Exception e) {
        // A null exception is treated as a finished load, not as an error.
        if (e == null) {
            dataLoaded = true;
            loadPhaseData();
            return;
        }

        e.printStackTrace();
        MessageDialogFragment.show(this, MessageDialogFragment.MessageType.MDT_ERROR, getResources().getString(R.string.error_title),
                getResources().getString(R.string.error_general_message) + e.getCause(), 2);
        AppUtils.trackException(e, true);
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause so no dialog is shown once the activity starts pausing.
        fragmentsResumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (finished)
            return;

        // The first resume registers the listener and binds the activity to the loader. Later
        // resumes with data not loaded and no age dialog pending go straight to phase two.
        if (!firstResume) {
            firstResume = true;
            AppComponents.getInstance().dataLoader2.setLoadListener(this);
            AppComponents.getInstance().dataLoader2.bindActivity(this);
        } else if (!dataLoaded && !showAgeDialog)
            startPhaseTwo();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        if (finished)
            return;
        if (firstResume) {
            fragmentsResumed = true;
            if (dataLoaded)
                loadPhaseData();
            else if (restored && showAgeDialog) {
                if (fragmentsResumed)
                    AgeDialogHelper.show(this, new AgeCallback(this));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("p1lsa_is1", dataLoaded);
        outState.putBoolean("p1lsa_is2", firstResume);
        outState.putString("p1lsa_is3", pendingData);
        outState.putBoolean("p1lsa_is4", phaseTwoStarted);
        super.onSaveInstanceState(outState);
        // Cleared after the state is saved, so no dialog is shown after that point.
        fragmentsResumed = false;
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

    public final void startPhaseTwo() {
        // phaseTwoStarted is saved in the instance state, so even a recreated activity launches
        // phase two only once. The "pb" extra is forwarded, defaulting to false.
        if (phaseTwoStarted)
            return;
        phaseTwoStarted = true;
        Intent intent = new Intent(this, PhaseTwoLSActivity.class);
        intent.putExtra("pb", getIntent().getBooleanExtra("pb", false));

        startActivityForResult(intent, 2);
    }
}
