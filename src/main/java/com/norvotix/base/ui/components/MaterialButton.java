/*
 * Turns an AppCompat button into a rounded, shadowed button with a touch ripple. init reads the
 * corner radius, shadow size, ripple colour resource, overlay flag and square mode from the
 * AppMaterialButton attributes. Below Lollipop a ShadowDecoration wraps each background drawable
 * in a DecoratedDrawable; from Lollipop on the shadow is an elevation and wrapWithShadow passes
 * drawables through. Once initialized is set, each background setter wraps its drawable,
 * onSizeChanged gives the RippleHelper a rounded content path inset by the shadow, and touches and
 * drawing are forwarded to that helper.
 */
package com.norvotix.base.ui.components;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;

import com.norvotix.finnish.R;

import unnamed.CanvasDecoration;
import unnamed.DecoratedDrawable;
import unnamed.ShadowDecoration;
import unnamed.AppUtils;
import unnamed.RippleHelper;

public class MaterialButton extends AppCompatButton
{
    public RippleHelper rippleHelper;
    public boolean squareMode;
    /**
     * Stays false while the superclass constructor runs, so backgrounds set from there reach the
     * superclass unwrapped; until shadowHelper is created, wrapWithShadow returns its argument
     * unchanged anyway.
     */
    public boolean initialized = false;

    public CanvasDecoration shadowHelper;
    public float cornerRadius;
    public int shadowSize;

    public MaterialButton(Context context)
    {
        super(context);
        init(context, null, 0);
    }

    public MaterialButton(Context context, AttributeSet attrs)
    {
        // The superclass gets R.attr.buttonStyle as its default style attribute, but init is
        // passed 0.
        super(context, attrs, R.attr.buttonStyle);
        init(context, attrs, 0);
    }

    public MaterialButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public final void init(Context context, AttributeSet attrs, int defStyle)
    {
        initialized = true;

        // The fixed numbers are indices into R.styleable.AppMaterialButton. Missing values fall back to
        // the card view default dimensions.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AppMaterialButton, defStyle, R.style.Widget_AppTheme_Button);
        cornerRadius = a.getDimensionPixelSize(
                14,
                getResources().getDimensionPixelSize(R.dimen.cardview_default_corner_radius));

        shadowSize = a.getDimensionPixelSize(
                15,
                getResources().getDimensionPixelSize(R.dimen.cardview_default_shadow_size));

        int touchRippleColor = a.getResourceId(17, android.R.color.transparent);
        boolean rippleOverlay = a.getBoolean(13, false);
        squareMode = a.getBoolean(16, false);
        a.recycle();

        AppUtils.setSoftwareLayerIfNeeded(this, true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            shadowHelper = new ShadowDecoration(getResources(), cornerRadius, shadowSize);
            // Rewraps the background the superclass already applied, since that happened before
            // shadowHelper existed.
            setShadowBackground(getBackground());
        }
        else
        {
            // From Lollipop the shadow size becomes the elevation and shadowHelper stays null, so
            // no drawable is wrapped.
            setElevation(shadowSize);
        }

        int touchRippleColor2 = AppUtils.getColorCompat(context, R.color.dialog_bk_color);
        // The helper gets a colour from dialog_bk_color plus the resource id read at index 17;
        // with the overlay flag it also handles long clicks.
        rippleHelper = new RippleHelper(this, touchRippleColor2, touchRippleColor, rippleOverlay);
        if (rippleOverlay)
        {
            setOnLongClickListener(rippleHelper);
        }
    }

    @SuppressLint("NewApi")
    public final void setShadowBackground(Drawable d)
    {
        // The setBackground override wraps again, but that second call sees a DecoratedDrawable
        // and returns it unchanged.
        d = wrapWithShadow(d);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            this.setBackground(d);
        }
        else
        {
            this.setBackground(d);
        }
    }

    /**
     * This may wrap the original background drawable with shadow decorator.
     */
    public final Drawable wrapWithShadow(Drawable d)
    {
        if (shadowHelper == null)
        {
            return d;
        }

        // Stops a second shadow from being nested around a drawable that already carries one.
        if (d instanceof DecoratedDrawable)
        {
            return d;
        }

        Rect rect = new Rect();
        // onSizeChanged uses the sides this call leaves in the rect as shadow insets; here the
        // same rect goes to the DecoratedDrawable.
        shadowHelper.setBounds(rect);
        return new DecoratedDrawable(d, shadowHelper, rect);
    }


    @Override
    public void clearAnimation()
    {
        super.clearAnimation();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // The ripple is painted before the superclass draws the text, so the label stays on top.
        rippleHelper.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (!squareMode)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else
        {
            // Square mode takes the smaller spec size for both sides, whatever the spec modes: 200
            // by 120 becomes exactly 120 by 120.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            width = Math.min(width, height);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            Point p = new Point(widthMeasureSpec, heightMeasureSpec);
            super.onMeasure(p.x, p.y);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldw == w && oldh == h) return;

        Path contentPath = new Path();

        Rect shadowPadding = new Rect(0, 0, 0, 0);
        if (shadowHelper != null)
        {
            shadowHelper.setBounds(shadowPadding);
        }
        // Below Lollipop the rectangle is inset by the shadow, so the ripple shape matches the
        // visible button; otherwise it spans the whole view.
        RectF bounds = new RectF(shadowPadding.left,
                shadowPadding.top,
                w - shadowPadding.right,
                h - shadowPadding.bottom);
        contentPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        rippleHelper.contentPath = contentPath;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event)
    {
        // A disabled button still passes touches to the superclass but shows no ripple.
        if (isEnabled())
        {
            rippleHelper.handleTouch(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    @TargetApi(16)
    public void setBackground(Drawable background)
    {
        if (initialized)
        {
            super.setBackground(wrapWithShadow(background));
        }
        else
        {
            super.setBackground(background);
        }
    }

    @Override
    public void setBackgroundColor(int color)
    {
        ColorDrawable colorDrawable = new ColorDrawable(color);
        // Once initialized, the colour goes through the setBackground override as a wrapped
        // ColorDrawable, so it gets the shadow too.
        if (initialized)
        {
            Drawable d = wrapWithShadow(colorDrawable);
            setBackground(d);
        }
        else
        {
            super.setBackgroundColor(color);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background)
    {
        if (initialized)
        {
            super.setBackgroundDrawable(wrapWithShadow(background));
        }
        else
        {
            super.setBackgroundDrawable(background);
        }
    }

    @Override
    public void setBackgroundResource(int resid)
    {
        Drawable background = AppUtils.getDrawableFromResources(getResources(), resid);
        // Once initialized, the drawable loaded above is routed through setShadowBackground
        // instead of the resource id.
        if (initialized)
        {
            setShadowBackground(background);
        }
        else
        {
            super.setBackgroundResource(resid);
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
    }

    public void setIsSquare(boolean isSquare)
    {
        // No layout is requested, so the change applies at the next measure pass.
        squareMode = isSquare;
    }

    public void startRipple(int x, int y, int duration, Animation.AnimationListener listener, boolean invert)
    {
        rippleHelper.startRipple(x, y, duration, listener, invert);
    }

    public void startRippleWithListener(int x, int y, int duration, Animation.AnimationListener listener)
    {
        // Starts a ripple that is not inverted.
        startRipple(x, y, duration, listener, false);
    }
}
