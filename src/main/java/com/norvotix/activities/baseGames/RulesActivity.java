/*
 * Runs a lesson as a sequence of game screens: it loads a list of LevelItem entries, shows each
 * one as a fragment in the mainContentFragments container, and opens the next one on a delayed
 * Handler callback after a game calls advanceLevel. Games call recordGameResult and
 * recordWrongWord to build up per-game scores and per-word tallies. onSaveInstanceState writes
 * these to the Bundle, and onCreate reads them back along with the current fragment. When a 109
 * level is reached, bonus screens (ids 30, 31, 35) are inserted into the list, and half of the
 * wrongly answered levels are appended once the last level is passed. Two kinds of time are
 * tracked: per-game time from showLevel to the result, and in-app time that stops while the
 * activity is paused and is saved per topic.
 */
package com.norvotix.activities.baseGames;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norvotix.finnish.R;
import com.norvotix.utils.AppActions;
import com.norvotix.utils.AppUtils;

import dialogs.ConfirmDialog;

import com.google.firebase.perf.metrics.Trace;

import perf.PerfTracer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import logging.AppLogger;

import wordstats.WrongWordStat;
import wordstats.WrongWordsData;

import payments.TimeTracker;

import games.Game102Fragment;
import games.Game105Fragment;
import games.Game106Fragment;
import games.Game107Fragment;
import games.Game108Fragment;
import games.Game109Fragment;
import games.Game121Fragment;

import testgame.Game101Fragment;

import leveldata.LevelItem;
import leveldata.LevelsData;

import notify.EndGameSummaryFragment;
import notify.Game30Fragment;
import notify.Game31Fragment;

import gamedata.GameEvent;
import gamedata.GameResult;
import gamedata.GameResultsData;

import base.BaseActivity;

import ui.ActivityRegistry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.greenrobot.eventbus.ThreadMode;

public class RulesActivity extends BaseActivity {

    /**
     * levels is the play queue that currentGameIndex walks through, and it can grow at runtime.
     * levelsFalse collects levels to repeat; advanceLevel appends half of them once and then
     * clears it.
     */
    public ArrayList<LevelItem> levels, levelsFalse;

    public boolean paused, repeatingGames, tutorialAlphabet, shouldOpenNextGame, showStreak, showGoal;

    /**
     * repeatOffset is reset to 0 on every fresh load and recomputed when repeats are appended.
     * finalGameType is set to 109 when the last level is reached.
     */
    public int currentGameIndex = 0, repeatOffset = 0, finalGameType = 0;

    public String fragmentTAG;
    /**
     * Two counters that games read and write through getAnswersInRow and setAnswersInRow. They are
     * saved and restored with the instance state.
     */
    public int[] answersInRow = new int[2];

    /**
     * One GameResult per distinct (game, topic, subtopic, game type) key, merged by
     * recordGameResult. A null or empty list makes confirmExit finish without asking.
     */
    public ArrayList<GameResult> userGameData;

    /**
     * timeInGame holds the milliseconds already counted for the current game. timeOnStart is when
     * the current running stretch began, and it is reset by showLevel and onResume.
     */
    public long timeInGame, timeOnStart;
    public int iterationsSize = 0;
    public ArrayList<WrongWordStat> wrongWords;

    public long inAppDuration = 0L;
    /**
     * inAppStart is 0 when no stretch is open. This lets accumulateInAppTime add each stretch
     * exactly once, even when it is called from several places.
     */
    public long inAppStart = 0L;

    public Fragment currentFragment;

    public Handler handler;
    /**
     * Both are created lazily by scheduleAdvance and dropped after the runnable has shown the next
     * level. Keeping the reference lets onPause and resetProgress cancel a pending advance.
     */
    public Runnable nextGameRunnable;

    public ArrayList<String> topicArray = new ArrayList<>();

    /**
     * Registers the instance through a WeakReference, so the registry entry does not by itself
     * keep a finished activity alive.
     */
    public RulesActivity() {
        super();
        ActivityRegistry.register(new WeakReference<>(this));
        AppLogger.getInstance().setCustomKey("LocaleUtils", "LocaleUtils");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The performance trace covers the whole of onCreate and is stopped on its last line.
        Trace myTrace = PerfTracer.startTrace("RulesActivity");
        super.onCreate(savedInstanceState);

        AppUtils.applyLocale(this);

        // Both the intent and its extras can be null. Without extras, tutorialAlphabet stays false
        // and topicArray stays the empty list it was initialised with.
        if (getIntent() != null && getIntent().getExtras() != null) {
            tutorialAlphabet = getIntent().getExtras().getBoolean("tutorialAlphabet", false);

            String[] topics = getIntent().getExtras().getStringArray("TopicsID");

            // A missing or zero-length TopicsID array leaves topicArray empty, and loadLevels
            // passes that to getGameDB.
            if (topics != null && topics.length > 0) {
                topicArray = new ArrayList<>(Arrays.asList(topics));
            }
        }

        // The screen is kept on only during the alphabet tutorial.
        if (tutorialAlphabet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // On recreation, state is rebuilt from the keys written in onSaveInstanceState instead of
        // loading a fresh level list. Each restored collection stays null if its wrapper is
        // missing.
        if (savedInstanceState != null) {
            LevelsData data = (LevelsData) savedInstanceState.getSerializable("alphabet_data_levels");
            if (data != null)
                levels = data.getLevels();

            LevelsData data2 = (LevelsData) savedInstanceState.getSerializable("alphabet_data_levels_false");
            if (data2 != null)
                levelsFalse = data2.getLevels();

            currentGameIndex = savedInstanceState.getInt("currentGameIndex");
            fragmentTAG = savedInstanceState.getString("fragmentTAG");
            repeatingGames = savedInstanceState.getBoolean("RepeatingGamesState", false);
            timeInGame = savedInstanceState.getLong("TimeInGame");
            timeOnStart = savedInstanceState.getLong("TimeOnStart");
            iterationsSize = savedInstanceState.getInt("iterations_size", 0);

            GameResultsData data3 = (GameResultsData) savedInstanceState.getSerializable("UserDataDB");
            if (data3 != null)
                userGameData = data3.getResults();

            WrongWordsData data4 = (WrongWordsData) savedInstanceState.getSerializable("UserWrongWords");
            if (data4 != null)
                wrongWords = data4.getWords();

            shouldOpenNextGame = savedInstanceState.getBoolean("shouldOpenNextGame");
            answersInRow = savedInstanceState.getIntArray("AnswersInRow");

            inAppDuration = savedInstanceState.getLong("inAppDuration", 0L);
            showStreak = savedInstanceState.getBoolean("showStreak", false);
            showGoal = savedInstanceState.getBoolean("showGoal", false);

            // The fragment saved under fragmentTAG is reattached with the same tag, so a later
            // onSaveInstanceState can find it again with findFragmentByTag. If it cannot be found,
            // nothing is shown here.
            FragmentManager manager = getSupportFragmentManager();

            Fragment frag = manager.getFragment(savedInstanceState, fragmentTAG);
            if (frag != null) {
                currentFragment = frag;

                manager.beginTransaction().replace(R.id.mainContentFragments, currentFragment, fragmentTAG).commit();
            }
        } else {
            // First start: levels is null at this point, so showCurrentGame takes its loading
            // branch.
            showCurrentGame();
        }
        myTrace.stop();
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Closes the top dialog first if one is open. Otherwise it asks for confirmation only when
     * some game result has already been recorded, and finishes straight away when nothing would be
     * lost.
     */
    public void confirmExit() {
        if (hasOpenDialog()) {
            closeTopDialog();
        } else {
            if ((userGameData != null && !userGameData.isEmpty())) {
                // Adds the stretch since timeOnStart to the game time and restarts the stretch.
                // onPause adds the stretch again, but that stretch starts from the new
                // timeOnStart, so it is almost zero.
                timeInGame += AppUtils.getTimeMillis() - timeOnStart;
                timeOnStart = AppUtils.getTimeMillis();

                // onPause is called directly so that pending advances are cancelled and timers
                // stop while the dialog is up. onCancel undoes this by calling onResume.
                onPause();
                ConfirmDialog confirmDialog = new ConfirmDialog(this);
                confirmDialog.configure(getResources().getString(R.string.dialog_pause_game_title), getResources().getString(R.string.dialog_pause_game_message), getResources().getString(R.string.dialog_pause_game_question),
                        getResources().getString(R.string.button_yes), getResources().getString(R.string.button_no), false);

                confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public boolean onConfirm() {
                        RulesActivity.this.finish();
                        return false;
                    }

                    @Override
                    public boolean onCancel() {
                        onResume();
                        return false;
                    }
                });
            } else {
                finish();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Null lists are still wrapped, so onCreate always gets a wrapper back and restores
        // whatever the wrapper holds.
        outState.putSerializable("alphabet_data_levels", new LevelsData(levels));
        outState.putSerializable("alphabet_data_levels_false", new LevelsData(levelsFalse));
        outState.putInt("currentGameIndex", currentGameIndex);

        FragmentManager manager = getSupportFragmentManager();

        // The fragment is stored only if it has a tag and is still attached to the manager.
        // Otherwise no fragmentTAG is written, and onCreate restores no fragment.
        if (currentFragment != null && currentFragment.getTag() != null && manager.findFragmentByTag(currentFragment.getTag()) != null) {
            outState.putString("fragmentTAG", currentFragment.getTag());

            manager.putFragment(outState, currentFragment.getTag(), currentFragment);
        }

        outState.putBoolean("RepeatingGamesState", repeatingGames);
        outState.putLong("TimeInGame", timeInGame);
        outState.putLong("TimeOnStart", timeOnStart);
        outState.putInt("iterations_size", iterationsSize);
        outState.putSerializable("UserDataDB", new GameResultsData(userGameData));
        outState.putBoolean("shouldOpenNextGame", shouldOpenNextGame);
        outState.putIntArray("AnswersInRow", answersInRow);
        outState.putSerializable("UserWrongWords", new WrongWordsData(wrongWords));
        outState.putLong("inAppDuration", inAppDuration);
        outState.putBoolean("showStreak", showStreak);
        outState.putBoolean("showGoal", showGoal);
    }

    /**
     * Merges one game's outcome into userGameData. Flowers and bees come from getFlowers and
     * getBees. A percent share is counted only for a game with no wrong answers. Time is measured
     * from timeOnStart plus what was already stored in timeInGame.
     */
    public void recordGameResult(int topicID, int subtopicID, int gameID, int gameType, int trueAnswers, int wrongAnswers) {
        long timeInGame_ = timeInGame + (AppUtils.getTimeMillis() - timeOnStart);
        int flowersGranted = getFlowers(), beesGranted = getBees();
        float percent = 0f;

        int gameStatsID = gameID;

        // Subtopic 101 records neither progress nor time.
        if (subtopicID == 101) {
            percent = 0f;
            timeInGame_ = 0L;
        } else {
            if (wrongAnswers == 0) {
                if (gameStatsID == 121) {
                    percent = trueAnswers > 0 ? (1f / 10f) : 0f;
                } else {
                    // Each flawless level adds an equal share of the topic. For example, with
                    // iterationsSize 10 the share is 1/10 = 0.1. With a bonus game it is 0.9/10 =
                    // 0.09, which leaves room for the bonus. Game 121 instead adds a fixed 0.1
                    // when it has at least one correct answer.
                    percent = hasBonusGame ? (9f / 10f / iterationsSize) : (1f / iterationsSize); //update percent of passed topic
                }
            }
        }

        // a minute or more in one game is counted as 30 seconds
        if (timeInGame_ / 1000L >= 60L) {
            // For example, 95000 ms gives 95 seconds, which is capped to 30000 ms. 59999 ms gives
            // 59 after integer division and is kept as is.
            timeInGame_ = 30 * 1000L;
        }

        GameResult result;

        if (userGameData != null && !userGameData.isEmpty()) {
            int existItem = -1;

            // The scan does not stop at the first match, so if several entries matched, the last
            // one would be the one updated.
            for (int i = 0; i < userGameData.size(); i++) {
                if (userGameData.get(i).getGameId() == gameStatsID && userGameData.get(i).getTopicId() == topicID && userGameData.get(i).getSubtopicId() == subtopicID && userGameData.get(i).getGameType() == gameType) {
                    existItem = i;
                }
            }

            // GameResult is rebuilt instead of modified: each counter is the stored value plus
            // this game's value. For example, 3 stored true answers plus 2 new ones gives 5.
            if (existItem != -1) {
                userGameData.set(existItem, new GameResult(topicID, subtopicID, gameStatsID, gameType, userGameData.get(existItem).getFlowers() + flowersGranted, userGameData.get(existItem).getBees() + beesGranted,
                        userGameData.get(existItem).getPercent() + percent, userGameData.get(existItem).getTrueAnswers() + trueAnswers,
                        userGameData.get(existItem).getWrongAnswers() + wrongAnswers, userGameData.get(existItem).getTime() + timeInGame_));
            } else {
                userGameData.add(result = new GameResult(topicID, subtopicID, gameStatsID, gameType, flowersGranted, beesGranted, percent, trueAnswers, wrongAnswers, timeInGame_));
            }
        } else {
            if (userGameData == null)
                userGameData = new ArrayList<>();

            userGameData.add(result = new GameResult(topicID, subtopicID, gameStatsID, gameType, flowersGranted, beesGranted, percent, trueAnswers, wrongAnswers, timeInGame_));
        }
    }

    public void resetInAppTimer() {
        // Sets inAppStart to now, so the next stretch is measured from this call.
        inAppDuration = 0L;
        inAppStart = AppUtils.getTimeMillis();
    }

    /**
     * Adds the open stretch to inAppDuration and closes it. A second call before the stretch is
     * reopened adds nothing, because inAppStart is 0.
     */
    public final void accumulateInAppTime() {
        if (inAppStart > 0) {
            inAppDuration += (AppUtils.getTimeMillis() - inAppStart);
            inAppStart = 0L;
        }
    }

    /**
     * Runs only for level id 109. Once per session (guarded by showStreak and showGoal), it may
     * insert the streak screen 30 and the goal screen 31 just before the last entry, then saves
     * the accumulated in-app time for the topic. Screen 35 can be appended at the end.
     */
    public final void addBonusLevels(int gameID) {
        if (gameID == 109 && !showStreak && !showGoal) {

            // Closes the current stretch first, so getInAppDuration includes time up to now before
            // it is added to the saved topic time.
            accumulateInAppTime();
            TimeTracker timeTracker = new TimeTracker();

            long savedTime = timeTracker.getElapsedTime(this, topicID, AppUtils.getUserId());

            // The streak screen is offered only when no time was saved yet for this topic and
            // user. Inserting at size - 1 places it before the last entry. If the 109 level being
            // shown is that last entry, the new screen takes its index, and showLevel, which
            // re-reads levels.get(index), opens it first.
            if (savedTime == 0 && AppActions.canGrantBonus(this)) {
                showStreak = true;
                levels.add(levels.size() - 1, new LevelItem(30));
            }

            long totalTime = savedTime + getInAppDuration();

            // Converts the configured minutes to milliseconds. For example, 10 minutes gives 10 ×
            // 1000 × 60 = 600000 ms. The goal screen is added once the saved plus current time
            // reaches that value.
            long goalInterval = settings.getGameMinutes(this) * 1000L * 60L;

            if (!showGoal && AppActions.hasGoalEnabled(this) && totalTime >= goalInterval) {
                showGoal = true;
                levels.add(levels.size() - 1, new LevelItem(31));
            }

            // After saving, the counter is reset and a new stretch is opened, so the same time is
            // not saved twice for the topic.
            if (getInAppDuration() > 0L) {
                timeTracker.saveElapsedTime(this, topicID, getInAppDuration());
                resetInAppTimer();
            }
        }

        // hasLevel makes sure screen 35 is appended at most once, even though showLevel can reach
        // this point more than once.
        if (gameID == 109 && !hasLevel(35) && AppUtils.shouldShowBonus(this, getFlowers(), subtopicID)) {
            levels.add(new LevelItem(35));
        }
    }

    /**
     * Linear scan of levels for a matching game id. levels must not be null here.
     */
    private boolean hasLevel(int gameId) {
        for (LevelItem item : levels) {
            if (item.getGameId() == gameId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the session to a fresh start: it clears every list, counter and flag, cancels any
     * pending advance, and then calls showCurrentGame. Because levels is now null, showCurrentGame
     * reloads the level list from scratch.
     */
    public void resetProgress() {
        repeatingGames = false;
        currentFragment = null;
        fragmentTAG = null;

        currentGameIndex = 0;
        levels = null;
        levelsFalse = null;

        userGameData = null;
        wrongWords = null;
        timeInGame = 0L;
        timeOnStart = 0L;
        repeatOffset = 0;
        iterationsSize = 0;
        answersInRow = new int[2];
        flowers = 0;
        bees = 0;
        hasBonusGame = false;

        // The pending callback must be removed before the handler reference is dropped. Otherwise
        // it could still fire and show a level from the old state.
        if (handler != null && nextGameRunnable != null)
            handler.removeCallbacks(nextGameRunnable);
        handler = null;
        nextGameRunnable = null;
        shouldOpenNextGame = false;

        savedFragment = null;

        showCurrentGame();
    }

    public void exitRules() {
        currentGameIndex = 0;

        finish();
    }

    /**
     * Chooses between three cases: load the list when none exists, build the fragment for
     * currentGameIndex when there is a list but no fragment, or reattach the existing fragment
     * without a tag.
     */
    public final void showCurrentGame() {
        if (levels == null) {
            levels = new ArrayList<>();
            levelsFalse = new ArrayList<>();

            repeatOffset = 0;
            currentGameIndex = 0;

            loadLevels();
        } else if (currentFragment == null) {
            showLevel(currentGameIndex);
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.mainContentFragments, currentFragment).commit();
        }
    }

    /**
     * Builds the level list: topic words when gameMode is 2, otherwise the game list for
     * topicArray. It then either shows the first level or reattaches savedFragment. An empty or
     * null result shows nothing.
     */
    public final void loadLevels() {
        if (gameMode == 2) {
            levels = getTopicWords();
        } else {
            levels = getGameDB(topicArray);
        }

        if (levels != null && !levels.isEmpty()) {
            if (savedFragment == null) {
                currentGameId = levels.get(0).getGameId();

                showLevel(currentGameIndex);
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.mainContentFragments, savedFragment).commit();
            }

            // In mode 2 the last entry, and also the bonus entry when present, is left out of the
            // iteration count used for percentages. For example, 12 levels with a bonus gives 10,
            // and without a bonus gives 11. In other modes every entry counts.
            if (gameMode == 2) {
                iterationsSize = levels.size() - 1;

                if (hasBonusGame) {
                    iterationsSize = levels.size() - 2;
                }
            } else {
                iterationsSize = levels.size();
            }
        }
    }

    /**
     * Builds the argument Bundle for the level at index and swaps in the matching fragment. Game
     * ids with no case leave the previous fragment in place. The index must be within levels, and
     * addBonusLevels may change which item sits at that index.
     */
    public void showLevel(int index) {
        //load current game fragment
        if (levels != null && levels.size() > 0) {

            addBonusLevels(levels.get(index).getGameId());

            boolean showOnClick = false;

            Bundle levelData = new Bundle();

            // currentGameId still holds the previous level's id at this point. showOnClick is set
            // when moving from a 101 level to a different one.
            int prevID = levels.get(index).getGameId();

            if (currentGameId == 101 && prevID != 101) {
                showOnClick = true;
            }

            currentGameId = levels.get(index).getGameId();

            if (currentGameId != 101) {
                // The title is shown for every level except 101. For 109 in gameMode 4, a review
                // title is used instead of the game title.
                showLevelTitle(1, currentGameId, currentGameId == 109 && gameMode == 4 ? getResources().getString(R.string.end_game_title_review) : AppUtils.getGameTitle(this, 1, currentGameId), showOnClick);
            }

            try {
                levelData.putSerializable("alphabetLearnLevelsData", levels.get(index));
                levelData.putInt("position", index);
                levelData.putBoolean("RepeatingGamesState", repeatingGames);
                levelData.putInt("iterations_size", iterationsSize);
                levelData.putBoolean("firstRule", firstRule);
                levelData.putBoolean("tutorialAlphabet", tutorialAlphabet);

                levelData.putInt("NotifWordID" , -1);
                levelData.putInt("NotifRuleID" , -1);

                // Per-game timing restarts here, so recordGameResult measures only the level that
                // is now being shown.
                timeInGame = 0L;
                timeOnStart = AppUtils.getTimeMillis();

                switch (currentGameId) {
                    case 101:
                        currentFragment = new Game101Fragment();
                        currentFragment.setArguments(levelData);
                        replaceFragment(currentFragment, index);
                        break;
                    case 102:
                        currentFragment = new Game102Fragment();
                        currentFragment.setArguments(levelData);
                        replaceFragment(currentFragment, index);
                        break;
                    case 105:
                        currentFragment = new Game105Fragment();
                        currentFragment.setArguments(levelData);
                        replaceFragment(currentFragment, index);
                        break;
                    case 106:
                        currentFragment = new Game106Fragment();
                        currentFragment.setArguments(levelData);
                        replaceFragment(currentFragment, index);
                        break;
                    case 107:
                        currentFragment = new Game107Fragment();
                        currentFragment.setArguments(levelData);
                        replaceFragment(currentFragment, index);
                        break;
                    case 108:
                        currentFragment = new Game108Fragment();
                        currentFragment.setArguments(levelData);
                        replaceFragment(currentFragment, index);
                        break;
                    case 109:
                        // Closes the open in-app stretch before the 109 game starts. This is a
                        // no-op if addBonusLevels has already closed it and no new stretch was
                        // opened.
                        accumulateInAppTime();
                        currentFragment = new Game109Fragment();
                        currentFragment.setArguments(levelData);
                        replaceFragment(currentFragment, index);
                        break;
                    case 121:
                        currentFragment = new Game121Fragment();
                        currentFragment.setArguments(levelData);
                        replaceFragment(currentFragment, index);
                        break;
                    // The summary, streak and goal screens (35, 31, 30) get the same Bundle plus
                    // AppID 1 and gameType 2.
                    case 35:
                        levelData.putInt("AppID", 1);
                        levelData.putInt("gameType", 2);

                        currentFragment = new EndGameSummaryFragment();
                        currentFragment.setArguments(levelData);
                        replaceFragment(currentFragment, index);
                        break;
                    case 31:
                        levelData.putInt("AppID", 1);
                        levelData.putInt("gameType", 2);

                        currentFragment = new Game31Fragment();
                        currentFragment.setArguments(levelData);
                        replaceFragment(currentFragment, index);
                        break;
                    case 30:
                        levelData.putInt("AppID", 1);
                        levelData.putInt("gameType", 2);

                        currentFragment = new Game30Fragment();
                        currentFragment.setArguments(levelData);
                        replaceFragment(currentFragment, index);
                        break;
                }
            } catch (RuntimeException e) {
                Log.e("exception", e + "");
            }
        }
    }

    /**
     * The second argument is the level index. It also becomes the fragment tag, for example "3"
     * for index 3, which onSaveInstanceState stores and onCreate looks up.
     */
    public void replaceFragment(Fragment fragment, int levelsSize) {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            // Index 0 is shown without animation. Later levels slide in, with the direction
            // mirrored for right-to-left layouts.
            if (levelsSize > 0) {
                ft.setCustomAnimations(AppUtils.isRtl(this) ? R.animator.slide_in_from_left : R.animator.slide_in_from_right, AppUtils.isRtl(this) ? R.animator.slide_out_to_right : R.animator.slide_out_to_left);
            }

            ft.replace(R.id.mainContentFragments, fragment, Integer.toString(levelsSize));
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when a game ends. It moves currentGameIndex forward and schedules the next level
     * after a delay that depends on the game. On the last level it either appends repeat levels,
     * ends with a 109 level, or exits.
     */
    public void advanceLevel(int gameType, long elapsedTime) {

        //check if levels size > 0
        if (levels != null && levels.size() > 0) {

            //on the last level, append half of the wrongly answered levels
            if (currentGameIndex == levels.size() - 1) {
                // At least two wrong levels are needed, so that half of them (integer division) is
                // at least one. For example, 5 wrong levels are shuffled, 2 of them are appended,
                // and then all 5 are cleared.
                if (levelsFalse != null && !levelsFalse.isEmpty() && levelsFalse.size() > 1) {
                    Collections.shuffle(levelsFalse);
                    levels.addAll(new ArrayList<>(levelsFalse.subList(0, levelsFalse.size() / 2)));

                    repeatingGames = true;

                    // For example, with 10 levels after the append and a previous offset of 0,
                    // repeatOffset becomes 11.
                    repeatOffset = levels.size() + 1 - repeatOffset;
                    levelsFalse.clear();
                }
            }

            if (currentGameIndex < levels.size() - 1) {
                // Game 101 moves on at once. Other games wait the time returned by getGameDuration
                // before the next level opens.
                long sleepTime = getGameDuration(levels.get(currentGameIndex).getGameId(), gameType, elapsedTime);

                if (levels.get(currentGameIndex).getGameId() == 101) {
                    sleepTime = 0L;
                }

                //increase current game index
                currentGameIndex++;

                scheduleAdvance(sleepTime);
            } else if (currentGameIndex == levels.size() - 1) {
                // When the final level is not a 109 game, a 109 level is added after it and opened
                // 2000 ms later. When it is a 109 game, the session ends.
                finalGameType = 109;

                if (levels.get(currentGameIndex).getGameId() == finalGameType) {
                    exitRules();
                } else {
                    // The item at index 0 is appended again and its game id is then changed, so
                    // both list positions refer to the same LevelItem object.
                    levels.add(levels.get(0));

                    levels.get(levels.size() - 1).setGameId(finalGameType);

                    //increase current game index
                    currentGameIndex++;

                    scheduleAdvance(2000);
                }
            }
        }
    }

    /**
     * Updates the progress bar (except for game 101) and posts the runnable that shows
     * currentGameIndex. shouldOpenNextGame stays true until the runnable runs, so onResume can
     * post it again if onPause removed it.
     */
    public final void scheduleAdvance(long delay) {
        if (currentGameId != 101) {
            updateProgress(true);
        }

        shouldOpenNextGame = true;

        if (handler == null) {
            handler = new Handler();
        }

        // An existing runnable is reused. Posting it again after it was removed does not create a
        // second pending advance.
        if (nextGameRunnable == null) {
            nextGameRunnable = new Runnable() {

                @Override
                public void run() {
                    // With an empty or null list the runnable does nothing and keeps its handler
                    // and runnable references.
                    if (levels != null && levels.size() > 0) {
                        shouldOpenNextGame = false;
                        showLevel(currentGameIndex);

                        nextGameRunnable = null;
                        handler = null;
                    }
                }
            };
        }

        handler.postDelayed(nextGameRunnable, delay);
    }

    /**
     * Game 121 always waits a fixed 1500 ms. All other games use the delay that AppUtils computes
     * from the elapsed time and game type.
     */
    public final long getGameDuration(int gameId, int gameType, long time) {
        if (gameId == 121)
            return 1500L;

        return AppUtils.getGameTime(this, time, null, gameType);
    }

    public ArrayList<GameResult> getUserGameData() {
        return userGameData;
    }

    public void setAnswersInRow(int[] answersInRow) {
        this.answersInRow = answersInRow;
    }

    public int[] getAnswersInRow() {
        return answersInRow;
    }

    /**
     * The argument is stored in currentGameId, not in currentGameIndex.
     */
    public void setCurrentLevel(int currentGameIndex) {
        this.currentGameId = currentGameIndex;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels any pending advance so that no level opens while the activity is in the
        // background. shouldOpenNextGame stays set, so onResume can post the advance again.
        if (handler != null && nextGameRunnable != null)
            handler.removeCallbacks(nextGameRunnable);

        paused = true;

        // Adds the running stretch to the game time and closes the in-app stretch. onResume opens
        // both again.
        timeInGame += AppUtils.getTimeMillis() - timeOnStart;
        accumulateInAppTime();
    }

    @Override
    public void onResume() {
        paused = false;
        timeOnStart = AppUtils.getTimeMillis();

        // A level change that was waiting when the activity paused, or that was restored from
        // instance state, resumes after a short 500 ms delay.
        if (shouldOpenNextGame) {
            scheduleAdvance(500);
        }

        inAppStart = AppUtils.getTimeMillis();

        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GameEvent event) {
        if (event != null) {
            switch (event.getType()) {
                case 1:
                    confirmExit();
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The check prevents registering twice. onStop always unregisters, so events arrive only
        // between onStart and onStop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    public ArrayList<WrongWordStat> getWrongWords() {
        return wrongWords;
    }

    /**
     * Records one answer for a word. trueFalse true adds a right count and false adds a wrong
     * count. Entries are keyed by topic, subtopic, game, game type and word id, and an existing
     * entry is rebuilt with the updated totals.
     */
    public void recordWrongWord(int topicID, int subtopicID, int gameID, int gameType, int wordID, boolean trueFalse) {
        int wrongCount = trueFalse ? 0 : 1;

        if (wrongWords == null) {
            wrongWords = new ArrayList<>();
        }

        if (!wrongWords.isEmpty()) {
            int existItem = -1;

            for (int i = 0; i < wrongWords.size(); i++) {
                if (wrongWords.get(i).getTopicId() == topicID && wrongWords.get(i).getSubtopicId() == subtopicID && wrongWords.get(i).getGameId() == gameID && wrongWords.get(i).getGameType() == gameType && wrongWords.get(i).getWordId() == wordID) {
                    existItem = i;
                }
            }

            if (existItem != -1) {
                // For example, an entry with 2 wrong and 1 right answer that gets a wrong answer
                // becomes 3 wrong and 1 right, and its last result becomes false.
                wrongWords.set(existItem, new WrongWordStat(topicID, subtopicID, gameID, gameType, wrongWords.get(existItem).getWordId(), wrongWords.get(existItem).getWrongCount() + wrongCount,
                        wrongWords.get(existItem).getRightCount() + (trueFalse ? 1 : 0), trueFalse));
            } else {
                wrongWords.add(new WrongWordStat(topicID, subtopicID, gameID, gameType, wordID, wrongCount, trueFalse ? 1 : 0, trueFalse));
            }
        } else {
            wrongWords.add(new WrongWordStat(topicID, subtopicID, gameID, gameType, wordID, wrongCount, trueFalse ? 1 : 0, trueFalse));
        }
    }

    public long getInAppDuration() {
        return inAppDuration;
    }

    /**
     * Progress is based on the current list plus the repeats still expected. For example, 8 levels
     * and 5 pending wrong levels give 8 + 2 = 10, and at index 3 that is (3 + 1) / 10 = 0.4.
     */
    public void updateProgress(boolean partial) {
        if (levels != null && !levels.isEmpty()) {
            int repSize = levelsFalse != null && !levelsFalse.isEmpty() ? levelsFalse.size() / 2 : 0;

            float size = levels.size() + repSize;
            float progress = (float) (currentGameIndex + 1) / (float) (size);

            setProgressValue(1, partial, progress);
        }
    }

    public void setProgress(boolean partial, float progress) {
        setProgressValue(1, partial, progress);
    }
}
