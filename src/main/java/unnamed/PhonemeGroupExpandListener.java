package unnamed;

import android.widget.ExpandableListView;

/** Plays a phoneme when its group is opened in the phoneme list. */
public class PhonemeGroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    public final PhonemesFragment fragment;

    public PhonemeGroupExpandListener(PhonemesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        PhonemesFragment.playGroup(fragment, groupPosition);
    }
}
