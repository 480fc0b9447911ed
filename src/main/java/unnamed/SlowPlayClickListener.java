package unnamed;

import android.view.View;

/**
 * The slow-play button of a game page: plays the page's word at half speed.
 */
public class SlowPlayClickListener implements View.OnClickListener {
    public final BaseGameFragment<?> page;

    public SlowPlayClickListener(BaseGameFragment<?> page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        if (page instanceof GameFragment2) {
            GameFragment2.playSound((GameFragment2) page, true);
        } else if (page instanceof GameLetterFragment) {
            GameLetterFragment.callStartSequence((GameLetterFragment) page, true);
        }
    }
}
