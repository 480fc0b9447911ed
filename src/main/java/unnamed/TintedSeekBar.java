/*
 * SeekBar that reads styled attributes in its constructor to set up tiled progress drawables, the
 * thumb and a tick mark drawable held by a SeekBarHelper. The tick mark is then kept in step with
 * the bar: drawableStateChanged forwards the bar's state to it, jumpDrawablesToCurrentState
 * finishes its transitions, and onDraw draws the tick marks after the bar. The tick mark's tint
 * mode and tint list come from attributes and are applied through the helper.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.SeekBar;

public class TintedSeekBar extends SeekBar {

    public final SeekBarHelper helper;

    public TintedSeekBar(Context context, AttributeSet attrs) {
        // seekBarStyle supplies the default values for both attribute reads in this constructor.
        super(context, attrs, Attr.seekBarStyle);
        this.helper = new SeekBarHelper(this);
        SeekBarHelper helper = this.helper;
        // First pass: index 0 is used as the indeterminate drawable and index 1 as the progress
        // drawable.
        TypedArrayWrapper a = TypedArrayWrapper.obtainFromSetWithDefaults(helper.progressBar.getContext(), attrs, SeekBarStyleables.ATTRS, Attr.seekBarStyle, 0);

        Drawable tiledDrawable;
        Drawable d = a.getDrawableIfKnown(0);
        if (d != null) {
            ProgressBar progressBar = helper.progressBar;
            // An animated indeterminate drawable is rebuilt frame by frame so each frame can be
            // tiled, keeping every frame's duration and the one-shot flag.
            if (d instanceof AnimationDrawable) {
                AnimationDrawable background = (AnimationDrawable) d;
                int count = background.getNumberOfFrames();
                tiledDrawable = new AnimationDrawable();
                ((AnimationDrawable) tiledDrawable).setOneShot(background.isOneShot());
                for (int i = 0; i < count; i++) {
                    Drawable frame = helper.tileify(background.getFrame(i), true);
                    // 10000 is the highest Drawable level, so each tiled frame, and the rebuilt
                    // animation itself, is drawn in full.
                    frame.setLevel(10000);
                    ((AnimationDrawable) tiledDrawable).addFrame(frame, background.getDuration(i));
                }
                tiledDrawable.setLevel(10000);
            } else {
                // Other drawables are set as they are, without tiling.
                tiledDrawable = d;
            }
            progressBar.setIndeterminateDrawable(tiledDrawable);
        }

        Drawable progressDrawable = a.getDrawableIfKnown(1);
        if (progressDrawable != null) {
            helper.progressBar.setProgressDrawable(helper.tileify(progressDrawable, false));
        }
        // The first TypedArray is recycled before the second is obtained, and the wrapper variable
        // is reused for the AppCompatSeekBar attributes.
        a.typedArray.recycle();

        a = TypedArrayWrapper.obtainFromSetWithDefaults(helper.seekBar.getContext(), attrs, AppCompatStyleables.AppCompatSeekBar, Attr.seekBarStyle, 0);

        // A missing thumb attribute leaves the bar's current thumb in place.
        Drawable thumb = a.getDrawableIfKnown(AppCompatStyleables.AppCompatSeekBar_android_thumb);
        if (thumb != null) {
            helper.seekBar.setThumb(thumb);
        }

        // Unlike the thumb, the tick mark replaces any earlier one even when it is null, and the
        // old one's callback is cleared first so it can no longer invalidate this bar.
        Drawable tickMark = a.getDrawable(AppCompatStyleables.AppCompatSeekBar_tickMark);
        if (helper.tickMark != null) {
            helper.tickMark.setCallback(null);
        }
        helper.tickMark = tickMark;
        if (tickMark != null) {
            // With the bar as its callback, the tick mark can ask the bar to redraw.
            tickMark.setCallback(helper.seekBar);
            // The tick mark takes the bar's tint list and current drawable state so it matches the
            // bar from the start.
            LayoutDirections.setTintList(tickMark, ViewTints.getTintList(helper.seekBar));
            if (tickMark.isStateful()) {
                tickMark.setState(helper.seekBar.getDrawableState());
            }
            helper.applyTint();
        }
        helper.seekBar.invalidate();

        // The tint mode is converted from its int value, with the current mode as fallback, and
        // the flag records that the attribute was given.
        if (a.hasValue(AppCompatStyleables.AppCompatSeekBar_tickMarkTintMode)) {
            helper.tickMarkTintMode = TintModes.toMode(a.getInt(AppCompatStyleables.AppCompatSeekBar_tickMarkTintMode, -1), helper.tickMarkTintMode);
            helper.hasTintMode = true;
        }
        if (a.hasValue(AppCompatStyleables.AppCompatSeekBar_tickMarkTint)) {
            helper.tickMarkTintList = a.getColorStateList(AppCompatStyleables.AppCompatSeekBar_tickMarkTint);
            helper.hasTintList = true;
        }

        a.typedArray.recycle();
        // Tint is applied again because the call above ran before the tint mode and tint list were
        // read.
        helper.applyTint();
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        SeekBarHelper helper = this.helper;
        Drawable d = helper.tickMark;
        // Redraws only when the tick mark is stateful and setState reports that the new state
        // changed how it looks.
        if (d != null && d.isStateful() && d.setState(helper.seekBar.getDrawableState())) {
            helper.seekBar.invalidateDrawable(d);
        }
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        Drawable d = helper.tickMark;
        if (d != null) {
            // Finishes any state transition of the tick mark along with the bar's own drawables.
            d.jumpToCurrentState();
        }
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Tick marks are drawn after the bar, so they appear on top of it.
        helper.drawTickMarks(canvas);
    }
}
