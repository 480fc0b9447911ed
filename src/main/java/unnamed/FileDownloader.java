/*
 * Downloads a URL into a file on a background task while holding a partial wake lock, and reports
 * progress, completion or error to a listener. doInBackground calls download up to five times.
 * download streams the response into the file and returns false, after deleting it, when the
 * result is too short. An IOException stops the task at once, wrapped in a RuntimeException. The
 * outer object keeps the task and target file so that cancelDownload can stop the task and remove
 * a partial file.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

    //region Member Variables
    public static int bufferSize = 32 * 1024;
    /** Fallback downloads started in this process (FileDownload counts them). */
    public static int taskCount = 0;
    public String url = null;
    public File file = null;

    public DownloadTask task = null;
    /**
     * Cancels with interruption allowed and deletes the file only on request; exceptions are
     * printed, not thrown.
     */
    public void cancelDownload(boolean shouldDeleteFile) {
        try {
            task.cancel(true);
            if (shouldDeleteFile) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    public interface DownloadListener {
        Context getContext();
        void onProgress(String url, int totalBytesRead, int contentLength);
        void onComplete(String url, File result);
        void onError(String url, Exception e);
    }

    /**
     * Input is (url, destination), progress is (url, (bytesRead, contentLength)), and result is
     * (url, file).
     */
    public static final class DownloadTask extends AsyncTask2<Pair<String, File>, Pair<String, Pair<Integer, Integer>>, Pair<String, File>> {
        public final DownloadListener listener;
        /**
         * Set by doInBackground and read by onError, which has no result pair to take the URL
         * from.
         */
        public volatile String currentUrl;

        public DownloadTask(DownloadListener listener) {
            this.listener = listener;
        }

        @SafeVarargs
        @Override
        public final Pair<String, File> doInBackground(Pair<String, File>... params) {
            // Only the first request is downloaded; any further params are ignored.
            Pair<String, File> fileRequest = params[0];
            currentUrl = fileRequest.first;
            PowerManager pm = (PowerManager) listener.getContext().getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, DownloadTask.class.getName());
            mWakeLock.acquire();
            try {
                boolean downloadSuccess;
                int retry = 0;
                // Only a false return is retried. After five short attempts, retry is 5 and the
                // message says "after 5 attempts".
                while (retry < 5) {
                    try {
                        downloadSuccess = download(fileRequest.first, fileRequest.second);
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "doInBackground >> download failed");
                        throw new RuntimeException(e);
                    }
                    if (downloadSuccess) {
                        return new Pair<>(fileRequest.first, fileRequest.second);
                    }
                    retry++;
                }
                // Every attempt was too short, so the task ends with an error.
                throw new RuntimeException(new IOException("download too short after " + retry + " attempts"));
            } finally {
                // Runs on success, on a thrown error and after the retry loop, so the lock is
                // released on every path.
                releaseWakeLock(mWakeLock);
            }
        }

        private static final String LOG_TAG = "FDTask";

        public static void releaseWakeLock(PowerManager.WakeLock mWakeLock) {
            try {
                // A failing release, for example on a lock that is already released, is ignored.
                mWakeLock.release();
            } catch (Exception ignored) {
            }
        }

        @SafeVarargs
        @Override
        public final void onProgressUpdate(Pair<String, Pair<Integer, Integer>>... progress) {
            // Only the first progress entry is forwarded; any others in the same call are dropped.
            final int totalBytesRead = progress[0].second.first;
            final int contentLength = progress[0].second.second;
            listener.onProgress(progress[0].first, totalBytesRead, contentLength);
        }

        @Override
        public void onPostExecute(Pair<String, File> result) {
            listener.onComplete(result.first, result.second);
        }

        public final boolean download(String downloadUrl, File toStore) throws IOException {
            InputStream inputStream = null;
            HttpURLConnection urlConnection = null;
            FileOutputStream fileOutputStream = null;
            try {
                urlConnection = (HttpURLConnection) new URL(Uri.encode(downloadUrl, ":/")).openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(false);
                urlConnection.connect();
                // Opening the stream truncates any existing file before a byte is read.
                fileOutputStream = new FileOutputStream(toStore);
                inputStream = urlConnection.getInputStream();
                // This is -1 when the server sends no length, and it reaches the listener
                // unchanged.
                final int contentLength = urlConnection.getContentLength();
                byte[] buffer = new byte[0x1000];
                int bytesRead;
                int totalBytesRead = 0;
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, bytesRead);
                    totalBytesRead += bytesRead;
                    // One progress update is published per chunk of up to 4096 bytes.
                    publishProgress(new Pair<>(downloadUrl, new Pair<>(totalBytesRead, contentLength)));
                }
                // Anything other than an .md5 file below 4 MiB counts as a failed download
                if (!toStore.getPath().endsWith(".md5") && totalBytesRead < 0x400000) {
                    toStore.delete();
                    return false;
                }
                return true;
            } finally {
                // Each resource is closed only if it was opened before a failure.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        @Override
        public void onError(Exception e) {
            // currentUrl is null here if doInBackground never reached its first line.
            cancel(true);
            listener.onError(currentUrl, e);
        }
    }
}
