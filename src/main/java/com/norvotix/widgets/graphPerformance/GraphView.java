/*
 * Draws a horizontally scrolling performance graph whose bars and line points are rescaled to the
 * largest values around the visible stretch, with zoom by buttons and pinch. setData stores the
 * points, compresses long empty runs and pads short series in buildPoints, then setUpGraph builds
 * the bars once the view has a width; if the width is still unknown, onSizeChanged calls
 * setUpGraph later. Scrolling and zooming go through updateVisibleBars, which finds the visible
 * range, takes its maxima and recomputes the bars in computeBars. points, bars, visibleRange,
 * lastMaxValues and visibleCount are shared by all these steps.
 */
package com.norvotix.widgets.graphPerformance;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.finnish.R;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.SpeedyLinearLayoutManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import charts.GraphBar;
import progress.GraphPoint;

public class GraphView extends RecyclerView
{
    public ArrayList<GraphPoint> points = new ArrayList<>();
    public ArrayList<GraphBar> bars = new ArrayList<>();

    public PerformanceAdapter graphAdapter;

    public int viewWidth = 0;
    public int viewHeight = 0;
    public boolean graphReady = false;
    /**
     * Base item width; zoomScale is measured against it and onSizeChanged derives visibleCount
     * from it.
     */
    public int itemWidth = getResources().getDimensionPixelSize(R.dimen.graph_item_width);
    /**
     * Number of items meant to fit across the view; setUpGraph and the zoom buttons give the
     * adapter an item width of viewWidth / visibleCount.
     */
    public int visibleCount = 10;
    /**
     * Maxima the bars were last scaled to; updateVisibleBars skips recomputing when the visible
     * maxima match them.
     */
    public float[] lastMaxValues = new float[4];
    /**
     * All zeros means no range was computed since setUpGraph, which makes getVisibleRange start
     * from the end of the list.
     */
    public int[] visibleRange = new int[2];
    public int graphType, calendarField, scrollState = -1;
    public LinearLayout zoomLayout;

    public ScaleGestureDetector scaleDetector;
    public float zoomScale = 1.0f;
    public float minZoom, maxZoom;
    public Handler hideHandler;
    public Runnable hideRunnable;

    public GraphView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // A tablet resource value of 1 lets zooming out go down to half the base item width,
        // otherwise to 0.7 of it.
        minZoom = getResources().getInteger(R.integer.tablete) == 1 ? 0.5f : 0.7f;
        maxZoom = 2f;
        initView();
    }


    /**
     * Runs only when both dimensions are known: viewHeight comes from initView, but viewWidth
     * stays 0 until onSizeChanged, so a call from setData before layout does nothing and
     * graphReady stays false.
     */
    private void setUpGraph(Context context)
    {
        if(viewWidth > 0 && viewHeight > 0)
        {
            float[] globalMaxValues = getMaxValues(0, points.size());
            // Bars past the new point count are dropped; the others keep their values to animate from.
            if (bars.size() > points.size()) bars.subList(points.size(), bars.size()).clear();
            computeBars(globalMaxValues, 0, points.size());
            lastMaxValues = globalMaxValues;
            // Reset so the first updateVisibleBars measures from the end of the list and sees a
            // changed range.
            visibleRange = new int[2];

            if(!bars.isEmpty())
            {
                int initialItemWidth = viewWidth / visibleCount;
                graphAdapter = new PerformanceAdapter(context, graphType, bars, calendarField, initialItemWidth);

                setAdapter(graphAdapter);
                scrollToPosition(graphAdapter.getItemCount() - 1);

                addOnScrollListener(new OnScrollListener()
                {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                    {
                        super.onScrollStateChanged(recyclerView, newState);

                        // Bars are rescaled on every scroll step only while dragging; during a
                        // fling they wait until scrolling goes idle.
                        scrollState = newState;
                        if(newState == SCROLL_STATE_IDLE) updateVisibleBars();
                    }


                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                    {
                        super.onScrolled(recyclerView, dx, dy);

                        if(scrollState == RecyclerView.SCROLL_STATE_DRAGGING)
                            updateVisibleBars();
                    }
                });

                updateVisibleBars();
                                
                graphAdapter.setOnItemLongClickListener(new PerformanceAdapter.OnItemLongClickListener()
                {
                    @Override
                    public boolean onItemLongClick(int position)
                    {
                        showZoomControls();
                        return false;
                    }
                });
                graphReady = true;
            }
        }
    }

    /**
     * Fades the zoom controls in if they are not fully opaque and, in both cases, cancels any
     * pending hide and posts a new one that fades them out after 3000 ms, so each call restarts
     * the timer.
     */
    public final void showZoomControls() {
        if (zoomLayout == null) return;

        if (zoomLayout.getAlpha() < 1f) {
            // Fade in ca doar fade in/fade out
            zoomLayout.animate().alpha(1f).setDuration(300).start();

            // Reset timer de hide
            if (hideHandler != null && hideRunnable != null) {
                hideHandler.removeCallbacks(hideRunnable);
            }
            hideHandler = new Handler();
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    zoomLayout.animate().alpha(0f).setDuration(300).start();
                    hideRunnable = null;
                }
            };
            hideHandler.postDelayed(hideRunnable, 3000);
        } else {
            // Dacă deja e vizibil, doar reset pentru timer
            if (hideHandler != null && hideRunnable != null) {
                hideHandler.removeCallbacks(hideRunnable);
            }

            hideHandler = new Handler();
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    zoomLayout.animate().alpha(0f).setDuration(300).start();
                    hideRunnable = null;
                }
            };
            hideHandler.postDelayed(hideRunnable, 3000);
        }
    }


    public final void initView()
    {
        viewHeight = getResources().getDimensionPixelSize(R.dimen.graph_height);

        LinearLayoutManager layoutManager = new SpeedyLinearLayoutManager(getContext(), HORIZONTAL, false);

        setLayoutManager(layoutManager);
        setItemAnimator(null);
    }

    public final boolean hasData(GraphPoint point)
    {
        return point.count > 0;
    }

    /**
     * Rewrites points in place: points without data before the first kept point are dropped, runs
     * of 4 or more empty points shrink to three entries, and a series shorter than visibleCount
     * gets zero points prepended. setData assigns the caller's list to points, so that list itself
     * changes.
     */
    public final void buildPoints()
    {
        if(points != null)
        {
            ArrayList<GraphPoint> value = new ArrayList<>(points);

            if(!value.isEmpty())
            {
                points.clear();
                int startEmptyInterval = -1;
                int emptyHours = 0;
                // added turns true once anything is kept, so empty points before the first data
                // point are neither kept nor counted.
                boolean added = false;

                for(int i = 0; i < value.size(); i++)
                {
                    if(added && !hasData(value.get(i)))
                    {
                        if(startEmptyInterval == -1)
                            startEmptyInterval = i;

                        emptyHours += 1;
                    }

                    if(hasData(value.get(i)) || i == (value.size() - 1))
                    {
                        // Example: data at 0, empty 1 to 5, data at 6 gives startEmptyInterval 1
                        // and emptyHours 5, so points 1, 2 (relabelled "...") and 5 are kept, then
                        // 6 unless its label matches point 5's. The copied list holds the same
                        // objects, so setLabel changes the shared point.
                        if(emptyHours >= 4)
                        {
                            points.add(value.get(startEmptyInterval));
                            points.add(value.get(startEmptyInterval + 1));
                            points.get(points.size() - 1).setLabel("...");
                            points.add(value.get(startEmptyInterval + emptyHours - 1));

                            // When the last index is itself empty it was just added as the run's
                            // end, so it is not added twice.
                            if(!points.get(points.size() - 1).label.equalsIgnoreCase(value.get(i).label))
                                points.add(value.get(i));
                        }
                        else
                        {
                            if(emptyHours > 0)
                            {
                                // emptyHours now holds the run's last index, which equals i only
                                // when the run reaches the final point.
                                emptyHours = startEmptyInterval + emptyHours - 1;

                                for(int k = startEmptyInterval; k <= emptyHours; k++)
                                    points.add(value.get(k));

                                if(emptyHours != i)
                                    points.add(value.get(i));
                            }
                            else points.add(value.get(i));
                        }

                        emptyHours = 0;
                        startEmptyInterval = -1;
                    }

                    if(!points.isEmpty())
                        added = true;
                }
            }
        }

        // Pads the front with zero points dated before the first point so the series can fill
        // visibleCount slots.
        if(points == null || points.size() < visibleCount)
        {
            if(points == null) points = new ArrayList<>();
            ArrayList<GraphPoint> points = new ArrayList<>(this.points);

            Date currentDate;
            if(points.isEmpty()) currentDate = new Date();
            else currentDate = points.get(0).date;

            Calendar startCalendar = AppUtils.getCalendar();
            Calendar endCalendar = AppUtils.getCalendar();

            endCalendar.setTime(currentDate);
            // Goes back by the shortfall: with visibleCount 10 and 3 points this is 7 units before
            // the first point, set to midnight, while startCalendar is one unit before the first
            // point.
            endCalendar.add(calendarField, points.size() - visibleCount);
            endCalendar.set(Calendar.HOUR_OF_DAY,0);
            endCalendar.set(Calendar.MINUTE,0);
            endCalendar.set(Calendar.SECOND,0);

            startCalendar.setTime(currentDate);
            startCalendar.add(calendarField, -1);

            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);


            // from is the earlier date and to the later one, both as yyyy-MM-dd.
            String from = formatter.format(endCalendar.getTime());
            String to = formatter.format(startCalendar.getTime());

            List<Date[]> ranges;

            if(calendarField == Calendar.DAY_OF_MONTH)
            {
                ranges = AppUtils.getDayRanges(from, to);
            }
            else if(calendarField == Calendar.WEEK_OF_MONTH)
            {
                // Week ranges are built from endCalendar rather than from the two strings.
                ranges = AppUtils.getWeekRanges(getContext(), endCalendar);
            }
            else
            {
                ranges = AppUtils.getMonthRanges(from, to);
            }

            this.points.clear();

            for(Date[] range : ranges)
            {
                Calendar calendar = AppUtils.getCalendar();
                calendar.setTime(range[0]);

                // Calendar.MONTH is zero-based, so 1 is added to label months 1 to 12.
                int field = calendarField == Calendar.MONTH ? calendar.get(calendarField) + 1 : calendar.get(calendarField);

                this.points.add(new GraphPoint(0, 0, range[0], String.valueOf(field)));
            }

            this.points.addAll(points);
        }
    }

    /**
     * True when the point has zero count and value and so does its left neighbour, or, at position
     * 0, its right neighbour; position must lie within points.
     */
    public final boolean isPlaceholder(int position)
    {
        return points.get(position).count == 0 && points.get(position).value == 0 && ((position - 1 >= 0 && (position - 1) < points.size()) ? points.get(position - 1).count == 0 && points.get(position - 1).value == 0 : (position + 1 < points.size() && points.get(position + 1).count == 0 && points.get(position + 1).value == 0));
    }

    public final int[] getVisibleRange(LinearLayoutManager layoutManager)
    {
        int[] range = new int[2];
        int start, end;

        // On the first call after setUpGraph the start is the last visibleCount items instead of
        // the layout's first visible position.
        start = (visibleRange[0] == 0 && visibleRange[1] == 0) ? points.size() - visibleCount : layoutManager.findFirstVisibleItemPosition();

        range[0] = Math.max(start, 0);

        end = layoutManager.findLastVisibleItemPosition();
        // With nothing laid out the layout reports -1, so the end falls back to start plus
        // visibleCount plus 1.
        end = end <= 0 ? range[0] + visibleCount + 1 : end;
        range[1] = Math.min(points.size(), end);

        // Both ends are pushed outward until they reach a placeholder or the list edge, so the
        // maxima cover the whole stretch of data around the view; range[1] is used as an exclusive
        // end.
        if(range[0] > 0)
        {
            while(range[0] > 0 && !isPlaceholder(range[0]))
            {
                range[0] -= 1;
            }
        }

        if(range[1] < points.size())
        {
            while(range[1] < points.size() && !isPlaceholder(range[1]))
            {
                range[1] += 1;
            }
        }

        range[1] = Math.min(points.size(), range[1]);

        return range;
    }

    public final float[] getMaxValues(int startIndex, int endIndex)
    {
        float[] maxValues = new float[2];

        for(int i = startIndex; i < endIndex; i++)
        {
            GraphPoint point = points.get(i);
            maxValues[0] = Math.max(point.count, maxValues[0]);
            maxValues[1] = Math.max(point.value, maxValues[1]);
        }

        return maxValues;
    }

    public final void computeBars(float[] maxValues, int startIndex, int endIndex)
    {
        float paddingTop = getResources().getDimensionPixelSize(R.dimen.graph_height_top);
        float paddingBottom = getResources().getDimensionPixelSize(R.dimen.graph_height_bottom);
        // Example: viewHeight 300 with paddings 20 and 40 gives heightLimit 240 and a baseline at
        // 260; a value at half the maximum sits at y = 20 + 0.5 * 240 = 140.
        float heightLimit = viewHeight - (paddingTop + paddingBottom);
        float bottom = viewHeight - paddingBottom;

        for(int i = startIndex; i < endIndex; i++)
        {
            GraphPoint prev = (i - 1) >= 0 ? points.get(i - 1) : points.get(i);
            GraphPoint point = points.get(i);
            GraphPoint next = (i + 1) < points.size() ? points.get(i + 1) : points.get(i);

            // If every count in the range is 0 this is 0/0, which is NaN, and the int cast below
            // turns the height into 0.
            float scale = point.count / maxValues[0];
            float prevScale = maxValues[1] > 0 ? prev.value / maxValues[1] : 0;
            float value = maxValues[1] > 0 ? point.value / maxValues[1] : 0;
            float nextScale = maxValues[1] > 0 ? next.value / maxValues[1] : 0;
            int height = (int) (scale * heightLimit);

            int[] coords = new int[3];
            float prevY = paddingTop + (1 - prevScale) * heightLimit;
            float currentY = !(prev.label.contains("...") || next.label.contains("...")) ? paddingTop + (1 - value) * heightLimit : 0;
            float nextY = paddingTop + (1 - nextScale) * heightLimit;
            boolean ellipsisPrev = prev.label.contains("...");
            boolean ellipsisNext = next.label.contains("...");

            // coords holds three y positions, for the previous neighbour, this point and the next
            // neighbour: -1 marks no neighbour at either end or a "..." point itself, viewHeight
            // drops the side next to a "..." point to the view's bottom, and a point beside one
            // sits on the baseline.
            coords[0] = i == 0 ? -1 : (ellipsisPrev ? viewHeight : (int) prevY);
            coords[1] = point.label.contains("...") ? -1 : ((ellipsisPrev || ellipsisNext) ? (int) bottom : (int) currentY);
            coords[2] = i == points.size() - 1 ? -1 : (ellipsisNext ? viewHeight : (int) nextY);

            // A new bar starts from its own height and coords; an existing one is replaced using
            // its old getX() and coords as the start values.
            if(i >= bars.size())
            {
                bars.add(new GraphBar(i, height, coords, point, height, coords));
            }
            else
            {
                int[] oldCoord = bars.get(i).getCoords();
                bars.set(i, new GraphBar(i, height, coords, point, bars.get(i).getX(), oldCoord));
            }
        }
    }

    /**
     * Needs both a layout manager and an adapter; it rescales every bar, not just the visible
     * ones, and only when the visible range moved and its maxima differ from lastMaxValues.
     */
    public final void updateVisibleBars()
    {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();

        if(layoutManager != null && graphAdapter != null)
        {
            int[] visibleRange = getVisibleRange(layoutManager);

            if(this.visibleRange[0] != visibleRange[0] || this.visibleRange[1] != visibleRange[1])
            {
                this.visibleRange[0] = visibleRange[0];
                this.visibleRange[1] = visibleRange[1];

                float[] localMaxValues = getMaxValues(visibleRange[0], visibleRange[1]);

                if(lastMaxValues[0] != localMaxValues[0] || lastMaxValues[1] != localMaxValues[1])
                {
                    computeBars(localMaxValues, 0, points.size());
                    graphAdapter.setBars(bars);
                    lastMaxValues = localMaxValues;
                }
            }
        }
    }

    /**
     * zoomLayout must not be null, since findViewById is called on it directly; the points list is
     * kept and modified, not copied.
     */
    public void setData(int graphType, ArrayList<GraphPoint> points, LinearLayout zoomLayout, int calendarField)
    {
        this.graphType = graphType;
        this.points = points;
        this.zoomLayout = zoomLayout;
        this.calendarField = calendarField;
        buildPoints();

        setUpGraph(getContext());
        showZoomControls();

        LinearLayout zoomInBtn = zoomLayout.findViewById(R.id.zoomInBtn);
        LinearLayout zoomOutBtn = zoomLayout.findViewById(R.id.zoomOutBtn);

        if (zoomInBtn != null) {
            zoomInBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap removes one item, down to viewWidth / (itemWidth * maxZoom), e.g.
                    // 1000 / (50 * 2) = 10 items.
                    int minVisibleItems = (int) (viewWidth / (itemWidth * maxZoom));
                    new StringBuilder().append("min:").append(minVisibleItems).append(" ").append(viewWidth).append(" ").append(itemWidth);

                    if (graphAdapter != null && visibleCount > minVisibleItems) {
                        showZoomControls();
                        visibleCount--;
                        int newItemWidth = viewWidth / visibleCount;
                        graphAdapter.setItemWidth(newItemWidth);
                        updateVisibleBars();

                        // calculează noul zoomScale
                        zoomScale = newItemWidth / (float) itemWidth;
                    }
                }
            });
        }

        if (zoomOutBtn != null) {
            zoomOutBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap adds one item, up to viewWidth / (itemWidth * minZoom), e.g. 1000 /
                    // (50 * 0.7) cast to 28.
                    int maxVisibleItems = (int) (viewWidth / (itemWidth * minZoom));
                    new StringBuilder().append("max: ").append(maxVisibleItems).append(" ").append(viewWidth).append(" ").append(itemWidth);

                    if (graphAdapter != null && visibleCount < maxVisibleItems) {
                        showZoomControls();
                        visibleCount++;
                        int newItemWidth = viewWidth / visibleCount;
                        graphAdapter.setItemWidth(newItemWidth);
                        updateVisibleBars();

                        // calculează noul zoomScale
                        zoomScale = newItemWidth / (float) itemWidth;
                    }
                }
            });
        }
// inițializează scaleDetector
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());

// adaugă pe RecyclerView touch listener
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // apare controlul după ce se termină gestul
                    showZoomControls();
                }
                scaleDetector.onTouchEvent(event);
                return false; // false ca să lăsăm RecyclerView să proceseze scroll-ul normal
            }
        });
    }

    @Override
    public void onSizeChanged(int width, int height, int oldw, int oldh)
    {
        // Passes viewHeight in place of the measured height.
        super.onSizeChanged(width, viewHeight, oldw, oldh);

        if(width != 0 && viewWidth != width)
        {
            viewWidth = width;
            // A width change resets visibleCount to the unzoomed count, e.g. 1000 / 50 = 20, while
            // zoomScale keeps its value.
            visibleCount = width / itemWidth;

            if(!points.isEmpty() && !graphReady)
                setUpGraph(getContext());
        }
    }

    /**
     * onScaleBegin returns true so the gesture is followed, and onScale returns true so each scale
     * factor is taken relative to the previous event.
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            zoomScale *= scaleFactor;

            if (zoomScale > maxZoom) zoomScale = maxZoom;
            else if (zoomScale < minZoom) zoomScale = minZoom;

            // calculezi visibleCount pe baza itemWidth * zoomScale
            int newItemWidth = (int) (itemWidth * zoomScale);
            // Example: itemWidth 50, zoomScale 1.5 and viewWidth 1000 give items 75 px wide and 13
            // of them; unlike the buttons, the adapter gets the scaled width, not viewWidth /
            // visibleCount.
            int newVisibleCount = viewWidth / newItemWidth;

            if (newVisibleCount != visibleCount) {
                visibleCount = newVisibleCount;
                // actualizezi lățimea fiecărui item
                graphAdapter.setItemWidth(newItemWidth);
                updateVisibleBars();
            }
            return true;
        }
    }
}
