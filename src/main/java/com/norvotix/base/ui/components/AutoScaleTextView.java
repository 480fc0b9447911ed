package com.norvotix.base.ui.components;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Text view that shrinks its text, down to 8sp, until the text fits on its width. The size given
 * in the layout is the largest one. Measured widths and fitted sizes are cached across instances;
 * the caches are cleared when the settings (language) change.
 */
public class AutoScaleTextView extends AppCompatTextView {

    /**
     * Fitted text size in px, by text, largest size and available width.
     */
    public static final Map<String, Float> textSizeCache = new HashMap<>();
    /**
     * Measured text width in px, by text and text size.
     */
    public static final Map<String, Float> textWidthCache = new HashMap<>();

    public float maxTextSize;
    public float minTextSize;

    public AutoScaleTextView(Context context) {
        super(context);
        init(context);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, context.getResources().getDisplayMetrics());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            resizeText();
        }
    }

    /**
     * Fits the current text to the current width. Without a width yet, onSizeChanged fits it
     * later.
     */
    public void resizeText() {
        int available = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0 || getText() == null) {
            return;
        }
        CharSequence shown = getTransformationMethod() != null
                ? getTransformationMethod().getTransformation(getText(), this) : getText();
        String text = shown.toString();
        String key = text + '|' + maxTextSize + '|' + available;
        Float size = textSizeCache.get(key);
        if (size == null) {
            TextPaint paint = new TextPaint(getPaint());
            size = maxTextSize;
            while (size > minTextSize && measure(paint, text, size) > available) {
                size = Math.max(minTextSize, size - 1f);
            }
            textSizeCache.put(key, size);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public static float measure(TextPaint paint, String text, float size) {
        String key = text + '|' + size;
        Float width = textWidthCache.get(key);
        if (width == null) {
            paint.setTextSize(size);
            width = paint.measureText(text);
            textWidthCache.put(key, width);
        }
        return width;
    }
}
