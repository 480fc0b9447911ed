/*
 * Holds save state (game records, per-word progress, favorites and two statistics sets) and
 * converts it to and from a version-tagged JSON document. Parsing accepts versions 1.0 and 2.0,
 * while writing always produces 2.0. merge combines two saves by id, and commit pushes the data
 * into the app's models, a background sync task and statistics storage.
 */
package unnamed;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveData implements WordProgress.ResultCallback {
  public List<GameStats> games;
  public SparseArray<WordProgress> words;
  public SparseArray<Favorite> favorites;
  public Statistics.Stats gameStats;
  public Statistics.Stats reviewStats;

  /**
   * The progress callbacks are accepted and ignored.
   */
  @Override
  public void onError(Exception e) {
  }

  @Override
  public void onResult(Boolean bool) {
  }

  @Override
  public void onProgress(int i) {
  }

  /**
   * A null array, or text that is empty or only whitespace, yields an empty save. JSON syntax
   * errors are logged and also leave it empty, whereas an unknown version or a malformed number
   * throws a RuntimeException.
   */
  public SaveData(byte[] data) {
    reset();
    if (data != null) {
      String str = new String(data);
      try {
        reset();
        if (!str.trim().equals("")) {
          JSONObject jsonObject = new JSONObject(str);
          String version = jsonObject.getString("version");
          if (version.equals("2.0") || version.equals("1.0")) {
            JSONArray gamesArray = jsonObject.getJSONArray("games");
            for (int i = 0; i < gamesArray.length(); i++) {
              this.games.add(new GameStats(gamesArray.getJSONArray(i)));
            }
            JSONArray wordsArray = jsonObject.getJSONArray("words");
            for (int i = 0; i < wordsArray.length(); i++) {
              WordProgress wordProgress = new WordProgress(wordsArray.getJSONArray(i));
              // Words are keyed by item id, so a later entry with the same id replaces an earlier
              // one.
              this.words.put(wordProgress.itemId, wordProgress);
            }
            // Version 1.0 saves carry neither favorites nor statistics.
            if (!version.equals("1.0")) {
              JSONArray favoritesArray = jsonObject.getJSONArray("favorites");
              for (int i = 0; i < favoritesArray.length(); i++) {
                Favorite favorite = new Favorite(favoritesArray.getJSONArray(i));
                this.favorites.put(favorite.id, favorite);
              }
              JSONArray gameStatsArray = jsonObject.getJSONArray("game_stats");
              this.gameStats = new Statistics.Stats(Statistics.Stats.StatType.GST_DEFAULT, gameStatsArray);
              JSONArray reviewStatsArray = jsonObject.getJSONArray("review_stats");
              this.reviewStats = new Statistics.Stats(Statistics.Stats.StatType.GST_REVIEW, reviewStatsArray);
            }
            return;
          }
          // This exception is not one of the caught types, so it leaves the constructor.
          throw new RuntimeException("Unexpected save format " + version);
        }
      } catch (JSONException e) {
        e.printStackTrace();
        Log.e("", "Save data has a syntax error: " + str, e);
        reset();
      } catch (NumberFormatException e) {
        e.printStackTrace();
        throw new RuntimeException(StringUtils.concat("Save data has an invalid number in it: ", str), e);
      }
    }
  }

  /**
   * Unless both the word array and the game list are non-null, the instance stays empty from
   * reset. Word and favorite entries are appended by reference, so they are the same objects as in
   * the sources. Each game is duplicated through copy(), and the two stats objects are kept as
   * given.
   */
  public SaveData(SparseArray<WordProgress> wordsSource, List<GameStats> list, SparseArray<Favorite> favoritesSource, Statistics.Stats gameStats, Statistics.Stats reviewStats) {
    int i;
    reset();
    if (list != null && wordsSource != null) {
      this.words = new SparseArray<>(wordsSource.size());
      // Source keys arrive in ascending order, so append can place each one at the end.
      for (i = 0; i < wordsSource.size(); i++) {
        this.words.append(wordsSource.keyAt(i), wordsSource.valueAt(i));
      }
      if (favoritesSource == null) {
        this.favorites = new SparseArray<>();
      } else {
        this.favorites = new SparseArray<>(favoritesSource.size());
        for (i = 0; i < favoritesSource.size(); i++) {
          this.favorites.append(favoritesSource.keyAt(i), favoritesSource.valueAt(i));
        }
      }
      this.games = new ArrayList<>(list.size());
      for (GameStats game : list) {
        this.games.add(game.copy());
      }
      this.gameStats = gameStats;
      this.reviewStats = reviewStats;
    }
  }

  /**
   * Starts from a snapshot of this save and folds other into it, matching entries by id: unmatched
   * games, words and favorites are added, and matched ones are merged. The snapshot shares word
   * entries and the stats objects with this save, so merging into them also changes this instance.
   */
  public SaveData merge(SaveData other) {
    SaveData merged = new SaveData(this.words, this.games, this.favorites, this.gameStats, this.reviewStats);
    List<GameStats> mergedGames = merged.games;
    for (GameStats game : other.games) {
      if (game != null) {
        // Games are matched by a linear scan for the same gameId, so with n own games each
        // incoming game costs up to n comparisons.
        List<GameStats> ownGames = mergedGames;
        int id = game.gameId;
        GameStats existing = null;
        if (ownGames != null) {
          for (GameStats candidate : ownGames) {
            if (candidate.gameId == id) {
              existing = candidate;
              break;
            }
          }
        }
        if (existing == null) {
          mergedGames.add(game.copy());
        } else {
          existing.mergeFrom(game);
        }
      }
    }
    SparseArray<WordProgress> mergedWords = merged.words;
    for (int i = 0; i < other.words.size(); i++) {
      WordProgress wordProgress = other.words.valueAt(i);
      WordProgress existingWord = mergedWords.get(wordProgress.itemId);
      if (existingWord == null) {
        // A missing word gets a fresh WordProgress built only from the item id, group id and
        // status bits.
        mergedWords.put(wordProgress.itemId, new WordProgress(wordProgress.itemId, wordProgress.groupId, wordProgress.statusBits));
      } else {
        existingWord.mergeFrom(wordProgress);
      }
    }
    SparseArray<Favorite> mergedFavorites = merged.favorites;
    for (int i = 0; i < other.favorites.size(); i++) {
      Favorite favorite = other.favorites.valueAt(i);
      Favorite existingFavorite = mergedFavorites.get(favorite.id);
      if (existingFavorite == null) {
        mergedFavorites.put(favorite.id, favorite);
      } else {
        boolean previousFlag = existingFavorite.flagged;
        // For a favorite present in both saves, the flag from other wins, while a missing favorite
        // is inserted as the same object other holds.
        existingFavorite.flagged = favorite.flagged;
      }
    }
    // A null stats object here takes other's, which may itself be null; otherwise other's stats
    // are merged into the existing one.
    if (merged.gameStats == null) {
      merged.gameStats = other.gameStats;
    } else {
      merged.gameStats.merge(other.gameStats);
    }
    if (merged.reviewStats == null) {
      merged.reviewStats = other.reviewStats;
    } else {
      merged.reviewStats.merge(other.reviewStats);
    }
    return merged;
  }

  /**
   * Serializes all five parts under version 2.0. Missing stats are written as empty arrays, so the
   * result always carries every key the parser reads for that version.
   */
  public byte[] toBytes() {
    try {
      JSONArray gamesArray = new JSONArray();
      for (GameStats game : this.games) {
        gamesArray.put(game.toJson());
      }
      JSONArray wordsArray = new JSONArray();
      int i;
      for (i = 0; i < this.words.size(); i++) {
        wordsArray.put(this.words.valueAt(i).toJson());
      }
      JSONArray favoritesArray = new JSONArray();
      for (i = 0; i < this.favorites.size(); i++) {
        favoritesArray.put(this.favorites.valueAt(i).toJson());
      }
      JSONArray gameStatsArray = new JSONArray();
      if (this.gameStats != null) {
        gameStatsArray = this.gameStats.toJson();
      }
      JSONArray reviewStatsArray = new JSONArray();
      if (this.reviewStats != null) {
        reviewStatsArray = this.reviewStats.toJson();
      }
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("version", "2.0");
      jsonObject.put("games", gamesArray);
      jsonObject.put("words", wordsArray);
      jsonObject.put("favorites", favoritesArray);
      jsonObject.put("game_stats", gameStatsArray);
      jsonObject.put("review_stats", reviewStatsArray);
      return jsonObject.toString().getBytes();
    } catch (JSONException e) {
      e.printStackTrace();
      throw new RuntimeException("Error converting save data to JSON.", e);
    }
  }

  /**
   * The records returned by the word profile merge (none if no deck model is loaded) and by the
   * letter statistics update are gathered into one list and passed to a SaveSyncTask. Favorites
   * are applied if their model exists, and both stats sets are saved.
   */
  public void commit() {
    List arrayList = new ArrayList();
    CategoryLoader categoryLoader = AppComponents.getInstance().categoryLoader;
    DeckCache model = categoryLoader.model;
    arrayList.addAll(model == null ? new ArrayList() : model.mergeProfiles(this.words));
    arrayList.addAll(AppComponents.getInstance().letterStatistics.updateRecords(this.games));
    new SparseArray<>(arrayList.size());
    new SaveSyncTask(this, true).execute(new List[]{arrayList});
    ItemListStore favoritesModel = AppComponents.getInstance().categoryLoader.favorites;
    if (favoritesModel == null) {
      new ArrayList<>();
    } else {
      favoritesModel.applyFavorites(this.favorites);
    }
    AppComponents.getInstance().statistics.save(this.gameStats);
    AppComponents.getInstance().statistics.save(this.reviewStats);
  }

  /**
   * Returns a snapshot through the copying constructor rather than Object.clone, so games are
   * copied but word and favorite entries are shared.
   */
  @Override
  public Object clone() {
    return new SaveData(this.words, this.games, this.favorites, this.gameStats, this.reviewStats);
  }

  /**
   * The old containers are emptied before new ones replace them, so any other holder of those
   * containers also sees them empty.
   */
  public void reset() {
    if (this.words != null) {
      this.words.clear();
    }
    if (this.games != null) {
      this.games.clear();
    }
    if (this.favorites != null) {
      this.favorites.clear();
    }
    this.words = new SparseArray<>();
    this.games = new ArrayList<>();
    this.favorites = new SparseArray<>();
    this.gameStats = null;
    this.reviewStats = null;
  }

  public int getTotalCount() {
    // Counts words and games only; for 3 words and 2 games it returns 5, whatever the number of
    // favorites.
    return this.words.size() + 0 + this.games.size();
  }

  /**
   * Produces the same JSON text that toBytes encodes.
   */
  @Override
  public String toString() {
    try {
      JSONArray gamesArray = new JSONArray();
      for (GameStats game : this.games) {
        gamesArray.put(game.toJson());
      }
      JSONArray wordsArray = new JSONArray();
      int i;
      for (i = 0; i < this.words.size(); i++) {
        wordsArray.put(this.words.valueAt(i).toJson());
      }
      JSONArray favoritesArray = new JSONArray();
      for (i = 0; i < this.favorites.size(); i++) {
        favoritesArray.put(this.favorites.valueAt(i).toJson());
      }
      JSONArray gameStatsArray = new JSONArray();
      if (this.gameStats != null) {
        gameStatsArray = this.gameStats.toJson();
      }
      JSONArray reviewStatsArray = new JSONArray();
      if (this.reviewStats != null) {
        reviewStatsArray = this.reviewStats.toJson();
      }
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("version", "2.0");
      jsonObject.put("games", gamesArray);
      jsonObject.put("words", wordsArray);
      jsonObject.put("favorites", favoritesArray);
      jsonObject.put("game_stats", gameStatsArray);
      jsonObject.put("review_stats", reviewStatsArray);
      return jsonObject.toString();
    } catch (JSONException e) {
      e.printStackTrace();
      throw new RuntimeException("Error converting save data to JSON.", e);
    }
  }
}
