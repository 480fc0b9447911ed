package unnamed;

/**
 * Scrolls the language list to the selected language and marks it, once the list is laid out.
 */
public class SelectionRestoreRunnable implements Runnable {

    public final LanguageDialog dialog;

    public SelectionRestoreRunnable(LanguageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (dialog.listView == null || dialog.adapter == null) {
            return;
        }
        int position = AppUtils.indexOfLanguageId(dialog.languages, dialog.selectedId);
        if (position >= 0) {
            dialog.listView.setSelection(position);
            dialog.selectLanguage(dialog.adapter.selectPosition(position));
        }
    }
}
