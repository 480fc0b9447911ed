package unnamed;

import android.content.DialogInterface;

/**
 * Click listener of the reports dialog that stores the opt-in and passes it on to the
 * opt-in callback.
 */
public final class OptInDialogListener implements DialogInterface.OnClickListener {
  public final ReportsOptIn.DialogCallback dialogCallback;
  public final ReportsOptIn.ResultCallback optInCallback;

  /**
   * Creates an instance of OptInDialogListener.
   *
   * @param dialogCallback The object that handles recording the opt-in state
   * @param optInCallback  instance that receives the opt-in status.
   */
  public OptInDialogListener(ReportsOptIn.DialogCallback dialogCallback,
                             ReportsOptIn.ResultCallback optInCallback) {
    this.dialogCallback = dialogCallback;
    this.optInCallback = optInCallback;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    // Records the opt-in whichever button was clicked
    PreferenceStore prefs = (PreferenceStore) ((ReportsDialogCallback) dialogCallback).owner.settings.store;
    prefs.apply(prefs.edit().putBoolean("always_send_reports_opt_in", true));
    // The callback always gets true, and the dialog is dismissed only after it returns.
    optInCallback.onResult(true);
    dialogInterface.dismiss();
  }
}
