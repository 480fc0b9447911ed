/*
 * Runs a sequence of alphabet game screens inside one activity. The level list is built once, as
 * learn or review depending on tempGameType, and each entry's game id picks the fragment that
 * loadGameFragment shows. advanceToNextGame and startFirstPendingGame move the index and post the
 * next load through a Handler; onPause cancels that post and onResume posts it again while
 * shouldOpenNextGame is set. Per-game time comes from timeOnStart and timeInGame, while
 * inAppDuration and resumeTimestamp track session time that addBonusItems flushes to TimeTracker
 * and uses to insert streak, goal and summary screens. The index, list, results and timers survive
 * recreation through the saved-instance bundle.
 */
package com.norvotix.activities.baseGames;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norvotix.finnish.R;
import com.norvotix.utils.AppActions;
import com.norvotix.utils.AppUtils;
import com.google.firebase.perf.metrics.Trace;

import common.BaseActivity;

import core.ActivityRegistry;

import dialogs.ConfirmDialog;

import eventbus.EventBus;
import eventbus.Subscribe;

import games.BasicGameFragment;
import games.Game111Fragment;
import games.Game112Fragment;
import games.Game113Fragment;
import games.Game114Fragment;
import games.Game115Fragment;
import games.Game116Fragment;
import games.Game127Fragment;
import games.Game128Fragment;
import games.Game129Fragment;
import games.ReviewGameFragment;

import intro.FirstGameFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import levels.GameLevelItem;
import levels.LevelsHolder;

import logging.AppLogger;

import notify.EndGameSummaryFragment;
import notify.Game30Fragment;
import notify.Game31Fragment;

import org.greenrobot.eventbus.ThreadMode;

import payments.TimeTracker;

import perf.PerfTracer;

import results.GameEvent;
import results.GameResult;
import results.GameResultsData;

public class AbcActivity extends BaseActivity {

    public int currentGameIndex = 0;
    /**
     * Milliseconds of foreground time not yet handed to TimeTracker. accumulateInAppTime grows it
     * and resetInAppTimer clears it.
     */
    public long inAppDuration = 0;
    /**
     * Moment of the last resume in ms, or 0 while no interval is open. accumulateInAppTime relies
     * on the 0 so one interval is never counted twice.
     */
    public long resumeTimestamp = 0;
    /**
     * showStreak and showGoal are set once screen 30 or screen 31 has been inserted, so each is
     * added at most once per session.
     */
    public boolean showStreak = false;
    public boolean showGoal = false;
    public boolean isPaused = false;
    public Fragment currentFragment;
    public String currentFragmentTag;
    public ArrayList<GameLevelItem> alphabetLevels;
    public ArrayList<GameResult> gameResults;
    /**
     * timeOnStart marks when the current stretch of play began, and timeInGame holds play time
     * already banked for the current game, both in ms.
     */
    public long timeOnStart;
    public long timeInGame;
    public boolean tutorialAlphabet;
    /**
     * True from scheduling until the posted load runs; onResume reschedules the load when it is
     * still set after a pause.
     */
    public boolean shouldOpenNextGame;
    /**
     * nextGameRunnable and nextGameHandler are created lazily and nulled after a run, so a null
     * pair means nothing is pending.
     */
    public Runnable nextGameRunnable;
    public Handler nextGameHandler;

    /**
     * Records the outcome of one play of a game, skipping game ids 3, 4 and 5. Time is the banked
     * timeInGame plus the time since timeOnStart. Subtopic 1 counts no time; otherwise a play with
     * no wrong answers adds 1/iterations_size to percent.
     */
    public void recordGameResult(int topicId, int subtopicId, int gameId,
                                 int gameType, int trueAnswers, int wrongAnswers)
    {
        if (gameId != 3 && gameId != 4 && gameId != 5) {
            long timeInGame = this.timeInGame + (AppUtils.now() - this.timeOnStart);
            int ras = getTempFlowers();
            int bees = getTempBees();
            float percent = 0;
            if(subtopicId == 1)
                timeInGame = 0;
            else if (wrongAnswers == 0)
                percent = 1.0f / (float) iterations_size;

            // a minute or more is counted as 30 seconds
            if (timeInGame / 1000 >= 60) {
                // Whole seconds are compared, so 59,999 ms stays as it is while 75,000 ms becomes
                // 30,000 ms.
                timeInGame = 30 * 1000;
            }

            new StringBuilder().append(this.timeInGame).append(" ").append(timeOnStart).append(" ").append(timeInGame).append(" ").append(wrongAnswers).append(" ").append(percent).append(" ").append(iterations_size);
            AppLogger.getInstance().log("dataGame", this.timeInGame + " " + timeOnStart + " " + timeInGame + " " + wrongAnswers + " " + percent + " " + iterations_size);
            int position = -1;

            // Results are keyed by gameId, topicId, subtopicId and gameType. The scan has no
            // break, so when duplicates exist the last match is the one updated.
            if (gameResults != null && !gameResults.isEmpty()) {

                for (int i = 0; i < this.gameResults.size(); i++) {
                    if (gameResults.get(i).getGameId() == gameId && gameResults.get(i).getTopicId() == topicId && gameResults.get(i).getSubtopicId() == subtopicId && gameResults.get(i).getGameType() == gameType) {
                        position = i;
                    }
                }

                if (position != -1) {

                    // The entry is rebuilt with every count summed. For example, an entry holding
                    // 2 true answers and 10,000 ms, plus a play with 3 true answers and 5,000 ms,
                    // becomes 5 and 15,000 ms.
                    this.gameResults.set(position, new GameResult(topicId, subtopicId, gameId, gameType, this.gameResults.get(position).getFlowers() + ras, this.gameResults.get(position).getBees() + bees, this.gameResults.get(position).getPercent() + percent, this.gameResults.get(position).getTrueAnswers() + trueAnswers, this.gameResults.get(position).getWrongAnswers() + wrongAnswers, this.gameResults.get(position).getTimeInGame() + timeInGame));

                } else {
                    this.gameResults.add(new GameResult(topicId, subtopicId, gameId, gameType, ras, bees, percent, trueAnswers, wrongAnswers, timeInGame));
                }

            } else {
                // A null list is created here on first use, which also covers the null left by
                // resetSession.
                if (this.gameResults == null) {
                    this.gameResults = new ArrayList<>();
                }
                this.gameResults.add(new GameResult(topicId, subtopicId, gameId, gameType, ras, bees, percent, trueAnswers, wrongAnswers, timeInGame));
            }

            new StringBuilder().append("GameID: ").append(gameId).append(" TopicID ").append(topicId).append(" SubtopicID ").append(subtopicId).append(" GameType ").append(gameType).append(" flowers ").append(ras).append(" bees ").append(bees).append(" percent ").append(percent).append(" TRUE_ANSWERS ").append(trueAnswers).append(" WRONG_ANSWERS ").append(wrongAnswers).append(" TIME_IN_GAME ").append(timeInGame).append(" ");
            AppLogger.getInstance().log("dataGame", "GameID: " + gameId + " TopicID " + topicId + " SubtopicID " + subtopicId + " GameType " + gameType + " flowers " + ras + " bees " + bees + " percent " + percent + " TRUE_ANSWERS " + trueAnswers + " WRONG_ANSWERS " + wrongAnswers + " TIME_IN_GAME " + timeInGame);
        }
    }

    /**
     * Adds the open interval since resumeTimestamp to inAppDuration and closes it. Resumed at
     * 1,000 and called at 4,500, it adds 3,500 ms; a second call before the next resume adds
     * nothing.
     */
    public final void accumulateInAppTime() {
        if (resumeTimestamp > 0) {
            inAppDuration += (AppUtils.now() - resumeTimestamp);
            resumeTimestamp = 0;
        }
    }

    /**
     * Runs just before a game is loaded. For the review game (id 117), and only while neither
     * bonus screen has been added, it checks today's tracked time. No time so far with streaks
     * enabled inserts screen 30, and tracked plus unsaved time reaching the goal inserts screen
     * 31.
     */
    public final void addBonusItems(int currentGameId) {
        if (currentGameId == 117 && !showStreak && !showGoal) {
            accumulateInAppTime();
            TimeTracker tracker = new TimeTracker();
            long accumulatedTime = tracker.getTimeSpent(this, appId, AppUtils.getToday());

            if (accumulatedTime == 0 && AppActions.isStreakEnabled(this)) {
                showStreak = true;
                // Inserting at size-1 places the screen before the last entry. When 117 is last
                // and being loaded, it moves one place on, so loadGameFragment re-reads the same
                // index and shows the bonus screen first. With both screens added, [.., 117]
                // becomes [.., 30, 31, 117].
                alphabetLevels.add(alphabetLevels.size() - 1, new GameLevelItem(30));
            }

            long currentTotalTime = accumulatedTime + getInAppDuration();
            // Goal minutes are converted to ms, so a 10-minute goal needs 600,000 ms.
            long goalRequiredTimeMillis = goalManager.getGoalMinutes(this) * 1000L * 60L;

            if (!showGoal && AppActions.isGoalEnabled(this) && currentTotalTime >= goalRequiredTimeMillis) {
                showGoal = true;
                alphabetLevels.add(alphabetLevels.size() - 1, new GameLevelItem(31));
            }

            // Unsaved time is flushed to the tracker and the timer restarted, so the next check
            // does not count it again.
            if (getInAppDuration() > 0) {
                tracker.addTimeSpent(this, appId, getInAppDuration());
                resetInAppTimer();
            }
        }

        // The summary screen (id 35) is appended at the end at most once, guarded by checking the
        // current last entry.
        if (currentGameId == 117 && alphabetLevels.get(alphabetLevels.size() - 1).getGameId() != 35
                && AppUtils.shouldShowSummary(this, getTempFlowers(), summaryState)) {
            alphabetLevels.add(new GameLevelItem(35));
        }
    }

    public void resetAndFinish() {
        currentGameIndex = 0;
        finish();
    }

    public ArrayList<GameResult> getGameResults() {
        return gameResults;
    }

    public long getInAppDuration() {
        return inAppDuration;
    }

    /**
     * Games 112, 113 and 114 always follow after a fixed 1,500 ms. Every other id gets the delay
     * AppUtils.getNextGameDelay computes from the requested delay and subject.
     */
    public final long computeNextDelay(int nextGameId, int subjectId, long delayMillis) {


        if(nextGameId == 112
                || nextGameId == 114
                || nextGameId == 113) {
            return 1500;
        } else {
            return AppUtils.getNextGameDelay(this, delayMillis, null, subjectId);
        }
    }

    /**
     * Handles three cases. With no list yet, it builds one and starts from index 0. With a list
     * but no fragment, it reloads the game at currentGameIndex. With an existing fragment, it
     * hands that fragment back to the content container.
     */
    public final void initContent() {
        if (alphabetLevels == null) {
            alphabetLevels = new ArrayList<>();
            currentGameIndex = 0;
            loadLevels();
        } else if (currentFragment == null) {
            loadGameFragment(currentGameIndex);
        } else {
            getSupportFragmentManager().n().r(R.id.mainContentFragments, currentFragment).i();
        }
    }

    /**
     * Picks the learn list when tempGameType is 1 and the review list otherwise; a null or empty
     * result leaves the screen without a game. The first entry's id is stored as activeGameId
     * before the load, so the icon check compares that entry with itself and only a first entry of
     * 117 sets iconChange.
     */
    public final void loadLevels() {
        alphabetLevels = (tempGameType == 1) ? buildLearnLevels() : buildReviewLevels();

        if (alphabetLevels == null || alphabetLevels.isEmpty()) return;

        timeInGame = 0;

        if (currentFragment == null) {
            activeGameId = alphabetLevels.get(0).getGameId();
            loadGameFragment(currentGameIndex);
        } else {
            getSupportFragmentManager().n().r(R.id.mainContentFragments, currentFragment).i();
        }
    }


    /**
     * Moves to the next entry and schedules its load with the delay from computeNextDelay; past
     * the last entry it resets the index and finishes. With 5 entries, index 3 schedules index 4,
     * and index 4 finishes.
     */
    public void advanceToNextGame(int subjectId, long delayMillis) {
        if (currentGameIndex + 1 < alphabetLevels.size()) {
            currentGameIndex++;
            long computedDelay = computeNextDelay(
                    alphabetLevels.get(currentGameIndex).getGameId(),
                    subjectId,
                    delayMillis
            );
            scheduleNextGame(computedDelay);
        } else {
            resetAndFinish();
        }
    }

    /**
     * Updates the progress bar right away, marks a load as pending, and posts a runnable that
     * loads currentGameIndex after the delay, or after 200 ms in test mode. The runnable reads the
     * index when it runs, not when it is posted.
     */
    public final void scheduleNextGame(long delayMillis) {
        AppLogger.getInstance().log("gamaCorrect","openNextIteration");
        updateProgress(true);
        shouldOpenNextGame = true;


        if (nextGameHandler == null) {
            nextGameHandler = new Handler();
        }

        if (nextGameRunnable == null) {
            nextGameRunnable = new Runnable() {
                @Override
                public void run() {
                    AppLogger.getInstance().log("shouldOpenNextGame","run");
                    // The pending flag and handler state are cleared only when there is a list to
                    // load from; otherwise they stay set.
                    if (alphabetLevels != null && alphabetLevels.size() > 0) {
                        shouldOpenNextGame = false;
                        loadGameFragment(currentGameIndex);
                        nextGameRunnable = null;
                        nextGameHandler = null;
                    }
                }
            };
        }

        nextGameHandler.postDelayed(nextGameRunnable, AppUtils.isTestMode() ? 200 : delayMillis);
    }

    /**
     * Exit flow: an open popup is closed first. When results exist, elapsed play time is banked,
     * the timer restarted, and onPause called directly so the pending load is cancelled before the
     * dialog. Confirming finishes; cancelling calls onResume, which restarts timing and posts any
     * pending load again. With no results it finishes at once.
     */
    public void handleExitRequest() {

        if (isPopupVisible()) {
            closePopup();
            return;
        }

        if (gameResults != null && !gameResults.isEmpty()) {
            timeInGame += AppUtils.now() - timeOnStart;
            timeOnStart = AppUtils.now();
            onPause();

            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.show(getResources().getString(R.string.dialog_pause_game_title),getResources().getString(R.string.dialog_pause_game_message),getResources().getString(R.string.dialog_pause_game_question),getResources().getString(R.string.button_yes),getResources().getString(R.string.button_no),false);
            dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public boolean onConfirm() {
                    finish();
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


    /**
     * Clears unsaved time and opens a new interval from now, unlike accumulateInAppTime, which
     * leaves no interval open.
     */
    public void resetInAppTimer() {
        inAppDuration = 0;
        resumeTimestamp = AppUtils.now();
    }

    /**
     * Clears the whole session and cancels any pending load, then calls initContent, which
     * rebuilds the level list because it is now null.
     */
    public void resetSession() {
        currentFragment = null;
        currentFragmentTag = null;
        currentGameIndex = 0;
        alphabetLevels = null;
        gameResults = null;
        timeInGame = 0;
        timeOnStart = 0;
        iterations_size = 0;
        tempFlowers = 0;
        currentFlowers = 0;
        prepare_game = false;
        if (nextGameHandler != null && nextGameRunnable != null)
            nextGameHandler.removeCallbacks(nextGameRunnable);
        nextGameHandler = null;
        nextGameRunnable = null;
        shouldOpenNextGame = false;
        tutorialSecond = null;
        initContent();
    }

    public void setGameType(int gameId) {
        activeGameId = gameId;
    }

    /**
     * Progress is (index + 1) / size, so index 2 of 5 entries gives 0.6.
     */
    public void updateProgress(boolean instantSnap) {
        if (alphabetLevels == null || alphabetLevels.isEmpty()) return;
        float progressValue = ((float) (currentGameIndex + 1)) / alphabetLevels.size();
        new StringBuilder().append(currentGameIndex).append(" ").append(alphabetLevels.size()).append(" ").append(progressValue);
        updateProgressBar(1, instantSnap, progressValue);
    }


    /**
     * Finds the first entry whose id is not 110, 1, 2, 3, 4 or 5 and schedules it with no delay.
     * If every entry has one of these ids, nothing is scheduled.
     */
    public void startFirstPendingGame() {

        for (int i = 0; i < alphabetLevels.size(); i++) {
            int gameId = alphabetLevels.get(i).getGameId();
            if (gameId == 110 ||
                    gameId == 2 ||
                    gameId == 1 ||
                    gameId == 3 ||
                    gameId == 4 ||
                    gameId == 5) {
                continue;
            }
            currentGameIndex = i;
            scheduleNextGame(0);
            return;
        }
    }

    /**
     * Shows the entry at gameIndex. It updates the bonus screens (skipped in test mode), the
     * header and the per-game timers, then builds the fragment for the entry's id with the entry
     * passed as the "AbcGamesData" argument.
     */
    public void loadGameFragment(int gameIndex) {
        new StringBuilder().append(gameIndex).append(" ").append(activeGameId);
        AppLogger.getInstance().log("rudsfldsds", gameIndex + " " + activeGameId);
        if (alphabetLevels != null && alphabetLevels.size() > 0) {
            if (!AppUtils.isTestMode()) {
                addBonusItems(alphabetLevels.get(gameIndex).getGameId());
            }

            // The header icon changes when leaving the intro (110) for another game, and whenever
            // the review game (117) comes up.
            boolean iconChange = false;
            int upcomingGame = alphabetLevels.get(gameIndex).getGameId();
            if (activeGameId == 110 && upcomingGame != 110) {
                iconChange = true;
            } else if (upcomingGame == 117) {
                iconChange = true;
            }

            activeGameId = alphabetLevels.get(gameIndex).getGameId();
            // The intro (110) leaves the header as it is, and 117 in review mode (tempGameType 3)
            // uses the review end title.
            if (activeGameId != 110) {
                String gameTitle = (activeGameId == 117 && tempGameType == 3)
                        ? getResources().getString(R.string.end_game_title_review)
                        : AppUtils.getGameTitle(this, 1, activeGameId);
                updateHeader(1, activeGameId, gameTitle, iconChange);
            }

            try {
                Bundle arguments = new Bundle();
                arguments.putSerializable("AbcGamesData", alphabetLevels.get(gameIndex));
                // Per-game timing restarts here for every id, including ids that fall to default
                // and show nothing.
                timeInGame = 0;
                timeOnStart = AppUtils.now();

                switch (activeGameId) {
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        currentFragment = new BasicGameFragment();
                        currentFragment.setArguments(arguments);
                        showFragment(currentFragment, gameIndex);
                        break;
                    // The streak, goal and summary screens get AppID 1 and gameType 1 on top of
                    // the level data.
                    case 30:
                        arguments.putInt("AppID", 1);
                        arguments.putInt("gameType", 1);
                        currentFragment = new Game30Fragment();
                        currentFragment.setArguments(arguments);
                        showFragment(currentFragment, gameIndex);
                        break;
                    case 31:
                        arguments.putInt("AppID", 1);
                        arguments.putInt("gameType", 1);
                        currentFragment = new Game31Fragment();
                        currentFragment.setArguments(arguments);
                        showFragment(currentFragment, gameIndex);
                        break;
                    case 35:
                        arguments.putInt("AppID", 1);
                        arguments.putInt("gameType", 1);
                        currentFragment = new EndGameSummaryFragment();
                        currentFragment.setArguments(arguments);
                        showFragment(currentFragment, gameIndex);
                        break;
                    case 110:
                        currentFragment = new FirstGameFragment();
                        currentFragment.setArguments(arguments);
                        showFragment(currentFragment, gameIndex);
                        break;
                    case 111:
                        currentFragment = new Game111Fragment();
                        currentFragment.setArguments(arguments);
                        showFragment(currentFragment, gameIndex);
                        break;
                    // Ids 112 to 115 are stored in tutorialSecond, leaving currentFragment as it
                    // was; 112, 114 and 115 also pass their own id as "Group".
                    case 112:
                        arguments.putInt("Group", 112);
                        tutorialSecond = new Game112Fragment();
                        tutorialSecond.setArguments(arguments);
                        showFragment(tutorialSecond, gameIndex);
                        break;
                    case 113:
                        tutorialSecond = new Game113Fragment();
                        tutorialSecond.setArguments(arguments);
                        showFragment(tutorialSecond, gameIndex);
                        break;
                    case 114:
                        arguments.putInt("Group", 114);
                        tutorialSecond = new Game114Fragment();
                        tutorialSecond.setArguments(arguments);
                        showFragment(tutorialSecond, gameIndex);
                        break;
                    case 115:
                        arguments.putInt("Group", 115);
                        tutorialSecond = new Game115Fragment();
                        tutorialSecond.setArguments(arguments);
                        showFragment(tutorialSecond, gameIndex);
                        break;
                    case 116:
                        currentFragment = new Game116Fragment();
                        currentFragment.setArguments(arguments);
                        showFragment(currentFragment, gameIndex);
                        break;
                    case 117:
                        currentFragment = new ReviewGameFragment();
                        currentFragment.setArguments(arguments);
                        showFragment(currentFragment, gameIndex);
                        break;
                    case 127:
                        currentFragment = new Game127Fragment();
                        currentFragment.setArguments(arguments);
                        showFragment(currentFragment, gameIndex);
                        break;
                    case 128:
                        currentFragment = new Game128Fragment();
                        currentFragment.setArguments(arguments);
                        showFragment(currentFragment, gameIndex);
                        break;
                    case 129:
                        currentFragment = new Game129Fragment();
                        currentFragment.setArguments(arguments);
                        showFragment(currentFragment, gameIndex);
                        break;
                    default:
                        break;
                }
            } catch (RuntimeException ex) {
                Log.e("exception", "" + ex);
                AppLogger.getInstance().log("exception", "" + ex);
            }
        }
    }

    /**
     * Puts the fragment in the content container tagged with its position. The slide animation is
     * used only after the first entry and is mirrored for right-to-left layouts. That tag is what
     * onSaveInstanceState later stores as fragmentTAG.
     */
    public void showFragment(Fragment targetFragment, int position) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().n();
            if (position > 0)
                transaction.setCustomAnimations(AppUtils.isRtl(this) ? R.animator.slide_in_from_left : R.animator.slide_in_from_right, AppUtils.isRtl(this) ? R.animator.slide_out_to_right : R.animator.slide_out_to_left);
            transaction.s(R.id.mainContentFragments, targetFragment, Integer.toString(position));
            transaction.i();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Each instance adds a weak reference to itself to ActivityRegistry when it is constructed.
     */
    public AbcActivity() {
        ActivityRegistry.register(new WeakReference(this));
        logging.AppLogger.getInstance().log("LocaleUtils", "LocaleUtils");
    }

    /**
     * Reads the tutorial and subtopic extras. It then either restores state from the bundle, using
     * the keys onSaveInstanceState writes, or starts fresh through initContent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Trace myTrace = PerfTracer.startTrace("AbcActivity");

        super.onCreate(savedInstanceState);
        AppUtils.setupWindow(this);

        if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            tutorialAlphabet = this.getIntent().getExtras().getBoolean("tutorialAlphabet", false);
            subtopicIds = this.getIntent().getExtras().getStringArray("SubtopicsID");
        }

        // keep the screen on during the alphabet tutorial
        if (this.tutorialAlphabet) {
            this.getWindow().addFlags(128);
        }

        if (savedInstanceState != null) {
            LevelsHolder holder = (LevelsHolder) savedInstanceState.getSerializable("alphabet_data_levels");
            if (holder != null) {
                alphabetLevels = holder.getLevels();
            }

            currentGameIndex = savedInstanceState.getInt("currentGameIndex");
            currentFragmentTag = savedInstanceState.getString("fragmentTAG");
            timeInGame = savedInstanceState.getLong("TimeInGame");
            timeOnStart = savedInstanceState.getLong("TimeOnStart");
            iterations_size = savedInstanceState.getInt("iterations_size");

            GameResultsData data = (GameResultsData) savedInstanceState.getSerializable("gameResultData");
            if (data != null) {
                gameResults = data.getResults();
            }

            shouldOpenNextGame = savedInstanceState.getBoolean("shouldOpenNextGame");
            inAppDuration = savedInstanceState.getLong("inAppDuration", 0);
            showStreak = savedInstanceState.getBoolean("showStreak", false);
            showGoal = savedInstanceState.getBoolean("showGoal", false);

            // The saved fragment is looked up by its stored tag and put back in the container.
            // When none was saved, nothing is shown and initContent is not called.
            FragmentManager manager = getSupportFragmentManager();
            currentFragment = manager.getFragment(savedInstanceState, currentFragmentTag);
            if (currentFragment != null) {
                manager.n().s(R.id.mainContentFragments, currentFragment, currentFragmentTag).i();
            }
        } else {
            initContent();
        }


        myTrace.stop();
    }

    /**
     * Only events of type 1 react, by starting the exit flow; other types are only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GameEvent event) {
        if (event == null) return;

        new StringBuilder().append(event.getType()).append("");
        logging.AppLogger.getInstance().log("gtrgr", "" + event.getType());

        if (event.getType() == 1) {
            handleExitRequest();
        }
    }

    /**
     * Cancels the pending load so it cannot run while paused, but leaves shouldOpenNextGame set so
     * onResume can post it again. It also banks play time and closes the in-app interval.
     */
    @Override
    public void onPause() {
        if (nextGameHandler != null && nextGameRunnable != null) {
            nextGameHandler.removeCallbacks(nextGameRunnable);
        }
        isPaused = true;
        timeInGame += (AppUtils.now() - timeOnStart);
        accumulateInAppTime();
        super.onPause();
        new StringBuilder().append("onPause").append(timeInGame);
        logging.AppLogger.getInstance().log("newGame", "onPause" + timeInGame);
    }


    /**
     * Restarts the per-game clock and, if a load was pending, posts it again after 500 ms; setting
     * resumeTimestamp opens a new in-app interval.
     */
    @Override
    public void onResume() {
        isPaused = false;
        timeOnStart = AppUtils.now();
        new StringBuilder().append("onResume").append(timeOnStart);
        logging.AppLogger.getInstance().log("newGame", "onResume" + timeOnStart);
        if(shouldOpenNextGame)
        {
            AppLogger.getInstance().log("shouldOpenNextGame","onResume start EndGame");
            scheduleNextGame(500);
        }
        resumeTimestamp = AppUtils.now();
        super.onResume();
    }

    /**
     * The fragment is saved only if it has a tag and the manager still holds it under that tag.
     * Levels and results are wrapped in LevelsHolder and GameResultsData even when they are null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("alphabet_data_levels", new LevelsHolder(alphabetLevels));
        outState.putInt("currentGameIndex", currentGameIndex);
        FragmentManager manager = getSupportFragmentManager();
        if(currentFragment != null && currentFragment.getTag() != null  && manager.findFragmentByTag(currentFragment.getTag()) != null) {
            outState.putString("fragmentTAG", currentFragment.getTag());
            manager.putFragment(outState, currentFragment.getTag(), currentFragment);
        }
        outState.putLong("TimeInGame", timeInGame);
        outState.putLong("TimeOnStart", timeOnStart);
        outState.putInt("iterations_size", iterations_size);
        outState.putSerializable("gameResultData", new GameResultsData(gameResults));
        outState.putBoolean("shouldOpenNextGame", shouldOpenNextGame);
        outState.putLong("inAppDuration", inAppDuration);
        outState.putBoolean("showStreak", showStreak);
        outState.putBoolean("showGoal", showGoal);
    }

    /**
     * The bus call q is made only when j returns false for this activity, so it is not repeated on
     * each start; onStop calls s on every stop.
     */
    @Override
    public void onStart() {
        if (!EventBus.c().j(this)) {
            EventBus.c().q(this);
        }
        new StringBuilder().append("onStart").append(timeOnStart);
        logging.AppLogger.getInstance().log("newGame", "onStart" + timeOnStart);
        super.onStart();
    }

    @Override
    public void onStop() {
        logging.AppLogger.getInstance().log("newGame", "onStop ");
        EventBus.c().s(this);
        super.onStop();
    }
}
