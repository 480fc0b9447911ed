/*
 * Shows a dialog where the user types a promo code, validates it against a server on a background
 * task, and reports the outcome to the hosting activity. The activity must implement the result
 * handler, which is checked on attach. Sending disables the button and starts the task. The task
 * holds the dialog only weakly. It maps the server's JSON reply, or the error body of a 400
 * response, to a result value, and the dialog then dismisses itself and forwards that value.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.norvotix.finnish.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoCodeDialog extends BaseDialogFragment
{
    /**
     * The hosting context, cast in onAttach; it receives every outcome, cancellation included.
     */
    public PromoResultHandler resultHandler;
    public Button okButton;
    public Button cancelButton;
    public EditText promoInput;
    /**
     * Shared by both buttons; its dialog reference is cleared in onDestroyView so clicks after the
     * view is gone do nothing.
     */
    public ButtonClickListener clickListener;

    /**
     * Static entry points such as this one expose the dialog's fields and methods to helper
     * classes outside it.
     */
    public static EditText getPromoInput(PromoCodeDialog dialog) {
        return dialog.promoInput;
    }

    public static void hideKeyboardFor(PromoCodeDialog dialog) {
        dialog.hideKeyboard();
    }

    public final void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) this.getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the fragment view's window token, so it must run while the view exists.
        imm.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
    }

    public static void submitFor(PromoCodeDialog dialog) {
        dialog.submitCode();
    }

    public final void submitCode()
    {
        String promoCode = promoInput.getText().toString();
        // Disabled while the request is pending; reportResult dismisses the dialog rather than
        // re-enabling the button.
        okButton.setEnabled(false);
        (new PromoCodeValidationTask(resultHandler, this)).execute(new String[]{promoCode});
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        try
        {
            // A host that does not implement the handler makes this throw at attach time rather
            // than at the first result.
            this.resultHandler = (PromoResultHandler) context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement IRWResultHandler");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        this.hideKeyboard();
        // Back press or any other cancellation is reported as a canceled result.
        this.resultHandler.onPromoResult(PromoCodeResult.PCR_CANCELED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();

        int theme = R.style.Theme_AppTheme_Dialog;
        // Style 1 is DialogFragment.STYLE_NO_TITLE.
        this.setStyle(1, theme);
        // Created here, before onCreateView, because the view setup attaches it to both buttons.
        this.clickListener = new ButtonClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Touches outside do not cancel, so only the buttons or back can end the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.dialog_promo_code, container, false);
        this.okButton = (Button) view.findViewById(R.id.b_dialog_ok);
        this.cancelButton = (Button) view.findViewById(R.id.b_dialog_cancel);
        this.promoInput = (EditText) view.findViewById(R.id.editTextPromoCode);
        this.okButton.setText(R.string.rw_dialog_button_send);
        // The tags tell handleButton which button was pressed; they hold the task's integer
        // constants.
        this.okButton.setTag(PromoCodeValidationTask.BUTTON_OK);
        this.cancelButton.setTag(PromoCodeValidationTask.BUTTON_CANCEL);
        this.okButton.setOnClickListener(this.clickListener);
        this.cancelButton.setOnClickListener(this.clickListener);
        // Starts disabled because the field starts empty.
        this.okButton.setEnabled(false);
        this.promoInput.addTextChangedListener(new PromoCodeTextWatcher(this));
        this.promoInput.setOnFocusChangeListener(new PromoCodeFocusListener(this));
        this.promoInput.setOnEditorActionListener(new PromoCodeEditorListener(this));
        return view;
    }

    public static void updateSubmitState(PromoCodeDialog dialog, String code) {
        // Non-empty text enables sending; for example "" disables the button and "a" enables it.
        dialog.okButton.setEnabled(code.length() > 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (this.clickListener != null) {
            // Breaks the listener's link to the dialog so a late click cannot act on a destroyed
            // view.
            this.clickListener.dialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted so the keyboard is requested after the field has been laid out and attached.
        promoInput.post(new Runnable() {
            public void run() {
                showKeyboard(promoInput);
            }
        });
    }

    public static void focusField(PromoCodeDialog dialog, View focusedView) {
        dialog.showKeyboard(focusedView);
    }

    public final void showKeyboard(View view)
    {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) this.getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is explicitly hidden.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    public static void handleButton(PromoCodeDialog dialog, Button sender)
    {
        dialog.hideKeyboard();
        // Unboxes the tag set in onCreateView; a button without an integer tag would fail here.
        int tag = (Integer)sender.getTag();
        if (tag == PromoCodeValidationTask.BUTTON_OK)
            dialog.submitCode();
        else if (tag == PromoCodeValidationTask.BUTTON_CANCEL)
        {
            // Cancel dismisses first and then reports, in the same order as reportResult.
            dialog.dismiss();
            dialog.resultHandler.onPromoResult(PromoCodeResult.PCR_CANCELED);
        }
    }

    public static void showDialog(FragmentActivity activity)
    {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // The pcf tag guards against stacking a second dialog on top of an open one.
        if (activity.getSupportFragmentManager().findFragmentByTag("pcf") != null)
            return;

        // Added to the back stack so the back button pops the dialog.
        ft.addToBackStack((String) null);

        BaseDialogFragment newFragment = new PromoCodeDialog();
        // An IllegalStateException from show, such as after the activity has saved its state, is
        // swallowed and no dialog appears.
        try
        {
            newFragment.show(ft, "pcf");
        } catch (IllegalStateException ignored) {}
    }

    public interface PromoResultHandler {
        void onPromoResult(PromoCodeResult result);
    }

    public void reportResult(PromoCodeResult result)
    {
        // Dismisses before notifying, so the handler is called with the dialog already closing.
        this.dismiss();
        this.resultHandler.onPromoResult(result);
    }

    private static class PromoCodeValidationTask extends AsyncTask2
    {
        /**
         * Weak so a running request does not keep a closed dialog in memory; onPostExecute and
         * onError check it for null before use.
         */
        public final WeakReference<PromoCodeDialog> dialogRef;

        public PromoCodeValidationTask(PromoResultHandler resultHandler,
                PromoCodeDialog dialog)
        {
            new WeakReference<>(resultHandler);
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void onError(Exception error)
        {
            // Cancels the task and, if the dialog still exists, closes it and reports a canceled
            // result.
            cancel(true);
            if (this.dialogRef.get() != null)
            {
                PromoCodeDialog dialog = this.dialogRef.get();
                PromoCodeResult result = PromoCodeResult.PCR_CANCELED;
                dialog.reportResult(result);
            }
        }

        @Override
        public Object doInBackground(Object[] params)
        {
            String[] codes = (String[]) params;

            HttpURLConnection urlConnection = null;
            // The outcome when a 200 reply carries no recognized command, or when reading or
            // parsing fails outside the 400 case.
            PromoCodeResult result = PromoCodeResult.PCR_CANCELED;
            // Stays 404 until a real response code is read, so the 400 branch in finally runs only
            // when the server actually answered 400.
            int responseCode = HttpURLConnection.HTTP_NOT_FOUND;

            try
            {
                // Without connectivity no request is made; finally still runs but finds
                // urlConnection null.
                if (!NetworkChecker.isConnected(this.dialogRef.get().
                        getContext()))
                {
                    return PromoCodeResult.PCR_NO_INTERNET;
                }

                StringBuilder response = new StringBuilder();
                // The code is URL-encoded as UTF-8, appended as a query parameter, and the address
                // is passed through AppConfig.serverUrl.
                URL url = new URL(AppConfig.serverUrl("https://promocodes.company.example/isvalid?promocode="
                        + URLEncoder.encode(String.valueOf(codes[0]), "UTF-8")));

                urlConnection = (HttpURLConnection)url.openConnection();
                responseCode = urlConnection.getResponseCode();

                // For a 400 reply getInputStream throws an IOException, which is caught and leaves
                // the result to the finally block.
                BufferedInputStream input = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader r = new BufferedReader(new InputStreamReader(input));
                String line;
                while ((line = r.readLine()) != null)
                {
                    response.append(line);
                }

                // Expects a JSON object with a commands object holding name and value strings.
                JSONObject root = new JSONObject(response.toString());
                JSONObject commands = root.getJSONObject("commands");
                if (commands != null)
                {
                    String command = commands.getString("name");
                    String value = commands.getString("value");
                    // Only the value "1" grants anything; any other value or an unknown name
                    // leaves PCR_CANCELED.
                    if (value.equalsIgnoreCase("1"))
                    {
                        switch (command)
                        {
                            case "words.android.removeads":
                                result = PromoCodeResult.PCR_REMOVE_ADS;
                                break;

                            case "words.android.all":
                                result = PromoCodeResult.PCR_UNLOCK_LEVELS;
                                break;

                            case "words.android.alllevelsnoads":
                                result = PromoCodeResult.PCR_UNLOCK_LEVELS_AND_REMOVE_ADS;
                                break;
                        }
                    }
                }

            }
            catch (IOException | JSONException ignored)
            {
            }
            finally
            {
                // Runs on success or failure; a 400 response overrides whatever was computed with
                // the result parsed from the error body.
                if (urlConnection != null)
                {
                    // A rejected code is described in the error body
                    if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST)
                    {
                        result = parseErrorResponse(urlConnection);
                    }
                    urlConnection.disconnect();
                }
            }

            return result;
        }

        public final PromoCodeResult parseErrorResponse(HttpURLConnection connection)
        {
            StringBuilder response = new StringBuilder();
            // Defaults to invalid, so an unreadable error body or an unrecognized message still
            // counts as a rejected code.
            PromoCodeResult result = PromoCodeResult.PCR_INVALID;

            try
            {
                // getErrorStream supplies the 400 body; the catch below absorbs a missing stream
                // or malformed JSON.
                BufferedInputStream errStream = new BufferedInputStream(connection.getErrorStream());
                BufferedReader r = new BufferedReader(new InputStreamReader(errStream));
                String line;
                while ((line = r.readLine()) != null)
                {
                    response.append(line);
                }

                JSONObject root = new JSONObject(response.toString());
                JSONObject errorData = root.getJSONObject("error");
                if (errorData != null)
                {
                    String errorStr = errorData.getString("message");
                    // Messages must match exactly, case included.
                    final String NOT_FOUND = "Promo code not found",
                            USED = "Promo code already used";

                    switch (errorStr)
                    {
                        case NOT_FOUND:
                            result = PromoCodeResult.PCR_INVALID;
                            break;

                        case USED:
                            result = PromoCodeResult.PCR_ALREADY_USED;
                            break;
                    }
                }
            }
            catch (Exception ignored)
            {
            }
            return result;
        }

        @Override
        public void onPostExecute(Object result)
        {
            // Each return path of doInBackground yields a PromoCodeResult, so this cast holds for
            // normal completion.
            PromoCodeResult promoResult = (PromoCodeResult) result;

            if (this.dialogRef.get() != null)
            {
                this.dialogRef.get().reportResult(promoResult);
            }
        }

        /**
         * Stored in the button tags and compared in handleButton.
         */
        private static final int BUTTON_OK = 1;
        private static final int BUTTON_CANCEL = 2;
    }

    private final static class ButtonClickListener implements View.OnClickListener {
        public PromoCodeDialog dialog;

        public ButtonClickListener(PromoCodeDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Null after onDestroyView, in which case the click is ignored.
            PromoCodeDialog current = this.dialog;
            if (current != null) {
                handleButton(current, (Button)v);
            }

        }
    }

    /**
     * The outcome passed to the host; PCR_CANCELED also covers failed requests and unrecognized
     * replies.
     */
    public enum PromoCodeResult
    {
        PCR_CANCELED,
        PCR_INVALID,
        PCR_UNLOCK_LEVELS,
        PCR_REMOVE_ADS,
        PCR_UNLOCK_LEVELS_AND_REMOVE_ADS,
        PCR_NO_INTERNET,
        PCR_ALREADY_USED
    }
}
