/*
 * Fragment that lists the phonemes of one lesson item in an expandable list and plays them on tap.
 * onCreate fetches the current VocabularyPager from AppComponents, reads the item index from the
 * arguments and builds the adapter, which onCreateView attaches to the list. Taps reach
 * playPhoneme through a weakly held click listener or through playGroup. playPhoneme records a
 * word statistic, shows the active play icon and posts PhonemeResetRunnable after 1100 ms.
 * onDestroy breaks the links between listener, adapter and fragment.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.norvotix.finnish.R;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class PhonemesFragment extends Fragment {

    /**
     * Null until onCreate succeeds and again after onDestroy; playGroup checks it, while
     * playPhoneme relies on its catch.
     */
    public VocabularyPager service;
    public ExpandableListView listView;
    /**
     * Item index into the pager, read from the "arg0" argument; -1 until then.
     */
    public int lessonId;
    public WeakClickListener clickListener;
    public PhonemeListAdapter adapter;
    /**
     * Holds phoneme media ids marked active by playPhoneme; while an id is present, further play
     * requests for it return at once. Created in onCreate.
     */
    public Set<Integer> expandedGroups;

    /**
     * Holds the fragment weakly so the adapter's rows do not keep it alive; once the fragment is
     * collected, the next click drops the reference.
     */
    private static class WeakClickListener implements View.OnClickListener {
        public WeakReference<PhonemesFragment> viewRef;

        public WeakClickListener(PhonemesFragment view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onClick(View v) {
            if (this.viewRef.get() != null) {
                PhonemesFragment.onPlayClicked(this.viewRef.get(), v);
                return;
            }
            this.viewRef.clear();
            this.viewRef = null;
        }
    }

    public PhonemesFragment() {
        this.service = null;
        this.expandedGroups = null;
        this.lessonId = -1;
    }

    public static Set<Integer> getExpandedGroups(PhonemesFragment view) {
        return view.expandedGroups;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.phonemes_v, container, false);
        // If onCreate failed, adapter is null and the list is not wired, so listView stays null.
        if (this.adapter != null) {
            this.listView = (ExpandableListView) root.findViewById(R.id.elv_phoneme);
            this.listView.setAdapter(this.adapter);
            this.listView.setOnGroupClickListener(new NoOpGroupClickListener(this));
            this.listView.setOnGroupExpandListener(new PhonemeGroupExpandListener(this));
        }
        return root;
    }

    /**
     * Plays the phoneme of the group at index; does nothing without an adapter or service, or when
     * that group is null.
     */
    public static void playGroup(PhonemesFragment view, int index) {
        if (view.adapter == null || view.service == null) {
            return;
        }
        PhonemeGroup item = (PhonemeGroup) view.adapter.getGroup(index);

        if (item != null) {
            view.playPhoneme(item.id);
        }
    }

    public static void onPlayClicked(PhonemesFragment view, View clicked) {
        view.onPlayClicked(clicked);
    }

    /**
     * Views carry their phoneme media id as an Integer tag. A missing or non-Integer tag throws,
     * and the exception is swallowed, so the click does nothing.
     */
    public final void onPlayClicked(View view) {
        try {
            Object tag = view.getTag();

            int phonemeMediaId = ((Integer) tag).intValue();

            playPhoneme(phonemeMediaId);
        } catch (Exception ignored) {
        }
    }

    public final void playPhoneme(int phonemeMediaId) {
        if (this.expandedGroups.contains(phonemeMediaId)) {
            return;
        }
        try {
            // The statistic is recorded before the button is looked up, so it counts even when no
            // button is found.
            this.service.dataSource.updateWordStat(phonemeMediaId, false);

            ExpandableListView listView = this.listView;
            // The boxed id finds the view tagged with an equal Integer. If that view is not itself
            // an ImageButton, its ib_sound child is used; a null result ends in the catch.
            View v = listView.findViewWithTag(phonemeMediaId);
            ImageButton ib = null;
            if (v instanceof ImageButton) {
                ib = (ImageButton) v;
            } else {
                ib = (ImageButton) v.findViewById(R.id.ib_sound);
            }
            if (ib == null) {
                return;
            }

            int drawable_gi_v_p_play_active = R.drawable.gi_v_p_play_active;
            ib.setImageResource(drawable_gi_v_p_play_active);

            // The id is added only after the icon changes, so a failed lookup leaves the phoneme
            // playable.
            this.expandedGroups.add(phonemeMediaId);

            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, such as the main thread.
            Handler handler = new Handler();

            long msDelay = 1100L;
            Runnable task = new PhonemeResetRunnable(this, ib, phonemeMediaId);
            handler.postDelayed(task, msDelay);

        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.expandedGroups = new HashSet<>();

        try {
            this.lessonId = getArguments().getInt("arg0");

            this.service = (VocabularyPager) AppComponents.getInstance().session.lesson.quizItem;
            this.clickListener = new WeakClickListener(this);

            SnapshotEntry item = this.service.itemAt(this.lessonId);

            // Any failure in this block, such as missing arguments or a null pager, is swallowed
            // and leaves adapter null, which onCreateView checks.
            this.adapter = new PhonemeListAdapter(
                    getActivity(),
                    this.service.dataSource.phonemes,
                    item.label,
                    this.clickListener
            );
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the weak reference stops later clicks from reaching this fragment, and the
        // adapter's lists and context are emptied so it no longer holds data or the activity.
        WeakClickListener clickListener = this.clickListener;
        if (clickListener != null) {
            clickListener.viewRef.clear();
            clickListener.viewRef = null;
        }
        PhonemeListAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.groups.clear();
            adapter.children.clear();
            adapter.listeners.clear();
            adapter.context = null;
        }
        this.service = null;
    }
}
