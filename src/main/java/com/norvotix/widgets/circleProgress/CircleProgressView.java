/*
 * Draws concentric progress rings, one per ProgressItem, with a centred text block that counts up
 * to the selected ring's value. setItems reverses the list, clears the children and calls
 * setupViews, which adds the drawing CircleView and an info layout whose text views depend on the
 * layout mode read from styled attributes. CircleView makes itself square and stores its side in
 * the shared size field when its size changes. Its onDraw paints every unselected ring, then the
 * selected one with a shadow, then updates the text and any icons. setCurrentSelected picks a ring
 * by its index in the list as passed in and schedules a redraw.
 */
package com.norvotix.widgets.circleProgress;

import aa.s_2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvotix.finnish.R;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import b2.c_2;
import d1.a_2;

public class CircleProgressView extends RelativeLayout
{
    private CircleView circleView;
    public TextViewCustom valueText;
    public TextViewCustom percentText;
    public TextViewCustom labelText;
    public ImageView imageFirst;
    public ImageView imageSecond;
    /**
     * Both objects are reused for every ring on every draw, so paint settings carry over from one
     * call to the next; drawItem therefore sets style, width, cap, color and shadow each time.
     */
    private RectF bounds = new RectF();
    private Paint paint = new Paint();
    /**
     * Side length in pixels of the square CircleView, set in onSizeChanged; while it is zero,
     * onDraw draws nothing.
     */
    private float size = 0;
    public float strokeWidth;
    /**
     * Replaced by a dp-based radius in setupViews.
     */
    public float shadowRadius = 10f;
    private ArrayList<ProgressItem> items;
    /**
     * 1 (LAYOUT_TYPE_SIMPLE) builds the value and label texts, 2 (LAYOUT_TYPE_PERCENT) builds the
     * percent text.
     */
    private int layoutMode = 1;
    private int selectedColor, unselectedColor, shadowColor;
    private Context context;
    /**
     * Multiplies both arc sweeps in drawItem, so a negative value makes Canvas draw the arcs
     * counter-clockwise.
     */
    public int sweepScale = 1;
    /**
     * Index into the reversed items list, not into the list the caller passed.
     */
    private int selectedIndex = 1;
    /**
     * lastValue and currentValue hold the end value of the previous text animation, so the next
     * animation starts from there.
     */
    private int lastValue = 0;
    private int currentValue = 0;

    public CircleProgressView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
        this.context = context;
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        shadowColor = getResources().getColor(R.color.progress_shadow);
        selectedColor = getResources().getColor(R.color.progress_selected);
        unselectedColor = getResources().getColor(R.color.progress_unselected);
        // setupViews later replaces this with a fixed 14 dp stroke.
        strokeWidth = getResources().getInteger(R.integer.tablete) == 1 ? 38f : 28f;
        items = new ArrayList<>();

        // The TypedArray must be recycled once read, so the single value needed is copied out
        // first.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, s6.a_2.o2, defStyle, 0);
        readAttributes(attributes);
        attributes.recycle();
    }

    public void setCurrentSelected(int selected)
    {
        // Converts the caller's index into the reversed order, e.g. with 3 items, selected 0
        // becomes index 2. Before setItems the list is empty and the result is negative, so no
        // ring is drawn as selected.
        selectedIndex = items.size() - 1 - selected;

        if (circleView != null)
        {
            if(circleView.getAnimation()!=null)
            {
                circleView.clearAnimation();
            }
            // The redraw is deferred 250 ms rather than done at once; onDraw then restarts the
            // text animations for the new ring.
            circleView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if(circleView != null)
                        circleView.invalidate();
                }
            }, 250);
        }
    }

    private void readAttributes(TypedArray attributes)
    {
        // Reads the integer at index 0, defaulting to 1; a value other than 1 or 2 matches neither
        // switch, so no text views are built and no text is formatted.
        layoutMode = attributes.getColor(0, LAYOUT_TYPE_SIMPLE);

    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        // Bundles come from onSaveInstanceState. Only the wrapped parent state is read back from
        // them, and any other state goes to the default handling.
        if (state instanceof Bundle)
        {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("saved_instance"));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        Bundle bundle = new Bundle();
        // The key must match the one read in onRestoreInstanceState.
        bundle.putParcelable("saved_instance", super.onSaveInstanceState());
        return bundle;
    }

    private void animateValueText(final TextViewCustom textForAnimate, int start, int end)
    {

        Animation pulse = AnimationUtils.loadAnimation(context, R.anim.bounce);
        s_2 interpolator = new s_2(0.1, 15);
        pulse.setInterpolator(interpolator);


        ValueAnimator vAnimator = new ValueAnimator();
        c_2 easeIn = new c_2();
        vAnimator.setInterpolator(easeIn);
        // Animates the integer from start to end over 400 ms; each update writes the formatted
        // value into the given view.
        vAnimator.setObjectValues(start, end);
        vAnimator.setDuration(400);

        vAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator)
            {
                int pos = (int) valueAnimator.getAnimatedValue();
                // Groups digits in threes with a space separator, e.g. 1234567 becomes "1 234
                // 567".
                DecimalFormat myFormatter = new DecimalFormat(
                        "#,###,###", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                DecimalFormatSymbols symbols = myFormatter.getDecimalFormatSymbols();
                symbols.setGroupingSeparator(' ');
                myFormatter.setDecimalFormatSymbols(symbols);
                String output = myFormatter.format(pos);


                // Percent mode only adds a "%" suffix; any other mode leaves the text unchanged.
                switch (layoutMode)
                {
                    case LAYOUT_TYPE_SIMPLE:
                        textForAnimate.setText(output);

                        break;
                    case LAYOUT_TYPE_PERCENT:

                        textForAnimate.setText(output + "%");

                        break;
                }
            }
        });
        vAnimator.start();
    }

    public void setItems(ArrayList<ProgressItem> newItems)
    {
        // Removing every child makes the tag lookups in setupViews fail, so the ring view and text
        // views are rebuilt. A null list clears the view but keeps the old items.
        this.removeAllViewsInLayout();
        if (newItems == null)
            return;
        this.items = newItems;
        // Reverses the caller's own list in place, so the caller's last item gets index 0 and
        // becomes the outermost ring.
        Collections.reverse(items);

        setupViews();
    }

    private void setupViews()
    {
        final float mainBorder = 1.5f;
        // Ring thickness is fixed here in dp, and the total ring band is that thickness times the
        // item count, e.g. 3 items give 42 dp.
        strokeWidth = AppUtils.dpToPx(14);
        shadowRadius = AppUtils.dpToPx(4);
        float ringsWidth = strokeWidth * items.size();

        // setupViews also runs from onSizeChanged, so existing children are found by tag instead
        // of being added again.
        circleView = findViewWithTag("progressView");
        if (circleView == null)
        {
            circleView = new CircleView(this.context);
            circleView.setTag("progressView");
            circleView.setId(R.id.circleView);
            this.addView(circleView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        else
        {
            circleView.invalidate();
        }

        LinearLayout infoLayout = findViewWithTag("infoLayout");
        if (infoLayout == null)
        {
            infoLayout = new LinearLayout(context);
            infoLayout.setTag("infoLayout");
            LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            param.addRule(ALIGN_START, R.id.circleView);
            param.addRule(ALIGN_TOP, R.id.circleView);
            param.addRule(ALIGN_END, R.id.circleView);
            param.addRule(ALIGN_BOTTOM, R.id.circleView);
            // Insets the text block by 1.5 times the ring band on every side, e.g. 42 dp of rings
            // gives 63 dp margins, keeping the text inside the innermost ring.
            param.setMargins((int) (ringsWidth * mainBorder), (int) (ringsWidth * mainBorder), (int) (ringsWidth * mainBorder), (int) (ringsWidth * mainBorder));
            infoLayout.setGravity(Gravity.CENTER);
            infoLayout.setWeightSum(items.size());
            infoLayout.setOrientation(LinearLayout.VERTICAL);

            this.addView(infoLayout, param);

            // Text views are made only together with a new info layout, so a later mode change has
            // no effect until setItems clears the children.
            switch (layoutMode)
            {
                case LAYOUT_TYPE_SIMPLE:

                    valueText = new TextViewCustom(context);
                    valueText.setNewTextSize(3);
                    valueText.setLines(1);
                    valueText.setTextColor(a_2.c(context, R.color.progress_words_sel));
                    valueText.setTypeface(Typeface.DEFAULT_BOLD);
                    valueText.setGravity(Gravity.CENTER);
                    valueText.setText("0");
                    // Forced left-to-right so grouped numbers keep their digit order in
                    // right-to-left locales.
                    valueText.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    valueText.setTextDirection(View.TEXT_DIRECTION_LTR);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    infoLayout.addView(valueText, params);

                    labelText = new TextViewCustom(context);
                    labelText.setNewTextSize(7);
                    labelText.setLines(1);
                    labelText.setTextColor(a_2.c(context, R.color.progress_words_sel));
                    labelText.setGravity(Gravity.CENTER);
                    labelText.setText("0");
                    params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    infoLayout.addView(labelText, params);

                    break;
                case LAYOUT_TYPE_PERCENT:

                    percentText = new TextViewCustom(context);
                    percentText.setNewTextSize(2);
                    percentText.setTextColor(a_2.c(context, R.color.progress_words_sel));
                    percentText.setTypeface(Typeface.DEFAULT_BOLD);
                    percentText.setGravity(Gravity.CENTER);
                    infoLayout.addView(percentText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                    break;
            }
        }

    }

    private static final int LAYOUT_TYPE_SIMPLE = 1;
    private static final int LAYOUT_TYPE_PERCENT = 2;

    public static class ProgressItem implements Serializable
    {
        private int color, secondaryColor;
        private String label;
        private int iconOne, iconTwo;
        /**
         * A full ring in degrees; the negative sign makes stored angles run from -360 (empty) to 0
         * (full).
         */
        private int textValueMax = -360;

        public ProgressItem(int color, int secondaryColor, float percent, int startValue, int textValue, String label, int iconOne, int iconTwo)
        {
            this.color = color;
            this.secondaryColor = secondaryColor;
            // Stores the fraction as an angle, e.g. percent 0.25 gives -360 × 0.75 = -270.
            this.angle = textValueMax * (1 - percent);
            this.endValue = startValue;
            this.textValue = textValue;
            this.label = label;
            this.iconOne = iconOne;
            this.iconTwo = iconTwo;
        }

        public int getTextValue()
        {
            return textValue;
        }

        public float getPercent()
        {
            // Inverts the constructor's mapping, e.g. angle -270 gives 1 - 0.75 = 0.25.
            return 1 - (angle / textValueMax);
        }

        public float getAngle()
        {
            return angle;
        }

        public int getColor2()
        {
            return color;

        }

        public String getLabel()
        {
            return this.label;

        }

        public int getSecondaryColor()
        {
            return this.secondaryColor;
        }

        public int getIconOne()
        {
            return this.iconOne;
        }

        public int getIconTwo()
        {
            return this.iconTwo;
        }

        public void setTextValue(int newTextValue)
        {
            this.textValue = newTextValue;
        }

        public void setEndValue(int newEndValue)
        {
            this.endValue = newEndValue;
        }

        public void setAngle(float newAngle)
        {
            // Takes a fraction, not degrees, and stores it through the same mapping as the
            // constructor.
            this.angle = textValueMax * (1 - newAngle);
        }

        private int endValue, textValue;
        private float angle;
    }

    private class CircleView extends View
    {
        public CircleView(Context context)
        {
            this(context, null);
        }

        public CircleView(Context context, AttributeSet set)
        {
            this(context, set, 0);
        }

        public CircleView(Context context, AttributeSet set, int defStyleAttr)
        {
            super(context, set, defStyleAttr);
        }

        private void drawItem(Canvas canvas, ProgressItem item, int borderIndex)
        {
            // Each index moves the ring one stroke further in, e.g. with a 40 px stroke, index 0
            // has border 20 and index 1 has border 60.
            float border = strokeWidth * borderIndex + strokeWidth / 2;
            int itemColor = item.getColor2();
            int itemSecColor = item.getSecondaryColor();
            float itemProgress = item.getAngle();


            // offsetX and offsetY come out to half a stroke, so with size 300 and stroke 40, index
            // 0 gets bounds 40 to 260. The stroke then spans 20 to 60, leaving half a stroke of
            // space at the edge.
            float offset = (size / 2 - strokeWidth / 2);
            float offsetX = (size - (offset * 2)) / 2;
            float offsetY = (size - (offset * 2)) / 2;
            bounds.set(offsetX + border, offsetY + border, offsetX + (offset * 2) - border, offsetY + (offset * 2) - border);

            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);

            // Only the selected ring's track gets a shadow, offset downward by a quarter of its
            // radius.
            if (borderIndex == selectedIndex)
            {
                paint.setColor(selectedColor);
                paint.setShadowLayer(shadowRadius, 0, shadowRadius / 4, shadowColor);
            }
            else
            {
                paint.setColor(unselectedColor);
                paint.clearShadowLayer();
            }

            // With sweepScale 1 and an angle between -360 and 0 this sweep exceeds 360, e.g. angle
            // -270 gives 631, so Canvas draws the whole track circle.
            canvas.drawArc(bounds, 270f, sweepScale * (360f + (1 - itemProgress)), false, paint);

            if (borderIndex == selectedIndex)
            {
                paint.setColor(itemColor);
            }
            else
            {
                paint.setColor(itemSecColor);
            }
            paint.clearShadowLayer();
            // The progress arc starts at the top and sweeps 360 plus the angle, e.g. angle -270
            // gives 90 degrees for 25 percent.
            canvas.drawArc(bounds, 270f, sweepScale * (360f + itemProgress), false, paint);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            if (size <= 0)
                return;

            // Paints a background-colored circle of the view's full radius before any ring.
            paint.setColor(getResources().getColor(R.color.app_background));
            canvas.drawCircle(size / 2, size / 2, size / 2, paint);

            int currentIndex = 0;
            ProgressItem currentItem = null;

            // Unselected rings are drawn first and the selected one is held back, so it is drawn
            // last and its shadow lies over its neighbours.
            for (int i = 0; i < items.size(); i++)
            {
                if (i != selectedIndex)
                {
                    ProgressItem item = items.get(i);
                    drawItem(canvas, item, i);
                }
                else
                {
                    currentItem = items.get(i);
                    currentIndex = i;
                }
            }

            if (currentItem != null)
            {
                // When the innermost ring is selected, a background-colored circle of radius
                // size/2 minus (count + ½) strokes is painted before that ring is drawn.
                if (selectedIndex == items.size() - 1)
                {
                    float border = strokeWidth * items.size() + strokeWidth / 2;
                    paint.setColor(a_2.c(context,R.color.app_background));
                    canvas.drawCircle(size/2, size/2  , (size / 2 - border), paint);
                }

                drawItem(canvas, currentItem, currentIndex);


                if (valueText != null)
                {
                    // Animates from the previously shown value to the item's value, then remembers
                    // it as the start for the next draw.
                    int itemValue = currentItem.getTextValue();
                    valueText.setTextColor(currentItem.getColor2());
                    animateValueText(valueText, lastValue, itemValue);
                    lastValue = itemValue;
                }
                if (labelText != null)
                {
                    labelText.setTextColor(currentItem.getColor2());
                    labelText.setText(currentItem.getLabel());
                }
                if (percentText != null)
                {
                    percentText.setTextColor(currentItem.getColor2());
                    // The fraction is rounded, so only a whole percent is shown and remembered.
                    animateValueText(percentText, currentValue, Math.round(currentItem.getPercent() * 100));
                    currentValue = Math.round(currentItem.getPercent() * 100);
                }
                //set icons
                if (imageFirst != null)
                {
                    // An icon id of -1 means no icon; INVISIBLE hides the image but keeps its
                    // space in the layout.
                    if (currentItem.getIconOne() != -1)
                    {
                        imageFirst.setVisibility(View.VISIBLE);
                        imageFirst.setBackground(a_2.e(context, currentItem.getIconOne()));
                    }
                    else
                    {
                        imageFirst.setVisibility(View.INVISIBLE);
                    }
                }
                if (imageSecond != null)
                {
                    if (currentItem.getIconTwo() != -1)
                    {
                        imageSecond.setVisibility(View.VISIBLE);
                        imageSecond.setBackground(a_2.e(context, currentItem.getIconTwo()));
                    }
                    else
                    {
                        imageSecond.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Makes the view square: a 300×500 measure gives 300×300, but when the height is not
            // larger, the height is used for both, e.g. 400×300 gives 300×300.
            if (this.getMeasuredHeight() > this.getMeasuredWidth() && this.getMeasuredWidth() > 0)
                setMeasuredDimension(this.getMeasuredWidth(), this.getMeasuredWidth());
            else
                setMeasuredDimension(this.getMeasuredHeight(), this.getMeasuredHeight());
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh)
        {
            super.onSizeChanged(w, h, oldw, oldh);

            // Drives every ring's geometry in drawItem; the views are set up only once a positive
            // size is known.
            size = this.getMeasuredWidth();
            if (size > 0)
            {
                setupViews();
            }
        }
    }




}
