package unnamed;

import android.view.View;

/**
 * The play button of the listen-and-write page: plays the word at normal speed, even with the
 * sound setting off.
 */
public class PlaySoundClickListener implements View.OnClickListener {
    public final GameFragment2 fragment;

    public PlaySoundClickListener(GameFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        GameFragment2.playSound(fragment, false);
    }
}
