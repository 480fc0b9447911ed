/*
 * An edit text that shows a cancel icon as its right compound drawable while it holds text and
 * removes it when the text is empty. initView sets the starting icon state and installs a touch
 * listener, and onPreDraw keeps clearShown and the drawable in step before each draw. Once a clear
 * listener is set, a Back press is tracked from key down to key up before the input method sees
 * it, and an uncanceled release hides the keyboard for the listener's activity. updateHint builds
 * the hint text from one or two language names.
 */
package com.norvotix.base.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.norvotix.base.SearchActivity;
import com.norvotix.finnish.R;

import unnamed.AppUtils;
import unnamed.ClearTouchListener;
import unnamed.LanguageInfo;
import unnamed.SearchClearListener;

public class ClearableEditText extends AppCompatEditText {

    /**
     * Mirrors whether clearDrawable is currently attached on the right; onPreDraw compares it with
     * the text's emptiness to decide whether the drawables must change.
     */
    public boolean clearShown;
    public final Drawable clearDrawable;
    /**
     * While null, Back key events skip the tracking below and go straight to super.
     */
    public OnClearListener clearListener = null;

    public interface OnClearListener {}

    public ClearableEditText(Context context) {
        super(context);
        // The drawable must be loaded before initView, which may attach it at once.
        this.clearDrawable = AppUtils.getDrawableFromResources(getResources(), R.drawable.ic_search_cancel);
        initView();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        // Passes the appcompat editTextStyle attribute as the default style, so this constructor
        // styles the view like the three-argument one given that attribute.
        super(context, attrs, android.support.v7.appcompat.R.attr.editTextStyle);
        this.clearDrawable = AppUtils.getDrawableFromResources(getResources(), R.drawable.ic_search_cancel);
        initView();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.clearDrawable = AppUtils.getDrawableFromResources(getResources(), R.drawable.ic_search_cancel);
        initView();
    }

    public static boolean isClearShown(ClearableEditText text) {
        return text.clearShown;
    }

    public static Drawable getClearDrawable(ClearableEditText text) {
        return text.clearDrawable;
    }

    public static OnClearListener getClearListener(ClearableEditText text) {
        return text.clearListener;
    }

    // Only returns the given state; the field itself is left unchanged.
    public static boolean setClearShown(ClearableEditText text, boolean shown) {
        return shown;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onPreDraw() {
        boolean empty = TextUtils.isEmpty(getText());
        // Returning false cancels this draw pass so a new one runs with the changed drawables.
        // This happens only on a transition, so the next pass reaches super; for example, typing
        // into an empty field turns clearShown from false to true and attaches the icon.
        if (empty && clearShown) {
            clearShown = false;
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            return false;
        } else if (!empty && !clearShown) {
            clearShown = true;
            setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
            return false;
        }

        return super.onPreDraw();
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (clearListener != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                // Only the first down event (repeat count 0) starts tracking; auto-repeat events
                // of a held key fall through to super.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    state.startTracking(event, this);
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() && state.isTracking(event)) {
                    // Any listener set through setOnClearListener must be a SearchClearListener,
                    // or this cast throws ClassCastException.
                    SearchClearListener listener = (SearchClearListener) clearListener;
                    SearchActivity.hideKeyboardFor(listener.activity);
                    return true;
                }
            }
        }

        return super.dispatchKeyEventPreIme(event);
    }

    public void setOnClearListener(OnClearListener l) {
        clearListener = l;
    }

    public void updateHint(LanguageInfo selectedLanguage, LanguageInfo sourceTextLangId) {
        // If either language is missing, the current hint is kept.
        if (selectedLanguage == null || sourceTextLangId == null) {
            return;
        }

        String hint;
        // Equal ids use the short hint with one name; otherwise the full hint is formatted with
        // the selected name first and the source name second, in the current locale.
        if (selectedLanguage.id == sourceTextLangId.id) {
            hint = String.format(AppUtils.getCurrentLocale(), getResources().getString(R.string.search_hint_short), selectedLanguage.name);
        } else {
            hint = String.format(AppUtils.getCurrentLocale(), getResources().getString(R.string.search_hint), selectedLanguage.name, sourceTextLangId.name);
        }

        setHint(hint);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initView() {
        boolean empty = TextUtils.isEmpty(getText());
        if (!empty) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
        }
        // Set to match the drawable state above, so the first onPreDraw changes nothing and lets
        // the draw go ahead.
        clearShown = !empty;
        setOnTouchListener(new ClearTouchListener(this));
    }

}
