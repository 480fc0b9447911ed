package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Draws the ripples of MaterialButton, MaterialToggleButton and RippleCardView. The touch ripple
 * follows a finger press in the touch colour. The overlay ripple grows from a point until it
 * covers the view: started by startRipple, or by a long press when the view registered this
 * helper as its long click listener.
 */
public class RippleHelper implements View.OnLongClickListener {

    public static final int TOUCH_DURATION = 400;
    public static final int FADE_DURATION = 250;
    public static final int OVERLAY_DURATION = 600;
    /**
     * Touch ripples are drawn at this share of the touch colour's alpha, so the content stays
     * readable under them.
     */
    public static final int TOUCH_ALPHA = 100;

    public interface TouchAnimListener {
        void onTouchAnimStart();

        void onTouchAnimEnd();
    }

    /**
     * One circle: centre and radius in view pixels, alpha 0..255.
     */
    public static final class Ripple {
        public int centerX;
        public int centerY;
        public int radius;
        public int alpha;
        public final int color;

        public Ripple(int centerX, int centerY, int color, int alpha) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.color = color;
            this.alpha = alpha;
        }

        public int getCenterX() {
            return centerX;
        }

        public int getCenterY() {
            return centerY;
        }

        public int getRadius() {
            return radius;
        }

        public int getAlpha() {
            return alpha;
        }
    }

    public final View view;
    public final int touchColor;
    /**
     * Colour resource of the overlay ripple a long press starts.
     */
    public int touchColorRes;
    public final boolean overlayEnabled;
    public Ripple touchRipple;
    public Ripple overlayRipple;
    /**
     * Clip of the ripples, set by the view once its size is known. Null draws unclipped.
     */
    public Path contentPath;
    /**
     * When true, touch points outside the view are moved onto its nearest edge.
     */
    public boolean touchAlwaysInBounds;
    public TouchAnimListener animListener;
    public final Paint paint;
    public ValueAnimator touchAnimator;
    public ValueAnimator overlayAnimator;
    public ColorStateList savedTextColors;
    public float lastX;
    public float lastY;
    public long lastEventTime = -1;
    public int lastAction = -1;

    public RippleHelper(View view, int touchColor, int touchColorRes, boolean overlayEnabled) {
        this.view = view;
        this.touchColor = touchColor;
        this.touchColorRes = touchColorRes;
        this.overlayEnabled = overlayEnabled;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setAnimListener(TouchAnimListener listener) {
        animListener = listener;
    }

    public void draw(Canvas canvas) {
        if (touchRipple == null && overlayRipple == null) {
            return;
        }
        int count = canvas.save();
        if (contentPath != null) {
            try {
                canvas.clipPath(contentPath);
            } catch (UnsupportedOperationException ignored) {
            }
        }
        drawRipple(canvas, overlayRipple);
        drawRipple(canvas, touchRipple);
        canvas.restoreToCount(count);
    }

    public final void drawRipple(Canvas canvas, Ripple ripple) {
        if (ripple == null || ripple.radius <= 0) {
            return;
        }
        paint.setColor(ripple.color);
        paint.setAlpha(Color.alpha(ripple.color) * ripple.alpha / 255);
        canvas.drawCircle(ripple.centerX, ripple.centerY, ripple.radius, paint);
    }

    /**
     * Called from both onInterceptTouchEvent and onTouchEvent by some views; the second call for
     * the same event is ignored.
     */
    public void handleTouch(MotionEvent event) {
        int action = event.getActionMasked();
        if (event.getEventTime() == lastEventTime && action == lastAction) {
            return;
        }
        lastEventTime = event.getEventTime();
        lastAction = action;
        float x = event.getX();
        float y = event.getY();
        if (touchAlwaysInBounds) {
            x = Math.max(0, Math.min(x, view.getWidth()));
            y = Math.max(0, Math.min(y, view.getHeight()));
        }
        lastX = x;
        lastY = y;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (overlayRipple != null && (overlayAnimator == null || !overlayAnimator.isRunning())) {
                    clearOverlay();
                }
                startTouchRipple((int) x, (int) y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                releaseTouchRipple();
                break;
        }
    }

    public final void startTouchRipple(int x, int y) {
        if (touchAnimator != null) {
            touchAnimator.cancel();
        }
        final Ripple ripple = new Ripple(x, y, touchColor, TOUCH_ALPHA);
        touchRipple = ripple;
        final int maxRadius = coverRadius(x, y);
        touchAnimator = ValueAnimator.ofFloat(0f, 1f);
        touchAnimator.setDuration(TOUCH_DURATION);
        touchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ripple.radius = Math.round(maxRadius * (Float) animation.getAnimatedValue());
                view.invalidate();
            }
        });
        touchAnimator.start();
        if (animListener != null) {
            animListener.onTouchAnimStart();
        }
    }

    /**
     * Fades the touch ripple out from its current size; the end is reported to animListener.
     */
    public final void releaseTouchRipple() {
        final Ripple ripple = touchRipple;
        if (ripple == null) {
            return;
        }
        if (touchAnimator != null) {
            touchAnimator.cancel();
        }
        final int startRadius = ripple.radius;
        final int maxRadius = coverRadius(ripple.centerX, ripple.centerY);
        touchAnimator = ValueAnimator.ofFloat(0f, 1f);
        touchAnimator.setDuration(FADE_DURATION);
        touchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                ripple.radius = Math.round(startRadius + (maxRadius - startRadius) * f);
                ripple.alpha = Math.round(TOUCH_ALPHA * (1f - f));
                view.invalidate();
            }
        });
        touchAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (touchRipple == ripple) {
                    touchRipple = null;
                    view.invalidate();
                }
                if (animListener != null) {
                    animListener.onTouchAnimEnd();
                }
            }
        });
        touchAnimator.start();
    }

    /**
     * Answer feedback: a ripple in the colour colorRes grows from the centre until it covers the
     * view within duration ms, while a TextView host shows its text in textColor. With invert the
     * view gets its own look back at the end; without it keeps the colour until the next press.
     * listener gets the start and the end.
     */
    public void startRipple(int colorRes, int textColor, int duration, Animation.AnimationListener listener, boolean invert) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (savedTextColors == null) {
                savedTextColors = text.getTextColors();
            }
            text.setTextColor(textColor);
        }
        startOverlay(view.getWidth() / 2, view.getHeight() / 2, AppUtils.getColorCompat(view.getContext(), colorRes),
                duration, listener, invert);
    }

    public final void startOverlay(int x, int y, int color, int duration, final Animation.AnimationListener listener,
                                   final boolean clearAtEnd) {
        if (overlayAnimator != null) {
            overlayAnimator.cancel();
        }
        final Ripple ripple = new Ripple(x, y, color, 255);
        overlayRipple = ripple;
        final int maxRadius = coverRadius(x, y);
        final Animation animation = new Animation() {
        };
        animation.setDuration(duration);
        overlayAnimator = ValueAnimator.ofFloat(0f, 1f);
        overlayAnimator.setDuration(duration);
        overlayAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                ripple.radius = Math.round(maxRadius * (Float) a.getAnimatedValue());
                view.invalidate();
            }
        });
        overlayAnimator.addListener(new AnimatorListenerAdapter() {
            public boolean canceled;

            @Override
            public void onAnimationStart(Animator a) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator a) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (clearAtEnd && !canceled) {
                    clearOverlay();
                }
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
        overlayAnimator.start();
    }

    /**
     * Removes the overlay ripple and gives a TextView host its text colours back.
     */
    public final void clearOverlay() {
        overlayRipple = null;
        if (savedTextColors != null && view instanceof TextView) {
            ((TextView) view).setTextColor(savedTextColors);
        }
        savedTextColors = null;
        view.invalidate();
    }

    /**
     * A long press grows the overlay ripple from the pressed point in the touchColorRes colour.
     * The press is not consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (overlayEnabled) {
            startOverlay((int) lastX, (int) lastY, AppUtils.getColorCompat(view.getContext(), touchColorRes),
                    OVERLAY_DURATION, null, true);
        }
        return false;
    }

    /**
     * Distance from (x, y) to the farthest corner of the view.
     */
    public final int coverRadius(int x, int y) {
        int dx = Math.max(x, view.getWidth() - x);
        int dy = Math.max(y, view.getHeight() - y);
        return (int) Math.ceil(Math.sqrt((double) dx * dx + (double) dy * dy));
    }
}
