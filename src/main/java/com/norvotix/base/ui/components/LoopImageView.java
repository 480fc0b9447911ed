/*
 * Shows a horizontally scrolling, wrapping copy of its image. Whenever an image is set,
 * updateLoopBitmap keeps the BitmapDrawable as the source and allocates a blank bitmap of the same
 * size. scrollBy and snapToGrid move offset, and drawLoop paints the source twice into that
 * bitmap, shifted by offset, then shows it through setImageBitmap. The drawingLoop flag marks that
 * internal call so the override does not treat the loop bitmap as a new source.
 */
package com.norvotix.base.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * To use this view, a large image should be provided as the drawable. Scrolling this view is done
 * by calling scrollBy().
 */
public class LoopImageView extends AppCompatImageView
{
    /**
     * Scroll position in view pixels; drawLoop wraps it into 0..width-1 and scales it to source
     * pixels.
     */
    public int offset;
    public BitmapDrawable sourceDrawable;
    public Bitmap loopBitmap;
    public Canvas loopCanvas;
    public boolean drawingLoop;

    public LoopImageView(Context context)
    {
        super(context, null, 0);
        reset();
    }

    public LoopImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
        reset();
    }

    public LoopImageView(Context context, AttributeSet attrs, int defaultStyle)
    {
        super(context, attrs, defaultStyle);
        reset();
    }

    public final void reset()
    {
        offset = 0;
        setWillNotDraw(false);
        drawingLoop = false;
    }

    /**
     * Scrolls the view by the given amount.
     *
     * @param dx The number of pixels to shift the image horizontally.
     */
    public void scrollBy(int dx)
    {
        if (dx != 0)
        {
            offset += dx;
            drawLoop();
            invalidate();
        }
    }

    /**
     * Snaps the offset to the nearest column boundary.
     *
     * @param numColumns The number of columns the loop view will represent
     * @param animate    True to redraw the view right away
     */
    public void snapToGrid(int numColumns, boolean animate)
    {
        // A view that has not been laid out yet snaps straight to 0.
        int width = getWidth();
        if (width == 0)
        {
            offset = 0;
        }
        else
        {
            // numColumns must be positive and no larger than the width, or the division or the
            // modulo by zero throws. With width 300 and 3 columns, offset 160 has over = 60 and
            // rounds up to 200, while 140 rounds down to 100. A negative offset gives a negative
            // remainder, so -160 becomes -100.
            int columnWidth = width / numColumns;
            int over = offset % columnWidth;
            if (over >= columnWidth / 2)
            {
                offset = offset - over + columnWidth; // round up
            }
            else
            {
                offset = offset - over; // round down
            }
        }
        // Without animate only the number changes; the picture follows on the next scroll or
        // drawLoop.
        if (animate)
        {
            drawLoop();
            invalidate();
        }
    }

    public final void updateLoopBitmap()
    {
        // Skips the setImageBitmap call made by drawLoop itself, which would otherwise recycle the
        // bitmap being shown and adopt it as the source.
        if (drawingLoop)
        {
            return;
        }

        Drawable drawable = getDrawable();
        // Any other drawable leaves the previous source and loop bitmap in place.
        if (drawable == null || !(drawable instanceof BitmapDrawable))
        {
            return;
        }

        sourceDrawable = (BitmapDrawable) drawable;

        if (loopBitmap != null)
        {
            // The previous loop bitmap is freed before a new one of the new source's size replaces
            // it.
            loopBitmap.recycle();
        }

        loopBitmap = Bitmap.createBitmap(
                sourceDrawable.getBitmap().getWidth(),
                sourceDrawable.getBitmap().getHeight(),
                Bitmap.Config.ARGB_8888);
        loopCanvas = new Canvas(loopBitmap);
    }

    public final void drawLoop()
    {
        // sourceDrawable and loopCanvas are set together in updateLoopBitmap, so this check also
        // covers the canvas.
        if (sourceDrawable == null)
        {
            return;
        }

        int width = getWidth();
        if (width <= 0)
        {
            return;
        }

        // Wraps offset into 0..width-1; for example -50 with width 300 becomes 250.
        offset %= width;
        if (offset < 0)
        {
            offset += width;
        }

        Bitmap sourceBitmap = sourceDrawable.getBitmap();
        int sourceWidth = sourceBitmap.getWidth();
        // The view-pixel offset becomes a fraction of the width and then a source-pixel shift: 250
        // of 300 with a 1200 px source draws the copies at x = 1000 and x = -200, which together
        // cover the bitmap with the seam at 1000.
        float percentOffset = ((float) offset / (float) getWidth());

        // Clears the previous frame so no old pixels remain where the source is transparent.
        loopCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        loopCanvas.drawBitmap(
                sourceBitmap,
                (float) sourceWidth * percentOffset,
                0,
                null);
        loopCanvas.drawBitmap(
                sourceBitmap,
                (float) sourceWidth * percentOffset - sourceWidth,
                0,
                null);

        drawingLoop = true;
        setImageBitmap(loopBitmap);
        drawingLoop = false;
    }

    // ImageView methods

    @Override
    public void setImageBitmap(Bitmap bm)
    {
        super.setImageBitmap(bm);
        updateLoopBitmap();
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        updateLoopBitmap();
    }

    @Override
    public void setImageResource(int resId)
    {
        super.setImageResource(resId);
        updateLoopBitmap();
    }

    @Override
    public void setImageURI(Uri uri)
    {
        super.setImageURI(uri);
        updateLoopBitmap();
    }
}
