/*
 * Edit field that passes the back key's release to a registered listener, together with its
 * current text, before the input method handles the key.
 */
package com.norvotix.fragments.nps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import android.support.v7.widget.AppCompatEditText;

public class EditTextBackEvent extends android.support.v7.widget.AppCompatEditText {

    // Constructors
    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // Only fire on KeyUp to prevent multiple calls
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // User has pressed Back key
            if (imeBackListener != null) {
                // Without a listener, the key is only passed on.
                imeBackListener.onImeBack(this, getText().toString());
            }
        }
        return super.dispatchKeyEvent(event);
    }

    // The IME listener
    public OnEditTextImeBackListener imeBackListener;

    /**
     * Replaces any earlier listener; passing null turns the callback off.
     */
    public void setOnEditTextImeBackListener(OnEditTextImeBackListener listener) {
        imeBackListener = listener;
    }

    // The IME listener interface
    public interface OnEditTextImeBackListener {
        public void onImeBack(EditTextBackEvent ctrl, String text);
    }

}
