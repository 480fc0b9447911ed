/*
 * Drives the vocabulary game pages. createStore configures a WordLoader with sound, images sized
 * from the listeners' width and height, favorites, stats and a seed, and VocabularyStore orders
 * the loaded words. bindFragment fills an image page's caption and registers the page by word key;
 * onBitmap later delivers the image and drops that registration. setPosition and refreshItem
 * rebind the first lesson page for its current real position, and endRound clears the
 * registrations and the remembered position. Positions map to words through the store's shuffled
 * order, with a blank entry for anything out of range.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Vocabulary game controller: binds word entries to the pages and hands loaded images to the
 * page fragments waiting for them.
 */
public final class VocabularyPager extends QuizItem implements WordLoader.BitmapCallback {

  /**
   * Weak references let finished fragments be collected while an image load is pending. Entries
   * are keyed by word key, so a second fragment for the same word replaces the first.
   */
  public final SparseArray<WeakReference<WordFragment>> imageFragments;
  /**
   * The last position passed to setPosition; -1 means none, so the first call always counts as a
   * change.
   */
  public int currentPosition = -1;
  public final VocabularyStore dataSource;

  public VocabularyPager(DataListeners<VocabularyPager> allListeners, Context context,
                         int offlineLevel, DataLoader remoteLoader, int poolSize) {
    super(allListeners, createStore(allListeners, context, offlineLevel, remoteLoader, poolSize));
    // The store built by createStore is the session handed to super, kept here with its concrete
    // type.
    dataSource = (VocabularyStore) session;
    imageFragments = new SparseArray<>();
  }

  private static VocabularyStore createStore(DataListeners<VocabularyPager> someListeners,
                                             Context context, int someLevel,
                                             DataLoader someManager, int poolSize) {
    WordLoader.Options options = new WordLoader.Options();
    options.context = context;
    if (someManager == null) {
      throw new IllegalArgumentException("wispManager cannot be null");
    }
    options.wordId = someLevel;
    options.randomize = false;
    if (someManager == null) {
      throw new IllegalStateException("setWISPManager() not called");
    }
    options.useSound = true;
    options.soundConfig = someManager.getSource(GameData.MediaType.SOUND);
    // Images use CACHE_FEW, and their dimensions come from the listeners' width and height.
    WordLoader.CacheMode cacheMode = WordLoader.CacheMode.CACHE_FEW;
    int cacheBefore = someListeners.width;
    int cacheAfter = someListeners.height;
    if (someManager == null) {
      throw new IllegalStateException("setWISPManager() not called");
    }
    options.useImages = true;
    options.imageConfig = someManager.getSource(GameData.MediaType.IMAGE);
    options.cacheMode = cacheMode;
    options.imageWidth = cacheBefore;
    options.imageHeight = cacheAfter;
    // the favorite flags that the word pages show
    options.loadFavorites = true;
    options.useStats = true;
    // poolSize becomes the random seed, and randomizing is switched on, replacing the false set
    // earlier.
    options.seed = poolSize;
    options.randomize = true;
    return new VocabularyStore(options);
  }

  /**
   * Configure a fragment with its word entry
   *
   * @param frag the fragment to bind to
   */
  public void bindFragment(WordFragment frag) {
    // A negative position means the fragment has no page; this is reported through trackException
    // and the fragment is left unbound.
    if (frag.pagePosition < 0) {
      AppUtils.trackException(new Exception("invalid image fragment position"), false);
      return;
    }

    SnapshotEntry entry = dataSource.getItemInfo(frag.pagePosition);
    String desc = entry.description;
    frag.captionView.setText(desc);
    // remember which fragment waits for this word's image
    imageFragments.put(entry.key, new WeakReference<>(frag));
    // loadImagesAround is handed this object as the callback for onBitmap, which looks the
    // fragment up by the key registered above.
    dataSource.loadImagesAround(entry.key, dataSource.shuffledOrder, this);

  }

  public SnapshotEntry itemAt(int pos) {
    return dataSource.getItemInfo(pos);
  }

  public int getDelay() {
    // The default 3250 is kept when there is no session, the key or looked-up value is not
    // positive, the sound-length preference is off, or any step throws.
    int result = 3250;
    try {
      SnapshotEntry entry = itemAt(((VocabFragment) lesson.getPage(0)).getCurrentRealPosition());
      int wordKey = entry.key;
      if (session != null && wordKey > 0) {
        int wordId = session.lookupWordId(wordKey);
        if (AppComponents.getInstance().preferences.isSoundLengthEnabled() && wordId > 0) {
          // Adds 1500 to the looked-up value; for example, 2000 gives a delay of 3500.
          wordId += 1500;
          result = wordId;
        }
      }
    } catch (Exception e) {
      // keep the default delay
    }
    return result;
  }

  @Override
  public void endRound() {
    // Drops pending image registrations, so onBitmap ignores bitmaps that arrive late from the
    // ended round.
    imageFragments.clear();
    currentPosition = -1;
    super.endRound();
  }

  public void refreshItem(VocabFragment frag, boolean allowReload) {
    int fragPos = frag.getCurrentRealPosition();
    // The page is rebound on every call, but the store refresh runs only when allowReload is set,
    // which setPosition does for a changed position.
    bindViewHolder(frag, fragPos);
    if (allowReload) {
      applyItemState(frag, false, false);
    }
  }

  @Override
  public void setPosition(ViewPager itemTag, int position) {
    this.position = position;
    // Only a real change of position triggers a refresh; repeated calls for the same position just
    // rebind.
    boolean refresh = position != currentPosition;
    currentPosition = position;
    // Only the first lesson page is treated as the vocabulary fragment.
    VocabFragment frag = (VocabFragment) lesson.getPage(0);
    // A negative real position means the fragment shows no item yet.
    if (frag != null && frag.getCurrentRealPosition() >= 0) {
      refreshItem(frag, refresh);
    }
  }

  public boolean toggleFlag(VocabFragment frag) {
    SnapshotEntry entry = itemAt(frag.getCurrentRealPosition());
    // Flips the flag on the entry object the store holds, so other views of the word see it. For
    // an out-of-range position the entry is a fresh blank one, and the toggle is lost.
    boolean flagged = !entry.checked;
    entry.checked = flagged;
    dataSource.loadFavorite(entry);
    return flagged;
  }

  @Override
  public void onEvent(BaseGameFragment fObj) {
    VocabFragment frag = (VocabFragment) fObj;
    if (frag != null) {
      applyItemState(frag, false, false);
    }
  }

  public void applyItemState(VocabFragment frag, boolean propagateError, boolean fromUser) {
    int fragPos = frag.getCurrentRealPosition();
    // No item is shown yet, so there is nothing to refresh.
    if (fragPos < 0) {
      return;
    }
    SnapshotEntry entry = dataSource.getItemInfo(fragPos);
    int key = entry.key;
    dataSource.refreshIfStale(key, propagateError, fromUser);
  }

  public void bindViewHolder(VocabFragment frag, int pos) {
    if (frag == null || pos < 0) {
      return;
    }
    SnapshotEntry entry = dataSource.getItemInfo(pos);
    String text = entry.name;
    if (frag.translationView != null) {
      frag.translationView.setText(text);
    }
    VocabPagerAdapter imgTag = frag.adapter;
    // Pages at or after an inserted native ad page sit one slot later. With nativeAdPosition 3,
    // position 5 reads page 6.
    PositionFragment page = imgTag == null ? null : imgTag.getFragment(
        (imgTag.nativeAdPosition >= 0 && pos >= imgTag.nativeAdPosition) ? pos + 1 : pos);
    WordFragment imageFragment = page instanceof WordFragment ? (WordFragment) page : null;
    if (imageFragment != null) {
      boolean mirror = imageFragment.mirrored;
      TextView meaningView = frag.phonemeView;
      // Mirrors the entry's favorite flag on the image page.
      imageFragment.setFlagged(entry.checked);
    }
    // Runs on every bind that gets this far, so rebinding the same page calls recordAnswer again
    // for the word.
    recordAnswer(entry.key, true);
  }

  // receives a loaded image for the given word key
  @Override
  public void onBitmap(int wordKey, Bitmap bitmap) {
    // Only the first bitmap for a key reaches a fragment; the registration is removed even if the
    // fragment has been collected.
    WeakReference<WordFragment> ref = imageFragments.get(wordKey);
    if (ref != null) {
      if (ref.get() != null) {
        ref.get().imageView.setImageBitmap(bitmap);
      }
      imageFragments.delete(wordKey);
    }
  }

  @Override
  public int getPendingCount() {
    // Fixed at one, whatever the state.
    return 1;
  }

  public static final class VocabularyStore extends WordLoader {

    public static final GameData.GameType GAME_TYPE = GameData.GameType.GAMETYPE_VOCABULARY;
    /**
     * Maps each page position to an index in words; it stays null until onAllLoaded.
     */
    public List<Integer> shuffledOrder = null;
    public Random rnd = null;
    public int itemCount = 0;
    /**
     * Per-word weights for the shuffle, either stored through loadSoundFiles or built in
     * onAllLoaded.
     */
    public List<Integer> indexOrder;

    public VocabularyStore(WordLoader.Options params) {
      super(params);
      rnd = null;
      indexOrder = null;
    }

    @Override
    public void loadSoundFiles(List<Integer> sourceSpec) {
      indexOrder = sourceSpec;
    }

    @Override
    public GameData.GameType getStatsType() {
      return GAME_TYPE;
    }

    @Override
    public List<Integer> getWordIds() {
      return indexOrder;
    }

    public SnapshotEntry getItemInfo(int pos) {
      // Any invalid position gets a fresh blank entry instead of null, and changes made to that
      // entry are not kept.
      SnapshotEntry emptyInfo = new SnapshotEntry();
      emptyInfo.description = "";
      emptyInfo.name = "";
      emptyInfo.prefix = "";
      emptyInfo.parentId = 0;
      emptyInfo.label = "";
      emptyInfo.modified = false;
      emptyInfo.checked = false;
      if (pos < 0 || words == null) {
        return emptyInfo;
      }
      if (shuffledOrder == null || shuffledOrder.size() <= pos) {
        return emptyInfo;
      }
      // Two-step lookup from position to shuffledOrder to words; for example, with [2,0,1],
      // position 0 reads words.get(2).
      int currentPos = shuffledOrder.get(pos);
      if (currentPos < 0 || words.size() <= currentPos) {
        return emptyInfo;
      }
      return words.get(currentPos);
    }

    @Override
    public void onAllLoaded() {
      rnd = createRandom(false);
      itemCount = words.size();
      shuffledOrder = new ArrayList<>(itemCount);
      // The loop body is StringUtils.appendAndCount, which receives i, the list and a step of 1;
      // its return value becomes the next i.
      for (int i = 0; i < itemCount; i = StringUtils.appendAndCount(i, shuffledOrder, i, 1)) {
      }
      // set up default ordering if necessary
      if (indexOrder == null || indexOrder.size() != itemCount) {
        // Weights are rebuilt when missing or when their count no longer matches the words, one
        // per word from chooseDelay on that word's progress status.
        indexOrder = new ArrayList<>(itemCount);
        int i = 0;
        while (i < itemCount) {
          WordProgress.WordStatus status = getWordState(words.get(i).key);
          indexOrder.add(QuizItem.chooseDelay(status, rnd));
          i++;
        }
      }
      // shuffle words using the per-word weights
      AppUtils.shuffleByWeight(shuffledOrder, indexOrder, rnd);

      // move the requested word to the top of the list
      if (parentId != -1) {
        // The entry with parentId is swapped with whatever the shuffle put first; for example,
        // [4,7,2] with that entry at index 2 becomes [2,7,4].
        int position = words.indexOf(AppUtils.findByEntryId(words, parentId));
        if (position >= 0) {
          int pos = shuffledOrder.indexOf(position);
          if (pos >= 0 && shuffledOrder.size() > 0) {
            int topWord = shuffledOrder.get(0);
            shuffledOrder.set(0, position);
            shuffledOrder.set(pos, topWord);
          }
        }
      }
    }
  }
}
