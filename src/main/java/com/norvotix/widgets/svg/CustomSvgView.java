/*
 * Renders handwriting strokes parsed from SVG path data into square bitmaps, shows them through
 * setImageBitmap, and lets the user trace them by touch. The numeric mode picks the path through
 * the code: mode 1 draws two stroke lists side by side, mode 2 replays the strokes as growing
 * lines, and modes 3 to 5 draw a wide track and accept tracing. onSizeChanged must run first,
 * because init sizes the geometry and creates the bitmaps and canvases that every drawing method
 * reads. Tracing flows from onTouchEvent through processTouch into drawLine, and each release
 * verdict reaches PaintListener.
 */
package com.norvotix.widgets.svg;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.norvotix.finnish.R;
import com.norvotix.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import svgpath.SvgPath;
import svgpath.SvgPathParser;
import svgpath.SvgStroke;

public class CustomSvgView extends AppCompatImageView {

    // region Config & State

    /** Holder of the paint listener. */
    public PaintListenerHolder listenerHolder;

    /**
     * Scratch path that drawLine refills for each two-point segment; it stays null until
     * initPaints runs, and onTouchEvent ignores input while it is null.
     */
    public Path drawPath;
    /**
     * basePaint strokes the trace in paintColor; correctPaint and wrongPaint are copies of it with
     * only the colour changed, so width, caps and joins stay in step.
     */
    public Paint basePaint, correctPaint, wrongPaint;
    /**
     * mainCanvas wraps canvasBitmap and the other two wrap correctBitmap and wrongBitmap; drawLine
     * writes each segment to every non-null one, so a verdict can later lay the matching copy over
     * the main drawing.
     */
    public Canvas mainCanvas, correctCanvas, wrongCanvas;

    /**
     * Tolerance in pixels measured along the stroke. A press counts as at the start when the path
     * length before it is within this, and a release counts as at the end when the remaining
     * length is within this plus 50.
     */
    public int snapDistance = AppUtils.dpToPx(40.0F);
    /**
     * Set on the first ACTION_DOWN after init; that press fires onReset, and onStrokeEnd only
     * overlays a result bitmap while this is set.
     */
    public boolean hasStarted;
    /**
     * Set by onStrokeEnd. While it is set, ACTION_UP skips its verdict and the next ACTION_DOWN
     * calls resetView, so a finished drawing is cleared before new input.
     */
    public boolean finishedFlag;
    /**
     * Set on a press whose matched sample lies within snapDistance of the stroke start along its
     * length; completeStroke only checks the end while this holds.
     */
    public boolean nearStartFlag;
    /**
     * Set by completeStroke when the release lies close enough to the stroke end; cleared after
     * every ACTION_UP verdict.
     */
    public boolean completedStrokeFlag;

    /**
     * One list of sampled pixel positions per stroke, where index i matches strokes index i; touch
     * matching only uses the list at strokeIndex.
     */
    public final List<List<int[]>> pointLists = new ArrayList<>();
    /**
     * All samples of all strokes in one flat list. isNearPath tests against it, and
     * buildSamplePoints skips its work while it is non-empty.
     */
    public final List<int[]> samplePoints = new ArrayList<>();

    /**
     * Stroke being traced. ACTION_UP advances it, and once it reaches strokes.size() processTouch
     * ignores further input.
     */
    public int strokeIndex;
    public int pointIndex;
    /**
     * Cleared by processTouch as soon as one event can't be matched to the stroke; a release with
     * it false can't count as a correct stroke.
     */
    public boolean onTrack = true;
    /**
     * Index in the current stroke's point list where the next hit search starts, so matching moves
     * forward along the stroke instead of jumping back to earlier samples.
     */
    public int closestIndex;
    /**
     * Last drawn end point, which drawLine updates and the chaining helpers start from. A zero
     * coordinate is read as no point yet, so assigning a new array makes the next segment start at
     * the touch itself.
     */
    public int[] lastPoint = new int[2];

    // --- path data ---
    public Bitmap canvasBitmap, targetBitmap;
    /**
     * Created only for modes 3 to 5; they receive the trace in the correct and wrong colours, and
     * onStrokeEnd lays one of them over canvasBitmap.
     */
    public Bitmap correctBitmap, wrongBitmap;
    /**
     * The draw helpers set width, colour and style on these stroke objects in place, so each later
     * draw sees whatever the last helper set.
     */
    public java.util.List<SvgStroke> guideStrokes;
    public java.util.List<SvgStroke> strokes;
    /**
     * Shared scratch state read by drawPathSegment, together with currentPaint. Running animators
     * draw from these on every frame, so any helper that replaces them changes what the next frame
     * draws.
     */
    public SvgPath currentPath;

    // --- rendering & animation state ---
    public Paint currentPaint;
    /**
     * Stroke being animated in mode 2 and by the hand demo; the chained runnables advance it and
     * set it back to 0 after the last stroke.
     */
    public int currentIndex = 0;
    public int mode = 1;                        // 1 - both stroke sets side by side, 2 - animated strokes, 3..5 - tracing with different hints
    /**
     * Passes left in mode 2. Each finished pass with more than one left decrements it and
     * restarts, so 3 yields three passes, after which it goes back to 3.
     */
    public int loopsLeft = 1;

    // --- canvas geometry ---
    public final int scale = 1260;
    /**
     * Reference layout values in the same space as scale; init turns each one into pixels as
     * viewSize * value / 1260. For example, viewSize 630 gives markTop 30, markLeft 20 and
     * markRight 550.
     */
    public final int initialTop = 60;
    public final int initialLeft = 40;
    public final int initialRight = 1100;
    public final int initialBottom = 40;
    public final int initialMaxY = 1080;

    /**
     * Pixel versions of the reference values, used by combineBitmaps as scan bounds; they keep the
     * reference defaults until init sees a non-zero size.
     */
    public int markTop = 60;
    public int markLeft = 40;
    public int markRight = 1100;
    public int markBottom = 40;
    public int markMaxY = 1080;

    // --- animation tuning ---
    public final int durationFactor = 9;
    public float speedScale = 1.0F;             // multiplies the animation duration, 0.5 = twice as fast

    /**
     * Reference widths that init scales with the view: with viewSize 630, pathWidth becomes 69
     * (630 * 138 / 1260) and brushWidth becomes 26 (from 52).
     */
    public final int snapDistanceBase = 138;
    public final int baseBrushWidth = 52;
    public int pathWidth = snapDistanceBase;
    public int brushWidth = baseBrushWidth;
    public int guideWidth = 8;
    /**
     * Half-width of the hit box for touch matching, fixed at 69 pixels; unlike pathWidth, init
     * does not rescale it.
     */
    public int hitRadius = snapDistanceBase / 2;

    public DashPathEffect dashEffect = new DashPathEffect(new float[]{18f, 20f}, 0f);   // for dashed guides

    // --- colors ---
    public int guideColor = Color.parseColor("#CCC3CC");
    /**
     * These literal colours hold only until init, which reloads every colour from resources.
     */
    public int allPathColor = Color.parseColor("#564359");
    public int paintColor = Color.parseColor("#564359");
    public int directionsColor = Color.parseColor("#AC9DAD");
    public int correctColor = Color.parseColor("#D953DAB7");
    public int paintCorrectColor = Color.parseColor("#078532");
    public int paintWrongColor = Color.parseColor("#CE5555");

    // --- stroke animation ---
    public ValueAnimator strokeAnimator;

    // --- timers / guiding hand ---
    public Handler handler;
    /**
     * Handler and runnable that schedule the next stroke once the current animation has had time
     * to run; both are nulled when the callback is removed, so a removed step can't be posted
     * again.
     */
    public Runnable advanceRunnable;
    /**
     * Tutorial hand added to the activity content view by showHand; while it is non-null, a press
     * resets the view.
     */
    public ImageView handImage;

    // --- flags ---
    public boolean touchedPathFlag;
    /**
     * Set when showByMode runs before a size is known; onSizeChanged then replays the show. The
     * touchedPathFlag above becomes true once any press or move lands within hitRadius of a
     * sample.
     */
    public boolean pendingShow;

    // endregion

    // region Constructor & views

    public CustomSvgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // endregion

    // region Public API

    /** Cleans up everything that could leak: listeners, animations, bitmaps, timers. */
    public void releaseResources() {
        stopAnimations();                 // cancel ValueAnimator, Handler, remove hand

        setPaintListener(null);           // don't keep external references

        // recycle bitmaps
        if (canvasBitmap != null) {
            // Each bitmap is recycled and its field nulled; the drawing methods test these for
            // null, and init must run again to recreate them.
            canvasBitmap.recycle();
            canvasBitmap = null;
        }
        if (targetBitmap != null) {
            targetBitmap.recycle();
            targetBitmap = null;
        }
        if (correctBitmap != null) {
            correctBitmap.recycle();
            correctBitmap = null;
        }
        if (wrongBitmap != null) {
            wrongBitmap.recycle();
            wrongBitmap = null;
        }
        if (mainCanvas != null) {
            mainCanvas = null;
        }
        if (correctCanvas != null) {
            correctCanvas = null;
        }
        if (wrongCanvas != null) {
            wrongCanvas = null;
        }

        // strokeAnimator
        if (strokeAnimator != null) {
            // Nulling the animator drops its update listener, which holds a Canvas on the old
            // bitmap.
            strokeAnimator.cancel();
            strokeAnimator = null;
        }

        // lists
        if (guideStrokes != null) {
            // These are the same list objects the caller passed to a configure method, so clearing
            // empties the caller's lists too.
            guideStrokes.clear();
            guideStrokes = null;
        }
        if (strokes != null) {
            strokes.clear();
            strokes = null;
        }

        // holder
        if (listenerHolder != null) {
            listenerHolder = null;
        }

        if (drawPath != null) {
            drawPath = null;
        }
    }


    /** Mode 1: draws both stroke lists side by side. */
    public void configureTracing(List<SvgStroke> guides, List<SvgStroke> voiceStrokes) {
        // Only stores state. Nothing is drawn until showByMode, and init allocates per-mode
        // bitmaps, for example targetBitmap only in mode 1, so the mode should be set before init
        // runs.
        mode = 1;
        this.guideStrokes = guides;
        this.strokes = voiceStrokes;
    }

    /** Mode 2: animated strokes, repeated three times. */
    public void configureGuided(List<SvgStroke> guides, List<SvgStroke> voiceStrokes) {
        mode = 2;
        this.guideStrokes = guides;
        this.strokes = voiceStrokes;
        // Counts full passes of animateStrokeSequence; its runnable decrements this value.
        loopsLeft = 3;
    }

    /** Sets the listener for drawing events. */
    public void setPaintListener(PaintListener listener) {
        // Goes through getListenerWork, so the holder is created on first use even when the
        // listener passed in is null.
        getListenerWork().listener = listener;
    }

    /** Sets the given mode with both stroke lists. */
    public void configureWithMode(int newMode, List<SvgStroke> guides, List<SvgStroke> voiceStrokes) {
        // Unlike configureGuided, this leaves loopsLeft unchanged.
        mode = newMode;
        this.guideStrokes = guides;
        this.strokes = voiceStrokes;
    }

    // endregion

    // region View lifecycle

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bitmap.createBitmap rejects a zero size, so init waits for a real height. Only the
        // height is used, and every bitmap is height by height.
        if (h > 0) {
            new StringBuilder().append("onSizeChanged: ").append(h);
            viewSize = h;
            init();

            if (pendingShow) {             // if showByMode() was called before size was known
                pendingShow = false;
                showByMode();
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // heavy drawing is pre-rendered in bitmaps
    }

    // endregion

    // region Rendering & animation entry points

    /** Show depending on mode. */
    public void showByMode() {
        new StringBuilder().append("show: ").append(viewSize);
        // Before the first size, the request is stored in pendingShow and replayed by
        // onSizeChanged; a mode outside 1 to 5 draws nothing.
        if (viewSize > 0) {
            switch (mode) {
                case 1:
                    renderStrokes();
                    break;
                case 2:
                    drawAllGuides();
                    break;
                case 3:
                    showAnnotatedStrokes();
                    break;
                case 4:
                    showColoredStrokes();
                    break;
                case 5:
                    showStrokesOnly();
                    break;
            }
        } else {
            pendingShow = true;
        }
    }

    public void restartForMode2() {
        new StringBuilder().append("start: ").append(viewSize);
        // Only mode 2 with a known size animates; any other case does nothing.
        if (mode == 2) {
            if (viewSize > 0) {
                animateStrokeSequence();
            }
        }
    }

    public void showHand() {
        // getContentView casts the context to Activity, so the view must sit inside an Activity;
        // without a window, nothing happens.
        ViewGroup contentView = getContentView();
        if (contentView != null) {
            // The hand is created only once, and later calls just restart the stroke animation. It
            // starts at the view's screen location plus viewSize on both axes, the bottom-right
            // corner of the square area, and animateCurrentStroke then moves it to the first
            // stroke.
            if (handImage == null) {
                handImage = new ImageView(getContext());
                handImage.setImageResource(R.drawable.tut_hand);
                contentView.addView(handImage, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                handImage.animate().alpha(1.0F).setDuration(250L).start();
                int[] location = AppUtils.getLocationOnScreen((Activity) getContext(), this);
                handImage.animate().x(location[0] + viewSize).setDuration(0L).start();
                handImage.animate().y(location[1] + viewSize).setDuration(0L).start();
            }
            animateCurrentStroke();
        }
    }

    public void resetView() {
        // Pending chaining is cancelled first, so an old runnable can't advance currentIndex after
        // the reset. init then creates fresh bitmaps and clears tracing state, and showByMode
        // redraws the mode's base picture.
        if ((strokeAnimator != null) && strokeAnimator.isRunning()) {
            strokeAnimator.cancel();
        }
        strokeAnimator = null;
        if ((handler != null) && (advanceRunnable != null)) {
            handler.removeCallbacks(advanceRunnable);
            handler = null;
            advanceRunnable = null;
        }

        currentIndex = 0;

        init();

        showByMode();
    }

    // endregion

    // region Measure, layout, geometry

    private ViewGroup getContentView() {
        // Returns the android.R.id.content layout of the activity window, where the hand image is
        // placed above the screen content; returns null when the activity has no window.
        Activity act = (Activity) getContext();
        Window window = act.getWindow();
        if (window != null) {
            ViewGroup root = (ViewGroup) window.getDecorView();
            return root.findViewById(android.R.id.content);
        }
        return null;
    }

    private PaintListenerHolder getListenerWork() {
        // Lazily creates the single holder that setPaintListener writes into.
        if (listenerHolder != null) {
            return listenerHolder;
        }
        listenerHolder = new PaintListenerHolder();
        return listenerHolder;
    }

    // endregion

    // region Touch handling (drawing)

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // drawPath only exists after init, so events that arrive before the first size are
        // consumed without effect.
        if (drawPath == null) return true;
        if (mode == 3 || mode == 4 || mode == 5) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            new StringBuilder().append(event.getAction()).append(" ").append(x).append(" ").append(y).append(" ").append(getX()).append(" ").append(getY()).append(" ").append(scale).append(" ").append(viewSize);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    // A press after a finished attempt, or during the hand demo, first clears the
                    // drawing; stopAnimations then removes the hand and any running animation.
                    if (finishedFlag || (handImage != null)) {
                        resetView();
                    }
                    stopAnimations();

                    if (!hasStarted) {
                        if ((listenerHolder != null) && (listenerHolder.listener != null)) {
                            listenerHolder.listener.onReset();
                        }
                        hasStarted = true;
                    }

                    // A fresh wrong layer on each press means that a failure overlay shows only
                    // the segments drawn since this press, while the correct layer keeps
                    // everything since init.
                    wrongBitmap = Bitmap.createBitmap(viewSize, viewSize, Bitmap.Config.ARGB_4444);

                    wrongCanvas = new Canvas(wrongBitmap);

                    // Matching restarts at the start of the current stroke, and the segment chain
                    // restarts at the touch point.
                    closestIndex = 0;
                    lastPoint = new int[2];

                    if (!touchedPathFlag) {
                        if (isNearPath(x, y)) {
                            touchedPathFlag = true;
                        }
                    }
                    processTouch(event.getAction(), x, y);
                    new StringBuilder().append("x: ").append(x).append(", y:").append(y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!touchedPathFlag) {
                        if (isNearPath(x, y)) {
                            touchedPathFlag = true;
                        }
                    }
                    processTouch(event.getAction(), x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    // The release is matched first, so completeStroke can still set
                    // completedStrokeFlag before the verdict below.
                    processTouch(event.getAction(), x, y);
                    drawPath.reset();
                    lastPoint = new int[2];
                    closestIndex = 0;
                    pointIndex = 0;
                    // Verdict on each release. The last stroke, traced from start to end without
                    // leaving the path, ends in success. A first-stroke release that never came
                    // near any path discards the attempt. A good stroke, or a gesture that never
                    // touched a path, moves on to the next stroke. Anything else ends in failure.
                    // strokeIndex is incremented before onStrokeEnd(true), so drawCombinedStroke
                    // then draws every stroke.
                    if (!finishedFlag) {
                        if ((strokeIndex == (strokes.size() - 1)) && nearStartFlag && completedStrokeFlag && onTrack) {
                            strokeIndex += 1;
                            onStrokeEnd(true);
                        } else if ((strokeIndex == 0) && !nearStartFlag && !completedStrokeFlag && !touchedPathFlag) {
                            resetView();
                        } else if ((nearStartFlag && completedStrokeFlag && onTrack) || !touchedPathFlag) {
                            strokeIndex += 1;
                        } else {
                            onStrokeEnd(false);
                        }

                        // Per-stroke flags restart for the next gesture.
                        nearStartFlag = false;
                        completedStrokeFlag = false;
                        onTrack = true;
                    }
                    new StringBuilder().append("x: ").append(x).append(", y:").append(y);
                    break;
                default:
                    return false;
            }
            invalidate();
        } else if (mode == 2) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // In mode 2 a tap halves every later duration through computeDuration; the value
                // returns to 1 when a pass ends.
                speedScale = 0.5F;
            }
        }

        // Handled events return true so the view keeps receiving the rest of the gesture; unknown
        // actions in tracing modes return false above.
        return true;
    }

    // endregion

    // region Helpers

    public final void drawStrokeToTouch(List<int[]> points, int startX, int startY, int[] touchPoint) {
        // Starts from the last drawn point, or from (startX, startY) when none is set. With a
        // point list, both ends are looked up by exact coordinates. When both are found, the
        // samples between them are drawn in order so the trace follows the curve; otherwise a
        // straight line joins the start and touchPoint. A start index after the end index draws
        // nothing. With no list, the line goes to (startX, startY), the raw touch.
        int sx = (lastPoint[0] != 0) ? lastPoint[0] : startX;
        int sy = (lastPoint[1] != 0) ? lastPoint[1] : startY;
        if (points != null) {
            int startIndex = -1;
            int endIndex = -1;
            for (int i = 0; i < points.size(); i++) {
                if ((sx == points.get(i)[0]) && (sy == points.get(i)[1])) {
                    startIndex = i;
                }
                if ((touchPoint[0] == points.get(i)[0]) && (touchPoint[1] == points.get(i)[1])) {
                    endIndex = i;
                }
                if ((startIndex != -1) && (endIndex != -1)) {
                    break;
                }
            }
            if ((startIndex != -1) && (endIndex != -1)) {
                lastPoint[0] = sx;
                lastPoint[1] = sy;
                // Each drawLine moves lastPoint to the sample just drawn, so successive calls form
                // one connected polyline.
                for (int i = startIndex; i <= endIndex; i++) {
                    drawLine(lastPoint[0], lastPoint[1], points.get(i)[0], points.get(i)[1]);
                }
            } else {
                drawLine(sx, sy, touchPoint[0], touchPoint[1]);
            }
        } else {
            drawLine(sx, sy, startX, startY);
        }
    }

    public final void completeStroke(List<int[]> points, int[] endPoint) {
        // Only a stroke that began near its start can be completed. measureProgress returns the
        // length before the release and the total length: a total of 500 with 440 before leaves
        // 60, which is accepted when snapDistance + 50 is at least 60. A stroke whose samples are
        // all the same point, such as a dot, is accepted whatever the distance. On success the
        // whole stroke is redrawn sample by sample.
        if (nearStartFlag) {
            float[] progress = measureProgress(points, endPoint);
            if ((progress[1] - progress[0] <= snapDistance + 50) || allPointsSame(points)) {
                completedStrokeFlag = true;
                // Resetting lastPoint makes the first redrawn segment a dot on the first sample,
                // so the redraw doesn't join from the release position.
                lastPoint = new int[2];
                for (int i = 0; i < points.size(); i++) {
                    int[] p = points.get(i);
                    int sx = (lastPoint[0] != 0) ? lastPoint[0] : p[0];
                    int sy = (lastPoint[0] != 0) ? lastPoint[1] : p[1];
                    drawLine(sx, sy, p[0], p[1]);
                    new StringBuilder().append(lastPoint[0]).append(" ").append(p[0]);
                }
            }
        }
    }

    public final int distanceBetween(int x1, int y1, int x2, int y2) {
        // Euclidean distance truncated to int: (0,0) to (3,4) gives 5, and (0,0) to (1,1) gives 1.
        int dx = x1 - x2;
        int dy = y1 - y2;
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    public final int findNearestIndex(List<int[]> points, int[] touchPoint, int offset) {
        // Refines a hit at offset into a sample further along the stroke. distance is how far the
        // touch is from the sample at offset. prev and next are the first samples, scanning
        // backward and then forward from offset, that lie at least that far from it. A touch
        // exactly on the sample gives distance 0, so both become that sample itself.
        int[] current = points.get(offset);
        int[] prev = new int[2];
        int[] next = new int[2];
        float distance = distanceBetween(current[0], current[1], touchPoint[0], touchPoint[1]);
        for (int i = offset; i >= 0; i--) {
            if (!(distanceBetween(current[0], current[1], points.get(i)[0], points.get(i)[1]) >= distance)) {
                continue;
            }
            prev = points.get(i);
            break;
        }
        for (int i = offset; i < points.size(); i++) {
            if (!(distanceBetween(current[0], current[1], points.get(i)[0], points.get(i)[1]) >= distance)) {
                continue;
            }
            next = points.get(i);
            break;
        }
        // A neighbour left at x 0 counts as not found and is mirrored from the other neighbour
        // through current; for example, current (50,50) and next (60,50) give prev (40,50).
        if (prev[0] == 0) {
            prev[0] = current[0] * 2 - next[0];
            prev[1] = current[1] * 2 - next[1];
        }
        if (next[0] == 0) {
            next[0] = current[0] * 2 - prev[0];
            next[1] = current[1] * 2 - prev[1];
        }
        // newDistance shrinks from the current-to-next spacing as the touch moves away from next,
        // scaled by hitRadius squared over 2 (2380.5 for 69). With spacing 10 and the touch 238
        // from next, newDistance is about 10 - 0.1 * 10 = 9.
        int distanceNext = distanceBetween(touchPoint[0], touchPoint[1], next[0], next[1]);
        float distanceCurrentNext = distanceBetween(current[0], current[1], next[0], next[1]);
        float hitRadiusCurrentNext = hitRadius * hitRadius / 2f;
        float newDistance = distanceCurrentNext - (distanceNext / hitRadiusCurrentNext) * distanceCurrentNext;
        // Returns the first sample from offset whose distance from current reaches newDistance.
        // When none does, it falls back to closestIndex, and the result is clamped to the last
        // index.
        int i = offset;
        for (; ; i++) {
            if (i >= points.size()) {
                i = -1;
                break;
            }
            if (distanceBetween(current[0], current[1], points.get(i)[0], points.get(i)[1]) >= newDistance) {
                break;
            }
        }
        return Math.min(points.size() - 1, (i == -1) ? closestIndex : i);
    }

    public final float[] measureProgress(List<int[]> points, int[] touchPoint) {
        // Walks the samples and sums the segment lengths. progress stops growing at the first
        // sample inside a 5-pixel box around touchPoint and keeps the length up to the sample
        // before it; with no such sample, progress equals the total. For example, samples (10,0),
        // (20,0), (30,0) with touch (20,0) give [0, 20].
        float[] result = new float[2];
        float[] prev = new float[2];
        float current = 0f;
        float progress = 0f;
        boolean stop = false;
        for (int[] point : points) {
            // prev starts at 0, so the first sample adds no length; any later sample with x at or
            // below 0 also restarts from itself.
            if (prev[0] <= 0) {
                prev[0] = point[0];
                prev[1] = point[1];
            }
            current = (float) (current + Math.sqrt(Math.pow(point[0] - prev[0], 2) + Math.pow(point[1] - prev[1], 2)));
            if ((touchPoint[0] < point[0] + 5) && (touchPoint[0] > point[0] - 5)
                    && (touchPoint[1] < point[1] + 5) && (touchPoint[1] > point[1] - 5)) {
                stop = true;
            }
            if (!stop) {
                progress = current;
            }
            prev[0] = point[0];
            prev[1] = point[1];
        }
        result[0] = progress;
        result[1] = current;

        new StringBuilder().append("p: ").append(progress / current).append(", max: ").append(current).append(", current: ").append(progress).append(", toEnd: ").append(current - progress);

        return result;
    }

    public final void processTouch(int action, int x, int y) {
        // Does nothing before sampling, or once strokeIndex has moved past the last stroke.
        if (pointLists != null && !pointLists.isEmpty() && strokeIndex < pointLists.size()) {
            int[] point = {0, 0};
            boolean valid = false;
            int limit = closestIndex;
            // Scans forward from closestIndex for the first sample within hitRadius, measured as a
            // true distance rather than isNearPath's square box, then lets findNearestIndex move
            // it ahead. During the scan, closestIndex trails the scanned index, so the next event
            // resumes just behind the last miss.
            while (limit < pointLists.get(strokeIndex).size()) {
                point = pointLists.get(strokeIndex).get(limit);
                if (distanceBetween(x, y, point[0], point[1]) <= hitRadius) {
                    int nearest = findNearestIndex(pointLists.get(strokeIndex), new int[]{x, y}, limit);
                    point = pointLists.get(strokeIndex).get(nearest);
                    valid = true;
                    break;
                }
                closestIndex = (limit > 0) ? (limit - 1) : 0;
                if (closestIndex > pointLists.get(strokeIndex).size() - 1) {
                    closestIndex = pointLists.get(strokeIndex).size() - 1;
                }
                limit++;
            }
            // With no hit, the touch is accepted only while still on track, near some sample, and
            // within snapDistance of the stroke's first sample, which lets a press just before the
            // start snap to it. The search restarts at the first sample in every case.
            if (!valid) {
                valid = onTrack && isNearPath(x, y);
                closestIndex = 0;
                point = pointLists.get(strokeIndex).get(closestIndex);
                if (valid) {
                    valid = (float) Math.sqrt(Math.pow(x - point[0], 2) + Math.pow(y - point[1], 2)) <= snapDistance;
                }
            }
            // A press starts the trace, filling in from the start when it is close to it. A move
            // extends the trace along the samples, and a release tries to complete the stroke.
            if (valid) {
                if (action == MotionEvent.ACTION_DOWN) {
                    drawFollowingPoints(pointLists.get(strokeIndex), point);
                } else if (action == MotionEvent.ACTION_UP) {
                    completeStroke(pointLists.get(strokeIndex), point);
                } else {
                    drawStrokeToTouch(pointLists.get(strokeIndex), x, y, point);
                }
            } else {
                // An unmatched touch draws a raw line from the last point, and the stroke is then
                // marked off track for its verdict.
                drawStrokeToTouch(null, x, y, point);
            }
            if (!valid) {
                onTrack = false;
            }
        }
    }

    public final void drawFollowingPoints(List<int[]> points, int[] touchPoint) {
        // A press within snapDistance of the start, measured along the stroke, fills in the stroke
        // from its first sample up to the press, so a small miss at the start leaves no gap. A
        // press further on, or with progress 0, only draws a dot at the matched sample.
        float[] progress = measureProgress(points, touchPoint);
        nearStartFlag = progress[0] <= snapDistance;
        float distance = 0f;
        if ((progress[0] <= 0) || (progress[0] > snapDistance)) {
            drawLine(touchPoint[0], touchPoint[1], touchPoint[0], touchPoint[1]);
            return;
        }
        int[] prev = points.get(0);
        for (int i = 0; i < points.size(); i++) {
            int[] p = points.get(i);
            int sx = (lastPoint[0] != 0) ? lastPoint[0] : p[0];
            int sy = (lastPoint[0] != 0) ? lastPoint[1] : p[1];
            new StringBuilder().append(sx).append(" ").append(sy).append(" ").append(p[0]).append(" ").append(p[1]);
            drawLine(sx, sy, p[0], p[1]);
            distance = (float) (distance + Math.sqrt(Math.pow(prev[0] - p[0], 2) + Math.pow(prev[1] - p[1], 2)));
            prev = points.get(i);
            // Stops once the summed length passes the press position, so the sample just beyond it
            // is still drawn.
            if (progress[0] < distance) {
                break;
            }
        }
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        // Skips drawing before initPaints and after releaseResources. Each segment replaces the
        // contents of drawPath, so only one segment is stroked per call; the round caps make
        // touching segments look continuous.
        if ((drawPath == null) || (mainCanvas == null) || (basePaint == null)) {
            return;
        }
        drawPath.reset();
        drawPath.moveTo(x1, y1);
        drawPath.lineTo(x2, y2);
        mainCanvas.drawPath(drawPath, basePaint);
        if ((correctCanvas != null) && (correctPaint != null)) {
            correctCanvas.drawPath(drawPath, correctPaint);
        }
        if ((wrongCanvas != null) && (wrongPaint != null)) {
            wrongCanvas.drawPath(drawPath, wrongPaint);
        }
        if (lastPoint != null) {
            lastPoint[0] = x2;
            lastPoint[1] = y2;
        }
    }

    /**
     * Samples each stroke at every whole pixel of the scaled length, taking positions on the
     * scaled path. This runs only while samplePoints is empty, so it
     * runs once per view. pointLists index i matches strokes index i.
     */
    public final void buildSamplePoints() {
        if ((viewSize > 0) && samplePoints.isEmpty()) {
            // One reused SvgStroke carries only the path data, which is the only field buildPath
            // reads.
            SvgStroke style = new SvgStroke();

            for (int i = 0; i < strokes.size(); i++) {
                style.pathData = strokes.get(i).pathData;
                SvgPath path = buildPath(style);
                PathMeasure measure = new PathMeasure(path.path, false);

                List<int[]> tempList = new ArrayList<>();

                // Takes one sample per pixel of path.length; the int casts drop fractions, so
                // neighbouring samples can share coordinates.
                for (int j = 0; j < path.length; j++) {
                    float[] pos = new float[2];
                    measure.getPosTan(j, pos, null);

                    samplePoints.add(new int[]{(int) pos[0], (int) pos[1]});
                    tempList.add(new int[]{(int) pos[0], (int) pos[1]});

                    new StringBuilder().append(i).append(" ").append((int) pos[0]).append(" ").append((int) pos[1]);
                }
                pointLists.add(tempList);
            }
        }
    }

    public final boolean isNearPath(float x, float y) {
        // Uses a square of side 2 * hitRadius around every sample of every stroke, not only the
        // current one; it returns false while nothing has been sampled.
        for (int[] pt : samplePoints) {
            new StringBuilder().append(x).append(" ").append(pt[0]).append(" | ").append(y).append(" ").append(pt[1]).append(" ").append(samplePoints.size()).append(" ").append(hitRadius);
            if ((x < pt[0] + hitRadius && x > pt[0] - hitRadius) && (y < pt[1] + hitRadius && y > pt[1] - hitRadius)) {
                return true;
            }
        }
        return false;
    }

    public final boolean allPointsSame(List<int[]> points) {
        // Returns true only for a non-empty list whose samples all equal the first one, as with a
        // dot-shaped stroke.
        if ((points == null) || points.isEmpty()) return false;

        int[] p1 = points.get(0);
        for (int[] p : points) {
            new StringBuilder().append(p[0]).append(" ").append(p[1]);
            if ((p1[0] != p[0]) || (p1[1] != p[1])) return false;
        }
        return true;
    }

    public final void renderStrokes() {
        // Mode 1: both lists are drawn in allPathColor at brushWidth, the guides into canvasBitmap
        // and the strokes into targetBitmap. combineBitmaps then places them side by side in a
        // bitmap twice viewSize wide, which replaces canvasBitmap.
        if ((viewSize <= 0) || (guideStrokes == null) || (strokes == null) || (canvasBitmap == null) || (targetBitmap == null)) {
            return;
        }

        drawStrokesWithWidth(guideStrokes, canvasBitmap, brushWidth);
        drawStrokesWithWidth(strokes, targetBitmap, brushWidth);

        // Combining looks for drawn pixels in both bitmaps, so it runs only when both lists have
        // strokes.
        if (!guideStrokes.isEmpty() && !strokes.isEmpty()) {
            canvasBitmap = combineBitmaps(canvasBitmap, targetBitmap);
        }

        if (canvasBitmap != null) {
            setImageBitmap(canvasBitmap);
        }
    }

    public final void animateStrokeSequence() {
        // Plays strokes[currentIndex] as a growing line over canvasBitmap; after the same
        // duration, the runnable moves on to the next stroke. The stroke object itself is restyled
        // to the trace width and colour.
        if ((guideStrokes == null) || (strokes == null) || (canvasBitmap == null) || (currentIndex >= strokes.size())) {
            return;
        }

        Canvas canvas = new Canvas(canvasBitmap);
        strokes.get(currentIndex).setWidth(brushWidth);
        strokes.get(currentIndex).setStyle(Paint.Style.STROKE);
        strokes.get(currentIndex).setColor(paintColor);

        setupPaint(strokes.get(currentIndex));

        currentPath = buildPath(strokes.get(currentIndex));

        long duration = computeDuration(currentPath);
        new StringBuilder().append(currentIndex).append(" ").append(currentPath.length).append(" ").append(strokes.size()).append(" ").append(duration);

        if ((strokeAnimator != null) && strokeAnimator.isRunning()) {
            strokeAnimator.cancel();
        }

        this.strokeAnimator = ValueAnimator.ofFloat(0f, 1f);
        // Each frame draws a longer prefix of the path on top of the earlier frames, so the line
        // grows without clearing the canvas.
        this.strokeAnimator.addUpdateListener(animation -> {
            float current = (Float) animation.getAnimatedValue();
            drawPathSegment(canvas, current, false);
            if (this.canvasBitmap != null) {
                this.setImageBitmap(this.canvasBitmap);
            }
        });

        this.strokeAnimator.setInterpolator(new LinearInterpolator());
        this.strokeAnimator.setDuration(duration);
        this.strokeAnimator.start();

        // Drops any pending step, so only one chain advances currentIndex.
        if ((handler != null) && (advanceRunnable != null)) {
            handler.removeCallbacks(advanceRunnable);
            handler = null;
            advanceRunnable = null;
        }

        handler = new Handler();
        advanceRunnable = new Runnable() {
            @Override
            public void run() {
                // After the last stroke, the speed boost from a tap ends and the index restarts.
                // While passes remain, resetView redraws the guides and the sequence plays again.
                if (currentIndex + 1 < strokes.size()) {
                    currentIndex++;
                    animateStrokeSequence();
                } else {
                    speedScale = 1.0f;
                    currentIndex = 0;
                    if (loopsLeft > 1) {
                        loopsLeft--;
                        resetView();
                        restartForMode2();
                    } else {
                        loopsLeft = 3; // reset the loop count
                    }
                }
            }
        };

        handler.postDelayed(advanceRunnable, duration);
    }

    public final void animateCurrentStroke() {
        // Hand-guided demo that needs handImage from showHand. Over 500 ms the hand glides to the
        // stroke start while pulsing, then follows the tip as the stroke draws; the animator's 500
        // ms start delay matches that move. Screen offsets from AppUtils.getLocationOnScreen are
        // added to positions in bitmap coordinates.
        if ((strokes == null) || (canvasBitmap == null) || (handImage == null)) {
            return;
        }
        Canvas canvas = new Canvas(canvasBitmap);
        strokes.get(currentIndex).setWidth(brushWidth);
        strokes.get(currentIndex).setStyle(Paint.Style.STROKE);
        strokes.get(currentIndex).setColor(paintColor);
        setupPaint(strokes.get(currentIndex));
        currentPath = buildPath(strokes.get(currentIndex));

        long duration = computeDuration(currentPath);

        if ((strokeAnimator != null) && strokeAnimator.isRunning()) {
            strokeAnimator.cancel();
        }

        int[] trueH = AppUtils.getLocationOnScreen((Activity) getContext(), this);

        PathMeasure measure = new PathMeasure(currentPath.path, false);
        float[] tempPos = new float[]{0.0F, 0.0F};
        measure.getPosTan(0.0F, tempPos, null);

        handImage.animate().x(tempPos[0] + trueH[0]).setDuration(500).start();
        handImage.animate().y(tempPos[1] + trueH[1]).setDuration(500).setInterpolator(new DecelerateInterpolator()).start();

        // Grows to 110% around the centre over 250 ms and reverses once, a 500 ms pulse.
        Animation scaleUp = new ScaleAnimation(1.0F, 1.1F, 1.0F, 1.1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        scaleUp.setDuration(250L);
        scaleUp.setRepeatCount(1);
        scaleUp.setRepeatMode(Animation.REVERSE);
        handImage.startAnimation(scaleUp);

        strokeAnimator = ValueAnimator.ofFloat(0F, 1F);
        strokeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();

                // drawPathSegment returns the point at the drawn length, the tip of the line, and
                // the hand is moved there on every frame.
                float[] pos = drawPathSegment(canvas, progress, false);
                if (CustomSvgView.this.canvasBitmap != null) {
                    CustomSvgView.this.setImageBitmap(CustomSvgView.this.canvasBitmap);
                }

                pos[0] += trueH[0];
                pos[1] += trueH[1];
                if (CustomSvgView.this.handImage != null) {
                    CustomSvgView.this.handImage.animate().x(pos[0]).setDuration(0L).start();
                    CustomSvgView.this.handImage.animate().y(pos[1]).setDuration(0L).start();
                    new StringBuilder().append(" ").append(pos[0]).append(" ").append(pos[1]);
                }
            }
        });
        strokeAnimator.setInterpolator(new LinearInterpolator());
        strokeAnimator.setDuration(duration);
        strokeAnimator.setStartDelay(500L);
        strokeAnimator.start();

        if ((handler != null) && (advanceRunnable != null)) {
            handler.removeCallbacks(advanceRunnable);
            handler = null;
            advanceRunnable = null;
        }

        handler = new Handler();
        advanceRunnable = new Runnable() {
            @Override
            public void run() {
                if (currentIndex + 1 < strokes.size()) {
                    currentIndex++;
                    CustomSvgView.this.animateCurrentStroke();
                } else {

                    // After the last stroke, the hand slides back to the corner and stopAnimations
                    // removes it 500 ms later, while resetView clears the drawing at once.
                    if (handImage != null) {
                        handImage.animate().x((trueH[0] + viewSize))
                                .setDuration(500)
                                .start();

                        handImage.animate().y((trueH[1] + viewSize))
                                .setDuration(500)
                                .start();

                        long DELAY_MS = 500;

                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                stopAnimations();

                            }
                        }, DELAY_MS);
                    }

                    // All strokes are finished - reset the view.
                    CustomSvgView.this.resetView();
                }
            }
        };

        // Waits for the 500 ms start delay plus the drawing time before starting the next stroke.
        handler.postDelayed(advanceRunnable, duration + 500);
    }

    public final void stopAnimations() {
        // Cancels the stroke animation, drops any pending step, and removes the hand; handImage is
        // nulled even when no content view exists.
        if (strokeAnimator != null) {
            strokeAnimator.cancel();
        }
        if ((handler != null) && (advanceRunnable != null)) {
            handler.removeCallbacks(advanceRunnable);
            handler = null;
            advanceRunnable = null;
        }
        ViewGroup vg = getContentView();
        if ((vg != null) && (handImage != null)) {
            vg.removeView(handImage);
        }
        handImage = null;
    }

    public final void initPaints() {
        // init calls this after reading colours from resources and scaling brushWidth, so the
        // paints pick up the final values.
        drawPath = new Path();

        basePaint = new Paint();
        basePaint.setColor(paintColor);
        basePaint.setAntiAlias(true);
        basePaint.setStrokeWidth(brushWidth);
        basePaint.setStyle(Paint.Style.STROKE);
        basePaint.setStrokeJoin(Paint.Join.ROUND);
        basePaint.setStrokeCap(Paint.Cap.ROUND);

        // The Paint copy constructor keeps width, style, caps and joins, so only the colour
        // differs.
        this.correctPaint = new Paint(this.basePaint);
        this.correctPaint.setColor(this.paintCorrectColor);
        this.wrongPaint = new Paint(this.basePaint);
        this.wrongPaint.setColor(this.paintWrongColor);
    }

    public final void init() {
        // Scaling by viewSize / 1260 maps the reference layout to pixels; with a zero size the
        // marks keep their earlier values.
        if (viewSize > 0) {
            markTop = (int) (viewSize * ((float) initialTop / scale));
            markBottom = (int) (viewSize * ((float) initialBottom / scale));
            markMaxY = (int) (viewSize * ((float) initialMaxY / scale));
            markLeft = (int) (viewSize * ((float) initialLeft / scale));
            markRight = (int) (viewSize * ((float) initialRight / scale));
            pathWidth = (int) (viewSize * ((float) snapDistanceBase / scale));
            brushWidth = (int) (viewSize * ((float) baseBrushWidth / scale));
        }

        new StringBuilder().append(viewSize).append(" ").append(markBottom).append(" ").append(markMaxY).append(" ").append(markLeft).append(" ").append(markRight);

        // Resource colours replace the defaults on every init, before initPaints reads paintColor.
        guideColor = getResources().getColor(R.color.svg_background_color);
        allPathColor = getResources().getColor(R.color.svg_paint_all_color);
        paintColor = getResources().getColor(R.color.svg_paint_color);
        directionsColor = getResources().getColor(R.color.svg_directions_color);
        correctColor = getResources().getColor(R.color.svg_correct_color);
        paintCorrectColor = getResources().getColor(R.color.svg_paint_correct_color);
        paintWrongColor = getResources().getColor(R.color.svg_paint_wrong_color);

        // Each call creates new bitmaps, which discards any earlier drawing. The mode at this
        // moment decides which extra layers exist.
        canvasBitmap = Bitmap.createBitmap(viewSize, viewSize, Bitmap.Config.ARGB_4444);

        if (mode == 1) {
            targetBitmap = Bitmap.createBitmap(viewSize, viewSize, Bitmap.Config.ARGB_4444);
        }

        if (mode == 3 || mode == 4 || mode == 5) {
            correctBitmap = Bitmap.createBitmap(viewSize, viewSize, Bitmap.Config.ARGB_4444);
            wrongBitmap = Bitmap.createBitmap(viewSize, viewSize, Bitmap.Config.ARGB_4444);

            correctCanvas = new Canvas(correctBitmap);
            wrongCanvas = new Canvas(wrongBitmap);
        }

        mainCanvas = new Canvas(canvasBitmap);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        initPaints();
        // Tracing restarts at the first stroke. samplePoints and pointLists are left as they are,
        // so samples from the first build are reused.
        hasStarted = false;
        finishedFlag = false;
        nearStartFlag = false;
        completedStrokeFlag = false;

        strokeIndex = 0;
        pointIndex = 0;
        touchedPathFlag = false;
    }

    public final void setupPaint(SvgStroke voice) {
        // Builds a new paint from the stroke's style, width and colour; a width of 0 or less
        // leaves the default, and a null stroke gives an anti-aliased default paint.
        currentPaint = new Paint();
        currentPaint.setAntiAlias(true);
        if (voice != null) {
            currentPaint.setStyle(voice.style);
            if (voice.width > 0) {
                currentPaint.setStrokeWidth(voice.width);
            }
            currentPaint.setColor(voice.color);
            currentPaint.setStrokeCap(Paint.Cap.ROUND);
            currentPaint.setStrokeJoin(Paint.Join.ROUND);
        }
    }

    public final void drawStrokesWithWidth(List<SvgStroke> list, Bitmap bmp, int brushWidth) {
        // Uses the allPathColor field as the colour.
        drawStrokes(list, bmp, allPathColor, brushWidth);
    }

    public final void drawStrokes(List<SvgStroke> list, Bitmap bmp, int allPathColor, int brushWidth) {
        // Restyles each stroke and draws it in full (progress 1) on a canvas over bmp. Style isn't
        // set here, so each stroke keeps its own. currentPath and currentPaint end up holding the
        // last stroke.
        if (bmp != null) {
            Canvas canvas = new Canvas(bmp);
            for (int in = 0; in < list.size(); in++) {
                list.get(in).setWidth(brushWidth);
                list.get(in).setColor(allPathColor);
                this.setupPaint(list.get(in));
                this.currentPath = this.buildPath(list.get(in));
                this.drawPathSegment(canvas, 1F, false);
            }
        }
    }

    /**
     * length is the longest single contour, measured after the path is scaled by viewSize / 1260
     * and without forcing contours closed. So length is the drawn pixel length.
     */
    public final SvgPath buildPath(SvgStroke voice) {
        SvgPath custom = new SvgPath();
        // A null stroke returns a new SvgPath without parsing anything.
        if (voice != null) {
            custom.path = SvgPathParser.parse(voice.pathData);

            Matrix matrix = new Matrix();
            // For example, viewSize 630 gives a factor of 0.5, so a point at (1260, 630) maps to
            // (630, 315).
            float scaleFactor = (float) (viewSize) / (float) scale;
            matrix.setScale(scaleFactor, scaleFactor);
            custom.path.transform(matrix);

            PathMeasure tempMeasure = new PathMeasure(custom.path, false);
            float temp = 0F;
            // The do-while measures the first contour before nextContour moves on; length keeps
            // the largest value, starting from the field's current one.
            do {
                temp = (float) Math.max(custom.length, tempMeasure.getLength());
                custom.length = temp;
            } while (tempMeasure.nextContour());
        }
        return custom;
    }

    /**
     * Creates a dash of the given length followed by a gap as long as the current path,
     * so that only the first part of the path is drawn.
     */
    public final PathEffect createDashEffect(float length) {
        return new DashPathEffect(new float[]{length, currentPath.length}, 0F);
    }

    public final float[] drawPathSegment(Canvas canvas, float progress, boolean isDashEffect) {
        // Draws the first length * progress of currentPath with currentPaint and returns the
        // position at that distance. Length 400 with progress 0.25 gives a 100-pixel dash followed
        // by a 400-pixel gap, so only the first quarter shows, and the returned point lies 100
        // pixels along. With isDashEffect, the fixed 18/20 pattern covers the whole path instead.
        // Without a paint, nothing is drawn and (0, 0) is returned.
        if (currentPaint != null) {
            float intervals = currentPath.length * progress;
            if (isDashEffect) {
                currentPaint.setPathEffect(dashEffect);
            } else {
                currentPaint.setPathEffect(createDashEffect(intervals));
            }
            new StringBuilder().append(currentPath.length).append("  ").append(progress).append(" ").append(intervals);
            canvas.drawPath(currentPath.path, currentPaint);

            PathMeasure measure = new PathMeasure(currentPath.path, false);
            float[] pos = new float[]{0.0F, 0.0F};
            measure.getPosTan(intervals, pos, null);
            return pos;
        }
        return new float[2];
    }

    /**
     * Draws thin dashed strokes in directionsColor at guideWidth; mode 4 applies this to the same
     * strokes that form the wide track.
     */
    public final void drawGuideStrokes(List<SvgStroke> list, Bitmap bmp) {
        if (bmp != null) {
            Canvas canvas = new Canvas(bmp);
            for (int in = 0; in < list.size(); in++) {
                list.get(in).setStyle(Paint.Style.STROKE);
                list.get(in).setWidth(guideWidth);
                list.get(in).setColor(directionsColor);
                this.setupPaint(list.get(in));
                this.currentPath = this.buildPath(list.get(in));
                this.drawPathSegment(canvas, 1F, true);
            }
        }
    }

    /**
     * Keeps each stroke's width and style, recolours it to directionsColor, draws it in full, and
     * then shows bmp.
     */
    public final void drawStrokesAndShow(List<SvgStroke> list, Bitmap bmp) {
        if (bmp != null) {
            Canvas canvas = new Canvas(bmp);
            for (int in = 0; in < list.size(); in++) {
                list.get(in).setColor(directionsColor);
                this.setupPaint(list.get(in));
                this.currentPath = this.buildPath(list.get(in));
                this.drawPathSegment(canvas, 1F, false);
            }
            this.setImageBitmap(bmp);
        }
    }

    /**
     * Finds pixels exactly equal to allPathColor in canvasBitmap and targetBitmap, within the mark
     * bounds, and shifts each bitmap horizontally in a canvas twice viewSize wide. With viewSize
     * 630 and markTop 30: a first canvas match at i 400 gives startX 200; a first target match at
     * i 100 gives endX 560 and startY 100; a forward canvas match at i 120 gives endY 120. diff is
     * then 20, placing bitmap1 at x 180 and bitmap2 at x 540. A scan without a match leaves its
     * value at 0.
     */
    public final Bitmap combineBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
        int startX = 0;
        int endX = 0;
        int startY = 0;
        int endY = 0;
        if ((canvasBitmap != null) && (targetBitmap != null)) {
            for (int i = markMaxY; i >= markBottom; i--) {
                for (int j = markLeft; j < markRight; j++) {
                    if (canvasBitmap.getPixel(i, j) == allPathColor) {
                        startX = viewSize - i - markTop;
                        break;
                    }
                }
                if (startX != 0) {
                    break;
                }
            }

            for (int i = markBottom; i < markMaxY; i++) {
                for (int j = markLeft; j < markRight; j++) {
                    if (targetBitmap.getPixel(i, j) == allPathColor) {
                        endX = viewSize - i + markTop;
                        startY = i;
                        break;
                    }
                }
                if (endX != 0) {
                    break;
                }
            }

            for (int i = markBottom; i < markMaxY; i++) {
                for (int j = markLeft; j < markRight; j++) {
                    if (canvasBitmap.getPixel(i, j) == allPathColor) {
                        endY = i;
                        break;
                    }
                }
                if (endY != 0) {
                    break;
                }
            }
        }

        int diff = endY - startY;
        int drawStartX = startX - diff;
        int drawEndX = endX - diff;

        new StringBuilder().append(startX).append(" ").append(endX).append(" ").append(endY).append(" ").append(startY).append(" ").append(diff);

        Bitmap combinedBitmap = Bitmap.createBitmap((int) (viewSize * 2f), bitmap1.getHeight(), bitmap1.getConfig());
        Canvas canvas = new Canvas(combinedBitmap);
        canvas.drawBitmap(bitmap1, drawStartX, 0, null);
        canvas.drawBitmap(bitmap2, drawEndX, 0, null);

        // bitmap2 is recycled here and can't be drawn again; in mode 1 that bitmap is
        // targetBitmap.
        bitmap2.recycle();

        return combinedBitmap;
    }

    public final Bitmap overlayBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
        // Returns a new bitmap the size of bitmap1 with bitmap2 drawn over it at the origin;
        // neither input is recycled.
        Bitmap combinedBitmap = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1.getHeight(), bitmap1.getConfig());
        Canvas canvas = new Canvas(combinedBitmap);
        int firstImageWidth = 0;
        int firstImageHeight = 0;
        canvas.drawBitmap(bitmap1, firstImageWidth, firstImageHeight, null);
        canvas.drawBitmap(bitmap2, firstImageWidth, firstImageHeight, null);
        return combinedBitmap;
    }

    public final long computeDuration(SvgPath path) {
        // Allows 9 ms per dp of the first contour's length, kept between 700 and 4000 ms, then
        // scaled by speedScale. For example, 300 dp gives 2700 ms, or 1350 ms after a tap in mode
        // 2; 50 dp gives 450, which is raised to 700.
        PathMeasure measure = new PathMeasure(path.path, false);
        int realDistance = (int) measure.getLength();
        long baseDuration = Math.max((AppUtils.pxToDp(realDistance) * durationFactor), 700);
        baseDuration = Math.min(baseDuration, 4000);
        long finalDuration = (long) (baseDuration * speedScale);   // if speedScale = 0.5 -> twice as fast

        new StringBuilder().append("realDistance: ").append(realDistance).append(" ").append(AppUtils.pxToDp(realDistance)).append(" duration: ").append(finalDuration);

        return finalDuration;
    }

    public final void showAnnotatedStrokes() {
        // Mode 3: samples the strokes for touch matching, draws them wide in guideColor at
        // pathWidth as a track, then draws guideStrokes over it in directionsColor and shows the
        // result.
        if ((guideStrokes != null) && (strokes != null) && (canvasBitmap != null)) {
            buildSamplePoints();
            drawStrokes(strokes, canvasBitmap, guideColor, pathWidth);

            setImageBitmap(canvasBitmap);

            drawStrokesAndShow(guideStrokes, canvasBitmap);
        }
    }

    /**
     * Mode 4 works like mode 3, but the hint is the strokes themselves, redrawn as thin dashed
     * lines.
     */
    public final void showColoredStrokes() {
        if ((guideStrokes != null) && (strokes != null) && (canvasBitmap != null)) {
            buildSamplePoints();
            drawStrokes(strokes, canvasBitmap, guideColor, pathWidth);

            setImageBitmap(canvasBitmap);

            drawGuideStrokes(strokes, canvasBitmap);
        }
    }

    /**
     * Mode 5 shows only the wide track, with no hint on top.
     */
    public final void showStrokesOnly() {
        if ((guideStrokes != null) && (strokes != null) && (canvasBitmap != null)) {
            buildSamplePoints();
            drawStrokes(strokes, canvasBitmap, guideColor, pathWidth);

            setImageBitmap(canvasBitmap);
        }
    }

    public void onStrokeEnd(boolean status) {
        // The attempt is marked finished first, so the next press resets even when nothing can be
        // drawn. Laying correctBitmap or wrongBitmap over canvasBitmap replaces it with a new
        // bitmap; mainCanvas still wraps the old one until the reset that finishedFlag triggers.
        // When no press has started this attempt, the listener hears false.
        finishedFlag = true;
        if ((strokes == null) || (canvasBitmap == null)) {
            return;
        }
        currentIndex = 0;
        if (hasStarted) {
            new StringBuilder().append("onEndCheck: ").append(status).append(" ").append(strokeIndex).append(strokeIndex).append(" ").append(strokes.size());
            canvasBitmap = overlayBitmaps(canvasBitmap, (status) ? correctBitmap : wrongBitmap);
            drawCombinedStroke();
            if (listenerHolder != null && (listenerHolder.listener != null)) {
                listenerHolder.listener.onStrokeResult(status);
            }
        } else {
            if ((listenerHolder != null) && (listenerHolder.listener != null)) {
                listenerHolder.listener.onStrokeResult(false);
            }
        }
    }

    /**
     * After a failure, strokeIndex still points at the failed stroke, so only that stroke is
     * animated in correctColor. After a success, ACTION_UP has moved strokeIndex past the end, so
     * the path data of every stroke is joined into one path and drawn at once.
     */
    public final void drawCombinedStroke() {
        if ((strokes != null) && (canvasBitmap != null)) {
            Canvas canvas = new Canvas(canvasBitmap);
            SvgStroke finalStroke = new SvgStroke();
            finalStroke.setStyle(Paint.Style.STROKE);
            finalStroke.setColor(correctColor);
            finalStroke.setWidth(brushWidth);
            if (strokeIndex < strokes.size()) {
                finalStroke.pathData = strokes.get(strokeIndex).pathData;
                setupPaint(finalStroke);
                currentPath = buildPath(finalStroke);
                long duration = computeDuration(currentPath);

                if (strokeAnimator != null && strokeAnimator.isRunning()) {
                    strokeAnimator.cancel();
                }

                strokeAnimator = ValueAnimator.ofFloat(0F, 1F);
                strokeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float f = (Float) animation.getAnimatedValue();
                        drawPathSegment(canvas, f, false);
                        if (canvasBitmap != null) {
                            setImageBitmap(canvasBitmap);
                        }
                    }
                });

                strokeAnimator.setInterpolator(new LinearInterpolator());
                strokeAnimator.setDuration(duration);

                strokeAnimator.start();
            } else {
                for (int i = 0; i < strokes.size(); i++) {
                    finalStroke.pathData = finalStroke.pathData + strokes.get(i).pathData;
                }
                setupPaint(finalStroke);
                currentPath = buildPath(finalStroke);
                drawPathSegment(canvas, 1F, false);
                setImageBitmap(canvasBitmap);
            }

        }
    }

    /**
     * Mode 2 base picture: the guides in directionsColor, drawn only while currentIndex is 0, so a
     * show during a running sequence leaves the canvas untouched.
     */
    public final void drawAllGuides() {
        if ((guideStrokes != null) && (canvasBitmap != null) && (currentIndex == 0)) {
            Canvas guideCanvas = new Canvas(canvasBitmap);

            drawStrokesAndShow(guideStrokes, canvasBitmap);

            for (int in = 0; in < guideStrokes.size(); in++) {
                this.setupPaint(guideStrokes.get(in));
                this.currentPath = this.buildPath(guideStrokes.get(in));
                this.drawPathSegment(guideCanvas, 1F, false);
            }

            setImageBitmap(canvasBitmap);
        }
    }

    // endregion

    // region Model (internal data)

    public int viewSize;

    // endregion

    // region External callbacks / interfaces

    /** Callback for drawing events. */
    public interface PaintListener {
        /**
         * Called from onStrokeEnd with the verdict on the attempt.
         */
        void onStrokeResult(boolean isCorrect);

        /**
         * Called on the first press after init, before that press is drawn.
         */
        void onReset();
    }

    /**
     * Mutable box for the listener, so setPaintListener can swap the listener while the view keeps
     * one holder.
     */
    public static class PaintListenerHolder {
        public PaintListener listener;
    }

    // endregion
}
