/*
 * Tracks file downloads by URL: each one starts in the system DownloadManager, and if enqueueing
 * throws it falls back to an in-process FileDownloader. Progress, completion and failure go out to
 * weakly held listeners. DownloadManager ids map to URLs in downloadIds, which is saved to
 * SharedPreferences after every change so the constructor can resume tracking after a restart.
 * Progress comes from DownloadPollTask, which calls onReceive with an "up" intent every 500 ms on
 * its own thread while any id is tracked. Completion comes from the system
 * ACTION_DOWNLOAD_COMPLETE broadcast or from a synthetic one that polling posts to the main
 * thread. Fallback jobs live in pendingJobs and report back through the
 * FileDownloader.DownloadListener callbacks, and the poll task locks the same monitor as the
 * synchronized methods.
 */
package com.norvotix.base.global;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;
import android.util.Pair;

import com.norvotix.finnish.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.AsyncTask2;
import unnamed.FileDownloader;
import unnamed.StringUtils;

public class FileDownload extends BroadcastReceiver implements FileDownloader.DownloadListener {

    /**
     * Held through weak references so a listener that is otherwise unreferenced can be collected;
     * cleared entries are pruned before each notification.
     */
    public final List<WeakReference<Listener>> listeners;
    /**
     * Maps a DownloadManager id to its source URL for downloads handled by the system. The poll
     * task holds this same instance, so its loop sees new entries and stops once the array is
     * empty.
     */
    public final LongSparseArray<String> downloadIds;
    /**
     * Fallback downloads, matched by url both for duplicate checks and for removal when their
     * callbacks arrive.
     */
    public final List<FileDownloader> pendingJobs;
    public final SharedPreferences prefs;
    public final Context context;
    /**
     * Weak, so the poll task is tracked without being kept alive; startSystemDownload starts a new
     * one when this is null, cleared or FINISHED.
     */
    public WeakReference<DownloadPollTask> activeTask;
    /**
     * Counts reads of the test-file download as PAUSED; four such reads without a RUNNING or
     * SUCCESSFUL reading in between report a failure.
     */
    public int failureCount = 0;
    /**
     * Keeps registerReceiver and unregisterReceiver from being called twice in a row.
     */
    private boolean receiverRegistered;

    public FileDownload(Context context) {
        this.context = context;
        listeners = new ArrayList<>();
        downloadIds = new LongSparseArray<>();
        // Load any pending downloads from last time
        prefs = this.context.getSharedPreferences("ActiveDownloads", Context.MODE_PRIVATE);
        pendingJobs = new ArrayList<>();
        // Start from an empty list
        downloadIds.clear();
        // Read all persisted downloadIds
        final int count = prefs.getInt("dc", 0);
        // Entries are stored as "id<i>" and "url<i>" pairs for each i below "dc"; with "dc" = 2
        // the keys id0, url0, id1 and url1 are read. A missing pair yields id 0 with an empty URL.
        for (int i = 0; i < count; ++i) {
            final String key1 = StringUtils.concat("id", i);
            final String key2 = StringUtils.concat("url", i);
            downloadIds.put(prefs.getLong(key1, 0L), prefs.getString(key2, ""));
        }
        // Only register for receiver if there's still a downloads pending or else our code will be called
        // unnecessarily.
        if (count > 0) {
            this.context.registerReceiver(this, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            receiverRegistered = true;
            // The task shares downloadIds, so restored ids start getting progress polls right
            // away.
            DownloadPollTask task = new DownloadPollTask(this.context, this, downloadIds);
            activeTask = new WeakReference<>(task);
            activeTask.get().execute();
        }
    }

    /**
     * Listeners are compared by identity, so adding the same object twice keeps a single entry.
     */
    public synchronized void addListener(Listener listener) {
        int index = -1;
        for (int i = 0; i < listeners.size(); ++i) {
            if (listeners.get(i).get() == listener) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * Only the first entry referring to this exact object is removed; an unknown listener is
     * ignored.
     */
    public synchronized void removeListener(Listener listener) {
        int index = -1;
        for (int i = 0; i < listeners.size(); ++i) {
            if (listeners.get(i).get() == listener) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            listeners.remove(index);
        }
    }

    /**
     * True while either the system path or the fallback path still has work; isIdle returns the
     * exact negation.
     */
    public synchronized boolean hasActiveDownloads() {
        return downloadIds.size() > 0 || pendingJobs.size() > 0;
    }

    /**
     * Persists current state of downloadIds to prefs so that they can be restored on the next start.
     */
    public final synchronized void persistState() {
        // Indexes follow the array's current order, so after a removal the pairs are renumbered
        // from 0. Keys beyond the new count stay in the file but go unread, since the constructor
        // reads only "dc" pairs: shrinking from 3 entries to 1 leaves id1 and id2 behind.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("dc", downloadIds.size());
        for (int i = 0; i <  downloadIds.size(); ++i) {
            final String key1 = StringUtils.concat("id", i);
            final String key2 = StringUtils.concat("url", i);
            editor.putLong(key1, downloadIds.keyAt(i));
            editor.putString(key2, downloadIds.valueAt(i));
        }
        editor.apply();
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Handles the system ACTION_DOWNLOAD_COMPLETE broadcast and the "up" intent from
     * DownloadPollTask. For either one it queries DownloadManager once for all tracked ids, runs
     * the test-file check and then dispatches each row: completions and failures for the
     * broadcast, progress for polling. Any other action only runs the test-file check.
     */
    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        if (downloadIds == null || downloadIds.size() == 0)
            // Either the reference is not set or there's nothing to download
            return;
        final String action = intent.getAction();
        final boolean isDownloadComplete = DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action);
        final boolean isPolling = "up".equals(action);
        final Cursor rawCursor;
        // Filter for the downloadIds we need to query
        if (isDownloadComplete || isPolling) {

            final DownloadManager dm = (DownloadManager) this.context.getSystemService(Context
                    .DOWNLOAD_SERVICE);
            // This local array shadows the field and exists only to feed setFilterById.
            final long[] downloadIds = new long[this.downloadIds.size()];
            for (int i = 0; i < this.downloadIds.size(); ++i) {
                downloadIds[i] = this.downloadIds.keyAt(i);
            }
            if (downloadIds.length > 0) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadIds);
                rawCursor = dm.query(query);
            } else
                rawCursor = null;
        } else
            rawCursor = null;

        try {
            // -1 means no tracked download is fetching the test file, which skips the status check
            // below.
            Long id = -1L;
            if (downloadIds != null && downloadIds.size() > 0) {
                final String testUrl;

                // Matching is by exact string equality, so the scheme chosen here must agree with
                // the URL that was queued.
                if (AppUtils.isLollipopOrLater()) {
                    testUrl = AppConfig.serverUrl("https://cdn.example/check_download/test_file.txt");
                } else {
                    testUrl = AppConfig.serverUrl("http://cdn.example/check_download/test_file.txt");
                }

                for (int i = 0; i < downloadIds.size(); ++i) {
                    if (downloadIds.valueAt(i).equals(testUrl)) {
                        id = downloadIds.keyAt(i);
                        break;
                    }
                }
            }

            if (id > 0) {
                final DownloadManager dm = (DownloadManager) this.context.getSystemService(Context
                        .DOWNLOAD_SERVICE);
                if (dm != null) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(id);
                    final Cursor cursor = dm.query(query);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int column_status = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            int status = cursor.getInt(column_status);
                            // Example: four calls in a row that read PAUSED bring failureCount to
                            // 4, which exceeds 3 and reports failure. A RUNNING or SUCCESSFUL read
                            // in between resets it to 0.
                            if (status == DownloadManager.STATUS_PAUSED)
                                failureCount++;

                            if (status == DownloadManager.STATUS_FAILED || failureCount > 3) {
                                failureCount = 0;
                                notifyFailure(downloadIds.get(id), new RuntimeException("failed to " +
                                        "download test file"));
                            } else if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_SUCCESSFUL) {
                                failureCount = 0;
                            }
                        }
                    }

                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            // the test file check is best effort
        }

        // Null when nothing is tracked, the action is unrelated or no cursor was returned, so
        // there are no rows to dispatch.
        if (rawCursor == null)
            return;

        if (isDownloadComplete) {
            // Rows whose status is neither SUCCESSFUL nor FAILED are skipped, because one
            // broadcast triggers a query over every tracked id, including ones still running.
            for (boolean first = rawCursor.moveToFirst(); first; first = rawCursor.moveToNext()) {
                int column_status = rawCursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int column_id = rawCursor.getColumnIndex(DownloadManager.COLUMN_ID);
                int column_path = rawCursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                int column_reason = rawCursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                int status = rawCursor.getInt(column_status);
                long download_id = rawCursor.getLong(column_id);
                String downloadUrl = downloadIds.get(download_id);
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    // Removed before notifying, so a listener that calls hasActiveDownloads or
                    // isIdle no longer sees the finished download.
                    removeDownloadId(downloadUrl);
                    //notify of completion.
                    String filePath = Uri.parse(rawCursor.getString(column_path)).getPath();
                    notifyComplete(downloadUrl, filePath);
                } else if (status == DownloadManager.STATUS_FAILED) {
                    removeDownloadId(downloadUrl);
                    int reason = rawCursor.getInt(column_reason);
                    // The reason is DownloadManager's numeric COLUMN_REASON code, appended to the
                    // message.
                    notifyFailure(downloadUrl, new RuntimeException(StringUtils.concat("failed to download file, " +
                            "reason = ", reason)));
                }
            }
        } else if (isPolling) {
            // This branch runs on the poll task's thread, so listener onProgress calls arrive off
            // the main thread.
            for (boolean first = rawCursor.moveToFirst(); first; first = rawCursor.moveToNext()) {
                int column_status = rawCursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int column_id = rawCursor.getColumnIndex(DownloadManager.COLUMN_ID);
                int column_sofar = rawCursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                int column_total = rawCursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int status = rawCursor.getInt(column_status);
                long download_id = rawCursor.getLong(column_id);
                String downloadUrl = downloadIds.get(download_id);
                if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PAUSED) {
                    int sofar = rawCursor.getInt(column_sofar);
                    // DownloadManager reports -1 as the total while the size is still unknown, and
                    // that value is passed on as is.
                    int total = rawCursor.getInt(column_total);
                    notifyProgress(downloadUrl, sofar, total);
                } else if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                    // Its broadcast may have gone (ids restored after a restart): the main thread
                    // handles the end as for the broadcast, so listeners hear it there.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onReceive(FileDownload.this.context, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                        }
                    });
                }
            }
        }
        // Reached only with a non-null cursor; both early returns above happen before one exists.
        rawCursor.close();
    }

    public final synchronized void notifyComplete(String downloadUrl, String filePath) {
        File f = new File(filePath);
        // Cleared references are dropped first, so each remaining get() is expected to return a
        // live listener.
        AppUtils.removeClearedReferences(listeners);
        for (int i = 0; i < listeners.size(); ++i) {
            listeners.get(i).get().onComplete(downloadUrl, f);
        }
    }

    /**
     * Does nothing if the URL is already tracked by either path. Otherwise it deletes any file at
     * destPath and tries the system DownloadManager. Any exception from that switches to
     * FileDownloader, whose callbacks arrive through onProgress, onComplete and onError below.
     */
    public synchronized void queueDownload(String downloadUrl, String destPath) {

        // A new request starts the test-file pause count over from zero.
        failureCount = 0;

        boolean downloadAlreadyHandledByOsSystemDownloader = false;
        // Unlike the loop below, this scan does not stop at the first match; the outcome is the
        // same.
        for (int i = 0; i < downloadIds.size(); i++) {
            if (downloadIds.valueAt(i).equals(downloadUrl)) {
                downloadAlreadyHandledByOsSystemDownloader = true;
            }
        }

        boolean downloadAlreadyHandledByFileDownloaderer = false;
        for (int j = 0; j < pendingJobs.size(); ++j) {
            if (pendingJobs.get(j).url.equals(downloadUrl)) {
                downloadAlreadyHandledByFileDownloaderer = true;
                break;
            }
        }
        if (downloadAlreadyHandledByOsSystemDownloader || downloadAlreadyHandledByFileDownloaderer) {
            return;
        } else {
            // Remove any leftover file before starting a new download
            new File(destPath).delete();
            try {
                //try with OS download method
                startSystemDownload(downloadUrl, destPath);
            } catch (Exception e) {
                // Recorded as non-fatal, then the same URL and path are handed to FileDownloader.
                AppUtils.trackException(e, false);
                //try with internal download method
                FileDownloader j = new FileDownloader();
                j.file = new File(destPath);
                j.url = downloadUrl;
                // If we are already running a different task, throw an exception because that's
                // inappropriate
                if (j.task != null && j.task.getState() != AsyncTask2.JobState.FINISHED) {
                    throw new IllegalStateException("download task is already running");
                } else {
                    // This object is the task's DownloadListener, so onProgress, onComplete and
                    // onError below receive its results.
                    j.task = new FileDownloader.DownloadTask(this);
                }
                j.task.execute(new Pair<>(j.url, j.file));
                // Shared static counter on FileDownloader, raised once for each fallback task
                // started here.
                FileDownloader.taskCount++;
                // Listed so repeat requests for the URL are ignored and the callbacks can find and
                // remove the job.
                pendingJobs.add(j);
            }
        }
    }

    /**
     * Any exception thrown here makes queueDownload switch to its FileDownloader fallback.
     */
    public final synchronized void startSystemDownload(String downloadUrl, String destPath) {
        final android.app.DownloadManager downloadManager = (android.app.DownloadManager)
                context.getSystemService(Context.DOWNLOAD_SERVICE);
        android.app.DownloadManager.Request req = new android.app.DownloadManager.Request(Uri.parse
                (downloadUrl));
        // The destination is the caller's path as a file URI, the same file queueDownload has just
        // deleted.
        req.setDestinationUri(Uri.fromFile(new File(destPath)));
        req.setVisibleInDownloadsUi(false);
        // The title counts downloads already tracked: with two in flight, the third gets the app
        // name followed by "(2)".
        req.setTitle(context.getString(R.string.app_name) + " (" + downloadIds.size() + ")");
        long id = downloadManager.enqueue(req);
        // Stored and persisted before the receiver and poll task start, so the first broadcast or
        // poll already finds the id.
        downloadIds.put(id, downloadUrl);
        persistState();
        if (!receiverRegistered) {
            context.registerReceiver(this, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            receiverRegistered = true;
        }
        // Only one poll task is kept; a missing, collected or finished one is replaced. The task
        // ends on its own once downloadIds is empty.
        if (activeTask == null || activeTask.get() == null || activeTask.get().state == AsyncTask2.JobState.FINISHED) {
            DownloadPollTask task = new DownloadPollTask(context, this, downloadIds);
            activeTask = new WeakReference<>(task);
            activeTask.get().execute();
        }
    }

    public synchronized boolean isIdle() {
        return downloadIds.size() == 0 && pendingJobs.size() == 0;
    }

    public final synchronized void notifyProgress(String downloadUrl, int sofar, int total) {
        AppUtils.removeClearedReferences(listeners);
        for (int i = 0; i < listeners.size(); ++i) {
            listeners.get(i).get().onProgress(downloadUrl, sofar, total);
        }
    }

    public final synchronized void notifyFailure(String downloadUrl, Exception e) {
        AppUtils.removeClearedReferences(listeners);
        for (int i = 0; i < listeners.size(); ++i) {
            listeners.get(i).get().onFailed(downloadUrl, e);
        }
    }

    /**
     * Stops both paths and clears all tracking. System downloads are removed by id, fallback jobs
     * and the poll task are cancelled, and listeners are not notified.
     */
    public synchronized void cancelAll() {
        android.app.DownloadManager downloadManager = (android.app.DownloadManager)
                context.getSystemService(Context.DOWNLOAD_SERVICE);
        for (int i = 0; i < downloadIds.size(); ++i) {
            long id = downloadIds.keyAt(i);
            downloadManager.remove(id);
        }

        for (int i = 0; i < pendingJobs.size(); ++i) {
            pendingJobs.get(i).cancelDownload(true);
        }
        pendingJobs.clear();

        if (activeTask != null && activeTask.get() != null) {
            activeTask.get().cancel(true);
        }
        // Remove the downloads from the persisted data
        downloadIds.clear();
        persistState();
        if (receiverRegistered) {
            context.unregisterReceiver(this);
            receiverRegistered = false;
        }
    }

    /**
     * removeAt writes the DELETED marker into the backing array and flags garbage instead of
     * removing the key. Only the first entry with this URL is cleared. The change is persisted at
     * once so a restart does not restore it.
     */
    public final synchronized void removeDownloadId(String downloadUrl) {
        // Matches by URL, not by id; a null downloadUrl matches nothing and leaves the array
        // unchanged.
        for (int i = 0; i < downloadIds.size(); ++i) {
            if (downloadIds.valueAt(i).equals(downloadUrl)) {
                // Mark the entry as deleted; the array compacts itself later
                downloadIds.removeAt(i);
                persistState();
                break;
            }
        }
    }

    /**
     * FileDownloader progress goes straight to listeners, keyed by URL just like system downloads.
     */
    @Override
    public synchronized void onProgress(String downloadUrl, int received, int total) {
        notifyProgress(downloadUrl, received, total);
    }

    /**
     * Only the first job with this URL is dropped; listeners receive a File rebuilt from the
     * absolute path.
     */
    @Override
    public synchronized void onComplete(String downloadUrl, File file) {
        for (int i = 0; i < pendingJobs.size(); ++i) {
            if (pendingJobs.get(i).url.equals(downloadUrl)) {
                pendingJobs.remove(i);
                break;
            }
        }
        notifyComplete(downloadUrl, file.getAbsolutePath());
    }

    /**
     * The job is cancelled before it is removed, then listeners get the exception FileDownloader
     * reported.
     */
    @Override
    public synchronized void onError(String downloadUrl, Exception e) {
        for (int i = 0; i < pendingJobs.size(); ++i) {
            if (pendingJobs.get(i).url.equals(downloadUrl)) {
                pendingJobs.get(i).cancelDownload(true);
                pendingJobs.remove(i);
                break;
            }
        }
        notifyFailure(downloadUrl, e);
    }

    /**
     * Listener interface that is notified of events related to file download so that the UI
     * can be updated.
     */
    public interface Listener {
        /**
         * Notified when download is in progress. We use a polling mechanism to update the listener
         * since the {@link android.app.DownloadManager} does not provide hooks to notify of progress.
         *
         * @param downloaded amount downloaded so far
         * @param total      total size of the file
         */
        void onProgress(String downloadUrl, int downloaded, int total);

        /**
         * Notifies the listeners of completion of download so that the UI can be updated.
         *
         * @param file the downloaded file.
         */
        void onComplete(String downloadUrl, File file);

        /**
         * Called for a system download that ends FAILED, with its reason code in the message, and
         * for a failed or stalled test-file download. For fallback jobs it gets FileDownloader's
         * own exception.
         */
        void onFailed(String downloadUrl, Exception e);
    }

    /**
     * Produces nothing itself; every effect of the loop goes through the receiver's onReceive.
     */
    static class DownloadPollTask extends AsyncTask2<Void, Integer, Boolean> {
        /**
         * The same array as FileDownload.downloadIds, read under the receiver's monitor.
         */
        public final LongSparseArray<String> pendingIds;
        public final BroadcastReceiver receiver;
        public final Context context;


        public DownloadPollTask(Context context, BroadcastReceiver receiver, LongSparseArray<String> ids) {
            this.pendingIds = ids;
            this.receiver = receiver;
            this.context = context;
        }

        @Override
        public void onError(Exception e) {
            // An error cancels the task instead of retrying the loop.
            cancel(true);
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            // "up" is the action onReceive treats as a poll request.
            Intent intent = new Intent("up");
            // Keep polling the download manager as long as there are ongoing downloads.
            // They may have been added while we were in here.
            while (hasPending()) {
                // onReceive is synchronized, so each poll waits for the FileDownload monitor and
                // never overlaps queueing, cancelling or completion handling.
                receiver.onReceive(context, intent);

                try {
                    // Half a second between polls; an interruption only shortens one wait, and the
                    // loop goes on while ids remain.
                    Thread.sleep(500);
                } catch (InterruptedException ignored) {
                }
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
        }

        private boolean hasPending() {
            // Locks the same monitor as FileDownload's synchronized methods, so the size is read
            // consistently with their changes.
            synchronized (receiver) {
                return pendingIds.size() > 0;
            }
        }
    }
}
