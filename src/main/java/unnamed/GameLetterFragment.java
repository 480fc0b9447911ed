/*
 * Runs one page of a picture-choice game: four cards, a sound button, an optional slow-play button
 * and a help toggle that shows the question's phoneme label. onCreateView binds the page's
 * question and choices from the PictureGame controller, shows earlier wrong picks again and
 * registers each image view with the game. onCardClicked asks the controller whether a pick is
 * correct, disables cards and animates the result. On a correct pick it schedules advanceRunnable
 * on the shared Handler after one second, and finishSequence moves to the next page once, guarded
 * by completed. helpOn, autoPlayActive and completed survive recreation under "si0", "si1" and
 * "si2", and resetPage clears them ahead of the saved values.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.norvotix.base.ui.components.DynamicPosLayout;
import com.norvotix.base.ui.components.RippleCardView;
import com.norvotix.base.ui.components.RippleImageView;
import com.norvotix.finnish.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class GameLetterFragment extends BaseGameFragment<PictureGame> implements CardAnimator.Listener {
    /**
     * Four parallel lists in which index i is the same card. Lookups match by view id, because
     * onCreateView gives the card, image and switcher of a card the same choice key.
     */
    public List<View> cardViews;
    public List<TextSwitcher> textSwitchers;
    public List<ImageView> imageViews;
    public List<CardAnimator> rippleCards;

    /**
     * resetPending is set by resetPage and consumed in onCreate. pendingAdvance records a correct
     * pick so that onResume can schedule the advance again. advancing blocks re-entry into
     * startSequence.
     */
    public boolean resetPending, helpOn, autoPlayActive, completed, finnishLocale, pendingAdvance, advancing;
    /**
     * Created in onCreate, it runs the auto-advance; onDestroyView removes all its callbacks.
     */
    public Handler handler;
    /**
     * Created lazily on the first scheduleAutoAdvance and reused after that.
     */
    public Runnable advanceRunnable;
    public ImageButton helpButton;
    public ImageButton soundButton;
    public TextView phonemeText;
    /**
     * Cleared in onDestroyView, so button clicks arriving after the view is gone are dropped.
     */
    public WeakClickListener clickListener;
    public ImageButton slowButton;
    public DynamicPosLayout soundLayout;

    public static void callStartSequence(GameLetterFragment fragment, boolean toFirst) {
        fragment.startSequence(toFirst);
    }

    public static boolean isAutoPlayActive(GameLetterFragment fragment) {
        return fragment.autoPlayActive;
    }

    public static boolean setAdvancing(GameLetterFragment fragment, boolean advancing) {
        fragment.advancing = advancing;
        return advancing;
    }

    public static DynamicPosLayout getSoundLayout(GameLetterFragment fragment) {
        return fragment.soundLayout;
    }

    public static boolean setAutoPlayActive(GameLetterFragment fragment, boolean active) {
        fragment.autoPlayActive = active;
        return active;
    }

    public static void handleButtonClick(GameLetterFragment fragment, View view) {
        fragment.onButtonClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For "fi" the text switchers are hidden and a spacer is shown on each card instead.
        finnishLocale = language.equals("fi");
        if (savedInstanceState != null) {
            helpOn = savedInstanceState.getBoolean("si0");
            autoPlayActive = savedInstanceState.getBoolean("si1");
            completed = savedInstanceState.getBoolean("si2");
        } else {
            helpOn = false;
            autoPlayActive = false;
            completed = false;
        }
        // This runs after restoring, so a resetPage call made before onCreate overrides the saved
        // help and completed states.
        if (resetPending) {
            helpOn = false;
            completed = false;
            resetPending = false;
        }
        // A new instance never starts with an advance pending or a sound sequence in progress.
        pendingAdvance = false;
        advancing = false;
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without listeners or a controller no page can be built, so the problem is reported and
        // no view is returned.
        if (dataListeners == null || controller == null) {
            AppUtils.trackException(new RuntimeException((dataListeners == null ? "leGame_" : "gameController_") + "is null"), false);
            return null;
        }

        final View v = inflater.inflate(R.layout.fragment_game_lc, container, false);
        v.setTag(position);
        clickListener = new WeakClickListener(this);
        CardClickListener clickListener2 = new CardClickListener(this);

        soundButton = (ImageButton) v.findViewById(R.id.imageButtonPS);
        helpButton = (ImageButton) v.findViewById(R.id.imageButtonH);
        phonemeText = (TextView) v.findViewById(R.id.phoneme_textView);

        cardViews = new ArrayList<>(4);
        cardViews.add(v.findViewById(R.id.cv_lc_1));
        cardViews.add(v.findViewById(R.id.cv_lc_2));
        cardViews.add(v.findViewById(R.id.cv_lc_3));
        cardViews.add(v.findViewById(R.id.cv_lc_4));

        imageViews = new ArrayList<>(4);
        textSwitchers = new ArrayList<>(4);
        rippleCards = new ArrayList<>(4);

        for (int i = 0; i < 4; i++) {
            final RippleCardView cardView = (RippleCardView) cardViews.get(i);
            final ImageView imageView = (ImageView) cardView.findViewById(R.id.iv_lc);
            final TextSwitcher textSwitcher = (TextSwitcher) cardView.findViewById(R.id.ts_lc);

            cardView.setOnClickListener(clickListener2);
            textSwitcher.setVisibility(finnishLocale ? View.GONE : View.VISIBLE);
            cardView.findViewById(R.id.view_space).setVisibility(finnishLocale ? View.VISIBLE : View.GONE);

            imageViews.add(imageView);
            textSwitchers.add(textSwitcher);
            // Each card gets its own animator, with this fragment as the listener.
            rippleCards.add(new CardAnimator(this, cardView, (RippleImageView) imageView, true));

            cardView.setEnabled(true);

            textSwitcher.setFactory(new LetterViewFactory(this));
            textSwitcher.setInAnimation(getActivity(), R.anim.g_lct_in_top);
            textSwitcher.setOutAnimation(getActivity(), R.anim.g_lct_out_top);
            // The first text set on a switcher appears without the in-animation.
            textSwitcher.setAnimateFirstView(false);
        }

        soundButton.setOnClickListener(clickListener);
        // Both start hidden and are shown only when help is available.
        helpButton.setVisibility(View.INVISIBLE);
        phonemeText.setVisibility(View.INVISIBLE);
        // Help depends on the language code in settings (read afresh here) and the phoneme
        // setting.
        final boolean helpAvailable = AppComponents.getInstance().preferences.getNativeLanguage().equals("fi") &&
                AppComponents.getInstance().preferences.usePhonemes;
        if (helpAvailable) {
            helpButton.setVisibility(View.VISIBLE);
            helpButton.setOnClickListener(clickListener);
            // A restored help state shows the phoneme text with the "on" icon straight away.
            if (helpOn) {
                phonemeText.setVisibility(View.VISIBLE);
                helpButton.setImageResource(R.drawable.selector_button_gi_help_phon_on);
            }
        }
        slowButton = (ImageButton) v.findViewById(R.id.imageButtonSlow);
        soundLayout = (DynamicPosLayout) v.findViewById(R.id.layout_sound);

        slowButton.setOnClickListener(new SlowPlayClickListener(this));

        PrefsKt.init(getContext());
        // With slow play off, the slow button is removed from soundLayout entirely and gets no
        // long-click handling.
        if (!PrefsKt.getInstance().isSlowPlayEnabled()) {
            soundLayout.removeView(slowButton);
        } else {
            AnchorLongClickListener longClickListener = new AnchorLongClickListener(this);
            slowButton.setOnLongClickListener(longClickListener);
            soundButton.setOnLongClickListener(longClickListener);

            // Animated only when the view is being recreated from saved state.
            updateSoundLayout(savedInstanceState != null);

            // Whichever button is currently first in soundLayout gets the tutorial tag.
            final View voiceButton = soundLayout.getChildAt(0);
            voiceButton.setTag(R.id.layout_tutorial, TutorialManager.ViewTag.VT_SLOW_PLAY);
        }

        final PictureGame game = this.controller;
        final PictureGame.Content content = game.content;
        // position is the pager slot, and content.order maps it to an index into questions and
        // answerSets; with order [2, 0, 1], position 0 shows page 2.
        final int pageIndex = content.order.get(position);
        final Pair<SnapshotEntry, List<SnapshotEntry>> item =
                new Pair<>(content.questions.get(pageIndex), content.answerSets.get(pageIndex));
        // Cards are bound only while the controller's isFinished flag is set.
        if (game.isFinished) {
            final SnapshotEntry question = item.first;
            soundButton.setTag(question.key);
            if (helpAvailable) {
                phonemeText.setText(question.label);
            }
            // Runs over all four image views, so the answer set needs at least four entries.
            for (int i = 0; i < imageViews.size(); i++) {
                final SnapshotEntry choice = item.second.get(i);
                final ImageView imageView = imageViews.get(i);
                final TextSwitcher textSwitcher = textSwitchers.get(i);
                final View cardView = cardViews.get(i);

                // Sharing the key lets a click on a card find its switcher and animator; for
                // choice key 17, the card, switcher and image all get id 17.
                imageView.setId(choice.key);
                textSwitcher.setId(choice.key);
                cardView.setId(choice.key);

                textSwitcher.setText(choice.description);
                // wrongChoices is keyed by page position and holds the keys picked wrongly there.
                // Each such card is shown as wrong and disabled, so a rebuilt page keeps its
                // earlier mistakes.
                final Set<Integer> wronglySelected = game.wrongChoices.get(position);
                if (wronglySelected != null && wronglySelected.contains(textSwitcher.getId())) {
                    final CardAnimator card = findRippleCard(textSwitcher, rippleCards);
                    final View switcher = findSwitcherById(textSwitcher, cardViews);
                    card.showState(false, true);
                    switcher.setEnabled(false);
                }

                // map the item id to its image views
                final int soundItemId = choice.key;
                final List<SnapshotEntry> itemChoices = item.second;
                // game.imageViews maps a choice key to weak references to its image views, so
                // views of destroyed pages can still be collected.
                Set<WeakReference<ImageView>> soundChoices = game.imageViews.get(soundItemId);
                if (soundChoices == null) {
                    soundChoices = new HashSet<>(itemChoices.size());
                    game.imageViews.put(soundItemId, soundChoices);
                }
                soundChoices.add(new WeakReference<>(imageView));

                // hand the ids of all choices on this page to the image loader
                final List<Integer> group = new ArrayList<>(itemChoices.size());
                for (int j = 0; j < itemChoices.size(); j++) {
                    final int id = itemChoices.get(j).key;
                    group.add(id);
                }
                game.content.loadImagesFor(group, game);
            }
        }

        final List<SnapshotEntry> choices = item.second;
        // Posted on a fresh main-thread Handler, so it runs after onCreateView has returned.
        new Handler().post(new ViewReadyRunnable(this));

        return v;
    }

    @Override
    public void onSlide(View localView, float v) {
        if (helpButton != null) {
            // The same alpha is applied to the sound button, help button and phoneme text; the
            // null check covers slides before the view exists.
            final float alpha = BaseGameFragment.getSlideAlpha(v);
            helpButton.setAlpha(alpha);
            soundButton.setAlpha(alpha);
            phonemeText.setAlpha(alpha);
        }
    }

    public final void startSequence(boolean toFirst) {
        // While advancing is true, further taps are ignored. The reset runnable goes on a fresh
        // Handler, not the field handler, so onDestroyView does not cancel it.
        if (advancing)
            return;

        advancing = true;
        controller.playSound(this, true, toFirst);
        new Handler().postDelayed(new AdvanceResetRunnable(this), 1000);
    }

    @Override
    public void onCardAnimationFinished() {
    }

    @Override
    public void onSoundSettingsChanged() {
        updateSoundLayout(true);
    }

    public final void updateSoundLayout(boolean animate) {
        final View slowButton = soundLayout.getChildAt(0);
        // The front child of soundLayout follows controller.ready. When ready and the slow button
        // is not in front, switchView is called only if animating; when not ready and the slow
        // button is in front, it is called either way.
        if (animate && controller.ready && slowButton.getId() != R.id.imageButtonSlow) {
            soundLayout.switchView(slowButton, DynamicPosLayout.SwipeDirection.D_RIGHT, false);
        }
        if (!controller.ready && slowButton.getId() == R.id.imageButtonSlow) {
            soundLayout.switchView(slowButton, DynamicPosLayout.SwipeDirection.D_RIGHT, false);
        }
    }

    @Override
    public void resetPage() {
        // Can run before onCreate, so resetPending carries the reset over the saved values
        // restored there.
        helpOn = false;
        resetPending = true;
        autoPlayActive = false;
        completed = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (clickListener != null) {
            // Clears the weak target first, so WeakClickListener drops any click that arrives
            // later.
            clickListener.target.clear();
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        // The queued advance is cancelled and autoPlayActive cleared so that scheduleAutoAdvance
        // can run again. pendingAdvance stays true, and onResume reschedules.
        if (handler != null && advanceRunnable != null) {
            handler.removeCallbacks(advanceRunnable);
        }
        autoPlayActive = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSoundLayout(true);
        if (pendingAdvance) {
            scheduleAutoAdvance();
        }
    }

    public final void scheduleAutoAdvance() {
        // autoPlayActive keeps at most one advance queued, and the same runnable is reused after a
        // one-second delay.
        if (!autoPlayActive) {
            autoPlayActive = true;
            if (handler != null && advanceRunnable != null) {
                handler.removeCallbacks(advanceRunnable);
            }
            if (advanceRunnable == null) {
                advanceRunnable = new LoaderRunnable(this);
            }
            if (handler != null) {
                handler.postDelayed(advanceRunnable, 1000);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in onCreate.
        outState.putInt("frPos", position);
        outState.putBoolean("si0", helpOn);
        outState.putBoolean("si1", autoPlayActive);
        outState.putBoolean("si2", completed);
    }

    public final void onButtonClick(View view) {
        // The help button toggles the phoneme text and icon; the sound button plays without
        // jumping to the first item.
        if (view.getId() == R.id.imageButtonH) {
            if (!helpOn) {
                helpOn = true;
                phonemeText.setVisibility(View.VISIBLE);
                helpButton.setImageResource(R.drawable.selector_button_gi_help_phon_on);
            } else {
                helpOn = false;
                phonemeText.setVisibility(View.INVISIBLE);
                helpButton.setImageResource(R.drawable.selector_button_gi_help_phon);
            }
        } else if (view.getId() == R.id.imageButtonPS) {
            startSequence(false);
        }
    }

    public static void finishSequence(GameLetterFragment fragment) {
        // completed makes this run once per page. controller.ready is copied from which button is
        // in front, and on page 3 of 5 the call is goToPage(4, 5).
        if (!fragment.completed) {
            fragment.controller.ready = fragment.soundLayout.getChildAt(0).getId() == R.id.imageButtonSlow;
            // After the last page goToPage ends the game.
            fragment.goToPage(fragment.position + 1, fragment.controller.getItemCount());
            fragment.completed = true;
        }
    }

    public static View findSwitcherById(View view, List<? extends View> list) {
        // A linear search by view id that returns null when no view matches.
        for (int i = 0; i < list.size(); i++) {
            final View item = list.get(i);
            if (view.getId() == item.getId()) {
                return item;
            }
        }
        return null;
    }

    public static void onCardClicked(GameLetterFragment fragment, View cardView) {
        // The card's id equals its switcher's id, and that id is the choice key sent to the
        // controller.
        final TextSwitcher switcher = (TextSwitcher) findSwitcherById(cardView, fragment.textSwitchers);
        final boolean correct = fragment.controller.selectChoice(fragment, switcher.getId());
        // A correct pick disables all four cards; a wrong one disables only the clicked card and
        // updates its switcher text.
        if (correct) {
            fragment.controller.updateLabel(fragment);
            for (final View view : fragment.cardViews) {
                view.setEnabled(false);
            }
        } else {
            fragment.controller.updateSwitcherText(fragment, switcher);
            cardView.setEnabled(false);
        }

        final CardAnimator ripple = findRippleCard(cardView, fragment.rippleCards);
        ripple.showResult(correct);
        ripple.playAnimation(correct);
        // Only a correct pick queues the advance, and it sets pendingAdvance first so that a pause
        // before it fires can be recovered in onResume.
        if (correct) {
            fragment.pendingAdvance = true;
            fragment.scheduleAutoAdvance();
        }
    }

    /**
     * Matches on the card view id, so a switcher or card with the same choice key finds the same
     * animator.
     */
    public static CardAnimator findRippleCard(View view, List<CardAnimator> list) {
        for (int i = 0; i < list.size(); i++) {
            final CardAnimator item = list.get(i);
            if (view.getId() == item.getViewId()) {
                return item;
            }
        }
        return null;
    }

    /**
     * A weak reference keeps the listener from holding the fragment alive, and clicks are ignored
     * once the target is gone.
     */
    private static final class WeakClickListener implements View.OnClickListener {
        public final WeakReference<GameLetterFragment> target;

        public WeakClickListener(GameLetterFragment target) {
            this.target = new WeakReference<>(target);
        }

        @Override
        public void onClick(View v) {
            if (target.get() != null) {
                GameLetterFragment.handleButtonClick(target.get(), v);
            }
        }
    }
}
