/*
 * Tracks progress toward three kinds of game-service achievements (per game-type level, per count
 * of fully learned words, and per category and difficulty level) and queues changed ones for
 * submission. The constructor builds the achievements and indexes them by id, by level and by
 * category. A caller fills gameStats, progressByCategory and dataSource and sets ready.
 * updateAchievements then runs one pass over those inputs, adds changed achievements to
 * pendingAchievements and drops the inputs. updateGameAchievements and checkWordAchievements
 * update the same state for a single finished game or a new word-progress set.
 * submitPendingAchievements sends unlocks and percentage increments to the games API while signed
 * in, then clears the queue.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.norvotix.finnish.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.Achievement.CategoryAchievement;
import unnamed.Achievement.GameTypeAchievement;
import unnamed.Achievement.WordCountAchievement;
import unnamed.CategoryLoader2.CategoryImageLoader;

public class AchievementManager implements GamesSignInManager.BaseListener {

    public Context context;

    /**
     * Set at the start of the pass in updateAchievements and never cleared in this class, so only
     * the first call that gets past the guards does any work.
     */
    public boolean isProcessing;
    /**
     * Must be true for updateAchievements to run; reset and finishLoading clear it.
     */
    public boolean ready;

    /**
     * Supplies the game-id to category mapping through loader.dataSource.idToCategory;
     * updateAchievements sets it to null after its pass.
     */
    public CategoryLoader2 dataSource;
    // data required to determine achievements
    public List<GameStats> gameStats;
    /**
     * Only the values are read by the word count; the keys play no part in it.
     */
    public SparseArray<WordProgress> progressByCategory;


    /**
     * Achievements changed since the last submit; as a set, an achievement touched several times
     * before a submit is queued once.
     */
    public Set<Achievement> pendingAchievements;

    /**
     * Holds the three game-type achievements, added in level order 1 to 3.
     */
    public List<GameTypeAchievement> gameTypeAchievements;

    /**
     * Each tier is checked on its own against the same learned-word count, so one pass can raise
     * several tiers at once.
     */
    public List<WordCountAchievement> wordCountAchievements;

    public List<CategoryAchievement> categoryAchievements;
    /**
     * Two-level index from categoryId, then level, to the category achievement; filled only
     * through addCategoryAchievement.
     */
    public SparseArray<SparseArray<CategoryAchievement>> categoryAchievementsMap;

    /**
     * Every achievement registered through this class, keyed by its service id; a repeated id
     * would replace the earlier entry.
     */
    public Map<String, Achievement> achievementsById;
    /**
     * Level to game-type achievement; the update methods fetch levels 1, 2 and 3 from it, so all
     * three must be registered.
     */
    public SparseArray<GameTypeAchievement> gameTypeAchievementsByType;

    /**
     * Set by finishLoading; once true, updateAchievements returns at its first guard and nothing
     * in this class clears it.
     */
    public boolean finished;

    /**
     * Targets are fixed here from constants and computed values, and progress starts at zero; the
     * string resources give each achievement its service id.
     */
    public AchievementManager(Context context) {
        this.context = context;
        isProcessing = false;
        pendingAchievements = new HashSet<>();
        ready = false;
        finished = false;

        // init achievements

        Resources resources = this.context.getResources();
        // Both locals are reused from one category block to the next, so each block must assign
        // them before use.
        int maxLevel;
        int target;
        achievementsById = new HashMap<>();
        // GameTypeAchievement - An achievement that is unlocked when gametypes are played.
        gameTypeAchievements = new ArrayList<>(3);
        gameTypeAchievementsByType = new SparseArray<>(3);
        // The three levels must stay distinct, since addGameTypeAchievement indexes by level and a
        // second entry for the same level would replace the first in gameTypeAchievementsByType.
        GameTypeAchievement gameTypeAchievement =
                new GameTypeAchievement(resources.getString(R.string.achievement_beginner_games));
        gameTypeAchievement.level = 1;
        addGameTypeAchievement(gameTypeAchievement);
        gameTypeAchievement =
                new GameTypeAchievement(resources.getString(R.string.achievement_intermediate_games));
        gameTypeAchievement.level = 2;
        addGameTypeAchievement(gameTypeAchievement);
        gameTypeAchievement =
                new GameTypeAchievement(resources.getString(R.string.achievement_advanced_games));
        gameTypeAchievement.level = 3;
        addGameTypeAchievement(gameTypeAchievement);
        // WordCountAchievement - An achievement that is completed when the user has completed a certain number of words.
        wordCountAchievements = new ArrayList<>(6);
        WordCountAchievement wordCountAchievement1000 =
                new WordCountAchievement(resources.getString(R.string.achievement_1000_words));
        // setProgress takes the current progress first and the target second; the word-count check
        // later raises only the first value.
        wordCountAchievement1000.setProgress(0,1000);
        wordCountAchievements.add(wordCountAchievement1000);
        achievementsById.put(wordCountAchievement1000.id, wordCountAchievement1000);
        WordCountAchievement wordCountAchievement2000 =
                new WordCountAchievement(resources.getString(R.string.achievement_2000_words));
        wordCountAchievement2000.setProgress(0,2000);
        wordCountAchievements.add(wordCountAchievement2000);
        achievementsById.put(wordCountAchievement2000.id, wordCountAchievement2000);
        WordCountAchievement wordCountAchievement3000 =
                new WordCountAchievement(resources.getString(R.string.achievement_3000_words));
        wordCountAchievement3000.setProgress(0,3000);
        wordCountAchievements.add(wordCountAchievement3000);
        achievementsById.put(wordCountAchievement3000.id, wordCountAchievement3000);
        WordCountAchievement wordCountAchievement4000 =
                new WordCountAchievement(resources.getString(R.string.achievement_4000_words));
        wordCountAchievement4000.setProgress(0,4000);
        wordCountAchievements.add(wordCountAchievement4000);
        achievementsById.put(wordCountAchievement4000.id, wordCountAchievement4000);
        WordCountAchievement wordCountAchievement5000 =
                new WordCountAchievement(resources.getString(R.string.achievement_5000_words));
        wordCountAchievement5000.setProgress(0,5000);
        wordCountAchievements.add(wordCountAchievement5000);
        achievementsById.put(wordCountAchievement5000.id, wordCountAchievement5000);
        WordCountAchievement wordCountAchievementAll =
                new WordCountAchievement(resources.getString(R.string.achievement_all_words));
        // The last tier is counted the same way as the others and differs only in its larger
        // target.
        wordCountAchievementAll.setProgress(0,5969);
        wordCountAchievements.add(wordCountAchievementAll);
        achievementsById.put(wordCountAchievementAll.id, wordCountAchievementAll);
        // CategoryAchievement - An achievement that is completed for each category, normally with three levels.
        categoryAchievements = new ArrayList<>(45);
        categoryAchievementsMap = new SparseArray<>(45);
        CategoryAchievement catDiffA;
        // Number of game types minus one, passed with each levelCount to computeLevelTarget; later
        // blocks reassign it with the same value.
        maxLevel = GameData.GameType.values().length-1;

        //People
        int levelCount = 11;
        // Category ids are keys in categoryAchievementsMap and must match the values in
        // idToCategory, or updateAchievements reports and skips the games of that category.
        int cat = 8;
        catDiffA = new CategoryAchievement(resources.getString(R.string.achievement_people_beginner));
        catDiffA.level = 1;
        catDiffA.categoryId = cat;
        // computeLevelTarget receives the level-1 achievement, this manager, maxLevel and
        // levelCount and returns the target; the code here registers only levels 2 and 3, both
        // with that target.
        target = StringUtils.computeLevelTarget(maxLevel, levelCount, catDiffA, 0, this, catDiffA);
        // Saved for the Leisure block, which computes no target of its own.
        int peopleTarget = target;
        CategoryAchievement catDiffA2 = new CategoryAchievement(resources.getString(R.string.achievement_people_intermediate));
        catDiffA2.level = 2;
        catDiffA2.categoryId = cat;
        catDiffA2.setProgress(0, target);
        addCategoryAchievement(catDiffA2);
        CategoryAchievement catDiffA3 = new CategoryAchievement(resources.getString(R.string.achievement_people_advanced));
        catDiffA3.level = 3;
        catDiffA3.categoryId = cat;
        catDiffA3.setProgress(0, target);
        addCategoryAchievement(catDiffA3);

        //Appearance
        maxLevel = GameData.GameType.values().length-1;
        levelCount = 6;
        cat = 21;
        catDiffA = new CategoryAchievement(resources.getString(R.string.achievement_appearance_beginner));
        catDiffA.level = 1;
        catDiffA.categoryId = cat;
        target = StringUtils.computeLevelTarget(maxLevel, levelCount, catDiffA, 0, this, catDiffA);
        // Saved for the Eating out block.
        int appearanceTarget = target;
        catDiffA2 = new CategoryAchievement(resources.getString(R.string.achievement_appearance_intermediate));
        catDiffA2.level = 2;
        catDiffA2.categoryId = cat;
        catDiffA2.setProgress(0, target);
        addCategoryAchievement(catDiffA2);
        catDiffA3 = new CategoryAchievement(resources.getString(R.string.achievement_appearance_advanced));
        catDiffA3.level = 3;
        catDiffA3.categoryId = cat;
        catDiffA3.setProgress(0, target);
        addCategoryAchievement(catDiffA3);

        //Health
        maxLevel = GameData.GameType.values().length-1;
        levelCount = 8;
        cat = 28;
        catDiffA = new CategoryAchievement(resources.getString(R.string.achievement_health_beginner));
        catDiffA.level = 1;
        catDiffA.categoryId = cat;
        target = StringUtils.computeLevelTarget(maxLevel, levelCount, catDiffA, 0, this, catDiffA);
        catDiffA2 = new CategoryAchievement(resources.getString(R.string.achievement_health_intermediate));
        catDiffA2.level = 2;
        catDiffA2.categoryId = cat;
        catDiffA2.setProgress(0, target);
        addCategoryAchievement(catDiffA2);
        catDiffA3 = new CategoryAchievement(resources.getString(R.string.achievement_health_advanced));
        catDiffA3.level = 3;
        catDiffA3.categoryId = cat;
        catDiffA3.setProgress(0, target);
        addCategoryAchievement(catDiffA3);

        //Home
        maxLevel = GameData.GameType.values().length-1;
        levelCount = 17;
        cat = 39;
        catDiffA = new CategoryAchievement(resources.getString(R.string.achievement_home_beginner));
        catDiffA.level = 1;
        catDiffA.categoryId = cat;
        target = StringUtils.computeLevelTarget(maxLevel, levelCount, catDiffA, 0, this, catDiffA);
        catDiffA2 = new CategoryAchievement(resources.getString(R.string.achievement_home_intermediate));
        catDiffA2.level = 2;
        catDiffA2.categoryId = cat;
        catDiffA2.setProgress(0, target);
        addCategoryAchievement(catDiffA2);
        catDiffA3 = new CategoryAchievement(resources.getString(R.string.achievement_home_advanced));
        catDiffA3.level = 3;
        catDiffA3.categoryId = cat;
        catDiffA3.setProgress(0, target);
        addCategoryAchievement(catDiffA3);

        //Services
        maxLevel = GameData.GameType.values().length-1;
        levelCount = 4;
        cat = 58;
        catDiffA = new CategoryAchievement(resources.getString(R.string.achievement_services_beginner));
        catDiffA.level = 1;
        catDiffA.categoryId = cat;
        target = StringUtils.computeLevelTarget(maxLevel, levelCount, catDiffA, 0, this, catDiffA);
        // Saved for the Study block.
        int servicesTarget = target;
        catDiffA2 = new CategoryAchievement(resources.getString(R.string.achievement_services_intermediate));
        catDiffA2.level = 2;
        catDiffA2.categoryId = cat;
        catDiffA2.setProgress(0, target);
        addCategoryAchievement(catDiffA2);
        catDiffA3 = new CategoryAchievement(resources.getString(R.string.achievement_services_advanced));
        catDiffA3.level = 3;
        catDiffA3.categoryId = cat;
        catDiffA3.setProgress(0, target);
        addCategoryAchievement(catDiffA3);

        //Every day Shopping
        maxLevel = GameData.GameType.values().length-1;
        levelCount = 7;
        cat = 63;
        catDiffA = new CategoryAchievement(resources.getString(R.string.achievement_shopping_beginner));
        catDiffA.level = 1;
        catDiffA.categoryId = cat;
        target = StringUtils.computeLevelTarget(maxLevel, levelCount, catDiffA, 0, this, catDiffA);
        // Saved for the Work block.
        int shoppingTarget = target;
        catDiffA2 = new CategoryAchievement(resources.getString(R.string.achievement_shopping_intermediate));
        catDiffA2.level = 2;
        catDiffA2.categoryId = cat;
        catDiffA2.setProgress(0, target);
        addCategoryAchievement(catDiffA2);
        catDiffA3 = new CategoryAchievement(resources.getString(R.string.achievement_shopping_advanced));
        catDiffA3.level = 3;
        catDiffA3.categoryId = cat;
        catDiffA3.setProgress(0, target);
        addCategoryAchievement(catDiffA3);

        //Food
        maxLevel = GameData.GameType.values().length-1;
        levelCount = 12;
        cat = 72;
        catDiffA = new CategoryAchievement(resources.getString(R.string.achievement_food_beginner));
        catDiffA.level = 1;
        catDiffA.categoryId = cat;
        target = StringUtils.computeLevelTarget(maxLevel, levelCount, catDiffA, 0, this, catDiffA);
        catDiffA2 = new CategoryAchievement(resources.getString(R.string.achievement_food_intermediate));
        catDiffA2.level = 2;
        catDiffA2.categoryId = cat;
        catDiffA2.setProgress(0, target);
        addCategoryAchievement(catDiffA2);
        catDiffA3 = new CategoryAchievement(resources.getString(R.string.achievement_food_advanced));
        catDiffA3.level = 3;
        catDiffA3.categoryId = cat;
        catDiffA3.setProgress(0, target);
        addCategoryAchievement(catDiffA3);

        //Eating out
        cat = 85;
        catDiffA = new CategoryAchievement(resources.getString(R.string.achievement_eating_out_beginner));
        catDiffA.level = 1;
        catDiffA.categoryId = cat;
        catDiffA.setProgress(0, appearanceTarget);
        addCategoryAchievement(catDiffA);
        catDiffA2 = new CategoryAchievement(resources.getString(R.string.achievement_eating_out_intermediate));
        catDiffA2.level = 2;
        catDiffA2.categoryId = cat;
        catDiffA2.setProgress(0, appearanceTarget);
        addCategoryAchievement(catDiffA2);
        catDiffA3 = new CategoryAchievement(resources.getString(R.string.achievement_eating_out_advanced));
        catDiffA3.level = 3;
        catDiffA3.categoryId = cat;
        catDiffA3.setProgress(0, appearanceTarget);
        addCategoryAchievement(catDiffA3);

        //Study
        cat = 92;
        catDiffA = new CategoryAchievement(resources.getString(R.string.achievement_study_beginner));
        catDiffA.level = 1;
        catDiffA.categoryId = cat;
        catDiffA.setProgress(0, servicesTarget);
        addCategoryAchievement(catDiffA);
        catDiffA2 = new CategoryAchievement(resources.getString(R.string.achievement_study_intermediate));
        catDiffA2.level = 2;
        catDiffA2.categoryId = cat;
        catDiffA2.setProgress(0, servicesTarget);
        addCategoryAchievement(catDiffA2);
        catDiffA3 = new CategoryAchievement(resources.getString(R.string.achievement_study_advanced));
        catDiffA3.level = 3;
        catDiffA3.categoryId = cat;
        catDiffA3.setProgress(0, servicesTarget);
        addCategoryAchievement(catDiffA3);

        //Work
        cat = 97;
        catDiffA = new CategoryAchievement(resources.getString(R.string.achievement_work_beginner));
        catDiffA.level = 1;
        catDiffA.categoryId = cat;
        catDiffA.setProgress(0, shoppingTarget);
        addCategoryAchievement(catDiffA);
        catDiffA2 = new CategoryAchievement(resources.getString(R.string.achievement_work_intermediate));
        catDiffA2.level = 2;
        catDiffA2.categoryId = cat;
        catDiffA2.setProgress(0, shoppingTarget);
        addCategoryAchievement(catDiffA2);
        catDiffA3 = new CategoryAchievement(resources.getString(R.string.achievement_work_advanced));
        catDiffA3.level = 3;
        catDiffA3.categoryId = cat;
        catDiffA3.setProgress(0, shoppingTarget);
        addCategoryAchievement(catDiffA3);

        //Transport
        maxLevel = GameData.GameType.values().length-1;
        levelCount = 10;
        cat = 105;
        catDiffA = new CategoryAchievement(resources.getString(R.string.achievement_transport_beginner));
        catDiffA.level = 1;
        catDiffA.categoryId = cat;
        target = StringUtils.computeLevelTarget(maxLevel, levelCount, catDiffA, 0, this, catDiffA);
        // Saved for both the Environment and the Reference blocks.
        int transportTarget = target;
        catDiffA2 = new CategoryAchievement(resources.getString(R.string.achievement_transport_intermediate));
        catDiffA2.level = 2;
        catDiffA2.categoryId = cat;
        catDiffA2.setProgress(0, target);
        addCategoryAchievement(catDiffA2);
        catDiffA3 = new CategoryAchievement(resources.getString(R.string.achievement_transport_advanced));
        catDiffA3.level = 3;
        catDiffA3.categoryId = cat;
        catDiffA3.setProgress(0, target);
        addCategoryAchievement(catDiffA3);

        //Sport
        maxLevel = GameData.GameType.values().length-1;
        levelCount = 18;
        cat = 116;
        catDiffA = new CategoryAchievement(resources.getString(R.string.achievement_sport_beginner));
        catDiffA.level = 1;
        catDiffA.categoryId = cat;
        target = StringUtils.computeLevelTarget(maxLevel, levelCount, catDiffA, 0, this, catDiffA);
        catDiffA2 = new CategoryAchievement(resources.getString(R.string.achievement_sport_intermediate));
        catDiffA2.level = 2;
        catDiffA2.categoryId = cat;
        catDiffA2.setProgress(0, target);
        addCategoryAchievement(catDiffA2);
        catDiffA3 = new CategoryAchievement(resources.getString(R.string.achievement_sport_advanced));
        catDiffA3.level = 3;
        catDiffA3.categoryId = cat;
        catDiffA3.setProgress(0, target);
        addCategoryAchievement(catDiffA3);

        //Leisure
        cat = 135;
        catDiffA = new CategoryAchievement(resources.getString(R.string.achievement_leisure_beginner));
        catDiffA.level = 1;
        catDiffA.categoryId = cat;
        catDiffA.setProgress(0, peopleTarget);
        addCategoryAchievement(catDiffA);
        catDiffA2 = new CategoryAchievement(resources.getString(R.string.achievement_leisure_intermediate));
        catDiffA2.level = 2;
        catDiffA2.categoryId = cat;
        catDiffA2.setProgress(0, peopleTarget);
        addCategoryAchievement(catDiffA2);
        catDiffA3 = new CategoryAchievement(resources.getString(R.string.achievement_leisure_advanced));
        catDiffA3.level = 3;
        catDiffA3.categoryId = cat;
        catDiffA3.setProgress(0, peopleTarget);
        addCategoryAchievement(catDiffA3);

        //Environment
        cat = 147;
        catDiffA = new CategoryAchievement(resources.getString(R.string.achievement_environment_beginner));
        catDiffA.level = 1;
        catDiffA.categoryId = cat;
        catDiffA.setProgress(0, transportTarget);
        addCategoryAchievement(catDiffA);
        catDiffA2 = new CategoryAchievement(resources.getString(R.string.achievement_environment_intermediate));
        catDiffA2.level = 2;
        catDiffA2.categoryId = cat;
        catDiffA2.setProgress(0, transportTarget);
        addCategoryAchievement(catDiffA2);
        catDiffA3 = new CategoryAchievement(resources.getString(R.string.achievement_environment_advanced));
        catDiffA3.level = 3;
        catDiffA3.categoryId = cat;
        catDiffA3.setProgress(0, transportTarget);
        addCategoryAchievement(catDiffA3);

        //Reference
        cat = 158;
        catDiffA = new CategoryAchievement(resources.getString(R.string.achievement_reference_beginner));
        catDiffA.level = 1;
        catDiffA.categoryId = cat;
        catDiffA.setProgress(0, transportTarget);
        addCategoryAchievement(catDiffA);
        catDiffA2 = new CategoryAchievement(resources.getString(R.string.achievement_reference_intermediate));
        catDiffA2.level = 2;
        catDiffA2.categoryId = cat;
        catDiffA2.setProgress(0, transportTarget);
        addCategoryAchievement(catDiffA2);
        catDiffA3 = new CategoryAchievement(resources.getString(R.string.achievement_reference_advanced));
        catDiffA3.level = 3;
        catDiffA3.categoryId = cat;
        catDiffA3.setProgress(0, transportTarget);
        addCategoryAchievement(catDiffA3);
    }

    /**
     * Runs a single batch pass over the assigned inputs: category progress per game and level,
     * game types played per level, and then the learned-word tiers.
     */
    public void updateAchievements() {

        // Returns quietly until all three inputs are assigned and ready is set, and always once
        // finishLoading has run.
        if(this.gameStats == null || this.progressByCategory== null || this.dataSource == null || !ready || finished){
            return;
        }

        if(categoryAchievementsMap == null ||
                gameTypeAchievementsByType == null){
            AppUtils.trackException(new Exception("Achivements data not initialized"), false);
            return;
        }

        // category and game type achievements are only updated once,
        // as this function may be called repeatedly

        if(isProcessing)
            return;
        // Set before any work so that a repeat call returns at the check above, even after the
        // inputs below are dropped.
        isProcessing = true;

        for(GameStats gameStat : this.gameStats){
            int gameId = gameStat.gameId;
            // The mapping is read again for each game; a null map leaves category at -1.
            SparseIntArray categoryIdsByGameId = this.dataSource.loader.dataSource.idToCategory;
            int category = -1;
            if (categoryIdsByGameId != null) {
                // A game id that is missing from the map gives -1, which has no entry in
                // categoryAchievementsMap, so that game is reported and skipped.
                category = categoryIdsByGameId.get(gameId, -1);
            }
            SparseArray<CategoryAchievement> catDiffAMap = categoryAchievementsMap.get(category);
            if(null==catDiffAMap){
                AppUtils.trackException(new Exception(StringUtils.concat("no catDiffAMap for: ", category)), false);
                continue;
            }
            // Category difficulty levels are 1 to 3, matching the level keys used by
            // addCategoryAchievement.
            for(int i=1; i<=3; i++){
            	CategoryAchievement catDiffA = catDiffAMap.get(i);
                if(catDiffA.unlocked){
                    continue;
                }
                // The game's count at this level is added to the achievement; for example counts
                // of 4 and then 2 from two games raise its progress by 6 in one pass.
                int levelCount = gameStat.getCountForLevel(i);
                if(levelCount>0){
                    catDiffA.addProgress(levelCount);
                    pendingAchievements.add(catDiffA);
                }
            }

            for(int level=1; level<=3; level++) {
                GameTypeAchievement gameTypeAchievement = gameTypeAchievementsByType.get(level);
                // A game-type achievement that already reports isUnlockable is left alone; game
                // types are added only while it does not.
                if(gameTypeAchievement.isUnlockable())
                    continue;
                for(GameData.GameType gameType : GameData.GameType.values()){
                    if(gameType == GameData.GameType.GAMETYPE_INVALID)
                        continue;
                    int levelCount = gameStat.getScore(level, gameType);
                    // gameTypes holds ordinals, so each game type is added at most once per
                    // achievement; any score above zero at that level counts as having played that
                    // type.
                    if(levelCount>0 &&(!gameTypeAchievement.gameTypes.contains(gameType.ordinal()))){
                        gameTypeAchievement.addGameType(gameType);
                        pendingAchievements.add(gameTypeAchievement);
                    }
                }
            }
        }

        // check WordAchievements
        boolean wordCorrect;
        int words = 0;
       // A word counts as learned only if every game type except GAMETYPE_INVALID has status
       // WSL_CORRECT or WSL_LEGACY; one type in any other status excludes it. An empty array gives
       // zero words.
       for(int i=0; i<this.progressByCategory.size(); i++){ WordProgress wordProgress = this.progressByCategory.valueAt(i);
            wordCorrect = true;
            for(int level=0; level<GameData.GameType.values().length; level++){
                GameData.GameType gameType = GameData.GameType.values()[level];
                if(gameType == GameData.GameType.GAMETYPE_INVALID)
                    continue;
                wordCorrect = wordCorrect && (wordProgress.getStatus(gameType) == WordProgress.WordStatus.WSL_CORRECT
                            || wordProgress.getStatus(gameType) == WordProgress.WordStatus.WSL_LEGACY);
            }
            if(wordCorrect)
                words ++;
        }
        for(WordCountAchievement wordCountAchievement : wordCountAchievements){
            // Progress only rises: with progress 800 and 1200 learned words the tier is set to
            // 1200 and queued, while progress 1200 and 1200 words leaves it unchanged.
            if(wordCountAchievement.progress >= words){
                continue;
            }
            wordCountAchievement.setProgress(words, wordCountAchievement.target);
            pendingAchievements.add(wordCountAchievement);
        }

        // Dropping the inputs makes later calls return at the first guard until a caller assigns
        // them again.
        this.dataSource = null;
        this.progressByCategory = null;
        this.gameStats = null;
    }

    /**
     * Sends each queued achievement to the games API, as an unlock, an increment, or both,
     * according to its own flags.
     */
    public final void submitPendingAchievements(){
        // check prerequisites
        if(!AppComponents.getInstance().signInManager.isSignedIn())
            return;

        // update achievements
        for(Achievement achievement : pendingAchievements){
            // The client is checked for each achievement; a disconnected client skips the entry,
            // and it is still removed by the clear below.
            GamesSignInManager gameSignInManager = AppComponents.getInstance().signInManager;

            if(gameSignInManager.helper == null || !gameSignInManager.helper.getClient().isConnected()) {
                continue;
            }
            // A queued achievement that is both unlockable and incremental gets both calls.
            if(achievement.isUnlockable()){
                GamesApi.achievements.unlock(gameSignInManager.helper.getClient(), achievement.id);
            }
            if(achievement.isIncremental()){

                // Progress is turned into whole percent, with the fraction cut off: 250 of 1000
                // gives 25. With getSteps() at 10, the increment sent is 15; at 25 or more nothing
                // is sent.
                double perct = 1.0 * achievement.progress / achievement.target * 100;
                int percentComplete = (int) perct;
                if (percentComplete <= achievement.getSteps()) {
                    continue;
                }
                int increment;
                if (percentComplete > 0) {
                    increment = percentComplete - achievement.getSteps();
                    GamesApi.achievements.increment(gameSignInManager.helper.getClient(), achievement.id, increment);
                }
            }
        }
        // The queue is emptied only here; a caller that is not signed in returns above with the
        // queue kept for a later call.
        pendingAchievements.clear();
    }

    /**
     * Ends the loading without a pass: finished is set, ready cleared and the inputs dropped, so
     * nothing waits on achievement data.
     */
    public void finishLoading() {
        finished = true;
        progressByCategory = null;
        gameStats = null;
        dataSource = null;
        ready = false;
    }

    /**
     * Clears only ready, so finished and isProcessing keep their values and updateAchievements
     * stays blocked until ready is set again.
     */
    public void reset(){
        this.ready = false;
    }

    /**
     * Handles one finished game. It recomputes the category achievement for the given level from
     * the stored records of every game in that category, then records the game type for the
     * level's game-type achievement.
     */
    public void updateGameAchievements(int gameId, GameData.GameType gameType, int level){

        CategoryImageLoader loader = AppComponents.getInstance().loaders.categoryLoader.loader;
        SparseIntArray categoryIdsByGameId = loader.dataSource.idToCategory;
        int category = -1;
        if (categoryIdsByGameId != null) {
            category = categoryIdsByGameId.get(gameId, -1);
        }
        // The category is found the same way as in updateAchievements, but through the shared
        // loader from AppComponents rather than dataSource.
        Achievement achievement = this.categoryAchievementsMap.get(category).get(level);
        if(!achievement.unlocked) {
            // Collects the category's items from the loader and keeps only those that have a
            // stored record in letterStatistics.lastRecords.
            List<SnapshotEntry> gameIds = loader.getFilteredItems(category, 2, false);
            List<GameStats> gameStatsList = new ArrayList<>(gameIds.size());
            for(SnapshotEntry gameResult : gameIds){
                SparseArray<GameStats> statsByGameId = AppComponents.getInstance().letterStatistics.lastRecords;
                GameStats gameStats = statsByGameId == null ? null : statsByGameId.get(gameResult.key);
                if(gameStats != null){
                    gameStatsList.add(gameStats);
                }
            }

            // Progress restarts at zero and is rebuilt from all records, so repeated calls for the
            // same game don't add its count twice; records with counts 3 and 0 give progress 3.
            achievement.setProgress(0, achievement.target);
            for (GameStats gameStats : gameStatsList) {
                int levelCount = gameStats.getCountForLevel(level);
                if (levelCount > 0) {
                    achievement.addProgress(levelCount);
                    pendingAchievements.add(achievement);
                }
            }
        }

        // Same rule as the batch pass: the game type is added only while the achievement does not
        // report isUnlockable and does not hold that ordinal yet.
        GameTypeAchievement gameTypeAchievement = gameTypeAchievementsByType.get(level);
        if(!gameTypeAchievement.isUnlockable()) {
            if(!gameTypeAchievement.gameTypes.contains(gameType.ordinal())) {
                gameTypeAchievement.addGameType(gameType);
                pendingAchievements.add(gameTypeAchievement);
            }
        }
    }

    /**
     * Recounts learned words from the given array by the same rule as updateAchievements, and
     * raises any tier whose progress is below the new count. It ignores ready, finished and
     * isProcessing, and keeps no reference to the array.
     */
    public void checkWordAchievements(SparseArray<WordProgress> progressSparseArray){

        boolean wordCorrect;
        int words = 0;
        for(int i=0; i<progressSparseArray.size(); i++){
            WordProgress wordProgress = progressSparseArray.valueAt(i);
            wordCorrect = true;
            for(int level=0; level<GameData.GameType.values().length; level++){
                GameData.GameType gameType = GameData.GameType.values()[level];
                if(gameType == GameData.GameType.GAMETYPE_INVALID)
                    continue;
                wordCorrect = wordCorrect && (wordProgress.getStatus(gameType) == WordProgress.WordStatus.WSL_CORRECT
                        || wordProgress.getStatus(gameType) == WordProgress.WordStatus.WSL_LEGACY);
            }
            if(wordCorrect)
                words ++;
        }
        for(WordCountAchievement wordCountAchievement : wordCountAchievements){
            if(wordCountAchievement.progress >= words){
                continue;
            }
            wordCountAchievement.setProgress(words, wordCountAchievement.target);
            pendingAchievements.add(wordCountAchievement);
        }

    }

    /**
     * Registers the achievement in the list, the id map and the level index; SparseArray.append
     * replaces an existing entry for the same level.
     */
    public final void addGameTypeAchievement(GameTypeAchievement achievement){
        gameTypeAchievements.add(achievement);
        achievementsById.put(achievement.id, achievement);
        gameTypeAchievementsByType.append(achievement.level, achievement);
    }

    /**
     * Registers the achievement in the list and the id map, then under its categoryId and level;
     * call it only after categoryId and level are set.
     */
    public final void addCategoryAchievement(CategoryAchievement achievement) {
        categoryAchievements.add(achievement);
        achievementsById.put(achievement.id, achievement);
        // The inner per-level map is created the first time a category id is seen, with room for
        // three levels.
        if(null==this.categoryAchievementsMap.get(achievement.categoryId, null)){
            this.categoryAchievementsMap.append(achievement.categoryId, new SparseArray<>(3));
        }
        this.categoryAchievementsMap.get(achievement.categoryId).append(achievement.level, achievement);
    }
}
