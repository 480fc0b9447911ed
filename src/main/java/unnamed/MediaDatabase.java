/*
 * Shared access point to the app's SQLite content. getInstance builds the helper once from a
 * context, and open2 and release keep a reference count that decides when the helper closes. query
 * turns a template plus parameters into raw SQL. The read methods go through query and turn cursor
 * rows into LanguageInfo and SnapshotEntry objects, some running further lookups per row.
 * copyDatabaseFromAssets replaces the on-disk file with the packaged copy.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.SparseArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class MediaDatabase {

    public DatabaseHelper helper;
    /**
     * Number of open2 calls not yet matched by release. It is changed only inside synchronized
     * methods or during first initialization.
     */
    public volatile int openCount;
    /**
     * Set by the first getInstance call, before the helper is built, so later calls skip setup and
     * may pass a null context.
     */
    public volatile boolean initialized = false;
    /**
     * Language code fixed in the constructor; it supplies one language id for each word and game
     * join.
     */
    public final String languageCode;

    /**
     * The shared instance is created when this holder class is first touched, which JVM class
     * initialization makes happen once.
     */
    private static class InstanceHolder {
        public static final MediaDatabase instance = new MediaDatabase();
    }

    /**
     * Synchronized so two first callers cannot both run setup. Only the first call uses the
     * context, and it keeps the application context rather than the one passed in.
     */
    public static synchronized MediaDatabase getInstance(Context context) {
        if (!InstanceHolder.instance.initialized) {
            // Before initialization the helper cannot be built without a context, so a null
            // context fails fast; LoadWordsTask's getInstance(null) relies on an earlier call that
            // passed one.
            if (context == null) {
                throw new IllegalStateException("database initialization attempt with null context");
            }

            InstanceHolder.instance.initialized = true;
            MediaDatabase db = InstanceHolder.instance;
            db.openCount = 0;
            Context appContext = context.getApplicationContext();

            try {
                db.helper = new DatabaseHelper(appContext, "FELData.db", 37);
            } catch (SQLException e) {

                throw e;
            }
        }

        return InstanceHolder.instance;
    }

    public MediaDatabase() {
        this.initialized = false;
        this.languageCode = "fi";
    }

    // Placeholders are replaced textually, so parameters must already be quoted where needed.
    public final Cursor query(String query, String[] params) {
        // Each pass replaces the first remaining '?' with the next parameter, so "A = ? AND B = ?"
        // with {"'x'", "3"} becomes "A = 'x' AND B = 3". Extra parameters are ignored once no '?'
        // is left. Because indexOf restarts at the front, a parameter containing '?' is itself
        // taken as the next placeholder.
        StringBuilder sb = new StringBuilder(query);
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                int index = sb.indexOf("?");
                if (index < 0) {
                    break;
                }
                sb.replace(index, index + 1, params[i]);
            }
        }
        try {
            String finalQuery = sb.toString();
            return this.helper.getReadableDatabase().rawQuery(finalQuery, null);
        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     * Counts one more user and opens the readable database; each call is meant to be matched by
     * one release.
     */
    public synchronized boolean open2() {
        this.openCount++;
        return this.helper.getReadableDatabase() != null;
    }

    /**
     * Closes the helper only when the count reaches zero. Resetting to zero keeps an extra release
     * from driving the count negative, so the next open2 starts again at one.
     */
    public synchronized void release() {
        this.openCount--;
        if (this.openCount <= 0) {
            this.helper.close();
            this.openCount = 0;
        }
    }

    public boolean copyDatabaseFromAssets() {
        // Drops one reference first; the helper closes only if that brings the count to zero.
        release();

        DatabaseHelper helper = this.helper;

        String filename = helper.getDatabaseName();
        String dbPath = helper.context.getDatabasePath(filename).getPath();
        boolean success = false;

        File existingFile = new File(dbPath);
        if (existingFile.exists()) {
            existingFile.delete();
        }

        try {
            // The packaged copy is read from the assets folder "databases" under the same file
            // name as the live database.
            InputStream input = helper.context.getAssets().open("databases" + File.separator + filename);
            FileOutputStream output = new FileOutputStream(dbPath);
            AppUtils.copyStream(input, output);
            output.close();
            input.close();
            success = true;
        } catch (IOException ignored) {
        }

        return success;
    }

    /**
     * Decodes UTF-8 text stored as a blob. A null blob yields the text "null", an empty array
     * yields "", and one trailing NUL is removed, so "abc" followed by a zero byte gives "abc".
     */
    public static String bytesToString(byte[] bytes) {
        String result = "null";
        if (bytes != null) {
            try {
                result = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        final int last = result.length() - 1;
        return last >= 0 && result.charAt(last) == '\0' ? result.substring(0, last) : result;
    }

    /**
     * Read from preferences on each call, so a changed native language applies to the next query.
     */
    public static String getCurrentLanguageCode() {
        UserPreferences cfg = AppComponents.getInstance().preferences;
        return cfg.getNativeLanguage();
    }

    /**
     * Returns column 0 of the first row, or null when there are no rows; the cursor is closed
     * either way.
     */
    public final String queryFirstString(String query, String[] params) {
        String result = null;
        Cursor cursor = this.query(query, params);
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Returns null, not an empty list, when no language has LanguageSupport above zero. Rows come
     * sorted by LanguageName, and each row triggers one more translations query.
     */
    public List<LanguageInfo> getLanguages() {
        List<LanguageInfo> list = null;
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT LanguageID, LanguageCode, LanguageName, LanguageSupport, MinSearchChars, IsRTL, ")
                .append(" LanguageCodeAndroid, LanguageCodeSpeech, VoiceRecognition FROM Languages")
                .append(" WHERE LanguageSupport > 0")
                .append(" ORDER BY LanguageName ASC ");

        Cursor cursor = this.query(sb.toString(), null);

        try {
            if (cursor.getCount() != 0) {
                list = new ArrayList<LanguageInfo>(cursor.getCount());

                String title;
                int languageId;
                int languageSupport;
                boolean rtl;
                int minSearchChars;

                cursor.moveToFirst();
                do {
                    languageId = cursor.getInt(0);
                    String languageCode = cursor.getString(1);
                    title = MediaDatabase.bytesToString(cursor.getBlob(2));
                    languageSupport = cursor.getInt(3);
                    minSearchChars = cursor.getInt(4);
                    rtl = cursor.getInt(5) != 0;
                    String languageCodeAndroid = cursor.getString(6);
                    String languageCodeSpeech = cursor.getString(7);
                    boolean voiceRecognition = cursor.getInt(8) != 0;

                    LanguageInfo language = new LanguageInfo(languageId, languageCode, title, languageSupport,
                            minSearchChars, rtl, languageCodeAndroid, languageCodeSpeech, voiceRecognition);
                    list.add(language);

                    SparseArray<String> translations = getLanguageTranslations(languageId);
                    language.translations = translations;

                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Maps LangIDTo to LangTitle for rows whose LangIDFrom is languageId. An empty array comes
     * back when the cursor is null or has no rows.
     */
    public final SparseArray<String> getLanguageTranslations(int languageId) {
        SparseArray<String> translations = new SparseArray<>();
        String[] params = {Integer.toString(languageId)};
        Cursor cursor = this.query("SELECT LangIDTo, LangTitle FROM LangTrans WHERE LangIDFrom = ?", params);
        if (cursor == null) {
            return translations;
        }
        try {
            if (!cursor.moveToFirst()) {
                return translations;
            }
            do {
                translations.append(cursor.getInt(0), cursor.getString(1));
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return translations;
    }

    /**
     * parentId -2 returns the games list instead. Otherwise features is pasted verbatim into IN
     * (?), so "1,2,3" gives IN (1,2,3), and flagTransling decides whether readItem fills the
     * label.
     */
    public List<SnapshotEntry> getWordsForLevel(int parentId, boolean flagTransling, String features) {
        if (parentId == -2) {
            return getGames(parentId);
        }
        String query = "SELECT Media.MediaID, Media.ParentID, WordsT.Word, WordsN.Word, Media.LevelDifficulty, WordsT.Phoneme FROM (SELECT * FROM Words WHERE Words.LanguageID = ?) AS WordsT    JOIN (SELECT * FROM Words WHERE Words.LanguageID = ?) AS WordsN ON WordsT.MediaID = WordsN.MediaID";
        StringBuilder sb = new StringBuilder(query);
        sb.append("    JOIN Media ON WordsT.MediaID = Media.MediaID WHERE Media.ParentID = ? AND Media.LevelDifficulty IN (?)");

        // Placeholder order is the id for languageCode, the id for the preference language, the
        // parent id, then features. The codes are wrapped in quotes because query substitutes
        // plain text, while the ids come back as numeric strings used unquoted.
        String[] params = {
                this.queryFirstString("SELECT Languages.LanguageID FROM Languages WHERE Languages.LanguageCode = ? ", new String[]{"'" + this.languageCode + "'"}),
                this.queryFirstString("SELECT Languages.LanguageID FROM Languages WHERE Languages.LanguageCode = ? ", new String[]{"'" + getCurrentLanguageCode() + "'"}),
                Integer.toString(parentId),
                features
        };
        Cursor cursor = this.query(sb.toString(), params);
        List<SnapshotEntry> list = new ArrayList<SnapshotEntry>();
        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        try {
            if (cursor.getCount() == 0) {
                cursor.close();
                return list;
            }
            else {
                cursor.moveToFirst();
                do {
                    SnapshotEntry item = this.readItem(cursor, flagTransling);
                    list.add(item);
                } while (cursor.moveToNext());
            }
        }
        finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Pairs each game type's name under languageCode with its name under the preference language,
     * ordered by type. Returns null when nothing matches, whereas the word queries return an empty
     * list.
     */
    public final List<SnapshotEntry> getGames(int parentId) {
        StringBuilder sb = new StringBuilder("SELECT GamesT.GameType, GamesT.GameName, GamesN.GameName FROM ");
        sb.append("   (SELECT * FROM Games WHERE Games.LangCode = ?) AS GamesT   ");
        sb.append("   JOIN   ");
        sb.append("   (SELECT * FROM Games WHERE Games.LangCode = ?) AS GamesN   ");
        sb.append("   ON GamesT.GameType = GamesN.GameType ORDER BY(GamesT.GameType) ASC");
        String[] params = {"'" + this.languageCode + "'", "'" + getCurrentLanguageCode() + "'"};

        Cursor cursor = this.query(sb.toString(), params);
        try {
            if (cursor.getCount() == 0) {
                return null;
            }
            List<SnapshotEntry> result = new ArrayList<>(cursor.getCount());

            cursor.moveToFirst();
            do {
                int id = cursor.getInt(0);
                String word1 = this.bytesToString(cursor.getBlob(1));
                String word2 = this.bytesToString(cursor.getBlob(2));
                // GameType becomes the entry id, with level 0 and the two flags set to true and
                // false.
                SnapshotEntry item = new SnapshotEntry(id, parentId, word1, word2, 0, true, false);
                result.add(item);
            } while (cursor.moveToNext());
            return result;
        } finally {
            cursor.close();
        }
    }

    /**
     * Expects the word-query column order: media id, parent id, two word blobs, difficulty, then
     * phoneme in column 5. Each call runs two more queries for the row's id, so n rows cost 2n
     * extra lookups.
     */
    public final SnapshotEntry readItem(Cursor cursor, boolean fetchLabel) {
        int mediaId = cursor.getInt(0);
        int parentId = cursor.getInt(1);
        String word1 = this.bytesToString(cursor.getBlob(2));
        String word2 = this.bytesToString(cursor.getBlob(3));
        int levelDiff = cursor.getInt(4);
        // Takes one child of this media and looks for a child of that child. flag is true when
        // nothing is found, which includes the case of no child at all.
        String query2 = "SELECT MID3 FROM (SELECT Media.MediaID AS MID3, Media.ParentID as PID3 FROM Media) "
                + "   JOIN (SELECT MID2 FROM Media "
                + "      JOIN (SELECT Media.MediaID AS MID2, Media.ParentID as PID2 FROM Media) ON PID2 = Media.MediaID "
                + "         WHERE Media.MediaID = ? LIMIT 1) "
                + "   ON PID3 = MID2 LIMIT 1 ";

        boolean flag = queryFirstString(query2, new String[]{Integer.toString(cursor.getInt(0))}) == null;

        String query3 = "SELECT Media.MediaID FROM Media WHERE Media.ParentID = ? LIMIT 1 ";

        boolean flag2 = queryFirstString(query3, new String[]{Integer.toString(cursor.getInt(0))}) == null;
        SnapshotEntry result = new SnapshotEntry(mediaId, parentId, word1, word2, levelDiff, flag, flag2);
        // Column 5 is read only on request, so a caller passing true must select it; preferences
        // are refreshed before the label is set.
        if (fetchLabel) {
            String word4 = this.bytesToString(cursor.getBlob(5));
            UserPreferences cfg = AppComponents.getInstance().preferences;
            cfg.refresh();
            result.label = word4;
        }
        return result;
    }

    /**
     * Loads the given media ids at the allowed difficulty levels, where prewriting mode fixes the
     * levels to 1,2,3. Parameters fill the placeholders in order: languageCode's id, the
     * preference language's id, the levels, then the id list.
     */
    public List<SnapshotEntry> getWordsByIds(Set<Integer> wordIds, boolean fetchLabel, boolean isPrewriting) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT Media.MediaID, Media.ParentID, WordsT.Word, WordsN.Word, Media.LevelD")
                .append("ifficulty, WordsT.Phoneme FROM (SELECT * FROM Words WHERE Words.LanguageID = ?) AS ")
                .append("WordsT    JOIN (SELECT * FROM Words WHERE Words.LanguageID = ?) AS WordsN ")
                .append("ON WordsT.MediaID = WordsN.MediaID    JOIN Media ON WordsT.MediaID = Media.MediaID ")
                .append("WHERE Media.LevelDifficulty IN (?) ")
                .append("AND Media.LevelDifficulty >= 0 ")
                .append("AND Media.MediaID IN ?");

        String nativeLangCode = this.queryFirstString(
                "SELECT Languages.LanguageID FROM Languages WHERE Languages.LanguageCode = ? ",
                new String[]{"'" + this.languageCode + "'"}
        );
        String currentLangCode = this.queryFirstString("SELECT Languages.LanguageID FROM Languages WHERE Languages.LanguageCode = ? ", new String[]{"'" + getCurrentLanguageCode() + "'"});

        String languageFeatures = isPrewriting ? "1,2,3" : AppUtils.getEnabledFeatureCodes();
        // Builds "( id1,id2,...)": the trailing comma becomes the closing parenthesis.
        StringBuilder wordIdsString = new StringBuilder("( ");
        for (Integer wordId : wordIds) {
            wordIdsString.append(wordId).append(",");
        }
        // With ids 4 and 7 the builder holds "( 4,7," and ends as "( 4,7)"; an empty set turns "(
        // " into "()".
        wordIdsString.setCharAt(wordIdsString.length() - 1, ')');

        String[] params = new String[4];
        params[0] = nativeLangCode;
        params[1] = currentLangCode;
        params[2] = languageFeatures;
        params[3] = wordIdsString.toString();

        List<SnapshotEntry> words = new ArrayList<>();
        Cursor cursor = this.query(sb.toString(), params);
        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            return words;
        }
        try {
            if (cursor.getCount() == 0) {
                cursor.close();
                return words;
            }
            cursor.moveToFirst();
            do {
                SnapshotEntry word = this.readItem(cursor, fetchLabel);
                words.add(word);
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return words;
    }

    /**
     * Same column order as readItem, but it runs no extra queries and sets the two flags to false
     * and true.
     */
    public final SnapshotEntry readWord(Cursor cursor, boolean fetchLabel) {
        int mediaId = cursor.getInt(0);
        int parentId = cursor.getInt(1);
        String word1 = this.bytesToString(cursor.getBlob(2));
        String word2 = this.bytesToString(cursor.getBlob(3));
        int difficulty = cursor.getInt(4);
        boolean hasParent = false;
        SnapshotEntry result = new SnapshotEntry(mediaId, parentId, word1, word2, difficulty, hasParent, true);
        if (fetchLabel) {
            String word4 = this.bytesToString(cursor.getBlob(5));
            UserPreferences cfg = AppComponents.getInstance().preferences;
            cfg.refresh();
            result.label = word4;
        }
        return result;
    }

    /**
     * Counts how many of the given media ids have exactly levelDifficulty. The ids are joined into
     * one comma-separated string, with any trailing comma stripped, and placed inside IN (...); a
     * null or empty list leaves that string empty.
     */
    public int countMediaAtLevel(ArrayList<Integer> mediaIds, int levelDifficulty) {
        String ids = "";
        if (mediaIds != null && mediaIds.size() > 0) {
            for (Integer id : mediaIds) {
                ids = StringUtils.concat(ids, id, ",");
            }
            if (ids.endsWith(",")) {
                ids = ids.substring(0, ids.length() - 1);
            }
        }
        int count = 0;
        String query = "Select Count(*) from Media Where MediaId in (?) and LevelDifficulty = ?";
        String[] params = {ids, String.valueOf(levelDifficulty)};
        Cursor cursor = this.query(query, params);
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    count = cursor.getInt(0);
                }
            }
        } catch (Exception ex) {
            // An exception while reading returns the count reached so far, 0 unless it was already
            // read, and finally still closes the cursor.
            return count;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }
}
