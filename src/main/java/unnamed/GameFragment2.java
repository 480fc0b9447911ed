/*
 * Runs one page of a letter-guessing game, in which the player completes the page's masked words
 * by pressing letter buttons. onCreateView wires the views, and for a finished controller with no
 * unsolved word on this page it builds one MaskedWord per answer segment, each with up to ten
 * letter choices, before binding them. onLetterPressed checks a press against the first unsolved
 * MaskedWord; a correct press starts a ripple whose end goes through AnimationEndCallback, and in
 * one case the letter rows are hidden by loadLetterAnimation and animateLayout, which post
 * follow-up tasks on uiHandler. The static helpers let separate listener and task classes reach
 * the fragment's fields and methods. The flags showHelpOnStart, hintScheduled and tutorialPending
 * are saved under si1 to si3 and restored in onCreate unless resetPage set resetRequested.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotix.base.ui.components.ARCardView;
import com.norvotix.base.ui.components.DynamicPosLayout;
import com.norvotix.base.ui.components.MaterialButton;
import com.norvotix.finnish.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GameFragment2 extends BaseGameFragment<PuzzleAnswerAdapter> {
    // Layout references
    public static final int[] LETTER_BUTTON_IDS = {
        R.id.letter0_button,
        R.id.letter1_button,
        R.id.letter2_button,
        R.id.letter3_button,
        R.id.letter4_button,
        R.id.letter5_button,
        R.id.letter6_button,
        R.id.letter7_button,
        R.id.letter8_button,
        R.id.letter9_button
    };
    
    /**
     * The hint, the bottom-row animation and the follow-up tasks are posted here, so onPause and
     * resetPage can drop them all at once.
     */
    public Handler uiHandler;
    /**
     * Created once in onCreate and shared by every correct press. Each press overwrites its view
     * and showHelp before starting a ripple, so only the latest button is reported when an
     * animation ends.
     */
    public AnimationEndCallback animationCallback;
    /**
     * One listener serves all letter buttons. onDestroyView nulls its fragment link, so a click
     * arriving after that does nothing.
     */
    public LetterClickListener letterClickListener;
    
    // Views
    public TextView translationText; // English word display
    public ViewGroup lettersLayout; // Parent layout for letter buttons
    /**
     * Used only when isTablet is false, where the top and bottom rows are animated one after the
     * other.
     */
    public ViewGroup topLettersLayout; // First half of letter buttons (for phone)
    public ViewGroup bottomLettersLayout; // Second half of letter buttons (for phone)
    public DynamicPosLayout soundLayout; // Sound playback button area
    public ImageButton slowPlayButton;
    public ImageButton playSoundButton;
    public ImageButton helpButton;
    public ARCardView wordCardView;
    public ImageView wordImage;
    /**
     * Stays null until onCreateView has passed its null check; onResume and onDestroyView test for
     * that.
     */
    public List<MaterialButton> letterButtons = null;

    // State flags
    public boolean isTablet;
    /**
     * Set when showHintIfAvailable posts its CleanupRunnable, so the hint is posted only once.
     * resetPage clears it, and a fresh onCreate with no usable bundle starts it false.
     */
    public boolean hintScheduled = false;
    /**
     * Set by finishSetup after its first run, so the game tutorial is requested at most once until
     * resetPage clears the flag.
     */
    public boolean tutorialPending;
    /**
     * Nothing in this class reads it except onSaveInstanceState. onCreate restores it, and
     * resetPage sets it back to true.
     */
    public boolean showHelpOnStart = true;
    /**
     * Set by resetPage. It makes onCreate ignore saved flags and makes onSaveInstanceState store
     * showHelpOnStart as true.
     */
    public boolean resetRequested = false;

    // OnClickListener for letter buttons
    private static final class LetterClickListener implements View.OnClickListener {
        /**
         * Cleared by onDestroyView; onClick checks it for that reason.
         */
        public GameFragment2 fragment;

        public LetterClickListener(GameFragment2 fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            if (fragment != null) {
                fragment.onLetterPressed(view);
            }
        }
    }

    // Accessors used by the fragment's listener and task classes
    public static boolean isHintScheduled(GameFragment2 fragment) {
        return fragment.hintScheduled;
    }

    public static void dispatchHelpClicked(GameFragment2 fragment, View view) {
        fragment.onHelpClicked(view);
    }

    public static void dispatchLetterAnimationEnd(GameFragment2 fragment, View view) {
        fragment.onLetterAnimationEnd(view);
    }

    public static void enableHelpButton(GameFragment2 fragment) {
        fragment.helpButton.setEnabled(true);
    }

    public static Handler getUiHandler(GameFragment2 fragment) {
        return fragment.uiHandler;
    }

    /**
     * controllerOf, getController and currentController all return the same controller field.
     */
    public static QuizItem controllerOf(GameFragment2 fragment) {
        return fragment.controller;
    }

    public static boolean tryShowHint(GameFragment2 fragment) {
        return fragment.showHintIfAvailable();
    }

    public static DynamicPosLayout getSoundLayout(GameFragment2 fragment) {
        return fragment.soundLayout;
    }

    public static ViewGroup getBottomLettersLayout(GameFragment2 fragment) {
        return fragment.bottomLettersLayout;
    }

    public static QuizItem getController(GameFragment2 fragment) {
        return fragment.controller;
    }

    public static QuizItem currentController(GameFragment2 fragment) {
        return fragment.controller;
    }

    /**
     * Returns the value it assigns, so a caller can set the flag and use the result in one
     * expression.
     */
    public static boolean setHintScheduled(GameFragment2 fragment, boolean scheduled) {
        fragment.hintScheduled = scheduled;
        return scheduled;
    }

    public static void dispatchLetterPressed(GameFragment2 fragment, View view) {
        fragment.onLetterPressed(view);
    }

    public static void dispatchAnimateLayout(GameFragment2 fragment, ViewGroup layout, Animation animation,
            boolean hide, boolean runHelper) {
        fragment.animateLayout(layout, animation, hide, runHelper);
    }

    public static void dispatchSetButtonEnabledState(GameFragment2 fragment, Button button, boolean enabled) {
        fragment.setButtonEnabledState(button, enabled);
    }

    public static void playSound(GameFragment2 fragment, boolean slow) {
        fragment.controller.revealItem(fragment, true, slow);
    }

    /**
     * Returns true and shows the hint when no letter is left to reveal
     */
    public final boolean hasNoCurrentLetter() {
        if (controller.revealNextLetter(this) == null) {
            showHintIfAvailable();
            return true;
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // isTablet really records whether the context is in landscape. It chooses between
        // animating the whole letter container and animating the two rows separately.
        this.isTablet = AppUtils.isLandscape(context);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Initialize state
        if (bundle != null && !resetRequested) {
            // Saved flags are restored only when a bundle exists and resetPage has not run on this
            // instance. Otherwise the hint and tutorial flags start false, and showHelpOnStart
            // keeps its current value.
            showHelpOnStart = bundle.getBoolean("si1");
            hintScheduled = bundle.getBoolean("si2");
            tutorialPending = bundle.getBoolean("si3");
        } else {
            hintScheduled = false;
            tutorialPending = false;
        }

        if (resetRequested) {
            tutorialPending = false;
        }

        // The Handler binds to the looper of the thread running onCreate, which is the main
        // thread, so tasks posted to it may touch views.
        uiHandler = new Handler();
        animationCallback = new AnimationEndCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        // Verify that dataListeners and controller are initialized correctly
        if (dataListeners == null || controller == null) {
            // The logged message names the missing dependency. Returning null leaves the page
            // without a view and skips every later use of the controller in this method.
            String errorMsg = dataListeners == null ? "leGame_" : "gameController_";
            AppUtils.trackException(new RuntimeException(errorMsg + "is null"), false);
            return null;
        }

        // Inflate layout and set tag
        View view = layoutInflater.inflate(R.layout.fragment_game_lw, container, false);
        // The root view carries the page position as its tag, so code that holds the view can read
        // which page it is.
        view.setTag(position);

        // Initialize letter buttons
        letterButtons = new ArrayList<>(LETTER_BUTTON_IDS.length);
        letterClickListener = new LetterClickListener(this);
        // Every id must exist in fragment_game_lw. A missing id would leave the button null and
        // fail at setOnClickListener.
        for (int id : LETTER_BUTTON_IDS) {
            MaterialButton button = (MaterialButton) view.findViewById(id);
            letterButtons.add(button);
            button.setOnClickListener(letterClickListener);
        }

        // Initialize views
        wordImage = (ImageView) view.findViewById(R.id.word_imageView);
        translationText = (TextView) view.findViewById(R.id.trans_textView);
        helpButton = (ImageButton) view.findViewById(R.id.imageButtonH);
        playSoundButton = (ImageButton) view.findViewById(R.id.imageButtonPS);
        wordCardView = (ARCardView) view.findViewById(R.id.cv_img);

        // Set up help button
        helpButton.setImageResource(R.drawable.selector_button_gi_help);
        helpButton.setOnClickListener(new HelpClickListener(this));
        // The help button gets the VT_HELP tag, which is the same tag passed to queueTutorial on
        // the next line.
        helpButton.setTag(R.id.layout_tutorial, TutorialManager.ViewTag.VT_HELP);
        AppComponents.getInstance().tutorialManager.queueTutorial(getActivity(), TutorialManager.TutorialScreen.AT_GAME, TutorialManager.ViewTag.VT_HELP);
        
        // A pending game tutorial pauses the lesson, as GameActivity does on resume
        if (AppComponents.getInstance().tutorialManager.hasPending(TutorialManager.TutorialScreen.AT_GAME) && dataListeners != null) {
            dataListeners.setPaused(true);
        }

        // Set up sound button
        playSoundButton.setOnClickListener(new PlaySoundClickListener(this));

        // Initialize layout containers
        topLettersLayout = (ViewGroup) view.findViewById(R.id.l_letters_top);
        bottomLettersLayout = (ViewGroup) view.findViewById(R.id.l_letters_bottom);
        lettersLayout = (ViewGroup) view.findViewById(R.id.layout_letters);

        // Set letter spacing
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the translation gets extra letter spacing. Older versions load a
            // monospace font from assets instead, and if loading fails the default typeface stays.
            AppUtils.setLetterSpacingCompat(translationText, 0.05f);
        } else {
            try {
                Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "font/RobotoMono-Regular.ttf");
                translationText.setTypeface(tf);
            } catch (Exception ignored) {
            }
        }

        // Set up slow play button
        slowPlayButton = (ImageButton) view.findViewById(R.id.imageButtonSlow);
        soundLayout = (DynamicPosLayout) view.findViewById(R.id.layout_sound);
        slowPlayButton.setOnClickListener(new SlowPlayClickListener(this));

        // Remove slow play button if disabled in settings
        PrefsKt.init(getContext());
        // When slow play is disabled the slow button is removed from soundLayout. finishSetup and
        // updateSlowPlayVisibility, which inspect child 1 of that layout, then see the layout
        // without it.
        if (!PrefsKt.getInstance().isSlowPlayEnabled()) {
            soundLayout.removeView(slowPlayButton);
        } else {
            // The same long-click listener is attached to both sound buttons.
            View.OnLongClickListener longClickListener = new SoundLongClickListener(this);
            slowPlayButton.setOnLongClickListener(longClickListener);
            playSoundButton.setOnLongClickListener(longClickListener);
            // Child index 1 of soundLayout gets the slow-play tutorial tag and becomes the enabled
            // index. finishSetup and updateSlowPlayVisibility also read index 1 to check whether
            // the slow button sits there.
            View secondView = soundLayout.getChildAt(1);
            if (secondView != null) {
                secondView.setTag(R.id.layout_tutorial, TutorialManager.ViewTag.VT_SLOW_PLAY);
                soundLayout.setEnabledViewIndex(1);
            }
        }

        // Enable help button and set up card view mode
        helpButton.setEnabled(true);
        wordCardView.setARLayoutMode(ARCardView.LayoutMode.ARL_IMAGE);

        // Populate letter buttons
        PuzzleAnswerAdapter controller2 = controller;
        // Letters are only prepared for a finished controller. If findFirstUnsolved finds an
        // unsolved word on this page, the existing list is rebound with its progress kept;
        // otherwise a fresh list is built.
        if (controller2.isFinished) {
            // onLetterPressed skips recordAnswer while revealDisabled is true, so clearing it here
            // means wrong presses on this page are recorded again.
            controller2.revealDisabled = false;
            if (PuzzleAnswerAdapter.findFirstUnsolved(controller2.lettersByItem.get(position)) == null) {
                if (controller2.isFinished) {
                    int itemPos = position;
                    
                    // An empty list is stored for this page first, so the list that gets bound is
                    // the one filled below.
                    controller2.lettersByItem.append(itemPos, new ArrayList<MaskedWord>());
                    
                    // wordSplits for the page's answer holds one end offset per segment, so its
                    // size is the segment count and each pass builds one MaskedWord.
                    for (int i = 0; i < controller2.puzzleState.wordSplits.get(controller2.puzzleState.answerIndices.get(itemPos)).size(); i++) {
                        PuzzleAnswerAdapter.PuzzleState state = controller2.puzzleState;
                        // A state that is not fully loaded aborts the build with an
                        // IllegalStateException before any substring is taken.
                        if (!state.allLoaded) {
                            throw new IllegalStateException("data is not loaded yet");
                        }
                        int wordIndex = state.answerIndices.get(itemPos);
                        // Each segment runs from the previous end offset, or 0 for the first, to
                        // its own. For example, splits [4, 9] on a nine-letter name give the
                        // segments 0–4 and 4–9.
                        int startChar = i == 0 ? 0 : state.wordSplits.get(wordIndex).get(i - 1);
                        int endChar = state.wordSplits.get(wordIndex).get(i);
                        String word = state.words.get(wordIndex).name.substring(startChar, endChar);
                        
                        // Build missing letters list
                        List<Integer> missingLetters = new ArrayList<>();
                        // Every allowed character's index starts out as missing;
                        // removeMatchedIndices then removes some of these indices based on the
                        // word.
                        for (int k = 0; k < word.length(); ++k) {
                            if (AppUtils.isAllowedChar(word.charAt(k))) {
                                missingLetters.add(k);
                            }
                        }
                        
                        AppUtils.removeMatchedIndices(missingLetters, word);
                        // Choices come from the lowercased copy using indices of the original
                        // word, so this relies on lowercasing keeping the length. The MaskedWord
                        // itself keeps the original case.
                        String lowerWord = AppUtils.toLowerCaseFinnish(word);
                        
                        //CHOICES
                        Set<Character> choicesSet = new HashSet<>(10);
                        for (int i1 = 0; i1 < missingLetters.size(); i1++) {
                            choicesSet.add(lowerWord.charAt(missingLetters.get(i1)));
                        }
                        
                        // Fill up with random letters
                        int delta = 10 - choicesSet.size();
                        List<Character> availableLetters = new ArrayList<>(state.letterSet);
                        availableLetters.remove(choicesSet);
                        int added = 0;
                        // Each draw removes its letter from the pool. The loop ends when delta new
                        // letters are added or the pool is empty, so a small letterSet can leave
                        // fewer than ten choices.
                        while (added < delta && availableLetters.size() > 0) {
                            char letter = availableLetters.remove(state.random.nextInt(availableLetters.size()));
                            // choicesSet.add returns false for a letter already offered, so only
                            // new allowed letters count toward delta.
                            if (AppUtils.isAllowedChar(letter) && choicesSet.add(letter)) {
                                added++;
                            }
                        }
                        
                        // Convert directly to final list
                        List<String> choices = new ArrayList<>();
                        // The order of choices follows HashSet iteration order, not the order in
                        // which letters were added.
                        for (Character c : choicesSet) {
                            choices.add(Character.toString(c));
                        }
                        
                        Pair<Pair<Integer, String>, Pair<List<Integer>, List<String>>> result = new Pair<>(
                            new Pair<>(wordIndex, word),
                            new Pair<>(missingLetters, choices)
                        );
                        
                        final SnapshotEntry lew = controller2.puzzleState.words.get(result.first.first);
                        MaskedWord masked = new MaskedWord(
                            result.first.second,
                            lew.description,
                            result.second.first, '_', 0);
                            
                        // onLetterPressed later records wrong answers under this word's
                        // listener.key.
                        masked.setListener(lew);
                        masked.setWords(result.second.second);
                        controller2.lettersByItem.get(itemPos).add(masked);
                    }
                    // Binding happens once, after every segment has been added.
                    controller2.bindItemView(this, controller2.lettersByItem.get(itemPos));
                }
            } else {
                controller2.bindItemView(this, controller2.lettersByItem.get(position));
            }
        }

        // Defer refresh to next frame
        new Handler().post(new DeferredRefreshTask(this));
        
        // Update the slow play button when restoring from saved state
        boolean hasSavedState = bundle != null;
        // A non-null bundle means the view is being recreated, so the slow button may be moved
        // back to index 1. On a first creation the call can only move it away, when slowPlayShown
        // is false.
        updateSlowPlayVisibility(hasSavedState);
        
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // Cleanup runs only if onCreateView got past its null check, because letterButtons exists
        // only after that point.
        if (dataListeners != null 
            && controller != null
            && letterButtons != null) 
        {
            // Clean up listeners
            for (MaterialButton button : letterButtons) {
                if (button != null) {
                    button.setOnClickListener(null);
                    button.setAnimation(null);
                }
            }
            
            if (letterClickListener != null) {
                // Cutting the listener's and the callback's links to the fragment makes any click
                // or animation end that arrives after the view is gone do nothing.
                letterClickListener.fragment = null;
                letterClickListener = null;
            }
            
            if (animationCallback != null) {
                animationCallback.fragmentRef.clear();
                animationCallback.viewRef = null;
                animationCallback = null;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the view exists there are no buttons to enable.
        if (letterButtons == null) {
            return;
        }

        // Enable all buttons
        for (MaterialButton button : letterButtons) {
            // setButtonEnabledState keeps buttons tagged 1 disabled, so only the untagged buttons
            // and those tagged 0 come back.
            setButtonEnabledState(button, true);
        }

        // Update sound button
        updateSlowPlayVisibility(true);
        final QuizItem controller2 = this.controller;

        // Schedule a check when there is no letter left
        if (controller2 != null) {
            try {
                // A null from peekNextLetter means no letter is left. The check is posted 250 ms
                // later on a new Handler rather than uiHandler, so onPause does not cancel it. Any
                // exception from the cast or the peek is ignored.
                Character next = ((PuzzleAnswerAdapter) controller2).peekNextLetter(this);
                if (next == null) {
                    new Handler().postDelayed(new ActivityCheckRunnable(this), 250);
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putInt("frPos", position);
        // After resetPage the help flag is always saved as true, which matches the value resetPage
        // assigns.
        bundle.putBoolean("si1", resetRequested ? true : showHelpOnStart);
        bundle.putBoolean("si2", hintScheduled);
        bundle.putBoolean("si3", tutorialPending);
    }

    /**
     * setButtonEnabledState reads this tag: 1 keeps the button disabled even when it is later
     * asked to enable, as onResume does, and 0 lets it follow the requested state.
     */
    public void updateButtonTag(Button button, boolean enabled) {
        button.setTag(enabled ? 0 : 1);
        setButtonEnabledState(button, enabled);
    }

    @Override
    public void onSlide(View view, float touchX) {
        // Not used in this fragment
    }

    @Override
    public void onPageHidden() {
        // Not used in this fragment
    }

    @Override
    public void onPageShown() {
        // A page that comes into view may move the slow button back to index 1.
        updateSlowPlayVisibility(true);
    }

    @Override
    public void resetPage() {
        // Reset state
        showHelpOnStart = true;
        resetRequested = true;
        tutorialPending = false;
        hintScheduled = false;
        // Dropping the queued tasks means a hint already posted by showHintIfAvailable will not
        // run after the reset.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Dispatches the end of a letter button animation back to the fragment
     */
    private static final class AnimationEndCallback implements Animation.AnimationListener {
        /**
         * Holds the button of the latest correct press. It is cleared after every animation end,
         * so a later end without a new press does nothing.
         */
        public WeakReference<View> viewRef;
        public final WeakReference<GameFragment2> fragmentRef;
        /**
         * Chooses where the animation end goes: true calls onHelpClicked, false calls
         * onLetterAnimationEnd. onLetterPressed is the only code shown that sets it, and it always
         * sets it to true.
         */
        public boolean showHelp;

        public AnimationEndCallback(GameFragment2 fragment) {
            super();
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Weak references keep a finished animation from holding the fragment or the button in
            // memory. If either has been collected, the end event is dropped.
            if (fragmentRef.get() != null && viewRef != null && viewRef.get() != null) {
                if (showHelp) {
                    ((GameFragment2) fragmentRef.get()).onHelpClicked(viewRef.get());
                } else {
                    ((GameFragment2) fragmentRef.get()).onLetterAnimationEnd(viewRef.get());
                }
            }
            viewRef = null;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Switch to the help icon and schedule the hint when the controller allows it
     */
    public final boolean showHintIfAvailable() {
        // checkAndReveal decides whether the hint applies. The icon switches every time it passes,
        // but the CleanupRunnable is posted only while hintScheduled is false.
        if (controller.checkAndReveal(this)) {
            helpButton.setImageResource(R.drawable.gi_help);
            if (!hintScheduled) {
                // postDelayed takes milliseconds, so getHintDelay is used as a millisecond delay.
                final int hintDelay = controller.getHintDelay(this);
                
                hintScheduled = true;
                uiHandler.postDelayed(new CleanupRunnable(this), hintDelay);
            }
            return true;
        }
        return false;
    }

    /**
     * Start showing letter buttons animation
     */
    public static void showLetterRow(GameFragment2 fragment) {
        // The tablet flag picks the animation resource, and hide is false, so the follow-up posted
        // by animateLayout is LettersShownTask.
        fragment.controller.showLetterButtons(fragment);
        
        final int animId;
        // Animation ids
        if (fragment.isTablet) {
            animId = R.anim.g_v_in_bottom;
        } else {
            animId = R.anim.view_grow;
        }
        fragment.loadLetterAnimation(animId, false);
    }

    /**
     * Reveal the next letter by pressing its button
     */
    public static void showHintFor(GameFragment2 fragment) {
        final QuizItem controller = fragment.controller;
        // Clearing revealDisabled means wrong presses are recorded again by onLetterPressed from
        // here on.
        if(controller != null) {
            ((PuzzleAnswerAdapter) controller).revealDisabled = false;
        }
        // When a letter is left, the first button whose lowercased text contains it is pressed
        // through onLetterPressed, as a tap would be. If no button matches, or the matching button
        // is disabled, nothing happens.
        if (!fragment.hasNoCurrentLetter()) {
            Character letterToGuess = fragment.controller.revealNextLetter(fragment);
            
            // Find and press the button with this letter
            for (MaterialButton button : fragment.letterButtons) {
                String buttonText = AppUtils.toLowerCaseFinnish(button.getText().toString());
                String targetLetter = AppUtils.toLowerCaseFinnish(letterToGuess.toString());
                if (buttonText.contains(targetLetter)) {
                    fragment.onLetterPressed(button);
                    break;
                }
            }
        }
    }

    /**
     * Store which sound button is shown, move on to the next page and show the tutorial once
     */
    public static void finishSetup(GameFragment2 fragment) {
        // Determine which sound button to use
        final boolean hasSlowPlay;
        // The slow button counts as shown when it is child 1 of soundLayout. The flag is kept on
        // the controller so updateSlowPlayVisibility can restore that position later.
        View view = fragment.soundLayout.getChildAt(1);
        hasSlowPlay = (view != null) && (view.getId() == R.id.imageButtonSlow);
        ((PuzzleAnswerAdapter)fragment.controller).slowPlayShown = hasSlowPlay;
        
        // Moves to the next page and passes along the controller's pending count.
        fragment.goToPage(fragment.position + 1, fragment.controller.getPendingCount());

        // Handle tutorial
        TutorialManager tutorials = AppComponents.getInstance().tutorialManager;
        // The tutorial is requested only on the first finishSetup since the last reset, and only
        // when the activity implements TutorialCallback. tutorialPending is set either way.
        if (!fragment.tutorialPending && tutorials.hasPending(TutorialManager.TutorialScreen.AT_GAME)
                && fragment.getActivity() instanceof TutorialManager.TutorialCallback) {
            tutorials.showWhenLaidOut(fragment.getActivity(), TutorialManager.TutorialScreen.AT_GAME,
                    (TutorialManager.TutorialCallback) fragment.getActivity());
        }
        fragment.tutorialPending = true;
    }

    /**
     * Animate letter buttons based on screen size
     */
    public final void loadLetterAnimation(int animationResId, boolean hide) {
        // Disable all buttons during animation
        for (MaterialButton button : letterButtons) {
            // Every button is disabled for the transition, so presses are ignored while it runs.
            // Buttons come back only through later setButtonEnabledState calls, such as
            // onResume's.
            button.clearAnimation();
            setButtonEnabledState(button, false);
        }

        Animation animation = AnimationUtils.loadAnimation(getActivity(), animationResId);
        // fillAfter keeps the final animated state on screen after the animation ends. The
        // duration is fixed at 250 ms whatever the resource specifies.
        animation.setFillAfter(true);
        animation.setDuration(250L);

        // runHelper is true for the last layout animated (the whole container on a tablet, the
        // bottom row through BottomLettersAnimationTask otherwise), so LettersShownTask or
        // LettersHiddenTask is posted once.
        if (isTablet) {
            // Animate whole layout on tablet
            animateLayout(lettersLayout, animation, hide, true);
        } else {
            // Animate top layout first, then bottom
            animateLayout(topLettersLayout,
                animation,
                    hide,
                    false);

            // The bottom row starts half a duration later than the top row: 250 / 2 = 125 ms.
            final long bottomLayoutDelay = (int) (animation.getDuration() / 2L);
            uiHandler.postDelayed(new BottomLettersAnimationTask(this, animation, hide), bottomLayoutDelay);
        }
    }

    /**
     * Handle letter button press - check if correct
     */
    public final void onLetterPressed(View view) {
        MaterialButton button = (MaterialButton) view;
        // Disabled buttons ignore presses, whether tagged 1 or disabled during an animation, and
        // this also applies to the simulated press from showHintFor.
        if (!view.isEnabled()) {
            return;
        }

        boolean isCorrect = false;
        PuzzleAnswerAdapter controller2 = controller;
        // Only the first unsolved word on this page takes the press. If none is left, the press
        // counts as not correct and goes to the else branch.
        MaskedWord maskedWord = PuzzleAnswerAdapter.findFirstUnsolved(controller2.lettersByItem.get(position));
        if(maskedWord != null) {    
            // Check if letter is correct
            isCorrect = maskedWord.matchNext(MaskedWord.readButtonChar(button));
            // A wrong letter is recorded under the word's listener key unless revealDisabled is
            // set.
            if(!isCorrect && !controller2.revealDisabled) {
                controller2.recordAnswer(maskedWord.listener.key, false);
            }
        }

        // Handle correct answer
        if (isCorrect) {
            // The shared callback is aimed at this button before the ripple starts, so the
            // ripple's end calls onHelpClicked with this button.
            animationCallback.showHelp = true;
            animationCallback.viewRef = new WeakReference<View>(button);
            button.startRipple(R.color.choice_correct, -1, 1000, animationCallback, true);
            controller.showAnswerText(this);

            // Check if word is complete    
            boolean lastLetter = false;
            {
                List<MaskedWord> words = controller.lettersByItem.get(position);
                MaskedWord word;
                // After the match, the first unsolved word is looked up again. If it has no
                // guessed entries, revealDisabled is set, which stops wrong presses from being
                // recorded until onCreateView or showHintFor clears it.
                if(words != null && (word = PuzzleAnswerAdapter.findFirstUnsolved(words)) != null && word.guessed.size() == 0) {
                    controller.revealDisabled = true;
                    lastLetter = true;
                }
            }
            
            // The help button is disabled, and the rows animate with hide true, which ends in
            // LettersHiddenTask.
            if (lastLetter) {
                // Lock help button
                helpButton.setEnabled(false);

                // Hide letter buttons
                loadLetterAnimation(isTablet ? R.anim.g_v_out_top : R.anim.view_shrink, true);

            }

            // showLetterButtons runs after every correct press, including one that has just
            // started hiding the rows.
            controller.showLetterButtons(this);
            
            // Posted on uiHandler, so it runs after this press has been handled and is dropped by
            // onPause or resetPage.
            uiHandler.post(new OwnerRunnable(this));

        } else {
            // Show the hint when no letter is left
            boolean hasNoLetter = controller.revealNextLetter(this) == null;
            // With no letter left, the hint is shown instead of the wrong-answer ripple.
            if (hasNoLetter) {
                showHintIfAvailable();
                return;
            }
            
            // Show wrong answer feedback
            button.startRipple(R.color.choice_wrong, -1, 1000, null, true);
        }
    }

    public final void onLetterAnimationEnd(View view) {
    }

    /**
     * The method body is empty, so a correct press's ripple end, which AnimationEndCallback routes
     * here, does nothing further.
     */
    public final void onHelpClicked(View view) {
    }

    /**
     * Animate layout with letter buttons
     * @param layout Layout to animate
     * @param animation Animation to apply
     * @param hide Whether the layout is being hidden
     * @param runHelper Whether to run a follow-up task after all children have animated
     */
    public final void animateLayout(ViewGroup layout, Animation animation, boolean hide, boolean runHelper) {
        // The layout's existing LayoutAnimationController is reused when there is one, with only
        // its animation swapped, so the per-child delay set on it is kept.
        layout.clearAnimation();
        
        LayoutAnimationController layoutAnimation = layout.getLayoutAnimation();
        if (layoutAnimation == null) {
            layoutAnimation = new LayoutAnimationController(animation);
            layout.setLayoutAnimation(layoutAnimation);
        } else {
            layoutAnimation.setAnimation(animation);
        }
        
        // Only showing makes the layout visible first; when hiding, visibility is left unchanged
        // here.
        if (!hide) {
            layout.setVisibility(View.VISIBLE);
        }
        
        layout.setLayoutAnimationListener(new LettersLayoutAnimationListener(this, hide, layout));
        layout.startLayoutAnimation();
        layout.invalidate();

        // Schedule follow-up task after all children have animated
        if (runHelper) {
            // LayoutAnimationController's delay is a fraction of the animation duration, so the
            // wait is children × delay × duration. For example, 5 buttons with delay 0.5 and 250
            // ms give 5 × 0.5 × 250 = 625 ms.
            int helperDelay = (int) (layout.getChildCount() * layoutAnimation.getDelay() * animation.getDuration());
            if (hide) {
                uiHandler.postDelayed(new LettersHiddenTask(this), helperDelay);
            } else {
                uiHandler.postDelayed(new LettersShownTask(this), helperDelay);
            }
        }
    }

    /**
     * Set button enabled state based on tags
     * @param button Button to enable/disable
     * @param enabled Enable state
     */
    public final void setButtonEnabledState(Button button, boolean enabled) {
        // Untagged buttons simply follow the enabled argument.
        if (button.getTag() == null) {
            if (button.isEnabled() != enabled) {
                button.setEnabled(enabled);
            }
            return;
        }

        // A tag that is not an Integer is treated as 0.
        int tag = 0;
        try {
            tag = Integer.class.cast(button.getTag()).intValue();
        } catch (Exception e) {
            tag = 0;
        }
        // Tag 1 blocks only enabling; a request to disable always takes effect. For example, after
        // updateButtonTag(button, false), onResume's enable call leaves the button disabled.
        if (tag == 1 && enabled) {
            button.setEnabled(false);
        } else if(button.isEnabled() != enabled) {
            button.setEnabled(enabled);
        }
    }

    /**
     * Update the slow play button position
     * @param start Whether the slow play button may be moved to the front
     */
    public final void updateSlowPlayVisibility(boolean start) {
        // Get current view in sound layout
        View currentView = soundLayout.getChildAt(1);
        // If soundLayout has no child at index 1, for instance because the slow button was
        // removed, there is nothing to switch.
        if (currentView == null) {
            return;
        }
        
        // Show slow play if it was shown before and currently not visible
        if (start && ((PuzzleAnswerAdapter)controller).slowPlayShown && currentView.getId() != R.id.imageButtonSlow) {
            // Both branches switch the child at index 1 to the right. The first runs only when
            // start is true; the second runs whenever slowPlayShown is false and the slow button
            // sits at index 1.
            soundLayout.switchView(
                currentView,
                DynamicPosLayout.SwipeDirection.D_RIGHT,
                false
            );
        }

        // Hide slow play if it was not shown before and currently visible
        if (!((PuzzleAnswerAdapter)controller).slowPlayShown && currentView.getId() == R.id.imageButtonSlow) {
            soundLayout.switchView(
                currentView,
                DynamicPosLayout.SwipeDirection.D_RIGHT,
                false
            );
        }
    }

}
