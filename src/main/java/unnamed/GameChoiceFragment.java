/*
 * A game page that asks one question with two answer buttons, built from the controller's choices
 * for this page's position. onCreateView gets the question and option indices from the controller,
 * labels each button with its option's name and key, and restores wrong picks recorded in the
 * controller's answers. onChoiceClicked locks the buttons on a correct option, starts a ripple and
 * schedules a delayed check on the handler. The answering flag, kept across saved state, stops
 * that check from being scheduled twice. Hiding the page or destroying its view cancels the
 * pending callbacks and detaches the listeners.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotix.base.ui.components.MaterialButton;
import com.norvotix.finnish.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GameChoiceFragment extends BaseGameFragment<GameController> {

    public List<Button> choiceButtons;
    public ImageView wordImage = null;
    public TextView nativeText = null;

    /**
     * True from the moment a delayed check is scheduled until onAnswerChecked or onPageHidden
     * clears it.
     */
    public boolean answering;
    public AnimationEndListener animationListener;
    public Handler handler;

    // Accessors used by the click, animation and delayed callbacks.
    public static boolean isAnswering(GameChoiceFragment fragment) {
        return fragment.answering;
    }

    public static void showNextQuestion(GameChoiceFragment fragment) {
        fragment.nextQuestion();
    }

    @Override
    public void onSlide(View view, float rate) {
    }

    @Override
    public void onPageShown() {
        setButtonsEnabled(true);
    }

    @Override
    public void onPageHidden() {
        // Clearing the flag and the pending callbacks together means a page that was left before
        // its delay ended never advances on its own.
        this.answering = false;
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Turns to the next page; after the last page goToPage ends the game.
     */
    public final void nextQuestion() {
        goToPage(this.position + 1, this.controller.getProgress());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no saved state the flag starts false; otherwise it comes back from the same "siCS"
        // key that onSaveInstanceState writes.
        this.answering = savedInstanceState != null && savedInstanceState.getBoolean("siCS", false);
        this.animationListener = new AnimationEndListener(this);
        this.handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.dataListeners == null || this.controller == null) {
            // The report names dataListeners when both are null; returning null leaves the page
            // without a view.
            AppUtils.trackException(new RuntimeException((this.dataListeners == null ? "leGame_" : "gameController_") + "is null"), false);
            return null;
        }

        View inflate = inflater.inflate(R.layout.fragment_game_cw, container, false);
        inflate.setTag(this.position);
        this.wordImage = (ImageView) inflate.findViewById(R.id.word_imageView);
        this.nativeText = (TextView) inflate.findViewById(R.id.nat_textView);

        this.choiceButtons = new ArrayList<>(2);
        this.choiceButtons.add((Button) inflate.findViewById(R.id.buttonCW1));
        this.choiceButtons.add((Button) inflate.findViewById(R.id.buttonCW2));


        for (int i = 0; i < this.choiceButtons.size(); i++) {
            this.choiceButtons.get(i).setOnClickListener(new ChoiceClickListener(this));
        }

        setButtonsEnabled(true);
        // For "fi", the description text is hidden and a spacer view takes its place.
        if (this.language.equals("fi")) {
            this.nativeText.setVisibility(View.GONE);
            inflate.findViewById(R.id.view_space).setVisibility(View.VISIBLE);
        }
        GameController gameController = this.controller;
        // The first value is the question's entry index and the second lists one option index per
        // button; with two buttons, button i shows the entry at option index i.
        Pair<Integer, List<Integer>> formattedQuestionForPosition = gameController.choices.getQuestion(this.position, this.choiceButtons.size());
        SnapshotEntry item = gameController.choices.getEntry(((Integer) formattedQuestionForPosition.first).intValue());


        this.nativeText.setText(item.description);
        // The reference is weak, so this map entry, keyed by the question's key, does not keep a
        // destroyed page alive.
        gameController.fragmentRefs.put(item.key, new WeakReference(this));
        GameController.Choices choices = gameController.choices;
        choices.loadImagesAround(item.key, choices.order, gameController);
        for (int i2 = 0; i2 < this.choiceButtons.size(); i2++) {
            Button button = this.choiceButtons.get(i2);
            SnapshotEntry item2 = gameController.choices.getEntry(((Integer) ((List) formattedQuestionForPosition.second).get(i2)).intValue());
            button.setText(item2.name);
            button.setId(item2.key);
            // A different entry that has the same name as the question is tagged correct as well.
            if (item.key == item2.key || item.name.equals(item2.name)) {
                button.setTag(true);
            } else {
                button.setTag(false);
            }
            int positionKey = this.position;
            int itemKey = item2.key;
            // The value is null when nothing is recorded for this page or for this option's key.
            Boolean completedMethod = (gameController.answers.get(positionKey) == null || gameController.answers.get(positionKey).indexOfKey(itemKey) < 0) ? null : gameController.answers.get(positionKey).get(itemKey);

            // Only a recorded false reaches this branch, so the button always gets the wrong shape
            // and stays disabled; a correct pick is not restored here.
            if (completedMethod != null && !completedMethod) {
                boolean booleanValue = completedMethod.booleanValue();
                button.setBackgroundResource(booleanValue ? R.drawable.shape_button_correct : R.drawable.shape_button_wrong);
                button.setEnabled(booleanValue);
            }
        }
        // A Handler built on the calling thread posts the setup to run after onCreateView has
        // returned the view.
        new Handler().post(new ViewSetupTask(this));
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.animationListener != null) {
            // Emptying both references means a ripple that ends after this point finds no fragment
            // and does nothing.
            this.animationListener.fragmentRef = new WeakReference<>(null);
            this.animationListener.viewRef = new WeakReference<>(null);
        }
        if (this.dataListeners == null) {
            return;
        }
        if (!(this.controller == null || this.choiceButtons == null)) {
            for (int i = 0; i < this.choiceButtons.size(); i++) {
                this.choiceButtons.get(i).setOnClickListener(null);
                this.choiceButtons.get(i).setAnimation(null);
            }

            if (this.handler != null) {
                this.handler.removeCallbacksAndMessages(null);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        state.putInt("frPos", this.position);
        state.putBoolean("siCS", this.answering);
    }

    /**
     * Returns the value it sets.
     */
    public static boolean setAnswering(GameChoiceFragment fragment, boolean answering) {
        fragment.answering = answering;
        return answering;
    }

    public static void onAnswerChecked(GameChoiceFragment fragment, Button button) {
        // The option is checked again when the delay ends, and the page advances only if it is
        // still correct; the flag is cleared either way.
        if (fragment.controller.isCorrectAnswer(fragment, button)) {
            fragment.nextQuestion();
        }
        fragment.answering = false;
    }

    public static void onChoiceClicked(GameChoiceFragment fragment, Button button) {
        // Correctness is worked out even for a disabled button, because the stale refresh below
        // depends on it.
        boolean correct = fragment.controller.isCorrectAnswer(fragment, button);
        if (button.isEnabled()) {
            MaterialButton materialButton = (MaterialButton) button;
            int color = correct ? R.color.choice_correct : R.color.choice_wrong;
            int background = correct ? R.drawable.shape_button_correct : R.drawable.shape_button_wrong;
            int delay = fragment.controller.getAnswerDelay(fragment);
            // A correct pick disables every button, while a wrong pick disables only that one, so
            // the user can try the other option.
            if (correct) {
                fragment.animationListener.setView(button);
                fragment.setButtonsEnabled(false);
                // If a check is already pending, a second correct click adds no second delayed
                // task.
                if (!fragment.answering) {
                    new StringBuilder("onAnimationEnd >> checking if ").append(button.getText()).append(" is correct")
                            .toString();
                    fragment.answering = true;
                    fragment.handler.postDelayed(new AnswerCheckTask(fragment, button), delay);
                }
            } else {
                button.setEnabled(false);
            }
            // The end listener is passed only for a correct pick, so only that ripple clears the
            // stored view when it finishes.
            materialButton.startRipple(color, Color.WHITE, 1000, correct ? fragment.animationListener : null, false);
        }
        if (correct) {
            GameController gameController = fragment.controller;
            Pair pair = gameController.choices.getQuestion(fragment.position, fragment.choiceButtons.size());
            SnapshotEntry item = gameController.choices.getEntry(((Integer) pair.first).intValue());
            // The question is looked up again from its page position so that its entry's key can
            // be refreshed.
            gameController.choices.refreshIfStale(item.key, false, false);
        }
    }

    public final void setButtonsEnabled(boolean enabled) {
        if (this.choiceButtons != null) {
            for (Button button : this.choiceButtons) {
                button.setEnabled(enabled);
            }
        }
    }

    public static void clearAnimationView(GameChoiceFragment fragment, View view) {
        // The view argument is ignored; only the listener's stored view is dropped.
        fragment.animationListener.setView(null);
    }

    /**
     * Holds both the page and the animated button weakly, so an animation that is still running
     * keeps neither of them alive.
     */
    private static final class AnimationEndListener implements Animation.AnimationListener {
        public WeakReference<GameChoiceFragment> fragmentRef;
        public WeakReference<View> viewRef;

        public AnimationEndListener(GameChoiceFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.viewRef = new WeakReference<>(null);
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Does nothing once the page is gone, for example after onDestroyView has emptied the
            // reference.
            if (this.fragmentRef.get() != null) {
                GameChoiceFragment.clearAnimationView(this.fragmentRef.get(), this.viewRef.get());
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        public void setView(View view) {
            this.viewRef = new WeakReference<>(view);
        }
    }

}
