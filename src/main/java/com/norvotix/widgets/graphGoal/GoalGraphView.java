/*
 * Shows goal bars in a fixed-height horizontal RecyclerView, sized so seven bars fill the width.
 * Each size change recomputes the bar width and builds a fresh adapter, over seven zero-value
 * items if no list was set yet. setItems either installs a first list or, once an adapter exists,
 * swaps items in slot by slot while keeping each slot's value.
 */
package com.norvotix.widgets.graphGoal;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.finnish.R;
import com.norvotix.utils.SpeedyLinearLayoutManager;

import java.util.ArrayList;

import goals.GoalAdapter;
import goals.GoalItem;

/*
 *  This class is used for creating a goal graph view
 * */

public class GoalGraphView extends RecyclerView
{
    public GoalAdapter adapter;
    public ArrayList<GoalItem> items;
    /**
     * Zero until the first size change, so an adapter built from setItems before layout gets a bar
     * width of 0.
     */
    public int barWidth = 0;
    public int graphHeight = 0;

    public GoalGraphView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    /*
     * This method is used for initializing the goal graph view
     * */

    public final void init()
    {
        graphHeight = getResources().getDimensionPixelSize(R.dimen.graph_goal_height);

        Context context = getContext();
        LinearLayoutManager layoutManager = new SpeedyLinearLayoutManager(context, HORIZONTAL, false);

        setLayoutManager(layoutManager);
        setItemAnimator(null);
    }

    /*
     * This method is used for populating information on goal items
     * */

    public final void populateDefaultItems()
    {
        // A list set earlier through setItems is kept; only a null list gets the seven defaults.
        if(items == null)
        {
            items = new ArrayList<>();
            items.add(new GoalItem(0, "L", 0, false, true));
            items.add(new GoalItem(0, "Ma", 0, false, false));
            items.add(new GoalItem(0, "Mi", 0, false, false));
            items.add(new GoalItem(0, "J", 0, false, false));
            items.add(new GoalItem(0, "V", 0, false, false));
            items.add(new GoalItem(0, "S", 0, false, false));
            items.add(new GoalItem(0, "D", 0, false, false));
        }

        adapter = new GoalAdapter(getContext(), items, barWidth);
        setAdapter(adapter);
    }

    public void setItems(ArrayList<GoalItem> newItems)
    {
        if(adapter == null)
        {
            items = newItems;

            adapter = new GoalAdapter(getContext(), items, barWidth);
            setAdapter(adapter);
        }
        else
        {
            // Each new item takes the value already held at its index; this.items must hold at
            // least newItems.size() entries or get throws.
            for(int i = 0; i < newItems.size(); i++)
            {
                GoalItem item = newItems.get(i);
                item.setValue(this.items.get(i).getValue());
                this.items.set(i, item);
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldw, int oldh)
    {
        super.onSizeChanged(width, graphHeight, oldw, oldh);
        // one bar per day of the week
        barWidth = width / 7;
        // Rebuilds the adapter with the new barWidth, e.g. 100 for a 700 px width.
        populateDefaultItems();
    }
}
