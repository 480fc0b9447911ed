package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotix.finnish.R;

import java.util.List;
import java.util.Locale;

/**
 * A word page of the vocabulary game (VocabPagerAdapter; GameActivity's speech result reaches it
 * through VocabFragment.getCurrentPageView): the word's image, its translation, shown on a tap,
 * its phonemes (PhonemesFragment) and its favorite button. The controller (VocabularyPager) binds
 * the translation and hands the image in once it is loaded.
 */
public class WordFragment extends PositionFragment {

    /** The word's index in the lesson's word order ("arg0"); -1 until the arguments are read. */
    public int pagePosition = -1;
    public ImageView imageView;
    public TextView captionView;
    public TextView speechResultView;
    public ImageButton favoriteButton;
    public View phonemeLayout;
    /** Whether the image is shown mirrored; the word pages show it as it is. */
    public boolean mirrored;
    public boolean phonemeOpen, translationOpen;

    public static WordFragment newInstance(int wordIndex) {
        WordFragment fragment = new WordFragment();
        Bundle args = new Bundle();
        args.putInt("arg0", wordIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        pagePosition = getArguments() == null ? -1 : getArguments().getInt("arg0", -1);
    }

    public VocabFragment getVocabFragment() {
        return callbacks == null ? null : (VocabFragment) callbacks.get();
    }

    @Override
    public View inflateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_vocab_word, container, false);

        imageView = (ImageView) rootView.findViewById(R.id.word_imageView);
        captionView = (TextView) rootView.findViewById(R.id.tv_trans);
        speechResultView = (TextView) rootView.findViewById(R.id.tv_speech_result);
        favoriteButton = (ImageButton) rootView.findViewById(R.id.ib_fav);
        phonemeLayout = rootView.findViewById(R.id.layout_phonemes);

        // The translation shows on a tap of the image; a slide of the pager is no tap.
        imageView.setOnTouchListener(touchListener);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTranslation(true);
            }
        });
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VocabFragment parent = getVocabFragment();
                if (parent != null && parent.controller != null) {
                    setFlagged(parent.controller.toggleFlag(parent));
                }
            }
        });

        captionView.setVisibility(translationOpen ? View.VISIBLE : View.INVISIBLE);
        phonemeLayout.setVisibility(phonemeOpen ? View.VISIBLE : View.GONE);

        VocabFragment parent = getVocabFragment();
        if (parent != null && parent.controller != null) {
            parent.controller.bindFragment(this);
            setFlagged(parent.controller.itemAt(pagePosition).checked);
        }
        return rootView;
    }

    public void setFlagged(boolean flagged) {
        if (favoriteButton != null) {
            favoriteButton.setImageResource(flagged ? R.drawable.ic_fav_on : R.drawable.ic_fav_off);
        }
    }

    /** Shows or hides the translation; returns whether it is shown now. */
    public boolean toggleTranslation(boolean animate) {
        translationOpen = !translationOpen;
        if (captionView != null) {
            captionView.setVisibility(translationOpen ? View.VISIBLE : View.INVISIBLE);
            if (animate && translationOpen) {
                captionView.setAlpha(0f);
                captionView.animate().alpha(1f).setDuration(200L);
            }
        }
        return translationOpen;
    }

    /** Shows or hides the word's phonemes; returns whether they are shown now. */
    public boolean togglePhoneme(boolean animate) {
        phonemeOpen = !phonemeOpen;
        if (phonemeLayout == null || !isAdded()) {
            return phonemeOpen;
        }
        FragmentManager fm = getChildFragmentManager();
        Fragment shown = fm.findFragmentById(R.id.layout_phonemes);
        if (phonemeOpen) {
            PhonemesFragment phonemes = new PhonemesFragment();
            Bundle args = new Bundle();
            args.putInt("arg0", pagePosition);
            phonemes.setArguments(args);
            fm.beginTransaction().replace(R.id.layout_phonemes, phonemes).commitAllowingStateLoss();
        } else if (shown != null) {
            fm.beginTransaction().remove(shown).commitAllowingStateLoss();
        }
        phonemeLayout.setVisibility(phonemeOpen ? View.VISIBLE : View.GONE);
        return phonemeOpen;
    }

    /**
     * Shows what the speech recognizer heard for this word: the first of the results that says the
     * word, in the right colour, or else the first result in the wrong colour. Returns whether one
     * of them says the word.
     */
    public boolean showSpeechResult(List<String> results) {
        VocabFragment parent = getVocabFragment();
        if (parent == null || parent.controller == null || results == null || results.isEmpty()) {
            return false;
        }
        String word = normalize(parent.controller.itemAt(pagePosition).name);
        String shown = results.get(0);
        boolean right = false;
        for (String result : results) {
            if (result != null && !word.isEmpty() && (" " + normalize(result) + " ").contains(" " + word + " ")) {
                shown = result;
                right = true;
                break;
            }
        }
        if (speechResultView != null) {
            speechResultView.setText(shown);
            speechResultView.setTextColor(ContextCompat.getColor(speechResultView.getContext(),
                    right ? R.color.vocab_speech_right : R.color.vocab_speech_wrong));
            speechResultView.setVisibility(View.VISIBLE);
        }
        return right;
    }

    /** Lower case, letters and digits only, words separated by single spaces. */
    public static String normalize(String text) {
        return text == null ? "" : text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }
}
