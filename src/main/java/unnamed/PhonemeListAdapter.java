/*
 * Builds parallel lists of groups and children once, in its constructor, from a word's IPA label,
 * then serves them to an ExpandableListView. Index i of groups matches index i of children, so
 * both lists must stay the same length. Group and child rows both render through bindRow and
 * differ only in their left indent. Row ids are plain positions and are reported as unstable.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvotix.finnish.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The phonemes of one word (its IPA tokens, separated by spaces) as groups; a group opens to the
 * other phonemes of its group in the phoneme table. Each row has a play button tagged with the
 * phoneme id, whose click goes to the listener. Tokens the table lacks get id -1 and no children.
 */
public class PhonemeListAdapter extends BaseExpandableListAdapter {
    public Activity context;
    public final List<PhonemeGroup> groups = new ArrayList<>();
    public final List<List<PhonemeGroup>> children = new ArrayList<>();
    public final List<View.OnClickListener> listeners = new ArrayList<>();

    public PhonemeListAdapter(Activity context, Phonemes phonemes, String label, View.OnClickListener listener) {
        this.context = context;
        listeners.add(listener);
        if (label == null) {
            return;
        }
        // Tokens are split on runs of spaces after trim, so " a  b " gives "a" and "b". An empty
        // label yields one empty token, which the next check skips.
        for (String token : label.trim().split(" +")) {
            if (token.isEmpty()) continue;
            // A token missing from codeMap, or a null phonemes table, leaves id null, which gives
            // a group with id -1 and no children.
            Integer id = phonemes == null ? null : phonemes.codeMap.get(token);
            List<PhonemeGroup> related = new ArrayList<>();
            if (id != null) {
                // Children are the other ids in indexMap with the same group value. An id without
                // an indexMap entry gets group -1, so only ids mapped to -1 would match it.
                int group = phonemes.indexMap.get(id, -1);
                for (int i = 0; i < phonemes.indexMap.size(); i++) {
                    int other = phonemes.indexMap.keyAt(i);
                    // id is unboxed here, so the comparison is by value and the phoneme is left
                    // out of its own children.
                    if (other != id && phonemes.indexMap.valueAt(i) == group) {
                        related.add(new PhonemeGroup(other, phonemes.phonemeMap.get(other)));
                    }
                }
            }
            // The group row shows the raw token, while child rows show the table's label.
            groups.add(new PhonemeGroup(id == null ? -1 : id, token));
            children.add(related);
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return bindRow(groups.get(groupPosition), convertView, parent, false);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return bindRow(children.get(groupPosition).get(childPosition), convertView, parent, true);
    }

    /**
     * convertView is reused when given. Every field this method touches is set on each call, so a
     * recycled row keeps nothing from its previous phoneme.
     */
    public final View bindRow(PhonemeGroup phoneme, View convertView, ViewGroup parent, boolean child) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_phoneme_item, parent, false);
        TextView text = (TextView) row.findViewById(R.id.tv_phoneme);
        text.setText(phoneme.label);
        int indent = child ? row.getResources().getDimensionPixelSize(R.dimen.phoneme_child_indent) : 0;
        text.setPadding(indent, text.getPaddingTop(), text.getPaddingRight(), text.getPaddingBottom());
        ImageButton play = (ImageButton) row.findViewById(R.id.ib_sound);
        play.setImageResource(R.drawable.gi_v_p_play);
        play.setTag(phoneme.id);
        // INVISIBLE keeps the button's space, so labels stay aligned when a row has no sound.
        play.setVisibility(phoneme.id < 0 ? View.INVISIBLE : View.VISIBLE);
        // Only the first listener is used, which is the one the constructor added.
        play.setOnClickListener(listeners.isEmpty() ? null : listeners.get(0));
        // The button must not take the row's clicks, so the group still opens on a tap.
        play.setFocusable(false);
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
