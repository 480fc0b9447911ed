/*
 * Builds and serves the category list for one root category and loads category images into views.
 * CategoryLoader2 sizes images from the screen and creates a CategoryImageLoader, which hands
 * WordLoader options to a CategoryDataSource. The source adds fixed entries in onStart, queries
 * nodes in loadWords, and in onAllLoaded splits the entries into top, sub and hidden lists;
 * getFilteredItems throws until loading has finished. Image requests register views in
 * weak-reference maps keyed by id, and onBitmap routes each bitmap back to the view stored under
 * its id.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.widget.ImageView;

import com.norvotix.base.ui.components.ISImageView;
import com.norvotix.finnish.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CategoryLoader2 {
  public final CategoryImageLoader loader;

  public CategoryLoader2(Context context, int categoryId, DataLoader loaderManager) {
    Point size = AppUtils.getScreenSize(context);
    // Width is the screen width split over one more than the column count, e.g. 1080 px with 3
    // columns gives 1080 / 4 = 270.
    int desiredWidth = size.x / (ItemStripFragment.getColumnCount(context) + 1);

    // size.y/4 is integer division done before the cast; a 1920 px height gives 480 * 0.7 = 336.0.
    Double itemSize = (double) (size.y/4) * 0.7;
    // With the numbers above, max(270, 336) = 336.
    int desiredHeight = Math.max(desiredWidth, itemSize.intValue());

    // The larger size is used for both image dimensions.
    this.loader = new CategoryImageLoader(null, context, categoryId, loaderManager, desiredHeight, desiredHeight);
  }

  public enum ImageLevel {
    IS_L1, IS_L2, IS_L3;
  }

  public static final class CategoryImageLoader extends QuizItem implements WordLoader.BitmapCallback {
    public final CategoryDataSource dataSource;
    public final Context context;
    public boolean loaded;
    /**
     * Views are held weakly, so a pending image load does not keep a discarded view alive; keys
     * are request ids.
     */
    public final SparseArray<WeakReference<ImageView>> textImages;
    public final SparseArray<WeakReference<ISImageView>> checkedImages;

    public CategoryImageLoader(DataListeners<CategoryImageLoader> listeners, Context context, int categoryId, DataLoader loaderManager, int desiredWidth, int desiredHeight) {
      super(listeners, new CategoryDataSource(buildOptions(context, categoryId, loaderManager, desiredWidth, desiredHeight)));
      this.context = context;
      // Cast to CategoryDataSource, the type constructed in the super() call above.
      this.dataSource = (CategoryDataSource) super.session;
      this.textImages = new SparseArray<>();
      this.checkedImages = new SparseArray<>();
      this.loaded = false;
    }

    /**
     * The options turn off randomizing, take images from the loader manager's IMAGE source, cache
     * every image and request the given pixel size.
     */
    private static WordLoader.Options buildOptions(Context context, int categoryId, DataLoader loaderManager, int desiredWidth, int desiredHeight) {
      WordLoader.Options options = new WordLoader.Options();
      options.context = context;
      // A null manager fails here, before getSource is called on it further down.
      if (loaderManager == null) throw new IllegalArgumentException("wispManager cannot be null");
      options.wordId = categoryId;
      options.randomize = false;
      options.doubleIds = true;
      if (loaderManager == null) throw new IllegalStateException("setWISPManager() not called");
      options.useImages = true;
      options.imageConfig = loaderManager.getSource(GameData.MediaType.IMAGE);
      options.cacheMode = WordLoader.CacheMode.CACHE_ALL;
      options.imageWidth = desiredWidth;
      options.imageHeight = desiredHeight;
      return options;
    }

    public List<SnapshotEntry> getItemsOf(int parentCategoryId, int statusCode) {
      // The true flag reaches getItems as showAll, so entries marked modified are included.
      return this.getFilteredItems(parentCategoryId, statusCode, true);
    }

    /**
     * Linear search of subCategories only; returns null when no key matches or the list has not
     * been built yet.
     */
    public SnapshotEntry findItem(int wordId) {
      SnapshotEntry entry = null;
      List<SnapshotEntry> subCategories = this.dataSource.subCategories;
      if (subCategories != null) {
        Iterator iterator = subCategories.iterator();

        while(iterator.hasNext()) {
          SnapshotEntry wordEntry = (SnapshotEntry)iterator.next();
          if (wordEntry.key == wordId) {
            entry = wordEntry;
            break;
          }
        }
      }

      return entry;
    }

    public List<SnapshotEntry> getFilteredItems(int parentCategoryId, int statusFilter, boolean needImages) {
      // The lists are built only in onAllLoaded, so a call before loading finishes throws instead
      // of reading null lists.
      if (!super.session.allLoaded) {
        throw new IllegalStateException("data not loaded");
      } else {
        return dataSource.getItems(parentCategoryId, statusFilter, needImages);
      }
    }

    @Override
    public void onComplete(boolean successful) {
      super.onComplete(successful);
      if (!this.loaded) {
        this.loaded = true;
      }

      // After each completion, letter statistics load from the app-wide categoryLoader, and
      // achievements are recomputed from it until the achievement manager reports finished.
      AppComponents.getInstance().letterStatistics.loadGroups(AppComponents.getInstance().loaders.categoryLoader);
      AchievementManager mInstance = AppComponents.getInstance().achievementManager;
      CategoryLoader2 mDataLoader = AppComponents.getInstance().loaders.categoryLoader;
      if (!mInstance.finished) {
        mInstance.dataSource = mDataLoader;
        mInstance.updateAchievements();
      }
    }

    public void loadImage(int wordId, ISImageView imageView) {
      // Ids at or above 16926 are clamped to 16926, so e.g. 16930 loads the image of 16926.
      if (wordId >= 16926) {
        wordId = 16926;
      }

      WeakReference<ISImageView> imageHolder = new WeakReference<>(imageView);
      // The same view is registered under two keys: the plain id for its normal image and the id
      // plus 17576 for its checked image, e.g. 16926 and 34502.
      this.checkedImages.put(wordId, imageHolder);
      this.dataSource.loadImagesAround(wordId, null, this);
      this.checkedImages.put(wordId + 17576, imageHolder);
      this.dataSource.loadImagesAround(wordId + 17576, null, this);
    }

    @Override
    public void onBitmap(int wordId, Bitmap bitmap) {
      boolean isChecked = false;
      // Ids of 17576 or more come from the second registration in loadImage and fill the checked
      // drawable.
      if (wordId >= 17576) {
        isChecked = true;
      }

      WeakReference imageHolder = (WeakReference)this.checkedImages.get(wordId);
      // A view that has already been garbage-collected is skipped, and textImages is then tried
      // for a plain ImageView.
      if (imageHolder != null && imageHolder.get() != null) {
        if (isChecked) {
          ((ISImageView)imageHolder.get()).setCheckedImageDrawable(new BitmapDrawable(this.context.getResources(), bitmap));
        } else {
          ((ISImageView)imageHolder.get()).setNormalImageDrawable(new BitmapDrawable(this.context.getResources(), bitmap));
        }
      } else {
        imageHolder = (WeakReference)this.textImages.get(wordId);
        if (imageHolder != null && imageHolder.get() != null) {
          ((ImageView)imageHolder.get()).setImageBitmap(bitmap);
        }
      }

      // Both entries for this id are removed whether or not a view got the bitmap, so each
      // registration receives one bitmap.
      this.textImages.remove(wordId);
      this.checkedImages.remove(wordId);
    }
  }

  public static final class CategoryDataSource extends WordLoader {
    public List<SnapshotEntry> topCategories;
    public List<SnapshotEntry> subCategories;
    public List<SnapshotEntry> hiddenCategories;
    public SparseIntArray idToCategory;

    public CategoryDataSource(WordLoader.Options options) {
      super(options);
      this.topCategories = null;
      this.subCategories = null;
      this.hiddenCategories = null;
      this.idToCategory = null;
    }

    @Override
    public void onStart() {
      // Of these fixed entries, 16901 has parent 0 and becomes a top category, 16902 to 16905 are
      // its children, and 16926 has parent -1, which onAllLoaded leaves out of every list.
      this.addItem(16901, 0, R.string.cat_review);
      this.addItem(16902, 16901, R.string.scat_all);
      this.addItem(16903, 16901, R.string.scat_bad);
      this.addItem(16904, 16901, R.string.scat_good);
      this.addItem(16905, 16901, R.string.scat_favorite);
      this.addItem(16926, -1, R.string.review_scat);

    }

    public final void addItem(int entryId, int categoryId, int descRes) {
      // Descriptions are resolved from string resources through the options' context when the
      // entry is added.
      addEntry(super.words, entryId, categoryId, super.options.context.getString(descRes));
    }

    @Override
    public void onAllLoaded() {
      // Fresh lists are made on each call, so a repeated load rebuilds them rather than appending.
      this.topCategories = new ArrayList();
      this.subCategories = new ArrayList();
      this.hiddenCategories = new ArrayList();
      this.idToCategory = new SparseIntArray();

      SnapshotEntry wordEntry;
      int i;
      for(i = 0; i < super.words.size(); ++i) {
        wordEntry = (SnapshotEntry)super.words.get(i);
        // Partition by parentId: 0 is top level, -2 is hidden, -1 is dropped, and any other value
        // is a subcategory whose parent is recorded in idToCategory.
        if (wordEntry.parentId == 0) {
          this.topCategories.add(wordEntry);
        } else if (wordEntry.parentId == -2) {
          this.hiddenCategories.add(wordEntry);
        } else if (wordEntry.parentId != -1) {
          this.subCategories.add(wordEntry);
          this.idToCategory.append(wordEntry.key, wordEntry.parentId);
        }
      }


      // Format string for the added review entries, filled with each top category's description.
      String prefixString = super.options.context.getString(R.string.review_scat);

      for(i = 0; i < this.topCategories.size(); ++i) {
        wordEntry = (SnapshotEntry)this.topCategories.get(i);
        // Each top category not above the AppUtils threshold gets a review subentry keyed 16926
        // plus its key (a key of 16901 would give 33827) and parented to it; these entries are not
        // added to idToCategory.
        if (!AppUtils.isAboveThreshold(wordEntry.key) && wordEntry.key != -1) {
          addEntry(this.subCategories, 16926 + wordEntry.key, wordEntry.key, String.format(prefixString, wordEntry.description));
        }
      }

      CategoryOrderComparator comparator1 = new CategoryOrderComparator(this);
      // Top and sub lists share one ordering; hidden entries are sorted by their own comparator.
      Collections.sort(this.topCategories, comparator1);
      Collections.sort(this.subCategories, comparator1);

      HiddenCategoryComparator comparator2 = new HiddenCategoryComparator(this);
      Collections.sort(this.hiddenCategories, comparator2);
    }

    public static void addEntry(List<SnapshotEntry> container, int key, int categoryId, String description) {
      SnapshotEntry wordEntry = new SnapshotEntry(key, categoryId, description, description, 0, true, false);
      // getItems leaves modified entries out unless showAll is set, except when listing all
      // subcategories with categoryId 0.
      wordEntry.modified = true;
      container.add(wordEntry);
    }

    @Override
    public void loadSoundFiles(List<Integer> wordIds) {
    }

    /**
     * Queries nodes from the configured root; the group's word progress is loaded only when
     * useStats is set.
     */
    @Override
    public void loadWords() {
      createTasks();
      int rootId = super.options.wordId;
      // Queries nodes under options.wordId, the category id set in buildOptions, passing 0 and -1
      // as the further arguments.
      new NodeQueryTask(this, NodeQueryTask.QueryType.QUERY_NODES_FROM_ROOT)
          .execute(new Integer[]{Integer.valueOf(rootId), Integer.valueOf(0), Integer.valueOf(-1)});
      WordLoader.Options options = super.options;
      if (options.useStats) {
        int categoryId = options.wordId;
        AppComponents.getInstance().categoryLoader.model.loadEntry(this, categoryId);
      }
    }

    @Override
    public List<Integer> getWordIds() {
      return null;
    }

    @Override
    public GameData.GameType getStatsType() {
      return GameData.GameType.GAMETYPE_INVALID;
    }

    public List<SnapshotEntry> getItems(int categoryId, int statusCode, boolean showAll) {
      List result;

      // statusCode selects the list: 1 for top categories, 2 for subcategories, 3 for hidden ones;
      // any other value returns null.
      switch (statusCode) {
      
      case 1://root category
          // A copy is returned, so callers can change the result without touching topCategories.
          if (showAll) {
        	  result = new ArrayList(this.topCategories);
          } else {
              result = new ArrayList();
              
              Iterator<SnapshotEntry> iterator = this.topCategories.iterator();
              SnapshotEntry wordEntry;
              while (iterator.hasNext()) {
                  wordEntry = (SnapshotEntry) iterator.next();
                  if (wordEntry.modified) {
                      continue;
                  }
                  result.add(wordEntry);
              }
          }
          
          return result;
          
      case 2://sub category
          // categoryId 0 returns a copy of every subcategory, modified or not, regardless of
          // showAll.
          if (categoryId == 0) {
              return new ArrayList(this.subCategories);
          } else {
              result = new ArrayList();


              Iterator iterator = this.subCategories.iterator();
              SnapshotEntry wordEntry;
              while(iterator.hasNext()) {
                  wordEntry = (SnapshotEntry)iterator.next();
                  // Keeps children of categoryId, and keeps modified ones only when showAll is
                  // set.
                  if (wordEntry.parentId == categoryId && (showAll || !wordEntry.modified)) {
                      result.add(wordEntry);
                  }
              }

              return result;
          }
          
      case 3:
          // Unlike the other cases, this sets each hidden entry's parentId to categoryId and
          // returns the live list rather than a copy.
          Iterator hiddenIterator = this.hiddenCategories.iterator();

          while(hiddenIterator.hasNext()) {
              ((SnapshotEntry)hiddenIterator.next()).parentId = categoryId;
            }

          return this.hiddenCategories;
          
      default:
          return null;
      }
    }
  }
}
