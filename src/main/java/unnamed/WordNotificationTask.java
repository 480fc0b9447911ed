/*
 * Picks a word for a vocabulary notification in the background, then posts the notification once
 * the pick is done. doInBackground reads the native language and current level, queries every
 * notification word at that level with its native translation, and lets the supplied
 * NotificationStats choose one. onPostExecute saves the host's stats ids and strips a roman
 * numeral marker from the chosen text. It then posts a notification that opens MainActivity on
 * that word. Both phases cast the weakly held host to Notifications.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Pair;

import com.norvotix.base.MainActivity;
import com.norvotix.base.global.Notifications;
import com.norvotix.finnish.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WordNotificationTask extends AsyncTask2<NotificationStats, Integer, Object> {

    /**
     * Held weakly so a pending task does not keep the host alive; each use rechecks get.
     */
    public final WeakReference<NotificationHost> hostRef;

    public WordNotificationTask(NotificationHost host) {
        hostRef = new WeakReference<>(host);
    }

    @Override
    public Object doInBackground(NotificationStats... params) {
        String langCode = AppComponents.getInstance().preferences.getNativeLanguage();
        int levelDiff = AppComponents.getInstance().preferences.getCurrentLevel();

        // A missing or empty language code throws before the database is opened.
        if (langCode == null || langCode.isEmpty())
            throw new RuntimeException("Invalid user langcode");

        //Find what to put in notification
        String query = "SELECT N.MediaID, M.ParentID, WN.Word, WT.Word, M.LevelDifficulty, WT.Phoneme " +
                "FROM Notifications AS N " +
                "JOIN Media AS M ON N.MediaID = M.MediaID " +
                "JOIN Words AS WT ON M.MediaID = WT.MediaID AND WT.LanguageID = ? " +
                "JOIN Words AS WN ON WT.MediaID = WN.MediaID AND WN.LanguageID = ? " +
                "WHERE M.LevelDifficulty = ? ";


        // This assumes the host is still reachable and is a Notifications instance; otherwise this
        // line throws before any query.
        MediaDatabase db = MediaDatabase.getInstance(((Notifications) hostRef.get()).context);

        // After opening, release is called on the loop's exception path, on an empty result and
        // after selection.
        db.open2();

        List<Pair<SnapshotEntry, Integer>> selection = new ArrayList<>();

        // Each code is bound wrapped in single quote characters, so the argument is 'fi' with the
        // quotes included, and LanguageCode is matched in that quoted form.
        String fonoLangId = db.queryFirstString("SELECT Languages.LanguageID FROM Languages WHERE Languages.LanguageCode = ? ", new String[] {StringUtils.concat("'", "fi", "'")});
        String localLangId = db.queryFirstString("SELECT Languages.LanguageID FROM Languages WHERE Languages.LanguageCode = ? ", new String[] {StringUtils.concat("'", langCode, "'")});

        // The bind order matches the query's placeholders: the fi language id for WT, the native
        // id for WN, then the level.
        Cursor cWords = db.query(query, new String[] { fonoLangId, localLangId, Integer.toString(levelDiff)});

        try {
            // An empty cursor skips the loop and leaves the selection empty.
            if (cWords.getCount() != 0) {
                cWords.moveToFirst();
                do {
                    int wordId = cWords.getInt(0);
                    int catId = cWords.getInt(1);

                    // Column 2 holds the native-language word and column 3 the fi word; both are
                    // stored as blobs and decoded here.
                    String wordNativeStr = MediaDatabase.bytesToString(cWords.getBlob(2));
                    String wordStr = MediaDatabase.bytesToString(cWords.getBlob(3));
                    int levelDiff0 = cWords.getInt(4);

                    String category = db.queryFirstString("SELECT ParentID FROM Media WHERE MediaID = ? ", new String[] {Integer.toString(catId)});

                    // A null or non-numeric ParentID throws NumberFormatException, which the catch
                    // below handles by releasing the database.
                    int topicId = Integer.valueOf(category);

                    SnapshotEntry se = new SnapshotEntry(wordId, catId, wordStr, wordNativeStr, levelDiff0, true, false);
                    selection.add(new Pair<>(se, topicId));
                } while (cWords.moveToNext());
            }
        }
        catch (RuntimeException e) {
            db.release();
            throw e;
        }
        finally {
            cWords.close();
        }

        publishProgress(50);

        Pair<SnapshotEntry, Integer> result = null;
        // With no candidates the result is null, and onPostExecute then posts nothing.
        if (selection.size() == 0)
        {
            db.release();
            return null;
        }
        else
        {
            //Select word
            result = params[0].selectWord(selection);

            db.release();

            publishProgress(100);
        }

        return result;
    }

    @Override
    public void onProgressUpdate(Integer... progress) {

    }

    @Override
    public void onPostExecute(Object result) {
        Pair<SnapshotEntry, Integer> result2 = (Pair<SnapshotEntry, Integer>)result;

        // A cleared host or no chosen word ends here, before stats are saved.
        if (hostRef.get() == null || result2 == null)
            return;

        Notifications notifications = (Notifications) hostRef.get();
        SnapshotEntry entry = result2.first;
        int topicId = result2.second;

        // Save the stats as a ';'-separated list
        UserPreferences preferences = notifications.settings;
        NotificationStats stats = notifications.notificationStats;
        String statsStr;
        // For example, ids 3, 7, 12 become "3;7;12"; the final deleteCharAt removes the trailing
        // separator, and empty ids give "".
        if (stats.ids.size() == 0) {
            statsStr = "";
        } else {
            StringBuilder builder = new StringBuilder();
            for (Long id : stats.ids) {
                builder.append(id.toString());
                builder.append(';');
            }
            builder.deleteCharAt(builder.length() - 1);
            statsStr = builder.toString();
        }
        // Both the in-memory field and the stored preference are updated; apply writes
        // asynchronously.
        SharedPreferences.Editor editor = preferences.prefs.edit();
        preferences.notificationStats = statsStr;
        editor.putString("notificationStats", preferences.notificationStats);
        editor.apply();

        // This channel id must match the channel created below for newer platforms.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(notifications.context, "FEL_WORDS");
        Intent intent = new Intent(notifications.context, MainActivity.class);
        intent.setFlags(603979776);
        // The extras carry the word key, its parent id, the topic id and the fixed value 8 for the
        // opened activity.
        intent.putExtra("wid", entry.key);
        intent.putExtra("sid", entry.parentId);
        intent.putExtra("cid", topicId);
        intent.putExtra("rid", 8);
        PendingIntent pendingIntent = PendingIntent.getActivity(notifications.context, 8, intent, 134217728);
        notificationBuilder.setContentIntent(pendingIntent);

        // The cast requires this resource to load as a BitmapDrawable.
        BitmapDrawable drawable = (BitmapDrawable) AppUtils.getDrawableCompat(notifications.context, R.drawable.notif_wearable);
        NotificationCompat.WearableExtender wearableOptions = new NotificationCompat.WearableExtender();
        wearableOptions.setHintHideIcon(true);
        wearableOptions.setBackground(drawable.getBitmap());

        String text;
        // The notification shows either the description or the name, chosen at random.
        if (new Random().nextBoolean()) {
            text = entry.description;
        } else {
            text = entry.name;
        }

        // Find a roman numeral marker such as "(II)" or "(IV)" in the text
        int start = 0;
        int length;
        while (true) {
            if (start >= 0) {
                int index = text.indexOf("(I", start);
                if (index < 0) {
                    start = text.indexOf("(V", start);
                } else {
                    start = index;
                }
                if (start >= 0) {
                    int end;
                    for (end = start + 1; end < text.length() && (text.charAt(end) == 'I' || text.charAt(end) == 'V'); end++) {}
                    if (end < text.length() && text.charAt(end) == ')') {
                        length = end - start + 1;
                        break;
                    }
                    start = end;
                    continue;
                }
            }
            // When no marker is found, length stays 0 and the text is unchanged.
            length = 0;
            break;
        }

        // Remove the marker together with one adjacent space
        if (length > 0) {
            StringBuilder builder = new StringBuilder(text);
            builder.delete(start, length + start);
            // For example, "koira (II) x" becomes "koira  x", and the space at 6 is removed,
            // giving "koira x". For "koira (II)" nothing follows, so the space before, at 5, is
            // removed instead.
            if (start < builder.length() && builder.charAt(start) == ' ') {
                builder.deleteCharAt(start);
            } else if (start > 0) {
                start--;
                if (start < builder.length() && builder.charAt(start) == ' ') {
                    builder.deleteCharAt(start);
                }
            }
            text = builder.toString();
        }

        notificationBuilder.setContentTitle(String.format(notifications.context.getString(R.string.notification_title), text));
        notificationBuilder.setContentText(String.format(notifications.context.getString(R.string.notification_body), StringUtils.concat("\"", text, "\"")));
        Context context = notifications.context;
        notificationBuilder.setLargeIcon(new BitmapDrawable(context.getResources(),
                BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon)).getBitmap());
        notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.extend(wearableOptions);
        notificationBuilder.setGroup("fun_easy_learn");
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            // The Play action reuses the content intent, and a failure to add it is ignored.
            notificationBuilder.addAction(0, "Play", pendingIntent);
        } catch (Exception e) {
        }

        NotificationManager notificationManager = (NotificationManager) notifications.context.getSystemService("notification");
        if (Build.VERSION.SDK_INT >= 26 && notificationManager != null) {
            try {
                notificationManager.createNotificationChannel(new NotificationChannel("FEL_WORDS", "Vocabulo", 3));
            } catch (Exception e) {
            }
        }
        if (notificationManager != null) {
            // The fixed id 1 makes each new word notification replace the previous one.
            notificationManager.notify(1, notificationBuilder.build());
        }
    }

    @Override
    public void onError(Exception e) {
        // The task is cancelled first; the failure callback and the exception report happen only
        // while the host is still reachable.
        cancel(true);
        if (hostRef.get() == null)
            return;

        ((Notifications) hostRef.get()).onLoadFailed();
        AppUtils.trackException(new RuntimeException("Failed to load notification word"), false);
    }
}
