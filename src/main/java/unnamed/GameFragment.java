/*
 * Shows one question page of a four-choice word game: a word plus four option cards. Each card
 * shows either an image or a text label, depending on whether the language code is "fi".
 * onCreateView builds the cards, their holders and parallel image and label lists, then asks the
 * controller for this position's question and to initialize and refresh the page. A click goes
 * through the weakly held ClickListener to onOptionClicked, which has the controller check the
 * answer, disables cards and plays the card's result. After a correct answer, a timeout or resume
 * posts a delayed reset, and advance either moves on once an answer is recorded or unlocks input.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotix.base.ui.components.ARCardView;
import com.norvotix.base.ui.components.RippleCardView;
import com.norvotix.base.ui.components.RippleImageView;
import com.norvotix.finnish.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GameFragment extends BaseGameFragment<GameController> implements OptionCardHolder.Callback {

    public TextView wordTextView;
    /**
     * The four cards in layout order; the same index refers to the same option in guessImages,
     * guessLabels and optionHolders.
     */
    public List<View> optionCards;
    public List<ImageView> guessImages;
    public List<TextView> guessLabels;
    public boolean isFinnishLanguage;
    /**
     * onCreate, onCreateView, onUnlock and advance reset this to false; the static setInputLocked
     * is the only setter here that can make it true.
     */
    public boolean inputLocked;

    public Handler handler;
    public Runnable resetRunnable;
    /**
     * Set after a correct answer so that onResume posts the delayed reset again.
     */
    public boolean needsRefresh;
    public ClickListener clickListener;
    public List<OptionCardHolder> optionHolders;

    /**
     * Holds the fragment weakly, and onDestroyView clears the reference, after which clicks do
     * nothing.
     */
    private static final class ClickListener implements View.OnClickListener {

        public final WeakReference<GameFragment> fragmentRef;

        public ClickListener(GameFragment fr) {
            fragmentRef = new WeakReference<>(fr);
        }

        @Override
        public void onClick(View view) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                onOptionClicked(fragmentRef.get(), view);
            }
        }
    }

    public static boolean isInputLocked(GameFragment fragment) {
        return fragment.inputLocked;
    }

    @Override
    public void onTimeout() {
        postResetDelayed();
    }

    @Override
    public void onUnlock() {
        inputLocked = false;
        if (optionCards != null) {
            for (View view : optionCards) {
                if (view != null) {
                    view.setEnabled(true);
                }
            }
        }
    }

    public final void postResetDelayed() {
        // Waits at least 750 ms even when the controller's delay is shorter; e.g. a delay of 300
        // gives 750.
        final int timeout = Math.max(controller.getAnswerDelay(this), 750);
        // Removing any pending run first keeps at most one reset queued, so repeated timeouts do
        // not stack.
        if (handler != null && resetRunnable != null) {
            handler.removeCallbacks(resetRunnable);
        }
        if (handler != null) {
            // The runnable is created once and reused, so removeCallbacks can match it later.
            if (resetRunnable == null) {
                resetRunnable = new UpdateOwner(this);
            }
            handler.postDelayed(resetRunnable, timeout);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inputLocked = false;
        isFinnishLanguage = language.equals("fi");

        // A no-argument Handler binds to the looper of the thread running onCreate, so the delayed
        // resets run on that thread.
        handler = new Handler();
        needsRefresh = false;
        clickListener = new ClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If either dependency is missing, the fragment reports which one and returns no view.
        if (dataListeners == null || controller == null) {
            AppUtils.trackException(new RuntimeException(StringUtils.concat(
                    dataListeners == null ? "leGame_ " : "gameController_ ", "is null")), false);
            return null;
        }
        inputLocked = false;
        View rootView = inflater.inflate(R.layout.fragment_game_fi, container, false);

        rootView.setTag(position);

        wordTextView = (TextView) rootView.findViewById(R.id.guess_word_textView);

        optionCards = new ArrayList<>(4);

        optionCards.add(rootView.findViewById(R.id.cv_fi_1));
        optionCards.add(rootView.findViewById(R.id.cv_fi_2));
        optionCards.add(rootView.findViewById(R.id.cv_fi_3));
        optionCards.add(rootView.findViewById(R.id.cv_fi_4));

        guessImages = new ArrayList<>(4);
        guessLabels = new ArrayList<>(4);

        optionHolders = new ArrayList<>(4);
        RippleCardView cardView;
        ImageView image;
        TextView label;

        // The loop assumes exactly four cards, each a RippleCardView containing iv_fi and tv_fi.
        for (int i = 0; i < 4; i++) {
            cardView = (RippleCardView) optionCards.get(i);

            image = (ImageView) cardView.findViewById(R.id.iv_fi);
            label = (TextView) cardView.findViewById(R.id.tv_fi);

            cardView.setOnClickListener(this.clickListener);
            cardView.setARLayoutMode(ARCardView.LayoutMode.ARL_IMAGE);

            // "fi" shows the picture choices and any other language shows text labels; INVISIBLE
            // keeps the hidden view's space in the layout.
            if (isFinnishLanguage) {
                image.setVisibility(View.VISIBLE);
                label.setVisibility(View.INVISIBLE);
            } else {
                image.setVisibility(View.INVISIBLE);
                label.setVisibility(View.VISIBLE);
            }

            guessImages.add(image);
            guessLabels.add(label);

            optionHolders.add(new OptionCardHolder(this, cardView, (RippleImageView) image, isFinnishLanguage));

            cardView.setEnabled(true);
        }

        // On recreation the word view takes back the id saved in onSaveInstanceState, and
        // refreshFragment receives that id below.
        if (savedInstanceState != null) {
            wordTextView.setId(savedInstanceState.getInt("trID"));
        }

        GameController controller = this.controller;
        boolean isNewInit = savedInstanceState == null;
        // Asks for as many choices as there are cards; the pair's second element holds a list.
        Pair newData = controller.choices.getQuestion(this.position, optionCards.size());
        try {
            // A null pointer during setup is reported with the page position attached and then
            // rethrown unchanged.
            controller.initFragment(this, newData, isNewInit);
        } catch (NullPointerException npe) {
            NullPointerException newException = new NullPointerException(StringUtils.newBuilder("failed to initialize fragment; pos=")
                    .append(this.position).append("; ").append("").toString());
            newException.initCause(npe);
            AppUtils.trackException(newException, true);
            throw npe;
        }
        try {
            // refreshFragment gets the word view's id, which may be the restored one.
            controller.refreshFragment(this, wordTextView.getId());
        } catch (NullPointerException npe) {
            NullPointerException newException = new NullPointerException("failed to refresh fragment; init=" + isNewInit);
            newException.initCause(npe);
            AppUtils.trackException(newException, true);
            throw npe;
        }
        List answers = (List) newData.second;

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cuts the click path first, so later clicks cannot reach a fragment whose views are gone.
        clickListener.fragmentRef.clear();
        if (guessImages != null) {
            // onRippleEnd is called on each image before the list is dropped; the cast requires
            // every image to be a RippleImageView.
            for (RippleImageView img : (List<RippleImageView>) (List) guessImages) {
                img.onRippleEnd();
            }
            guessImages = null;
        }
        optionCards = null;
        System.gc();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Cancels any pending reset while paused; onResume posts it again if needsRefresh is set.
        if (handler != null && resetRunnable != null) {
            handler.removeCallbacks(resetRunnable);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            postResetDelayed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The position is always saved; trID is saved only when the page was fully set up and has
        // a word view.
        outState.putInt("frPos", this.position);
        if (dataListeners != null && controller != null) {
            if (wordTextView == null) {
                return;
            }
            outState.putInt("trID", wordTextView.getId());
        }
    }

    public static boolean setInputLocked(GameFragment fragment, boolean locked) {
        fragment.inputLocked = locked;
        return locked;
    }

    public static void advance(GameFragment fragment) {
        GameController controller = fragment.controller;
        // Moves to the next page only when the controller has recorded an answer for this
        // position; after the last page goToPage ends the game. Otherwise it just unlocks input.
        boolean isMoreQuestions = controller.answeredPositions.indexOfKey(fragment.position) >= 0;
        if (isMoreQuestions) {
            fragment.goToPage(fragment.position + 1, fragment.controller.getProgress());
        } else {
            fragment.inputLocked = false;
        }
    }

    @Override
    public void onSlide(View childView, float alpha) {
        if (wordTextView != null) {
            // The word fades with the page slide, using the shared alpha mapping.
            float wordAlpha = BaseGameFragment.getSlideAlpha(alpha);
            wordTextView.setAlpha(wordAlpha);
        }
    }

    public static void onOptionClicked(GameFragment frag, View clickedView) {
        ImageView clickedImage = (ImageView) findMatchingView(clickedView, frag.guessImages);
        TextView clickedText = (TextView) findMatchingView(clickedView, frag.guessLabels);
        boolean correct = frag.controller.checkAnswer(frag, clickedText, clickedImage);
        // A correct answer disables every card and sets needsRefresh; a wrong one disables only
        // the clicked card, so the others can still be tried.
        if (correct) {
            frag.needsRefresh = true;
            clickedText.setVisibility(View.INVISIBLE);
            for (View card : frag.optionCards) {
                card.setEnabled(false);
            }
        } else {
            clickedView.setEnabled(false);
        }
        // The holder is matched by its own view id and shows and animates the result in both
        // cases.
        OptionCardHolder match = findOptionByView(clickedView, frag.optionHolders);
        match.showResult(correct);
        match.playAnimation(correct);
    }

    /**
     * Returns the first view whose id equals the given view's id, or null if none does; with
     * duplicate ids the earliest in the list wins.
     */
    public static View findMatchingView(View view, List<? extends View> views) {
        for (int i = 0; i < views.size(); i++) {
            View item = views.get(i);
            if (view.getId() == item.getId()) {
                return item;
            }
        }
        return null;
    }

    public static OptionCardHolder findOptionByView(View view, List<OptionCardHolder> list) {
        for (int i = 0; i < list.size(); i++) {
            OptionCardHolder item = list.get(i);
            // Same id match against each holder's view id; returns null when no holder matches.
            if (view.getId() == item.getViewId()) {
                return item;
            }
        }
        return null;
    }
}
