/*
 * Scans the sound and image media directories on a background task, removes pack files outside the
 * expected range, works out which pack files each level still lacks, and builds their download
 * URLs and total size. loadPacks starts a DownloadTask whose result goes to a LoadStatus.
 * LoadStatus stores the result and forwards it to the caller's listener, or replays it later
 * through setListener if no listener was reachable at that moment. Pack names look like
 * data<level>[_<index>] or patch<level>_<index> with .jpg or .mp3. The level is the number after
 * the prefix, and parseIndex reads the index after the last underscore.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.SparseBooleanArray;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ResourceLoader2 {
    /**
     * Background job that takes the highest level as its only parameter and yields a LoadResult.
     * Its listener is held weakly, so a collected listener is simply not told. tempFiles gathers
     * paths found during the scan that are to be removed, and they are deleted only after every
     * list has been built.
     */
    private static class DownloadTask extends AsyncTask2<Integer, Integer, LoadResult> {
        public final WeakReference<LoadListener> listenerRef;
        public final Context context;
        public final List<String> tempFiles;

        public DownloadTask(Context context, LoadListener listener) {
            this.context = context;
            this.listenerRef = new WeakReference<LoadListener>(listener);
            this.tempFiles = new ArrayList<String>();
        }

        @Override
        public LoadResult doInBackground(Integer... params) {
            // Only the first parameter is read. Levels 2 through this value are processed, so a
            // value below 2 leaves every list empty and the status ESS_OK.
            final int level = ((Integer[]) params)[0];

            // Parallel lists with one entry per pack file, in the order sound data, sound patch,
            // image data, image patch for each level. names holds full paths, sizes the level
            // number, urls the address, indexes the size-table value and missing whether the file
            // is absent.
            final ArrayList<String> names = new ArrayList<String>();
            final ArrayList<Integer> sizes = new ArrayList<Integer>();
            final ArrayList<String> urls = new ArrayList<String>();
            final List<Integer> indexes = new ArrayList<Integer>();
            final List<Boolean> missing = new ArrayList<Boolean>();
            // Maps each level to whether both its sound and image data survived pruning.
            final SparseBooleanArray completed = new SparseBooleanArray();

            LoadResult.ResultStatus result = LoadResult.ResultStatus.ESS_OK;
            LoadResult.StorageStatus sstatus = LoadResult.StorageStatus.ESS_OK;
            final File imageDir = AppUtils.getOrCreateMediaDir(GameData.IDATA_DIR, this.context);
            final File soundDir = AppUtils.getOrCreateMediaDir(GameData.SDATA_DIR, this.context);

            imageDir.mkdirs();
            soundDir.mkdirs();

            // If either directory is unusable, the status is ESS_ERROR with empty lists, but
            // temp-file cleanup and LoadResult construction still run.
            if (!imageDir.isDirectory() || !soundDir.isDirectory()) {
                result = LoadResult.ResultStatus.ESS_ERROR;
                sstatus = LoadResult.StorageStatus.ESS_NO_STORAGE_FOUND;
            } else {
                int imagesNeeded = 0;
                final String imageDirPath = imageDir.getPath() + File.separator;
                final String soundDirPath = soundDir.getPath() + File.separator;

                // Delete all unneeded packs and build the lists
                for (int i = 2; i <= level; ++i) {
                    // Each scan also queues every non-hidden file that is neither a data nor a
                    // patch name, so stray files in these directories are removed.
                    Pair2<List<String>, List<String>> soundLists = listPacks(soundDir, i);
                    Pair2<List<String>, List<String>> imageLists = listPacks(imageDir, i);

                    // Sound keeps only data names with index 2, and images only index 3. With
                    // patch set, the lower bound equals part, so every patch name, whose index is
                    // either at most part or above it, is queued for deletion. For example,
                    // data2_2.mp3 is kept, while data2_1.mp3 and patch2_2.mp3 are dropped.
                    pruneOutOfRange(soundLists.first, soundLists.second, soundDirPath, 2, true, false);
                    pruneOutOfRange(imageLists.first, imageLists.second, imageDirPath, 3, true, true);

                    // Recorded before appendDefault, so a level counts as complete only when real
                    // sound and image data with the right index were listed on disk.
                    completed.put(i, soundLists.first.size() > 0 && imageLists.first.size() > 0);

                    // When no sound data name survived, the expected one is added: level 4 gives
                    // data4_2.mp3, and the image call gives data4_3.jpg. markMissing then flags it
                    // for download.
                    appendDefault(soundLists.first, 2, i, ".mp3");
                    appendDefault(imageLists.first, 3, i, ".jpg");

                    // The four lists are appended in the same order to every parallel list, which
                    // keeps entry k aligned across names, sizes, indexes, missing and urls.
                    addWithPrefix(names, soundLists.first, soundDirPath);
                    addWithPrefix(names, soundLists.second, soundDirPath);
                    addWithPrefix(names, imageLists.first, imageDirPath);
                    addWithPrefix(names, imageLists.second, imageDirPath);

                    addIndexes(sizes, soundLists.first, i);
                    addIndexes(sizes, soundLists.second, i);
                    addIndexes(sizes, imageLists.first, i);
                    addIndexes(sizes, imageLists.second, i);

                    // Sound and image entries read their values from different tables.
                    addSizeIndexes(indexes, soundLists.first, i, PackIndexes.SOUND_DATA_SIZES);
                    addSizeIndexes(indexes, soundLists.second, i, PackIndexes.SOUND_PATCH_SIZES);
                    addSizeIndexes(indexes, imageLists.first, i, GameData.MARGINS);
                    addSizeIndexes(indexes, imageLists.second, i, GameData.PADDINGS);

                    markMissing(missing, soundLists.first, soundDirPath);
                    markMissing(missing, soundLists.second, soundDirPath);
                    markMissing(missing, imageLists.first, imageDirPath);
                    markMissing(missing, imageLists.second, imageDirPath);

                    buildUrls(urls, soundLists.first, "mp3", i, false);
                    buildUrls(urls, soundLists.second, "mp3", i, true);
                    buildUrls(urls, imageLists.first, "jpg", i, false);
                    buildUrls(urls, imageLists.second, "jpg", i, true);
                }

                // Check the amount of required storage space
                for (int i = 0; i < missing.size(); ++i)
                    if (missing.get(i))
                        imagesNeeded += indexes.get(i);

                // Only entries flagged missing add to the sum, so when nothing is absent the
                // status stays ESS_OK. Otherwise the summed table values of the missing sound and
                // image entries are compared with the free space reported for the image directory,
                // and space is enough only when the need is strictly smaller. A need of 40 with 40
                // free gives ESS_NO_SPACE.
                if (imagesNeeded > 0) {
                    result = LoadResult.ResultStatus.ESS_DOWNLOAD;

                    int spaceNeeded = imagesNeeded;
                    long freeSpace = AppUtils.getAvailableStorageMb(imageDir.getPath());
                    boolean enough = spaceNeeded < freeSpace;
                    sstatus = enough ? LoadResult.StorageStatus.ESS_OK
                            : LoadResult.StorageStatus.ESS_NO_SPACE;
                }
            }

            // sizes goes into the constructor's indexes slot and indexes into its newIndexes slot.
            // LoadResult therefore ends up with level numbers in its sizes list and table values
            // in its indexes list.
            LoadResult loadResult = new LoadResult(new WeakReference<Context>(this.context),
                    names, sizes, urls, indexes, missing, completed, result, sstatus);

            // Runs last so that listing and pruning finish for every level first. The result of
            // delete is ignored, so a file that cannot be removed stays in place.
            for (final String path : this.tempFiles)
                (new File(path)).delete();

            return loadResult;
        }

        public static void addWithPrefix(List<String> result,
                                         List<String> src, String prefix) {
            // The prefix already ends with a separator.
            for (String s : src)
                result.add(prefix + s);
        }

        public static void addIndexes(List<Integer> result, List<String> src, int part) {
            // Adds one copy of the level per name.
            for (int i = 0; i < src.size(); ++i)
                result.add(part);
        }

        public static void addSizeIndexes(List<Integer> result, List<String> src,
                                          int part, int[][] sizes) {
            for (String string : src) {
                int index = parseIndex(string);
                int array;
                // Levels 1, 2 and 3 select rows 0, 1 and 2, and the name's parsed index is the
                // column. For example, level 2 with data2_3.jpg reads sizes[1][3].
                switch (part) {
                    case 1:
                        array = 0;
                        break;
                    case 2:
                        array = 1;
                        break;
                    case 3:
                        array = 2;
                        break;
                    default:
                        array = -1;
                        break;
                }
                result.add(sizes[array][index]);
            }
        }

        public static void buildUrls(List<String> result, List<String> src,
                                     String extension, int part, boolean patch) {
            for (String string : src) {
                // The base uses https on Lollipop or later and http before that. It then gets
                // Images/<name>.jpg or Audio/fi/<name>.mp3, where name is data or patch plus the
                // level and, when the parsed index is above 0, an underscore and the index. An
                // extension other than jpg or mp3 leaves only the base.
                String url = AppConfig.serverUrl(AppUtils.isLollipopOrLater() ? "https://media.example/"
                        : "http://media.example/");

                String name = (patch ? "patch" : "data") + part;
                int level = parseIndex(string);
                if (level > 0)
                    name += "_" + level;

                switch (extension) {
                    case "jpg":
                        url += "Images/" + name + ".jpg";
                        break;
                    case "mp3":
                        url += "Audio/" + "fi" + "/" + name + ".mp3";
                        break;
                }

                result.add(url);
            }
        }

        /**
         * Patch names need an underscore index, while data names may omit it, and parseIndex then
         * reads that as 0.
         */
        public static boolean isPatchName(String name) {
            return name.matches("patch\\d+_\\d+(\\.jpg|\\.mp3)");
        }

        public static boolean isDataName(String name) {
            return name.matches("data\\d+(_\\d+)?(\\.jpg|\\.mp3)");
        }

        /**
         * Returns this level's data names as first and its patch names as second. If the directory
         * cannot be listed, both lists are empty.
         */
        public final Pair2<List<String>, List<String>> listPacks(File filesDir,
                                                                 int level) {
            String[] names = filesDir.list();
            List<String> dataLevels = new ArrayList<String>();
            List<String> patchLevels = new ArrayList<String>();
            if (names != null) {
                for (String n : names) {
                    if (isDataName(n))
                        dataLevels.add(n);
                    else if (isPatchName(n))
                        patchLevels.add(n);
                    else if (!n.startsWith("."))
                        this.tempFiles.add(filesDir.getPath() + File.separator + n);
                }
            }
            List<String> result1 = filterByIndex(dataLevels, level, false);
            List<String> result2 = filterByIndex(patchLevels, level, false);
            Pair2<List<String>, List<String>> result = new Pair2<List<String>, List<String>>(result1, result2);
            return result;
        }

        /**
         * Reads the digits right after the last underscore: data2_3.jpg gives 3, a name with no
         * underscore gives 0, and an underscore not followed by a digit gives -1. The digit loop
         * stops at the next non-digit, such as the dot before the extension.
         */
        public static int parseIndex(String s) {
            int index = s.lastIndexOf('_');
            if (index < 0)
                return 0;
            index += 1;

            int length = 0;
            while (Character.isDigit(s.charAt(index + length)))
                ++length;
            if (length == 0)
                return -1;

            return Integer.parseInt(s.substring(index, index + length));
        }

        /**
         * Return all data or patch names with the given index.
         * @param src source list
         * @param indexNum the index to match against
         * @param below also accept names the index of which is less than the given
         * @return the matching names
         */
        public static List<String> filterByIndex(List<String> src, int indexNum, boolean below) {
            List<String> result = new ArrayList<String>();
            for (String name : src) {
                int start;
                if (name.matches("data\\d+(_\\d+)?(\\.jpg|\\.mp3)")) {
                    start = 4;
                } else if (name.matches("patch\\d+_\\d+(\\.jpg|\\.mp3)")) {
                    start = 5;
                } else
                    continue;

                // The level is the digit run right after the four-letter data or five-letter patch
                // prefix. patch3_1.mp3 yields 3 and so matches indexNum 3, or any higher indexNum
                // when below is set. Names matching neither pattern are skipped.
                int length = 0;
                while (Character.isDigit(name.charAt(start + length)))
                    ++length;
                if (length > 0) {
                    int subStringIndex = Integer.parseInt(name.substring(start, start + length));
                    if ((subStringIndex == indexNum) || (below && subStringIndex < indexNum)) {
                        result.add(name);
                    }
                }
            }
            return result;
        }

        public static int appendDefault(List<String> dataList, int part, int index,
                                        String extension) {
            int defaultCount = 0;

            // Only an empty list gets a default name, so the return value is 0 or 1. The level
            // comes before the part: index 4, part 3 and .jpg give data4_3.jpg, and a part below 1
            // drops the underscore suffix.
            if ((dataList.size() == 0)) {
                // Add the default pack
                String packName = "data" + Integer.toString(index);
                if (part >= 1)
                    packName += "_" + Integer.toString(part);
                packName += extension;
                dataList.add(packName);
                ++defaultCount;
            } else {
                parseIndex(dataList.get(0));
            }

            return defaultCount;
        }

        public final void markMissing(List<Boolean> result, List<String> mediaList,
                                      String mediaDir) {
            // Adds one flag per name, true when no such file exists in mediaDir, in list order so
            // the flags line up with the other parallel lists.
            for (int i = 0; i < mediaList.size(); ++i) {
                String media = mediaList.get(i);
                File f = new File(mediaDir, media);
                result.add(!f.exists());
            }
        }

        /**
         * Remove all names from <code>dataList</code> and <code>patchList</code> whose index is
         * out of range and queue their files for deletion. Data names below the lower bound,
         * patch names at or below it and all names above <code>part</code> are removed.
         * @param dataList data filenames
         * @param patchList patch filenames
         * @param mediaDir path to the directory in which <code>dataList</code> and
         *                 <code>patchList</code> are, ending with a separator
         * @param part the highest index to keep
         * @param patch if true, the lower bound is <code>part</code>; otherwise it is the highest
         *              index found in <code>dataList</code>
         * @param addDefault if true, that highest index is at least 1
         * @return number of files removed
         */
        public final int pruneOutOfRange(List<String> dataList,
                                         List<String> patchList, String mediaDir, int part,
                                         boolean patch, boolean addDefault) {
            int removed = 0;

            int depthTo = part;
            int depthFrom = addDefault ? 1 : 0;

            // Without patch, depthFrom rises to the largest data index, starting from 0, or from 1
            // with addDefault. For example, indexes 1, 2 and 2 with part 3 keep both index-2 names
            // and drop the index-1 name.
            if (patch) {
                depthFrom = part;
            } else {
                int lower = depthFrom;
                for (String name : dataList) {
                    int index = parseIndex(name);
                    if (index > lower)
                        lower = index;
                }
                depthFrom = lower;
            }


            // remove data files
            for (int i = 0; i < dataList.size(); ++i) {
                int level = parseIndex(dataList.get(i));
                if (level < depthFrom || level > depthTo) {
                    // Dropped names are only queued here; doInBackground deletes them after all
                    // lists are built.
                    this.tempFiles.add(mediaDir + dataList.get(i));
                    dataList.remove(i);
                    // Removal shifts later elements down, so the loop steps back to recheck the
                    // same position.
                    --i;
                    ++removed;
                }
            }
            // remove patch files
            for (int i = 0; i < patchList.size(); ++i) {
                int level = parseIndex(patchList.get(i));
                if (level <= depthFrom || level > depthTo) {
                    this.tempFiles.add(mediaDir + patchList.get(i));
                    patchList.remove(i);
                    --i;
                    ++removed;
                }
            }

            return removed;
        }

        @Override
        public void onPostExecute(LoadResult result) {
            // Delivers only if the listener has not been collected; otherwise the result is
            // dropped.
            if (this.listenerRef.get() != null)
                this.listenerRef.get().onLoaded(result);
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
        }

        @Override
        public void onError(Exception e) {
            // The task is cancelled before the exception goes to a still-reachable listener.
            cancel(true);
            if (this.listenerRef.get() != null)
                this.listenerRef.get().onFailed(e);
        }
    }

    /**
     * Holds two views of the scan. names, urls, indexes and sizes keep only the entries whose
     * files are missing, while allNames and allIndexes keep every entry. The context is held
     * weakly, so rechecking files later does not keep it alive.
     */
    public static final class LoadResult {
        public List<String> names;
        public List<String> urls;
        public List<Integer> indexes;
        public List<Integer> sizes;
        public final ResultStatus status;

        public List<String> allNames;
        public List<Integer> allIndexes;

        public SparseBooleanArray completed;
        public final WeakReference<Context> contextRef;

        public LoadResult(WeakReference<Context> contextRef,
                          List<String> names, List<Integer> indexes, List<String> urls,
                          List<Integer> newIndexes, List<Boolean> missingFileFlags,
                          SparseBooleanArray completed,
                          ResultStatus result, StorageStatus sstatus) {
            this.status = result;
            this.contextRef = contextRef;
            {
                // urls, newIndexes and missingFileFlags must have one entry per name, or the
                // constructor throws. The indexes argument is read at the same positions, so it
                // must be at least as long.
                final int numItems = names.size();
                if (urls.size() != numItems
                        || newIndexes.size() != numItems
                        || missingFileFlags.size() != numItems)
                    throw new IllegalArgumentException("list sizes don't match");
                this.names = new ArrayList<String>();
                this.urls = new ArrayList<String>();
                this.indexes = new ArrayList<Integer>();
                this.sizes = new ArrayList<Integer>();

                this.allNames = new ArrayList<String>();
                this.allIndexes = new ArrayList<Integer>();

                for (int i = 0; i < numItems; ++i) {
                    if (missingFileFlags.get(i)) {
                        this.names.add(names.get(i));
                        this.urls.add(urls.get(i));
                        this.indexes.add(newIndexes.get(i));
                        this.sizes.add(indexes.get(i));
                    }
                    this.allNames.add(names.get(i));
                    this.allIndexes.add(indexes.get(i));
                }
                this.completed = completed;
            }
        }

        /**
         * Out-of-range positions give -1 instead of throwing. Positions count only the missing
         * entries.
         */
        public int getSizeAt(int index) {
            if (this.sizes == null || index < 0 || index >= this.sizes.size())
                return -1;
            return this.sizes.get(index);
        }

        public enum ResultStatus {
            ESS_OK,
            ESS_DOWNLOAD,
            ESS_ERROR
        }

        public enum StorageStatus {
            ESS_OK,
            ESS_NO_SPACE,
            ESS_NO_STORAGE_FOUND
        }

        public String getNameAt(int index) {
            // Positions count only the missing entries, unlike getAllNameAt.
            if (this.names == null || index < 0 || index >= this.names.size())
                return null;
            return this.names.get(index);
        }

        public String getAllNameAt(int index) {
            if (this.allNames == null || index < 0 || index >= this.allNames.size())
                return null;
            return this.allNames.get(index);
        }

        /**
         * Level 1 is always available. Any other level needs exactly two matching non-empty files:
         * .mp3 files starting with data<level> in the sound directory plus .jpg files in the image
         * directory. Internal storage is checked first, then external. The prefix check also
         * matches longer level numbers, so data20_3.jpg counts for level 2.
         */
        public boolean isLevelAvailable(int level) {
            if (level == 1)
                return true;

            int count = 0;

            // sound and image files in internal storage, counted together
            try {
                // Any exception, such as a directory listing that returns null, stops that
                // storage's count early and is ignored.
                if (this.contextRef != null && this.contextRef.get() != null) {
                    File filesDir = new File(this.contextRef.get().getFilesDir(), GameData.SDATA_DIR);

                    if (filesDir.exists() && filesDir.isDirectory())
                        for (File f : filesDir.listFiles()) {
                            String name = f.getName();
                            if (name.startsWith("data" + level)
                                    && name.endsWith(".mp3")
                                    && f.length() > 0)
                                ++count;
                        }
                }

                if (this.contextRef != null && this.contextRef.get() != null) {
                    File filesDir = new File(this.contextRef.get().getFilesDir(), GameData.IDATA_DIR);

                    if (filesDir.exists() && filesDir.isDirectory())
                        for (File f : filesDir.listFiles()) {
                            String name = f.getName();
                            if (name.startsWith("data" + level)
                                    && name.endsWith(".jpg")
                                    && f.length() > 0)
                                ++count;
                        }
                }
            } catch (Exception e) {
            }

            if (count == 2)
                return true;

            // The count restarts, so internal and external files are never combined to reach two.
            count = 0;

            // the same in external storage
            try {
                if (this.contextRef != null && this.contextRef.get() != null) {
                    File filesDir = new File(this.contextRef.get()
                            .getExternalFilesDir(null), GameData.SDATA_DIR);
                    if (filesDir.exists() && filesDir.isDirectory())
                        for (File f : filesDir.listFiles()) {
                            String name = f.getName();
                            if (name.startsWith("data" + level)
                                    && name.endsWith(".mp3")
                                    && f.length() > 0)
                                ++count;
                        }
                }

                if (this.contextRef != null && this.contextRef.get() != null) {
                    File filesDir = new File(this.contextRef.get().getExternalFilesDir(null), GameData.IDATA_DIR);
                    if (filesDir.exists() && filesDir.isDirectory())
                        for (File f : filesDir.listFiles()) {
                            String name = f.getName();
                            if (name.startsWith("data" + level)
                                    && name.endsWith(".jpg")
                                    && f.length() > 0)
                                ++count;
                        }
                }
            } catch (Exception e) {
            }

            if (count == 2)
                return true;

            return false;
        }

        /**
         * Every level from 2 up to level must be flagged in completed, and a level never scanned
         * reads as false. Levels below 1 give true because the loop does not run.
         */
        public boolean isLevelComplete(int level) {
            if (level == 1)
                    return true;
            if (this.completed == null)
                return false;

            boolean result = true;

            for (int i = 2; i <= level; ++i)
                result = result && this.completed.get(i);

            return result;
        }
    }

    public interface LoadListener {
        public void onLoaded(LoadResult status);

        public void onFailed(Exception e);
    }

    /**
     * Records the outcome of a load. notified tracks whether that outcome has reached a listener,
     * so setListener replays it at most once. Listeners are held weakly here and in the task, so
     * callers must keep their own listener alive.
     */
    public static class LoadStatus implements LoadListener {
        public enum State {
            EHS_INIT,
            EHS_LOADING,
            EHS_SUCCES,
            EHS_ERROR
        }

        public WeakReference<LoadListener> listenerRef;
        public State state;
        public LoadResult result;
        public Exception error;
        public boolean notified;

        public LoadStatus(LoadListener listener) {
            // state is still null at this point, so construction never posts a replay.
            setListener(listener);
            this.result = null;
            this.state = State.EHS_INIT;
            this.notified = false;
        }

        public void setListener(LoadListener listener) {
            this.listenerRef = new WeakReference<LoadListener>(listener);

            // A replay is posted to a Handler on the calling thread's looper instead of being
            // delivered inline. The listener therefore gets the result after setListener returns,
            // and the calling thread needs a Looper.
            if ((this.state == State.EHS_SUCCES || this.state == State.EHS_ERROR)
                    && listener != null
                    && !this.notified) {
                this.notified = true;
                Handler mainHandler = new Handler();
                mainHandler.post(new ResultDispatcher(this, listener));
            }
        }

        @Override
        public void onLoaded(LoadResult status) {
            this.state = State.EHS_SUCCES;
            this.error = null;
            this.result = status;
            // If the listener is gone, notified stays false, so the next setListener call replays
            // this result.
            if (this.listenerRef != null && this.listenerRef.get() != null) {
                this.notified = true;
                this.listenerRef.get().onLoaded(status);
            } else {
                this.notified = false;
            }
        }

        @Override
        public void onFailed(Exception e) {
            this.state = State.EHS_ERROR;
            this.error = e;
            this.result = null;
            if (this.listenerRef != null && this.listenerRef.get() != null) {
                this.notified = true;
                this.listenerRef.get().onFailed(e);
            } else {
                this.notified = false;
            }
        }
    }

    public final Context context;
    public LoadStatus status;
    public int stage;

    public ResourceLoader2(Context context) {
        this.context = context;
        this.stage = 1;
    }

    public void loadPacks(int noOfStages, LoadListener listener) {
        // Each call replaces status, so an earlier task's outcome lands in a LoadStatus that
        // getResult no longer sees. This field is the strong reference that keeps the LoadStatus
        // alive while the task holds it only weakly.
        this.status = new LoadStatus(listener);
        DownloadTask asyncTask = new DownloadTask(this.context, this.status);

        this.status.notified = false;
        // Set before execute, so a setListener call during loading does not replay.
        this.status.state = LoadStatus.State.EHS_LOADING;
        asyncTask.execute(new Integer[]{noOfStages});
    }

    public LoadResult getResult() {
        // Null before loadPacks is called, while loading, or after a failure.
        if (this.status != null)
            return this.status.result;
        return null;
    }
}
