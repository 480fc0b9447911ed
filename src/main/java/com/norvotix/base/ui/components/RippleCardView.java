/*
 * Adds a touch ripple to a card view and reports the ripple's progress to an optional listener.
 * initAttributes reads the corner radius and touch colour from the CardView attributes and the
 * overlay colour and flag from the AppMaterialButton attributes. It then builds a RippleHelper
 * that reports animation start and end back to this view. onSizeChanged gives the helper a rounded
 * path inside the padding, touches reach it from both onInterceptTouchEvent and onTouchEvent, and
 * onDraw draws the ripple and passes its centre, radius and alpha to the weakly held listener.
 */
package com.norvotix.base.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;

import com.norvotix.finnish.R;

import java.lang.ref.WeakReference;

import unnamed.RippleStateListener;
import unnamed.AppUtils;
import unnamed.RippleHelper;

public class RippleCardView extends ARCardView implements RippleHelper.TouchAnimListener
{
    public RippleHelper rippleHelper;
    /**
     * Content rectangle inside the padding, rebuilt on each size change and null until the first
     * one.
     */
    public  RectF contentBounds;

    public float cornerRadius;
    /**
     * Receives the start and end callbacks this view gets from its own RippleHelper.
     */
    public RippleHelper.TouchAnimListener animListener;
    /**
     * Held weakly so this view does not keep the listener alive; the caller must keep a strong
     * reference for updates to continue.
     */
    public WeakReference<TouchRippleListener> rippleListener;

    public RippleCardView(Context context)
    {
        super(context);
        initAttributes(context, null, 0);
    }

    public RippleCardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public RippleCardView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle)
    {
        // First pass reads the corner radius and touch colour from R.styleable.CardView. The second
        // pass reads the overlay settings from R.styleable.AppMaterialButton. Both fall back to
        // CardView_Light.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CardView, defStyle, R.style.CardView_Light);
        cornerRadius = a.getDimensionPixelSize(3, getResources().getDimensionPixelSize(R.dimen.cardview_default_corner_radius));
        int touchRippleColor = a.getColor(2, AppUtils.getColorCompat(context, R.color.dialog_bk_color));
        a.recycle();

        a = context.obtainStyledAttributes(attrs, R.styleable.AppMaterialButton, defStyle, R.style.CardView_Light);
        int touchRippleOverlayColor = a.getResourceId(17, android.R.color.transparent);
        boolean rippleOverlay = a.getBoolean(13, false);
        a.recycle();

        AppUtils.setSoftwareLayerIfNeeded(this, true);

        rippleHelper = new RippleHelper(this, touchRippleColor, touchRippleOverlayColor, rippleOverlay);
        rippleHelper.touchAlwaysInBounds = true;
        // This view is the helper's animation listener and passes each callback on to
        // animListener.
        rippleHelper.setAnimListener(this);
        if (rippleOverlay)
        {
            setOnLongClickListener(rippleHelper);
        }
    }

    public void setTouchColorRes(int resId)
    {
        rippleHelper.touchColorRes = resId;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // The card draws first and the ripple is painted over it.
        super.onDraw(canvas);

        rippleHelper.draw(canvas);

        if (rippleListener != null && rippleListener.get() != null)
        {
            // An overlay ripple takes precedence over a touch ripple; with neither, nothing is
            // reported.
            boolean hasOverlayRipple = rippleHelper.overlayRipple != null;
            boolean hasTouchRipple = rippleHelper.touchRipple != null;

            // the listener is expected to also implement RippleStateListener
            if (hasOverlayRipple)
            {
                ((RippleStateListener) rippleListener.get()).onRippleUpdate(
                        rippleHelper.overlayRipple != null ? rippleHelper.overlayRipple.getCenterX() : 0,
                        rippleHelper.overlayRipple != null ? rippleHelper.overlayRipple.getCenterY() : 0,
                        rippleHelper.overlayRipple != null ? rippleHelper.overlayRipple.getRadius() : 0,
                        rippleHelper.overlayRipple != null ? rippleHelper.overlayRipple.getAlpha() : 255);
            }
            else if (hasTouchRipple)
            {
                ((RippleStateListener) rippleListener.get()).onRippleUpdate(
                        rippleHelper.touchRipple != null ? rippleHelper.touchRipple.getCenterX() : 0,
                        rippleHelper.touchRipple != null ? rippleHelper.touchRipple.getCenterY() : 0,
                        rippleHelper.touchRipple != null ? rippleHelper.touchRipple.getRadius() : 0,
                        rippleHelper.touchRipple != null ? rippleHelper.touchRipple.getAlpha() : 255);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldw == w && oldh == h) return;

        Path contentPath = new Path();
        // Padding insets the shape: 300 by 200 with 8 px padding on each side gives 8,8 to
        // 292,192, rounded by cornerRadius.
        contentBounds = new RectF(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        contentPath.addRoundRect(contentBounds, cornerRadius, cornerRadius, Path.Direction.CW);
        rippleHelper.contentPath = contentPath;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // Feeding the helper here lets touches aimed at child views still drive the card's ripple;
        // the return value is left to the superclass.
        rippleHelper.handleTouch(event);
        return super.onInterceptTouchEvent(event);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event)
    {
        // Unlike the buttons, this path has no enabled check before the helper sees the touch.
        rippleHelper.handleTouch(event);
        return super.onTouchEvent(event);
    }

    public void setTouchAnimListener(RippleHelper.TouchAnimListener listener)
    {
        animListener = listener;
    }

    public void setTouchRippleListener(TouchRippleListener listener)
    {
        // Replaces any earlier listener.
        rippleListener = new WeakReference<>(listener);
    }

    public void startRipple(int x, int y, int duration, TouchRippleListener listener, boolean invert)
    {
        // The same listener is kept for the onDraw updates and handed to the helper as its
        // Animation.AnimationListener, which TouchRippleListener extends.
        rippleListener = new WeakReference<>(listener);
        rippleHelper.startRipple(x, y, duration, listener, invert);
    }

    @Override
    public void onTouchAnimStart()
    {
        // With no listener set, the callback is dropped.
        if (animListener != null)
            animListener.onTouchAnimStart();
    }

    @Override
    public void onTouchAnimEnd()
    {
        if (animListener != null)
            animListener.onTouchAnimEnd();
    }

    /**
     * Adds no methods of its own; an implementer that is not also a RippleStateListener fails with
     * a ClassCastException in onDraw once a ripple exists.
     */
    public interface TouchRippleListener extends Animation.AnimationListener
    {
    }
}
