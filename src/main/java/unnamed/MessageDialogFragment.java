/*
 * Shows a dialog with one message, kept to a single instance by the "MDFragment" tag, and reports
 * a result code to the hosting activity, which must implement ResultHandler. The static show packs
 * the type, title, message and result code into the arguments, onCreate reads them back, and
 * onCreateView binds them to the inflated views. The cancel-button and OK-label settings live in
 * fields, so the setters work before or after the view exists, and onSaveInstanceState carries
 * them across recreation. A button click dismisses the dialog and reports the button's tag, a
 * cancel reports resultCode, and onDismiss can forward a permission request.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotix.finnish.R;

public class MessageDialogFragment extends BaseDialogFragment {
    public String title;
    public String message;
    public Button okButton;
    public Button cancelButton;
    public TextView messageView;
    public TextView titleView;
    public ImageView titleIcon;
    public ButtonClickListener clickListener;
    public ResultHandler resultHandler;
    public DismissListener dismissListener;
    public boolean cancelVisible;
    public String cancelText;
    public String okText;
    public int cancelResultCode;
    public View divider;

    public int resultCode;

    /**
     * If a fragment tagged "MDFragment" already exists, it is returned as it is, with its own
     * title, message and result code, and the arguments passed to this call are dropped. If
     * showing throws IllegalStateException, the result is delivered straight to the context. That
     * context must then implement ResultHandler, or the cast throws ClassCastException.
     */
    public static MessageDialogFragment show(FragmentActivity context, MessageType messageType, String title, String message, int result) {

        FragmentTransaction t = context.getSupportFragmentManager().beginTransaction();

        Fragment prev = context.getSupportFragmentManager().findFragmentByTag("MDFragment");
        if (prev != null) {
            return (MessageDialogFragment)prev;
        }
        t.addToBackStack((String) null);
        MessageDialogFragment frag = new MessageDialogFragment();
        Bundle b = frag.getArguments() != null ? frag.getArguments() : new Bundle();
        // The type is stored by ordinal and turned back with values()[...] in onCreate, so
        // reordering MessageType changes what saved arguments mean. The keys written here must
        // match the ones onCreate reads.
        b.putInt("mdType",  messageType.ordinal());
        b.putString("dTitle", title);
        b.putString("dMessage", message);
        b.putInt("retResult", result);
        frag.setArguments(b);

        try {
            frag.show(t, "MDFragment");
        } catch (IllegalStateException e) {
            ((ResultHandler) context).onResult(result);
        }
        return frag;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        try {
            resultHandler = (ResultHandler)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IMDResultHandler");
        }
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        resultHandler.onResult(resultCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        title = args.getString("dTitle");
        message = args.getString("dMessage");
        resultCode = args.getInt("retResult");
        MessageType mt = MessageType.values()[args.getInt("mdType")];

        int dialogTheme = R.style.Theme_AppTheme_Dialog;
        setStyle(1, dialogTheme);

        clickListener = new ButtonClickListener(this);

        // On first creation the cancel and OK fields keep whatever the setters stored. After
        // recreation they are overwritten from the "si" keys written in onSaveInstanceState.
        if (savedInstanceState == null) return;

        cancelVisible = savedInstanceState.getBoolean("si1");
        cancelText = savedInstanceState.getString("si2");
        okText = savedInstanceState.getString("si3");
        cancelResultCode = savedInstanceState.getInt("si0");
    }

    /**
     * Dismisses first, then reports the button's tag. The tag must be an Integer, which
     * onCreateView and setCancelButton always set on both buttons.
     */
    public static void handleButtonClick( MessageDialogFragment arg, Button button ) {
        arg.dismiss();
        arg.resultHandler.onResult((Integer) button.getTag());
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        View dv = inflator.inflate(R.layout.dialog_message, container, false);

        okButton = (Button) dv.findViewById(R.id.b_dialog_ok);
        messageView = (TextView) dv.findViewById(R.id.textViewMessage);
        cancelButton = (Button) dv.findViewById(R.id.b_dialog_cancel);
        titleView = (TextView) dv.findViewById(R.id.textViewTitle);
        titleIcon = (ImageView) dv.findViewById(R.id.imageViewTitle);
        divider =  dv.findViewById(R.id.view1);

        // A null title would throw here. An empty title shows the icon in place of the title text
        // and hides the divider.
        if (title.isEmpty()) {
            titleIcon.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleIcon.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }

        messageView.setText(message);

        okButton.setOnClickListener(clickListener);

        cancelButton.setOnClickListener(clickListener);
        // These tags are the result codes that handleButtonClick reports: cancelResultCode for
        // cancel, resultCode for OK.
        cancelButton.setTag(cancelResultCode);
        okButton.setTag(resultCode);


        if (cancelVisible) {
            cancelButton.setText(cancelText);
            cancelButton.setVisibility(View.VISIBLE);
        } else cancelButton.setVisibility(View.GONE);

        // With a null or empty okText the layout's own label stays.
        if ((okText != null) && !okText.isEmpty()) {
            okButton.setText(okText);
        }

        return dv;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the listener's back-reference, so a click arriving after the view is gone does
        // nothing, because onClick checks for null.
        if (clickListener != null) clickListener.dialog = null;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Runs only when a dismissListener is set, and that listener must be a DismissForwarder or
        // the cast throws. The permission result reaches the forwarder's host under request code
        // 2.
        super.onDismiss(dialogInterface);
        if (dismissListener != null) {
            DismissForwarder forwarder = (DismissForwarder) dismissListener;
            ActivityCompat.requestPermissions(forwarder.host, forwarder.request, 2);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("si1", cancelVisible);
        outState.putString("si2", cancelText);
        outState.putInt("si0", cancelResultCode);
        outState.putString("si3", okText);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Persisted by ordinal in the arguments, so new constants belong at the end.
     */
    public enum MessageType {
        MDT_MESSAGE,
        MDT_ERROR
    }

    /**
     * The text, visibility and result code are stored either way: applied in onCreateView before
     * the view exists, and saved with the state so they survive recreation.
     */
    public void setCancelButton(String text, int result) {
        if (cancelButton != null) {
            cancelButton.setText(text);
            cancelButton.setTag(result);
            cancelButton.setVisibility(View.VISIBLE);
        }
        cancelVisible = true;
        cancelText = text;
        cancelResultCode = result;
    }

    /**
     * Stored so onCreateView applies the label when the view is created later or recreated.
     */
    public void setOkText(String text) {
        if (okButton != null) {
            okButton.setText(text);
        }
        okText = text;
    }

    /**
     * Stored even when the button exists so the visibility survives recreation.
     */
    public void setCancelVisible(boolean visible) {
        if (cancelButton != null) {
            cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        cancelVisible = visible;
    }

    /**
     * Handle all of the button click events
     */
    private static final class ButtonClickListener implements View.OnClickListener {

        /**
         * Set to null in onDestroyView. Clicks are ignored after that.
         */
        public MessageDialogFragment dialog;

        public ButtonClickListener(MessageDialogFragment dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            if (dialog != null) {
                handleButtonClick(dialog, (Button) view);
            }
        }
    }

    /**
     * Implemented by the hosting activity. It receives a button's tag code, or resultCode on
     * cancel.
     */
    public interface ResultHandler {
        void onResult(int result);
    }

    /**
     * Declares no methods. onDismiss only works with instances that are DismissForwarder.
     */
    public interface DismissListener {
    }

}
