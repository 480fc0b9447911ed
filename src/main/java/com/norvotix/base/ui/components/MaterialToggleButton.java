/*
 * Gives the BaseToggleButton toggle the rounded shadow, shadow-wrapped backgrounds and touch
 * ripple of the plain button, with two differences. The ShadowDecoration is created on every API
 * level, so backgrounds are always wrapped and no elevation is set, and there is no square mode.
 * All four constructors call initAttributes after the superclass constructor. From then on each
 * background setter wraps its drawable, onSizeChanged builds the ripple content path inset by the
 * shadow, and onDraw and onTouchEvent forward to the RippleHelper.
 */
package com.norvotix.base.ui.components;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;

import com.norvotix.finnish.R;

import unnamed.CanvasDecoration;
import unnamed.DecoratedDrawable;
import unnamed.ShadowDecoration;
import unnamed.AppUtils;
import unnamed.BaseToggleButton;
import unnamed.RippleHelper;

public class MaterialToggleButton extends BaseToggleButton
{
    public RippleHelper rippleHelper;

    public CanvasDecoration shadowHelper;
    public float cornerRadius;
    public int shadowSize;
    /**
     * Has no initializer, so it is false while the superclass constructor runs and any background
     * set there goes through unwrapped.
     */
    public boolean initialized;


    @TargetApi(21)
    public MaterialToggleButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle)
    {
        initialized = true;

        // Reads the same AppMaterialButton indices as the plain button: 14 for the corner radius,
        // 15 for the shadow size, 17 for the ripple colour resource and 13 for the overlay flag,
        // falling back to the card view dimensions.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AppMaterialButton, defStyle, R.style.Widget_AppTheme_Button);
        cornerRadius = a.getDimensionPixelSize(
                14,
                getResources().getDimensionPixelSize(R.dimen.cardview_default_corner_radius));

        shadowSize = a.getDimensionPixelSize(
                15,
                getResources().getDimensionPixelSize(R.dimen.cardview_default_shadow_size));

        int touchRippleColor = a.getResourceId(17, android.R.color.transparent);
        boolean rippleOverlay = a.getBoolean(13, false);
        a.recycle();

        AppUtils.setSoftwareLayerIfNeeded(this, true);

        shadowHelper = new ShadowDecoration(getResources(), cornerRadius, shadowSize);
        // Wraps the background set during superclass construction, which was applied before the
        // decoration existed.
        setShadowBackground(getBackground());

        int touchRippleColor2 = AppUtils.getColorCompat(context, R.color.dialog_bk_color);
        // The helper takes the dialog_bk_color colour and the resource id from index 17; with the
        // overlay flag it also receives long clicks.
        rippleHelper = new RippleHelper(this, touchRippleColor2, touchRippleColor, rippleOverlay);
        if (rippleOverlay)
        {
            setOnLongClickListener(rippleHelper);
        }
    }

    @SuppressLint("NewApi")
    public final void setShadowBackground(Drawable d)
    {
        // The setBackground override wraps again, which returns this DecoratedDrawable unchanged.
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

        // Keeps repeated setter calls from stacking one shadow around another.
        if (d instanceof DecoratedDrawable)
        {
            return d;
        }

        Rect rect = new Rect();
        shadowHelper.setBounds(rect);
        return new DecoratedDrawable(d, shadowHelper, rect);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // The ripple goes under the toggle's own drawing, so the text stays on top.
        rippleHelper.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        if (debugMode)
        {
            String message = "onSizeChanged >> w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh;
        }

        // Flags the inherited sizeChanged field when either dimension differs; this override does
        // not call the superclass method.
        if (w != oldw || h != oldh) sizeChanged = true;
        if (oldw == w && oldh == h) return;

        Path contentPath = new Path();

        // The decoration exists on every API level here, so the ripple shape always stays inside
        // the drawn shadow.
        Rect shadowPadding = new Rect(0, 0, 0, 0);
        if (shadowHelper != null)
        {
            shadowHelper.setBounds(shadowPadding);
        }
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
        // A disabled toggle still passes touches to the superclass but shows no ripple.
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
        // Once initialized, the colour becomes a wrapped ColorDrawable and goes through the
        // setBackground override.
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
    @Deprecated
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
        // Once initialized, the loaded drawable is routed through setShadowBackground instead of
        // the resource id.
        if (initialized)
        {
            setShadowBackground(background);
        }
        else
        {
            super.setBackgroundResource(resid);
        }
    }

    public MaterialToggleButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    public MaterialToggleButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // With 0 as the style attribute, only the Widget_AppTheme_Button fallback supplies
        // defaults beyond the XML attributes.
        initAttributes(context, attrs, 0);
    }

    public MaterialToggleButton(Context context)
    {
        super(context);
        initAttributes(context, null, 0);
    }

    public void startRipple(int x, int y, int duration, Animation.AnimationListener listener, boolean invert)
    {
        rippleHelper.startRipple(x, y, duration, listener, invert);
    }
}
