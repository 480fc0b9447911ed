package unnamed;

import android.view.View;

/**
 * Posted after the download dialog's OK: shows the progress bar and starts the downloads.
 */
public class ShowProgressRunnable implements Runnable {

    public final DownloadDialogFragment fragment;

    public ShowProgressRunnable(DownloadDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        DownloadDialogFragment.getProgressBar(fragment).setVisibility(View.VISIBLE);
        DownloadDialogFragment.beginDownloads(fragment);
    }
}
