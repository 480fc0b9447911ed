/*
 * Drives a vocabulary game screen: a ViewPager of word pages, possibly mixed with a native ad page
 * and an own ad page, plus shared bottom controls for sound, slow sound, phoneme, speech
 * recognition and prev/next navigation. onCreate restores saved flags, and onCreateView binds the
 * views, decides which ad pages to show and builds the adapter. After that, pager callbacks
 * (onPageScrolled, onPageSelected) swap the bottom layout and rebind it through the controller.
 * Clicks reach the static onViewClick through a weakly held ClickHandler. A single Handler carries
 * idle and speech-unlock tasks; it is emptied on pause and on every page selection, then refilled.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvotix.base.GameActivity;
import com.norvotix.base.StoreActivity;
import com.norvotix.base.ui.components.DynamicPosLayout;
import com.norvotix.base.ui.components.HintLayout;
import com.norvotix.base.ui.components.UserViewPager;
import com.norvotix.finnish.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VocabFragment extends BaseGameFragment<VocabularyPager> implements PositionFragment.Callbacks, ViewPager.OnPageChangeListener, DynamicPosLayout.SwipeListener {

    /**
     * Request code passed with the recognizer intent. The TYPE_CLICK_* values are the view tags
     * that onViewClick switches on; the skip button uses the bare tag 8 and shares the NEXT
     * branch.
     */
    private static final int REQUEST_CODE_RECOGNIZE = 18;
    private static final int TYPE_CLICK_SOUND = 2;
    private static final int TYPE_CLICK_PHONEME = 3;
    private static final int TYPE_CLICK_PREV = 4;
    private static final int TYPE_CLICK_NEXT = 5;
    private static final int TYPE_CLICK_SPEECH = 7;
    private static final int TYPE_CLICK_SLOW = 9;

    public VocabPagerAdapter adapter;
    public ClickHandler clickListener;
    public CheckBox autoAdvanceBox;
    public HintLayout hintLayout;
    public Handler handler;
    public View phonemeClickView;
    public TextView translationView = null, phonemeView = null;
    public Button skipButton, nativeSkipButton;
    public ImageButton playSoundButton = null, speechButton, slowButton;

    public View prevView, nextView;
    public DynamicPosLayout soundLayout;

    /**
     * One counter per page, all zero at start; resetPage zeroes them and they survive recreation
     * through the saved bundle.
     */
    public ArrayList<Integer> repeatCounts;
    public boolean soundPlaying, speechAvailable, slowPlaying, hintShown, speechEnabled;

    /**
     * lastPosition is the last selected pager position, which onPageSelected compares against to
     * detect a real page change. swipeCount counts scroll callbacks seen while on the last page.
     */
    public int lastPosition = 0, swipeCount;
    public UserViewPager viewPager;

    public View nativeAdLayout, ownAdLayout, wordsLayout;
    public boolean nativeAdEnabled, ownAdEnabled;
    public ArrayList<String> labels;


    /**
     * Returns null until both the controller and the adapter exist; otherwise the data source
     * resolves the position.
     */
    public SnapshotEntry getItem(int position) {
        if (controller == null || adapter == null) return null;

        return controller.dataSource.getItemInfo(position);
    }

    /**
     * Gives 0 when there is no controller, no order yet, or no entry for the position.
     */
    public int getRandomValue(int position) {
        int value = 0;

        if (controller == null) return value;

        // Positions outside the list, or a missing list, leave value at 0.
        List<Integer> array = controller.dataSource.shuffledOrder;
        if (array != null && position >= 0 && position < array.size())
            value = array.get(position);

        return value;
    }

    @Override
    public void resetPage() {

        // Counters are zeroed in place, so the list keeps its length of one entry per page.
        if (repeatCounts != null) {
            for (int i = 0; i < repeatCounts.size(); i++) {
                repeatCounts.set(i, 0);
            }
        }

        lastPosition = 0;

        if (adapter != null && viewPager != null) {
            // Jumps to the first page without animation before the adapter refresh.
            viewPager.setCurrentItem(lastPosition, false);
            adapter.notifyDataSetChanged();

            // Once the user has hidden own ads, the inserted ad page is dropped: the page count
            // shrinks by one and the map entry keyed by the former last index is deleted, then the
            // pager refreshes again.
            if (AppComponents.getInstance().preferences.isOwnAdHidden() && ownAdEnabled) {
                if (adapter.ownAdInserted) {
                    adapter.ownAdInserted = false;
                    adapter.ownAdPosition = -1;
                    adapter.pageCount--;
                    adapter.pageMap.delete(adapter.pageCount);

                    adapter.notifyDataSetChanged();
                }

                // Cleared even when no ad page was inserted, so a later save stores false.
                ownAdEnabled = false;
            }
        }
    }

    public void goToPrevPage(int position) {
        // Page 0, and the -1 that getCurrentPosition gives without a pager, are ignored.
        if (position <= 0) return;

        viewPager.setCurrentItem(position - 1);
    }

    /**
     * Pager positions include ad pages; adapter.getRealPosition turns one into a data index. Gives
     * -1 before the pager exists.
     */
    public int getCurrentRealPosition() {
        if (viewPager == null)
            return -1;

        int position = viewPager.getCurrentItem();
        return adapter.getRealPosition(position);
    }

    public int getCurrentPosition() {
        if (viewPager == null)
            return -1;

        return viewPager.getCurrentItem();
    }

    public final void hideHint() {
        hintLayout.setVisibility(View.GONE);
    }

    public final void showWordsLayout() {
        wordsLayout.setVisibility(View.VISIBLE);
        soundLayout.setVisibility(View.VISIBLE);
        speechButton.setVisibility(speechAvailable ? View.VISIBLE : View.INVISIBLE);

        // GONE here, so the native ad layout takes no room while words are shown.
        nativeAdLayout.setVisibility(View.GONE);
        ownAdLayout.setVisibility(View.GONE);
    }

    public final void showWordsAndHideAd() {
        showWordsLayout();
        ownAdLayout.setVisibility(View.GONE);
    }

    public void notifyGame() {
        ((GameActivity) getActivity()).onAutoPlayButtonClick();
    }

    /**
     * Hides every word control and shows only the native ad layout; the hint is closed first so it
     * cannot float over the ad.
     */
    public final void showNativeAdLayout() {
        hideHint();
        wordsLayout.setVisibility(View.INVISIBLE);
        soundLayout.setVisibility(View.INVISIBLE);
        speechButton.setVisibility(View.INVISIBLE);
        phonemeClickView.setVisibility(View.INVISIBLE);

        ownAdLayout.setVisibility(View.GONE);
        nativeAdLayout.setVisibility(View.VISIBLE);
    }

    public final void showOwnAdLayout() {
        hideHint();
        wordsLayout.setVisibility(View.INVISIBLE);
        soundLayout.setVisibility(View.INVISIBLE);
        speechButton.setVisibility(View.INVISIBLE);
        phonemeClickView.setVisibility(View.INVISIBLE);

        // INVISIBLE rather than GONE, so the native ad layout keeps its space while the own ad is
        // shown.
        nativeAdLayout.setVisibility(View.INVISIBLE);
        ownAdLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Keys match those written in onSaveInstanceState. A null repeatCounts makes onCreateView
        // build a fresh list.
        if (bundle != null) {
            lastPosition = bundle.getInt("siLUP");
            slowPlaying = bundle.getBoolean("siSAP");
            repeatCounts = bundle.getIntegerArrayList("siVRR");
            hintShown = bundle.getBoolean("siSH");
        } else {
            lastPosition = 0;
            slowPlaying = false;
            repeatCounts = null;
            hintShown = false;
        }

        // Speech starts enabled; onViewClick disables it after launching recognition.
        this.speechEnabled = true;
        handler = new Handler();

        swipeCount = 0;
        soundPlaying = false;

        // The ad manager is initialised only for users who are not premium.
        if (!AppComponents.getInstance().preferences.isPremium()) {
            AppComponents.getInstance().adManager.init(getActivity().getApplicationContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View rootView = inflater.inflate(R.layout.fragment_game_v_2, container, false);

        // The root view is tagged with the fragment's position field.
        rootView.setTag(position);

        // With no lesson or controller, no view is built; onDestroyView checks the same
        // condition, so it skips cleanup of listeners that were never attached.
        if (dataListeners == null || controller == null) {
            Exception e = new RuntimeException((dataListeners == null ? "leGame_" : "gameController_") + "is null");
            AppUtils.trackException(e, false);
            return null;
        }

        clickListener = new ClickHandler(this);

        translationView = (TextView) rootView.findViewById(R.id.trans_textView);
        // translationView's tag holds the pager position the bottom controls are bound to;
        // onPageScrolled reads it as an Integer, so it must be set before any scroll.
        translationView.setTag(lastPosition);

        phonemeView = (TextView) rootView.findViewById(R.id.phoneme_textView);
        phonemeView.setTag(R.id.layout_tutorial, TutorialManager.ViewTag.VT_PHONEME);

        prevView = rootView.findViewById(R.id.textViewPrev);
        nextView = rootView.findViewById(R.id.textViewNext);

        // Both arrows start hidden.
        updateNavigation(false);

        prevView.setTag(TYPE_CLICK_PREV);
        nextView.setTag(TYPE_CLICK_NEXT);
        nextView.setOnClickListener(clickListener);
        prevView.setOnClickListener(clickListener);

        playSoundButton = (ImageButton) rootView.findViewById(R.id.imageButtonPS);
        playSoundButton.setTag(TYPE_CLICK_SOUND);
        playSoundButton.setOnClickListener(clickListener);

        speechButton = (ImageButton) rootView.findViewById(R.id.imageButtonH);
        speechButton.setTag(TYPE_CLICK_SPEECH);
        speechButton.setTag(R.id.layout_tutorial, TutorialManager.ViewTag.VT_SPEECH_RECOGNITION);
        speechButton.setOnClickListener(clickListener);

        slowButton = (ImageButton) rootView.findViewById(R.id.imageButtonSlow);
        slowButton.setTag(TYPE_CLICK_SLOW);
        slowButton.setOnClickListener(clickListener);

        // Must run after speechButton is found, because it may change that button's visibility.
        updateSpeechButton();

        phonemeView.setVisibility(View.GONE);

        nativeAdLayout = rootView.findViewById(R.id.layout_native_ad_bottom);
        wordsLayout = rootView.findViewById(R.id.layout_words);
        nativeAdLayout.setVisibility(View.GONE);

        ownAdLayout = rootView.findViewById(R.id.layout_our_ad_bottom);
        skipButton = (Button) rootView.findViewById(R.id.mb_skip);
        skipButton.setTag(8);
        skipButton.setOnClickListener(clickListener);
        nativeSkipButton = (Button) rootView.findViewById(R.id.mb_na_skip);
        nativeSkipButton.setTag(TYPE_CLICK_NEXT);
        nativeSkipButton.setOnClickListener(clickListener);

        ownAdLayout.setVisibility(View.GONE);

        phonemeClickView = rootView.findViewById(R.id.view_ph_click);
        phonemeClickView.setTag(TYPE_CLICK_PHONEME);
        phonemeClickView.setClickable(true);
        phonemeClickView.setOnClickListener(clickListener);
        phonemeClickView.setVisibility(View.INVISIBLE);

        autoAdvanceBox = (CheckBox) rootView.findViewById(R.id.cb_oa);
        autoAdvanceBox.setVisibility(View.VISIBLE);
        autoAdvanceBox.setOnCheckedChangeListener(new OwnAdCheckListener(this));
        autoAdvanceBox.setChecked(AppComponents.getInstance().preferences.isOwnAdHidden());

        soundLayout = (DynamicPosLayout) rootView.findViewById(R.id.layout_sound);

        PrefsKt.init(getContext());
        // The slow button is removed unless slow play is on in the preferences and the user has
        // made some purchase; otherwise a long press on either sound button goes to the same
        // listener.
        if (!PrefsKt.getInstance().isSlowPlayEnabled() || !AppComponents.getInstance().preferences.hasAnyPurchase()) {
            soundLayout.removeView(slowButton);

        } else {
            SoundLongClickListener longClickListener = new SoundLongClickListener(this);
            slowButton.setOnLongClickListener(longClickListener);
            playSoundButton.setOnLongClickListener(longClickListener);

            // Child 0 of the sound layout is the view the slow-play tutorial and the sound hint
            // point at.
            soundLayout.getChildAt(0).setTag(R.id.layout_tutorial, TutorialManager.ViewTag.VT_SLOW_PLAY);
            soundLayout.setEventHandler(this);
        }

        hintLayout = (HintLayout) rootView.findViewById(R.id.layout_hint);

        // Ad flags are computed only on first creation and restored otherwise, so a recreated
        // screen keeps the same set of pages.
        if (bundle == null) {

            Point size = AppUtils.getScreenSize(getActivity());
            if (!AppComponents.getInstance().preferences.isPremium()
                    && !AppUtils.getMemoryClassTier(getActivity()).equals(BufferLevel.LOW)
                    && !AppComponents.getInstance().preferences.isSubscribed()
                    && !AppComponents.getInstance().preferences.isAdFree()
                    && AppComponents.getInstance().adManager.isNativeAdAvailable()
                    && NetworkChecker.isConnected(getActivity())) {
                Context activity = getActivity();
                // native ads need at least 340dp on the short screen side
                nativeAdEnabled = ((Math.min(size.x, size.y)) / activity.getResources().getDisplayMetrics().density) >= 340.0F;
            } else {
                nativeAdEnabled = false;
            }
            // Own ads need the user not to have hidden them, a device that is not restricted, and
            // no subscription or ad-free status.
            ownAdEnabled = !AppComponents.getInstance().preferences.isOwnAdHidden() && !AppUtils.isRestrictedDevice(getActivity()) && !AppComponents.getInstance().preferences.isSubscribed() && !AppComponents.getInstance().preferences.isAdFree();

        } else {
            nativeAdEnabled = bundle.getBoolean("siCSNA");
            ownAdEnabled = bundle.getBoolean("siCSOA");
        }

        final boolean showNativeAd = nativeAdEnabled;
        final boolean showOwnAd = ownAdEnabled;

        viewPager = (UserViewPager) rootView.findViewById(R.id.viewPager_vocab);

        adapter = new VocabPagerAdapter(getChildFragmentManager(), controller, this, showNativeAd, showOwnAd);

        if (bundle != null) {
            // The native ad keeps its saved slot; without a saved value the adapter's own value
            // stays.
            adapter.nativeAdPosition = bundle.getInt("siNAP", adapter.nativeAdPosition);
        }

        viewPager.setAdapter(adapter);
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);
        // Restores the saved page, or page 0 on first creation.
        viewPager.setCurrentItem(lastPosition);

        ViewPagerHelper.setup(viewPager);

        // The starting page decides which bottom layout shows; only a word page is bound through
        // the controller.
        int position = getCurrentPosition();
        if (adapter.isNativeAdPage(position)) {
            showNativeAdLayout();
        } else if (adapter.isOwnAdPage(position)) {
            showOwnAdLayout();
        } else {
            showWordsLayout();
            showWordsAndHideAd();
            controller.refreshItem(this, false);
        }

        // Sized to pageCount after the adapter exists; a list restored from the bundle is kept as
        // it is.
        if (repeatCounts == null) {
            repeatCounts = new ArrayList<>(adapter.pageCount);
            for (int i = 0; i < adapter.pageCount; i++) {
                repeatCounts.add(0);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (dataListeners != null && controller != null) {
            // Clearing the weak reference makes any later click on the old views a no-op in
            // ClickHandler.
            if (clickListener != null) clickListener.owner.clear();

            if (viewPager != null)
                viewPager.clearOnPageChangeListeners();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops every pending idle and speech-unlock task so none runs while paused.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the 5 s idle task, and the 3 s speech unlock if speech was left disabled;
        // handler was created in onCreate.
        handler.postDelayed(new PageIdleTask(this), 5000L);
        if (!speechEnabled)
            handler.postDelayed(new SpeechUnlockTask(this), 3000L);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Every field that onCreate and onCreateView read back is written under the same key.
        bundle.putInt("frPos", position);
        bundle.putInt("siLUP", lastPosition);
        if (adapter != null)
            bundle.putInt("siNAP", adapter.nativeAdPosition);
        bundle.putBoolean("siCSNA", nativeAdEnabled);
        bundle.putBoolean("siCSOA", ownAdEnabled);
        bundle.putBoolean("siSAP", slowPlaying);
        bundle.putBoolean("siSH", hintShown);
        bundle.putIntegerArrayList("siVRR", repeatCounts);
    }

    /**
     * Holds the fragment weakly so views do not keep a destroyed fragment alive; clicks after the
     * reference is cleared are dropped.
     */
    private final static class ClickHandler implements View.OnClickListener {
        public final WeakReference<VocabFragment> owner;

        public ClickHandler(VocabFragment owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void onClick(View v) {
            if (owner.get() != null) {
                onViewClick(owner.get(), v);
            }
        }
    }

    public final void updateSpeechButton() {
        // speechAvailable is reset to true on each call and set false only when the "fi" entry
        // lacks voice recognition or there is no connection.
        LanguageInfo language = AppUtils.findLanguage(AppComponents.getInstance().languageData.languages, "fi");
        speechAvailable = true;

        if (language.voiceRecognition && NetworkChecker.isConnected(getContext())) {
            // ad pages have no word fragment, so the button stays as it is there
            if (adapter != null) {
                if (getCurrentPageView(getCurrentPosition()) != null) {
                    speechButton.setVisibility(View.VISIBLE);
                }

            } else {
                speechButton.setVisibility(View.VISIBLE);
            }
        } else {
            speechAvailable = false;
            speechButton.setVisibility(View.INVISIBLE);
        }

        // The speech tutorial is queued only when the button can be used.
        if (speechAvailable) {
            AppComponents.getInstance().tutorialManager.queueTutorial(getActivity(),
                    TutorialManager.TutorialScreen.AT_GAME,
                    TutorialManager.ViewTag.VT_SPEECH_RECOGNITION);
        }
    }

    public void onSwipe(final View swipingView, final float slideOffset) {
        ImageButton button = playSoundButton;
    }

    public final void playSound(boolean isSlow) {
        // soundPlaying blocks repeat taps until ReleaseRunnable runs after 1 s or a page change
        // resets it.
        if (soundPlaying) return;

        soundPlaying = true;
        // Applies the item state for the current page in play mode, passing the slow flag, and
        // pauses auto-play.
        controller.applyItemState(this, true, isSlow);

        if (dataListeners.autoPlaying) {
            dataListeners.pauseAutoPlay();
        }

        // Shown at most once per fragment, and only while the stored global hint count is below 3.
        if (!hintShown && AppComponents.getInstance().preferences.getButtonHintCount() < 3) {
            hintLayout.setVisibility(View.VISIBLE);

            View mainLayout = getActivity().findViewById(R.id.root_layout_v);
            String hint = getString(isSlow ? R.string.hint_sound_slow : R.string.hint_sound_normal);

            ViewTreeObserver observer = hintLayout.getViewTreeObserver();
            // A width of 0 means the hint layout is not measured yet, so showing is deferred to a
            // global layout listener after a layout request.
            if (hintLayout.getWidth() > 0) {
                hintLayout.showHint(soundLayout.getChildAt(0), mainLayout, hint);
                hintShown = true;
                AppComponents.getInstance().preferences.increaseButtonHintCount();
            } else if (observer.isAlive()) {
                observer.addOnGlobalLayoutListener(new HintLayoutListener(this, mainLayout, hint));
                hintLayout.requestLayout();
            }
        }

        // Posted on a new Handler rather than the field, so the removeCallbacksAndMessages calls
        // in onPause and onPageSelected do not cancel the release.
        new Handler().postDelayed(new ReleaseRunnable(this), 1000L);
    }

    /**
     * Returns null for either kind of ad page; any other position is cast to WordFragment and may
     * still be null if the adapter holds no fragment for it.
     */
    public final WordFragment getCurrentPageView(int pos) {
        if (adapter.isNativeAdPage(pos)) return null;
        if (adapter.isOwnAdPage(pos)) return null;

        WordFragment page = (WordFragment) adapter.getFragment(pos);

        return page;
    }

    public static void onViewClick(VocabFragment instance, View self) {

        // The hint closes on every click, even one with no tag.
        instance.hideHint();

        if (self == null || self.getTag() == null) {
            return;
        }

        // The default tag must be an Integer; keyed tags, such as the tutorial tags, are not read
        // here.
        int viewTag = (Integer) self.getTag();

        WordFragment pageFragment;

        switch (viewTag) {
            case TYPE_CLICK_SOUND:
                instance.playSound(false);
                break;

            case TYPE_CLICK_SLOW:
                instance.playSound(true);
                break;

            case TYPE_CLICK_PHONEME:
                try {
                    pageFragment = instance.getCurrentPageView(instance.getCurrentPosition());
                    // togglePhoneme reports whether the phoneme is now open. Opening during
                    // auto-play switches to slow mode, and closing while slow clears it; both
                    // changes notify the activity.
                    boolean slowEnabled = pageFragment.togglePhoneme(true);
                    if (slowEnabled && instance.dataListeners.autoPlaying) {
                        instance.slowPlaying = true;
                        instance.notifyGame();
                    }

                    if (!slowEnabled && instance.slowPlaying) {
                        instance.slowPlaying = false;
                        instance.notifyGame();
                    }

                    int openDrawable = R.drawable.g_v_p_open_anim;
                    int closeDrawable = R.drawable.g_v_p_close_anim;
                    // Sets the end (right) drawable to the open or close animation and starts it.
                    instance.phonemeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, (slowEnabled ? openDrawable : closeDrawable), 0);
                    ((AnimationDrawable) instance.phonemeView.getCompoundDrawables()[2]).start();
                    instance.hideHint();
                } catch (Exception e) {
                    // ad pages have no word fragment
                }
                break;

            case TYPE_CLICK_PREV:
                instance.goToPrevPage(instance.getCurrentPosition());
                break;

            case TYPE_CLICK_NEXT:
            // The skip button (tag 8) behaves like Next; on the last page this ends the game.
            case 8: // Click on skip button
                instance.nextPage(instance.getCurrentPosition());
                break;

            case 6: // Click on native ad
                Intent showStore = new Intent(instance.getActivity(), StoreActivity.class);
                showStore.putExtra("pSource", GameData.AdPlacement.NATIVE_AD);
                instance.getActivity().startActivityForResult(showStore, 15);
                break;

            case TYPE_CLICK_SPEECH:

                // Ignored while a recognition launch is still within its 3 s lock.
                if (!instance.speechEnabled) break;

                // Re-enables speech and, if auto-play runs, turns on slow mode and notifies the
                // activity.
                instance.setSlowPlayback(true);

                boolean canRecognize = false;
                LanguageInfo language = AppUtils.getDefaultLanguage();
                if (language != null && language.voiceRecognition && NetworkChecker.isConnected(instance.getActivity())) {

                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    // The calling-package extra is added only for premium users.
                    if (AppComponents.getInstance().preferences.isPremium()) {
                        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, instance.getActivity().getPackageName());
                    }
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language.speechCode);
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, instance.getString(R.string.vocab_speech_prompt));

                    try {
                        instance.getActivity().startActivityForResult(intent, REQUEST_CODE_RECOGNIZE);
                        canRecognize = true;
                        // Locks further launches until the SpeechUnlockTask posted next runs 3 s
                        // later, or a page change unlocks them.
                        instance.speechEnabled = false;
                        instance.handler.postDelayed(new SpeechUnlockTask(instance), 3000L);

                    } catch (ActivityNotFoundException e) {
                        Log.e("GFV", "Exception:" + e.toString());
                    }
                }

                if (!canRecognize) {
                    MessageDialogFragment.MessageType type = MessageDialogFragment.MessageType.MDT_ERROR;
                    String title = instance.getString(R.string.error_title);
                    String message = instance.getString(R.string.vocab_speech_start_error);

                    // notify the live listeners and drop the collected ones
                    for (int i = 0; i < instance.dataListeners.listeners.size(); i++) {
                        if (((WeakReference) instance.dataListeners.listeners.get(i)).get() != null) {
                            ((DataListeners.Callback) ((WeakReference) instance.dataListeners.listeners.get(i)).get()).showMessage(type, title, message);
                        } else {
                            instance.dataListeners.listeners.remove(i);
                            i--;
                        }
                    }
                }

                break;
        }
    }

    /**
     * With false, both arrows are hidden; with true, Next shows and Prev shows only after page 0.
     * A call with true does nothing while auto-play runs.
     */
    public void updateNavigation(boolean current) {
        if (current && dataListeners != null && dataListeners.autoPlaying) return;

        prevView.setVisibility(current && getCurrentPosition() > 0 ? View.VISIBLE : View.INVISIBLE);
        nextView.setVisibility(current ? View.VISIBLE : View.INVISIBLE);
    }

    public void setSlowPlayback(boolean isSlow) {
        // Speech is re-enabled on every call. Slow mode is turned on only during auto-play and off
        // only if it was on; each change notifies the activity.
        speechEnabled = true;
        if (isSlow && dataListeners.autoPlaying) {
            slowPlaying = true;
            notifyGame();
        }

        if (!isSlow && slowPlaying) {
            slowPlaying = false;
            notifyGame();
        }
    }

    public void nextPage(int position) {
        // On or past the last page, the page's open phoneme and translation are closed, every live
        // page fragment gets onReady, and the game finishes. Otherwise the pager moves one page
        // on.
        if (position >= adapter.pageCount - 1) {
            if (!adapter.isNativeAdPage(position) && !adapter.isOwnAdPage(position)) {
                WordFragment page = (WordFragment) adapter.getFragment(position);

                if (page != null && page.phonemeOpen) {
                    page.togglePhoneme(true);
                }
                if (page != null && page.translationOpen) {
                    page.toggleTranslation(true);
                }
            }

            for (int i = 0; i < adapter.pageCount; i++) {
                PositionFragment fragment = adapter.getFragment(i);
                if (fragment != null) {
                    fragment.onReady();
                }
            }

            dataListeners.finishGame();

        } else {

            viewPager.setCurrentItem(position + 1);
        }
    }

    /** An auto-play step turns to the next word page. */
    @Override
    public void onAutoPlay() {
        nextPage(getCurrentPosition());
    }

    @Override
    public int getAutoPlayDelay() {
        return controller.getDelay();
    }

    /** The number of words of the lesson's sub-category at the given level, read from the database. */
    public int getCardCount(int level) {
        // The connection is released in finally, even if the query throws. The level is passed as
        // its decimal string.
        MediaDatabase db = MediaDatabase.getInstance(getContext());
        db.open2();
        try {
            return db.getWordsForLevel(dataListeners.category, false, Integer.toString(level)).size();
        } finally {
            db.release();
        }
    }

    @Override
    public void onPageSelected(int position) {
        hideHint();

        // A new page clears the sound debounce and the speech lock at once.
        soundPlaying = false;
        speechEnabled = true;

        updateProgress(position, adapter.pageCount);

        // Compared against the previous lastPosition, which is updated only further down, so the
        // item state is reset only on a real move to a word page.
        if (lastPosition != position && !adapter.isNativeAdPage(position) && !adapter.isOwnAdPage(position)) {
            controller.applyItemState(this, false, false);
        }

        // Pending tasks from the old page are cancelled before a fresh 5 s idle task is posted.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        updateNavigation(false);

        handler.postDelayed(new PageIdleTask(this), 5000L);

        // Collapses open phoneme and translation panels on every other word page, so only the
        // selected page may keep them open.
        for (int i = 0; i < adapter.pageCount; i++) {
            if (!adapter.isNativeAdPage(i) && !adapter.isOwnAdPage(i)) {
                WordFragment page = (WordFragment) adapter.getFragment(i);

                if (page != null && i != position && page.phonemeOpen) {
                    page.togglePhoneme(true);
                }
                if (page != null && i != position && page.translationOpen) {
                    page.toggleTranslation(true);
                }
            }
        }

        // Leaving a page ends slow mode, and the activity is told if slow mode was on.
        if (lastPosition != position) {
            if (slowPlaying) {
                notifyGame();
            }
            slowPlaying = false;
            lastPosition = position;
        }

        // Auto-play restarts its timer on the new page and stays paused.
        if (dataListeners != null && dataListeners.autoPlaying) {
            dataListeners.resetAutoPlay();
            dataListeners.pauseAutoPlay();
        }

        updateSpeechButton();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 1: the user is dragging
        if (state != 1) swipeCount = 0;
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        soundPlaying = false;
        hideHint();

        // Overscrolling the last page counts callbacks; the third one in a row calls nextPage,
        // which finishes the game because the position is the last page.
        if (position == adapter.pageCount - 1) {
            swipeCount++;

            if (swipeCount > 2) {
                swipeCount = 0;
                nextPage(position);
            }
        } else {
            swipeCount = 0;
        }

        updateNavigation(false);
        int tag = (Integer) translationView.getTag();
        int realPosition;

        // The bottom controls follow whichever page covers more than half the screen. Example: at
        // position 3 with offset 0.6 they rebind to page 4; dragging back to offset 0.4 rebinds
        // them to page 3. The tag check makes each switch happen once.
        if (offset > 0.5f && tag != position + 1) {
            tag = position + 1;
            realPosition = adapter.getRealPosition(tag);
            translationView.setTag(tag);

            if (adapter.isNativeAdPage(tag)) {
                showNativeAdLayout();
            } else if (adapter.isOwnAdPage(tag)) {
                showOwnAdLayout();
            } else {
                showWordsLayout();
                showWordsAndHideAd();
                // Binds using the data index, not the pager index, since ad pages shift the
                // numbering.
                controller.bindViewHolder(this, realPosition);
            }

        } else if (offset <= 0.5f && tag != position) {
            realPosition = adapter.getRealPosition(position);
            translationView.setTag(position);

            if (adapter.isNativeAdPage(position)) {
                showNativeAdLayout();
            } else if (adapter.isOwnAdPage(position)) {
                showOwnAdLayout();
            } else {
                showWordsLayout();
                showWordsAndHideAd();
                controller.bindViewHolder(this, realPosition);
            }
        }
    }

    public static DynamicPosLayout getSoundLayout(VocabFragment fragment) {
        return fragment.soundLayout;
    }

    /**
     * Each static setter stores the value on the given fragment and returns the same value.
     */
    public static boolean setHintShown(VocabFragment fragment, boolean hintShown) {
        fragment.hintShown = hintShown;
        return hintShown;
    }

    public static HintLayout getHintLayout(VocabFragment fragment) {
        return fragment.hintLayout;
    }

    public static void hideHintOf(VocabFragment fragment) {
        fragment.hideHint();
    }

    public static boolean setSpeechEnabled(VocabFragment fragment, boolean speechEnabled) {
        fragment.speechEnabled = speechEnabled;
        return speechEnabled;
    }

    public static boolean setSoundPlaying(VocabFragment fragment, boolean soundPlaying) {
        fragment.soundPlaying = soundPlaying;
        return soundPlaying;
    }

}
