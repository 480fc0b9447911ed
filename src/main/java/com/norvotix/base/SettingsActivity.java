/*
 * Runs the settings screen and writes every change to the user preferences as soon as it is made.
 * onCreate either finishes at once with RESULT_CANCELED when language data is not loaded, or
 * builds a SettingsState from the saved bundle or from the preferences and binds the views. Clicks
 * and switch toggles pass through a ControlListener that holds a weak reference back to
 * handleClick and handleCheckedChange. Requests to open the language dialog wait in
 * pendingLanguageDialog until the activity is resumed. Leaving through back or home returns 10 if
 * the language changed, 11 if the difficulty changed, and RESULT_OK otherwise.
 */
package com.norvotix.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norvotix.base.global.Notifications;
import com.norvotix.finnish.R;
import com.google.ads.consent.ConsentInformation;

import java.lang.ref.WeakReference;

import unnamed.AppComponents;
import unnamed.StringUtils;
import unnamed.AppUtils;
import unnamed.LanguageDialog;
import unnamed.UserPreferences;
import unnamed.MessageDialogFragment;
import unnamed.GdprResetListener;
import unnamed.ChildModeListener;
import unnamed.GameData;
import unnamed.DifficultyDialog;

public class SettingsActivity extends AppCompatActivity implements LanguageDialog.LanguageSelectionListener,
        DifficultyDialog.Listener, MessageDialogFragment.ResultHandler {
    /**
     * Request code for the store launch in openStore. The same value 15 is passed as the result id
     * of the tutorial dialog in handleClick, so onResult treats confirming that dialog as this
     * code.
     */
    private static final int REQ_UPGRADE = 15;

    /**
     * Tags stored on switches with setTag and read back in handleCheckedChange to choose a branch;
     * they must stay distinct from one another.
     */
    private static final int AC_TAG_NOTIFICATIONS = 3841;  // DON'T CHANGE
    private static final int AC_TAG_S = 3843;  // DON'T CHANGE
    private static final int AC_TAG_SOUND = 3844;  // DON'T CHANGE

    /**
     * Tags stored on buttons and read back in handleClick to choose a branch.
     */
    private static final int BT_TAG_LANGUAGE = 1;  // DON'T CHANGE
    private static final int BT_TAG_META_TUTORIAL = 2;  // DON'T CHANGE

    /**
     * Stays null only when onCreate finished early, which is why onBackPressed and
     * onConfigurationChanged check it.
     */
    public SettingsState state;
    public ControlListener controlListener;

    public Button langButton;

    /**
     * Language code highlighted in the language dialog, passed back when the dialog reopens; it is
     * saved under "aLC" so it survives recreation.
     */
    public String currentLanguage = null;
    /**
     * Set when the language dialog is requested while the activity is not resumed;
     * onResumeFragments shows the dialog then and clears the flag.
     */
    public boolean pendingLanguageDialog;
    /**
     * True between onResume or onResumeFragments and onPause or onSaveInstanceState; dialogs are
     * shown only while it holds.
     */
    public boolean resumed;
    /**
     * Set when onCreate finishes early, so the resume callbacks skip their work.
     */
    public boolean redirecting;
    public boolean tutorialActive;
    public boolean showAdvanced;


    @Override
    public void onBackPressed() {
        if (state == null) {
            super.onBackPressed();
            AppUtils.overrideOpenTransition(this);
            return;
        }

        // Language takes precedence over difficulty: if both changed, the caller receives only 10.
        int resultCode;
        if (state.languageChanged) {
            resultCode = 10;
        } else if (state.difficultyChanged) {
            resultCode = 11;
        } else {
            resultCode = AppCompatActivity.RESULT_OK;
        }
        StringUtils.finishWithResult(this, resultCode, this);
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A null state means the activity is already finishing, so there is no layout to rebuild.
        if (state == null) return;


        // Re-inflate the layout for the new configuration.
        setContentView(R.layout.activity_settings_2);
        setupToolbar();


        // Bind the views again.
        setupViews();
        setTitle(R.string.title_activity_settings);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without loaded language data the language button cannot be labelled, so the activity
        // finishes cancelled before it inflates anything; super.onCreate(null) drops any saved
        // state.
        if (!AppComponents.getInstance().languageData.isLoaded()) {
            super.onCreate(null);
            redirecting = true;
            StringUtils.finishWithResult(this, AppCompatActivity.RESULT_CANCELED, this);
            return;
        }

        super.onCreate(savedInstanceState);
        // The locale is applied before the layout is inflated.
        AppUtils.applyLocale(this);
        setContentView(R.layout.activity_settings_2);
        setupToolbar();


        // SettingsState reads the same bundle keys that onSaveInstanceState writes, or falls back
        // to the preferences when there is no bundle.
        state = new SettingsState(savedInstanceState);

        // These screen flags use the keys "showLF", "aLC", "tutActive" and "showAdv", which must
        // match onSaveInstanceState.
        if (savedInstanceState != null) {
            pendingLanguageDialog = savedInstanceState.getBoolean("showLF");
            currentLanguage = savedInstanceState.getString("aLC");
            tutorialActive = savedInstanceState.getBoolean("tutActive");
            showAdvanced = savedInstanceState.getBoolean("showAdv");
        } else {
            pendingLanguageDialog = false;
            currentLanguage = AppComponents.getInstance().preferences.getNativeLanguage();
            tutorialActive = false;
            showAdvanced = false;
        }
        // Stays false until onResume runs, so a click that arrives earlier defers the language
        // dialog.
        resumed = false;


        setupViews();
        setTitle(getString(R.string.title_activity_settings));
    }

    public final void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.main_toolbar));
        // With no action bar there is nothing to configure, so the display options are skipped.
        if (getSupportActionBar() == null) return;

        // Configure the action bar's home and title display.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    public final void setupViews() {
        // Each call binds a fresh listener to the newly found views.
        controlListener = new ControlListener(this);


        // Language selection button.
        langButton = (Button) findViewById(R.id.button_select_lang);
        // Shows the display name of the language matching state.languageCode, so after a rotation
        // the label matches the latest selection.
        langButton.setText(AppUtils.findLanguage(AppComponents.getInstance().languageData.languages, state.languageCode).name);
        langButton.setTag(BT_TAG_LANGUAGE);
        langButton.setOnClickListener(controlListener);


        // Tutorial reset button.
        Button tutorialButton = (Button) findViewById(R.id.button_reset_tutorial);
        tutorialButton.setTag(BT_TAG_META_TUTORIAL);
        tutorialButton.setOnClickListener(controlListener);


        // The GDPR reset button becomes visible only when the consent location is in the EEA or
        // unknown, no purchase exists, and the rules are not yet accepted; otherwise it keeps the
        // layout's default visibility.
        if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()
                && !AppComponents.getInstance().preferences.hasAnyPurchase() && !AppComponents.getInstance().preferences.isAcceptedRules()) {
            Button resetGdprButton = (Button) findViewById(R.id.button_reset_gdpr);
            resetGdprButton.setVisibility(View.VISIBLE);
            resetGdprButton.setOnClickListener(new GdprResetListener(this));
        }


        TextView tvDiff   = (TextView) findViewById(R.id.text_view_cap_diff);
        TextView tvLang   = (TextView) findViewById(R.id.text_view_cap_lang);
        TextView tvOther  = (TextView) findViewById(R.id.text_view_cap_other);
        SwitchCompat notifSwitch = (SwitchCompat) findViewById(R.id.switch_notification);
        SwitchCompat switchStartLetters = (SwitchCompat) findViewById(R.id.switch_use_phonemes);
        SwitchCompat switchSound = (SwitchCompat) findViewById(R.id.switch_sound);

        SwitchCompat switchChildModeState = (SwitchCompat) findViewById(R.id.switch_use_child_mode);
        // Child mode is read straight from the preferences rather than from SettingsState and has
        // its own listener, so it never reaches handleCheckedChange.
        switchChildModeState.setChecked(AppComponents.getInstance().preferences.isChildDirected());
        switchChildModeState.setOnCheckedChangeListener(new ChildModeListener(this));

        // Set the switches and listeners.
        notifSwitch.setChecked(state.notificationsEnabled);
        notifSwitch.setTag(AC_TAG_NOTIFICATIONS);
        notifSwitch.setOnCheckedChangeListener(controlListener);

        switchSound.setChecked(state.soundEnabled);
        switchSound.setTag(AC_TAG_SOUND);
        switchSound.setOnCheckedChangeListener(controlListener);

        // Hide the phonemes switch and the View0x view.
        switchStartLetters.setVisibility(View.GONE);
        View viewX = findViewById(R.id.View0x);
        viewX.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (redirecting) return;
        resumed = true;
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // Shows a language dialog that was requested while the activity was not resumed, then
        // clears the request so it opens only once.
        if (redirecting) return;

        resumed = true;
        if (pendingLanguageDialog) {
            LanguageDialog.show(this, currentLanguage, false);
            pendingLanguageDialog = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Cleared before the state is saved so that no dialog is shown after this point.
        resumed = false;

        // Each key here must match a read in the SettingsState constructor or in onCreate.
        SettingsState current = state;
        outState.putInt("selDiff", current.difficulty);
        outState.putBoolean("selSound", current.soundEnabled);
        outState.putString("selLang", current.languageCode);
        outState.putBoolean("notif", current.notificationsEnabled);
        outState.putBoolean("prevDiff", current.previousDifficulty);
        outState.putBoolean("usePhonemes", current.usePhonemes);
        outState.putBoolean("diffChanged", current.difficultyChanged);
        outState.putBoolean("langChanged", current.languageChanged);
        outState.putBoolean("showLF", pendingLanguageDialog);
        outState.putString("aLC", currentLanguage);
        outState.putBoolean("tutActive", tutorialActive);
        outState.putBoolean("showAdv", showAdvanced);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 6 with RESULT_OK closes settings with RESULT_OK as well; request 7 marks the
        // tutorial as ended. Results for REQ_UPGRADE are left to super.
        switch(requestCode) {
            case 6: {
                if (resultCode == AppCompatActivity.RESULT_OK) {
                    StringUtils.finishWithResult(this, AppCompatActivity.RESULT_OK, this);
                }
            }
            break;

            case 7:
                tutorialActive = false;
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow follows the back path, so it returns the same result codes.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Clearing the reference turns any late click or toggle on the old views into a no-op.
        if (controlListener != null) {
            controlListener.activityRef.clear();
            controlListener = null;
        }

        AppComponents.getInstance().fragmentCache.clear();
        super.onDestroy();
    }

    public final void handleClick(View v) {
        // Only the two tagged buttons use this listener, so the tag is expected to be present.
        int tag = (int) v.getTag();
        switch (tag) {
            case BT_TAG_LANGUAGE: { // Language selection button.
                // The flag is set first so that, when not resumed, onResumeFragments opens the
                // dialog later; it is cleared once the dialog is shown.
                pendingLanguageDialog = true;
                if (resumed) {
                    LanguageDialog.show(this, currentLanguage, false);
                    pendingLanguageDialog = false;
                }
            }
            break;
            case BT_TAG_META_TUTORIAL: {
                // Unlike the language dialog this one is not deferred, so a tap while not resumed
                // is dropped. Confirming delivers 15 to onResult; cancelling delivers 0.
                if (resumed) {
                    MessageDialogFragment
                            .show(this,
                                    MessageDialogFragment.MessageType.MDT_MESSAGE,
                                    getString(R.string.tutorial_dialog_title),
                                    getString(R.string.tutorial_dialog_body),
                                    15)
                            .setCancelButton(getString(R.string.cancel), 0);
                }
            }
            break;
        }
    }

    public final void handleCheckedChange(CompoundButton b, boolean isChecked) {
        // A view without a tag is ignored before the unboxing cast.
        if (b.getTag() == null) return;

        int tag = (int) b.getTag();
        switch (tag) {
            case AC_TAG_SOUND: {
                // Each branch updates SettingsState and then persists the value at once, so
                // closing the screen needs no separate save step.
                state.soundEnabled = isChecked;
                state.settings.setSound(state.soundEnabled);
            }
            break;

            case AC_TAG_S: {
                state.usePhonemes = isChecked;
                UserPreferences settings = state.settings;
                settings.usePhonemes = state.usePhonemes;
                // The phoneme flag is written directly to SharedPreferences under "usePhonemes";
                // apply() writes it asynchronously.
                SharedPreferences.Editor editor = settings.prefs.edit();
                editor.putBoolean("usePhonemes", settings.usePhonemes);
                editor.apply();
            }
            break;

            case AC_TAG_NOTIFICATIONS: { // Notification enabling logic
                state.notificationsEnabled = isChecked;
                // The preference stores an opt-out, so it is the inverse of the switch. Turning
                // the switch on reschedules the reminder and turning it off cancels the alarm.
                state.settings.setNotificationOptOut(!state.notificationsEnabled);

                Notifications notifications = AppComponents.getInstance().notifications;
                if (state.notificationsEnabled) {
                    notifications.reschedule();
                } else {
                    notifications.cancelAlarm();
                }
            }
            break;
        }
    }

    @Override
    public void onNoLanguages() {
        // With no languages to offer, settings closes cancelled.
        StringUtils.finishWithResult(this, AppCompatActivity.RESULT_CANCELED, this);
    }

    @Override
    public void onLanguageHighlighted(String languageCode) {
        // Tracking the highlight lets the dialog reopen on the same entry after recreation.
        currentLanguage = languageCode;
    }

    @Override
    public void onLanguageSelected(String languageCode) {
        pendingLanguageDialog = false;

        // A null code resets the highlight to the stored native language without changing
        // anything.
        if (languageCode != null) {
            state.languageCode = languageCode.equals("n/a") ? "fi" : languageCode;
            langButton.setText(AppUtils.findLanguage(AppComponents.getInstance().languageData.languages, state.languageCode).name);

            // The flag is sticky and is computed before setLanguageCode overwrites the stored
            // value; otherwise the comparison would always find them equal. Example: stored "fi",
            // pick "sv", the flag becomes true; pick "fi" again and it stays true.
            state.languageChanged = state.languageChanged ||
                    !state.settings.getNativeLanguage().equals(state.languageCode);
            state.settings.setLanguageCode(state.languageCode);
            AppUtils.applyLocale(this);
        } else currentLanguage = AppComponents.getInstance().preferences.getNativeLanguage();
    }

    @Override
    public void onDifficultyAction(DifficultyDialog.Action action, int difficulty) {
        state.difficulty = difficulty;
        // Same sticky rule as the language: stored 1, choose 2, and difficultyChanged becomes true
        // and stays so. The comparison must run before setDifficulty.
        state.difficultyChanged = state.difficultyChanged ||
                state.settings.getDifficulty() != state.difficulty;
        state.settings.setDifficulty(state.difficulty);

        if (action == DifficultyDialog.Action.UD_STORE) {
            openStore(GameData.AdPlacement.UNLOCK_DIALOG);
        }
    }

    public void openStore(GameData.AdPlacement adPlacement) {
        Intent storeIntent = new Intent(this, StoreActivity.class);
        // The placement is passed by ordinal, so reordering AdPlacement changes the value
        // StoreActivity receives.
        storeIntent.putExtra("pSource", adPlacement.ordinal());
        startActivityForResult(storeIntent, REQ_UPGRADE);
    }

    @Override
    public void onResult(int result) {
        // Reached when the tutorial dialog is confirmed: tutorial progress is reset and the caller
        // receives 12.
        if (result == REQ_UPGRADE) {
            AppComponents.getInstance().tutorialManager.progress.resetProgress();
            setResult(12);
            finish();
            AppUtils.overrideOpenTransition(this);
        }
    }



    /**
     * Routes view callbacks to the activity through a weak reference and does nothing once that
     * reference is cleared or collected.
     */
    private static class ControlListener implements View.OnClickListener,
            CompoundButton.OnCheckedChangeListener {
        // Weak reference so the listener does not keep the activity alive.
        public WeakReference<SettingsActivity> activityRef;

        public ControlListener(SettingsActivity settingsActivity) {
            activityRef = new WeakReference<>(settingsActivity);
        }

        @Override
        public void onClick(View v) {
            if (activityRef.get() != null) {
                activityRef.get().handleClick(v);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (activityRef.get() != null) {
                activityRef.get().handleCheckedChange(buttonView, isChecked);
            }
        }
    }



    /**
     * Used internally to store (and temporarily restore) the current screen's state.
     */
    private static class SettingsState {
        /**
         * Taken from the AppComponents singleton when the state is created; every setter call in
         * the activity writes through it.
         */
        public UserPreferences settings = AppComponents.getInstance().preferences;

        public int difficulty;
        public boolean soundEnabled;
        public String languageCode;
        public boolean notificationsEnabled;
        public boolean previousDifficulty;
        public boolean usePhonemes;

        public boolean difficultyChanged;
        public boolean languageChanged;


        public SettingsState(Bundle savedInstanceState) {
            if (savedInstanceState != null) {
                // When a key is missing, difficulty defaults to 1 and sound to true; the other
                // booleans default to false.
                difficulty = savedInstanceState.getInt("selDiff", 1);
                soundEnabled = savedInstanceState.getBoolean("selSound", true);
                languageCode = savedInstanceState.getString("selLang");
                notificationsEnabled = savedInstanceState.getBoolean("notif");
                previousDifficulty = savedInstanceState.getBoolean("prevDiff");
                usePhonemes = savedInstanceState.getBoolean("usePhonemes");

                difficultyChanged = savedInstanceState.getBoolean("diffChanged", false);
                languageChanged = savedInstanceState.getBoolean("langChanged", false);
            } else {
                difficulty = settings.getDifficulty();
                soundEnabled = settings.isSoundEnabled();
                languageCode = settings.getNativeLanguage();
                // Derived from the stored opt-out, the reverse of how handleCheckedChange saves
                // it.
                notificationsEnabled = !settings.isNotificationOptedOut();
                previousDifficulty = settings.isPreviousDifficulty();
                settings.isSubscribed();
                usePhonemes = false;

                difficultyChanged = false;
                languageChanged = false;
            }
        }
    }
}
