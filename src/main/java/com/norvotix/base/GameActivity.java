/*
 * Runs one lesson screen: it restores or initialises its flags, checks that the shared category
 * loader and the session's lesson are ready, and only then builds the views and binds the lesson's
 * pager, adapter, page listener and page transformer. The lesson held by AppComponents is shared
 * with the pages; this activity registers as its callback for progress and finish events and
 * drives it through replay, resume, auto-play and next-round actions chosen by integer button
 * tags. A stop overlay shows either a pause panel or an end panel, slid in and out by
 * showWithAnimation and hideWithAnimation while its background colour fades; the paused and ended
 * flags decide which panel applies and what back does. When data is not ready, reloadPending
 * short-circuits the lifecycle methods and PhaseOneLSActivity or GameLSActivity is started for a
 * result that either rebuilds the screen or finishes it. A score tracker chosen by category is
 * paused and resumed with the lifecycle and credited when the game ends.
 */
package com.norvotix.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.norvotix.base.ui.components.GProgressBar;
import com.norvotix.base.ui.components.UserViewPager;
import com.norvotix.finnish.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppComponents;
import unnamed.AppUtils;
import unnamed.BannerClickListener;
import unnamed.BannerHelper;
import unnamed.BaseGameFragment;
import unnamed.CategoryLoader2;
import unnamed.DataListeners;
import unnamed.EuaAction;
import unnamed.GameData;
import unnamed.FragmentStatePager;
import unnamed.HideListener;
import unnamed.MessageDialogFragment;
import unnamed.QuizItem;
import unnamed.ResumeTask;
import unnamed.SessionHolder;
import unnamed.ShowListener;
import unnamed.SnapshotEntry;
import unnamed.SpeechResultTask;
import unnamed.Statistics;
import unnamed.StringUtils;
import unnamed.TutorialManager;
import unnamed.VocabFragment;
import unnamed.WordFragment;

/**
 * The ad manager is given this activity as its banner listener in initViews and resetContent, the
 * lesson receives it through addListener, and it is passed to AppUtils.postDelayedStart as the
 * tutorial callback, so those objects call the overridden methods below.
 */
public class GameActivity extends AppCompatActivity implements DataListeners.Callback, BannerHelper.Listener, MessageDialogFragment.ResultHandler, TutorialManager.TutorialCallback {
    /**
     * Request codes for startActivityForResult: RC_PS is used when the category loader is missing,
     * RC_PAUSE for GameLSActivity, whose OK result rebuilds the screen, and RC_RESTORE is handled
     * exactly like RC_PS; RC_SPEECH carries speech recognition results for the vocabulary page.
     */
    private static final int RC_PAUSE = 1;
    private static final int RC_RESTORE = 2;
    private static final int RC_PS = 3;
    private static final int RC_SPEECH = 18;

    /**
     * Values of autoPlayState: AUTO_PLAY_TO_PAUSE while the lesson auto-plays and the button shows
     * its pause image, AUTO_PLAY_INVALID at all other times.
     */
    private static final int AUTO_PLAY_INVALID = 0;
    private static final int AUTO_PLAY_TO_PAUSE = 1;

    /**
     * Action codes stored as view tags by setupButton and switched on in onTaggedButtonClick:
     * REPEAT_END_PAUSE leaves the game, REPEAT_END_GAME starts the next round or word,
     * REPEAT_PAUSE replays the lesson from page 0, REPEAT_PLAY returns to play, REPEAT_PLAY_PAUSE
     * toggles auto-play and SWITCH_MUTE flips the sound preference.
     */
    private static final int REPEAT_PAUSE = 1;
    private static final int REPEAT_END_PAUSE = 2;
    private static final int REPEAT_END_GAME = 4;
    private static final int REPEAT_PLAY = 5;
    private static final int REPEAT_PLAY_PAUSE = 6;
    private static final int SWITCH_MUTE = 3;

    public ImageButton autoPlayButton;
    public UserViewPager gameViewPager;

    /**
     * stopGameLayout is the overlay whose visibility and fading background frame both panels;
     * showPauseMenu and showEndGame each make one of pauseGameLayout and endGameLayout visible and
     * the other invisible.
     */
    public View stopGameLayout, endGameLayout, pauseGameLayout;

    public ImageView backgroundImage, gameIcon;

    public View tutorialLayout, freeLayout, contentLayout;

    /**
     * Set in onCreate to pauseGameLayout, contentLayout and endGameLayout; the show and hide
     * helpers receive these as their panel and content arguments.
     */
    public View pauseView;
    public View contentView;
    public View endView;

    /**
     * True while lesson data is not usable; onPause, onResume, onResumeFragments and onStart then
     * skip the work that needs the pager, and the flag is saved so a recreated activity keeps
     * waiting for onActivityResult.
     */
    public boolean reloadPending;
    /**
     * paused and ended pick the panel that initViews shows and resetContent hides, and whether
     * back leaves the screen; at most one is true after showPauseMenu, showEndGame or
     * resetContent, and both are saved across recreation.
     */
    public boolean paused;
    public boolean ended;
    public boolean tutorialShown;
    public boolean needsRestart;

    /**
     * Copies of the last values pushed to the progress bar, re-applied in onResume and written to
     * saved state.
     */
    public int progressPos;
    public int progressSize;
    /**
     * Page to return to: -1 until onPause records the pager's item or saved state supplies one,
     * and only values above 0 are ever re-applied to the pager.
     */
    public int viewPagerPos;
    /**
     * randomSeed and weights hold the seed and word ids restored from saved state (-1 and null
     * when none were saved); they are forwarded to GameLSActivity when the screen has to be
     * reloaded.
     */
    public int randomSeed;
    public int autoPlayState;
    public int[] weights;

    /**
     * Shared by every tagged button; cleared in onDestroy so later clicks do nothing.
     */
    public ClickHandler clickListener;
    /**
     * Entries from the category loader's getItemsOf(0, 3), searched in loadGameState by game type
     * ordinal to find the action bar title.
     */
    public List<SnapshotEntry> gameItems;
    /**
     * Either the game or the vocabulary tracker, chosen in onCreate by AppUtils.isAboveThreshold
     * on the lesson's category; stays null when there is no lesson.
     */
    public Statistics.Tracker scoreTimer = null;

    /**
     * While true, back advances the tutorial instead of pausing; onPause re-reads it from the
     * tutorial layout's visibility and it is saved under siTV.
     */
    public boolean tutorialVisible;
    public GProgressBar progressBar;

    /**
     * Content is re-enabled whatever tuto is; only the flag follows the argument.
     */
    @Override
    public void setTutorialActive(boolean tuto) {
        AppUtils.setContentEnabled(this, true);
        tutorialVisible = tuto;
    }

    /**
     * Holds the activity only through a WeakReference, so the listener set on the views keeps no
     * strong link to it; a click is forwarded to dispatchClick only while the reference is set and
     * still resolves.
     */
    private static class ClickHandler implements View.OnClickListener {
        public WeakReference<GameActivity> activityRef;

        public ClickHandler(GameActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onClick(View v) {
            if (activityRef != null && activityRef.get() != null) {
                GameActivity.dispatchClick(activityRef.get(), v);
            }
        }
    }

    /**
     * Builds a two-layer fade from transparent to the stop background colour and installs it as
     * the overlay background; callers run it forward to show the overlay and reversed to hide it,
     * and each call replaces the previous drawable.
     */
    @SuppressLint("NewApi")
    public final TransitionDrawable createBackgroundTransition() {
        ColorDrawable[] colorDrawables = new ColorDrawable[2];

        colorDrawables[0] = new ColorDrawable(getResources().getColor(android.R.color.transparent));
        colorDrawables[1] = new ColorDrawable(getResources().getColor(R.color.game_stop_background_2));

        TransitionDrawable transition = new TransitionDrawable(colorDrawables);

        stopGameLayout.setBackground(transition);

        return transition;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.applyLocale(this);
        setContentView(R.layout.activity_game);
        gameViewPager = (UserViewPager) findViewById(R.id.viewPager_gf);

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        clickListener = new ClickHandler(this);
        // -1 marks that no page has been recorded yet; onResumeFragments and resetContent restore
        // only positions above 0.
        viewPagerPos = -1;

        stopGameLayout = findViewById(R.id.layout_stop_game);
        pauseGameLayout = findViewById(R.id.layout_pause_game);
        endGameLayout = findViewById(R.id.layout_end_game);

        freeLayout = findViewById(R.id.layout_free);
        contentLayout = findViewById(R.id.layout_content);

        pauseView = pauseGameLayout;
        contentView = contentLayout;
        endView = endGameLayout;

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        supportInvalidateOptionsMenu();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayShowCustomEnabled(false);
        }

        // Recreated: restore the values onSaveInstanceState wrote under the same keys; siTV and
        // siRS fall back to false when absent.
        if (savedInstanceState != null) {
            paused = savedInstanceState.getBoolean("siPause");
            ended = savedInstanceState.getBoolean("siEnd");

            progressPos = savedInstanceState.getInt("siPBPos");
            progressSize = savedInstanceState.getInt("siPBSize");
            viewPagerPos = savedInstanceState.getInt("siVPPos");

            tutorialShown = savedInstanceState.getBoolean("siTutorial");
            tutorialVisible = savedInstanceState.getBoolean("siTV", false);
            randomSeed = savedInstanceState.getInt("siRandSeed");
            weights = savedInstanceState.getIntArray("siWeights");

            reloadPending = savedInstanceState.getBoolean("siReload");
            needsRestart = savedInstanceState.getBoolean("siRS", false);

            // Still waiting for data from before recreation, so no views are built here; the
            // rebuild is left to onActivityResult for RC_PAUSE.
            if (reloadPending) {
                return;
            }

            // Data can be gone after recreation; ensureSession may already have started
            // PhaseOneLSActivity when the loader is missing.
            if (!ensureSession()) {
                reloadPending = true;
                return;
            }
        } else {
            paused = false;
            ended = false;
            randomSeed = -1;
            tutorialShown = false;
            weights = null;
            tutorialVisible = false;

            // Same readiness check for a fresh start; progressSize is read only afterwards because
            // it needs the lesson's count.
            if (!ensureSession()) {
                reloadPending = true;
                return;
            }

            progressPos = 0;
            progressSize = AppComponents.getInstance().session.lesson.getCount();
            needsRestart = false;
        }

        // validatePosition finishes the activity when the lesson's position runs past its word
        // count, so nothing else is set up then.
        if (!validatePosition()) {
            return;
        }

        reloadPending = false;
        CategoryLoader2 loader = AppComponents.getInstance().loaders.categoryLoader;

        // Without the category loader no titles can be built, so the activity is cancelled and
        // closed.
        if (loader == null) {
            AppUtils.trackException(new RuntimeException("cwt is null"), false);
            setResult(Activity.RESULT_CANCELED);
            finish();
            AppUtils.overrideOpenTransition(this);
            return;
        }

        gameItems = loader.loader.getItemsOf(0, 3);

        initViews();

        // Registers for lesson callbacks and picks the tracker by category; the tracker is told
        // the game type and its startTime cleared before onResume resumes it.
        DataListeners lesson = AppComponents.getInstance().session.lesson;
        if (lesson != null) {
            lesson.addListener(this);

            if (AppUtils.isAboveThreshold(lesson.category)) {
                scoreTimer = AppComponents.getInstance().statistics.gameTracker;
            } else {
                scoreTimer = AppComponents.getInstance().statistics.vocabTracker;
            }

            if (scoreTimer != null) {
                scoreTimer.setGameType(lesson.getGameType());
                scoreTimer.startTime = 0L;
            }
        }
    }

    /**
     * Back has three modes: during a tutorial it advances the tutorial; from the pause or end
     * panel it finishes the session and leaves, setting RESULT_OK only after an ended game and no
     * result when paused; during play it opens the pause panel.
     */
    @Override
    public void onBackPressed() {
        if (tutorialVisible) {
            AppComponents.getInstance().tutorialManager.onNextStep();
            return;
        }

        if (paused || ended) {
            AppComponents.getInstance().session.finishSession();

            if (ended) {
                setResult(Activity.RESULT_OK);
                AppUtils.trackUserAction(EuaAction.EUA_BACK, "");
            } else {
                AppUtils.trackUserAction(EuaAction.EUA_CANCEL, "");
            }

            if (freeLayout != null) {
                freeLayout.setVisibility(View.INVISIBLE);
            }

            // The layout_ads banner is destroyed before leaving, as on the two leave paths in
            // onTaggedButtonClick.
            AppComponents.getInstance().adManager.destroyBanner(R.id.layout_ads, this);

            super.onBackPressed();
            AppUtils.overrideOpenTransition(this);
        } else {
            showPauseMenu();
        }
    }

    /**
     * The auto-play menu item is visible but disabled for vocabulary lessons and hidden for every
     * other type, including GAMETYPE_INVALID when there is no lesson.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        GameData.GameType gameType = GameData.GameType.GAMETYPE_INVALID;

        if (AppComponents.getInstance().session.lesson != null) {
            gameType = AppComponents.getInstance().session.lesson.getGameType();
        }

        getMenuInflater().inflate(R.menu.menu_game, menu);

        MenuItem autoPlay = menu.findItem(R.id.menu_auto_play);

        if (autoPlay != null) {
            if (gameType == GameData.GameType.GAMETYPE_VOCABULARY) {
                autoPlay.setEnabled(false);
            } else {
                autoPlay.setVisible(false);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Unregisters from the shared lesson by removing the first listener entry whose weak reference
     * points at this activity and stopping there, then drops the click handler, bitmaps and pager.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        DataListeners lesson = AppComponents.getInstance().session.lesson;
        if (lesson != null) {
            for (int i = 0; i < lesson.listeners.size(); i++) {
                if (((WeakReference) lesson.listeners.get(i)).get() == this) {
                    lesson.listeners.remove(i);
                    break;
                }
            }
        }

        if (clickListener != null) {
            // With the reference cut, a click on any view that still holds the old handler does
            // nothing.
            clickListener.activityRef = null;
            clickListener = null;
        }

        if (backgroundImage != null) {
            backgroundImage.setImageBitmap(null);
            backgroundImage = null;
        }

        if (gameIcon != null) {
            gameIcon.setImageBitmap(null);
            gameIcon = null;
        }

        gameViewPager = null;

        System.gc();
    }

    /**
     * The toolbar up arrow behaves exactly like the back key, so during play it opens the pause
     * panel.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The pager page is recorded only when the pager was set up (reloadPending false); the tracker
     * is paused in every case.
     */
    @Override
    public void onPause() {
        if (!reloadPending) {
            viewPagerPos = gameViewPager.getCurrentItem();
            AdView banner = AppComponents.getInstance().adManager.banners.get(R.id.layout_ads);
            if (banner != null) {
                banner.pause();
            }
        }

        if (scoreTimer != null) {
            scoreTimer.pause();
        }

        if (tutorialLayout != null) {
            tutorialVisible = tutorialLayout.getVisibility() == View.VISIBLE;
        }

        super.onPause();
    }

    /**
     * Re-applies the stored progress to the bar; nothing is resumed while a reload is pending.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (reloadPending) {
            return;
        }

        onProgressChanged(progressPos, progressSize);

        AdView banner = AppComponents.getInstance().adManager.banners.get(R.id.layout_ads);
        if (banner != null) {
            banner.resume();
        }

        if (scoreTimer != null) {
            scoreTimer.resume();
        }
    }

    /**
     * Restores the recorded page without animation only when the adapter has more pages than that
     * index, e.g. viewPagerPos 3 needs a count of at least 4.
     */
    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        if (reloadPending) {
            return;
        }

        if (viewPagerPos > 0 && gameViewPager != null) {
            try {
                if (gameViewPager.getAdapter() != null && gameViewPager.getAdapter().getCount() > viewPagerPos) {
                    gameViewPager.setCurrentItem(viewPagerPos, false);
                }
            } catch (Exception e) {
            }
        }
        // The lesson's fragment for the current pager item is shown through a fragment transaction
        // before the delayed ResumeTask runs.
        BaseGameFragment currentGameFragment = null;
        DataListeners lesson = AppComponents.getInstance().session.lesson;
        if (lesson != null) {
            currentGameFragment = lesson.getPage(gameViewPager.getCurrentItem());
        }

        if (currentGameFragment != null) {
            try {
                getSupportFragmentManager().beginTransaction().show(currentGameFragment).commit();
            } catch (Exception e) {
            }
        } else {
            StringUtils.newBuilder("onResumeFramgents >> null fragment found at position ").append(gameViewPager.getCurrentItem()).toString();
        }

        // The Handler is created on the main thread, so ResumeTask runs there 500 ms later.
        new Handler().postDelayed(new ResumeTask(this), 500L);

        AppUtils.postDelayedStart(this, TutorialManager.TutorialScreen.AT_GAME, this, !tutorialVisible, false);

        // A pending game tutorial pauses the lesson. needsRestart tells onTutorialHidden to
        // unpause it and reattach the current page.
        if (AppComponents.getInstance().tutorialManager.hasPending(TutorialManager.TutorialScreen.AT_GAME) && lesson != null) {
            lesson.setPaused(true);
            needsRestart = true;
        }
    }

    /**
     * A current item below 0 falls back to the last recorded viewPagerPos.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        int vPos = gameViewPager.getCurrentItem();
        vPos = vPos < 0 ? viewPagerPos : vPos;

        outState.putBoolean("siPause", paused);
        outState.putBoolean("siEnd", ended);

        outState.putInt("siPBPos", progressPos);
        outState.putInt("siPBSize", progressSize);
        outState.putInt("siVPPos", vPos);
        outState.putBoolean("siReload", reloadPending);
        outState.putBoolean("siTutorial", tutorialShown);
        outState.putBoolean("siTV", tutorialVisible);
        outState.putBoolean("siRS", needsRestart);

        // Seed and word ids come from the live lesson when there is one, otherwise the restored
        // values are saved again; a lesson with no quiz item or no quiz session saves seed -1.
        DataListeners lesson = AppComponents.getInstance().session.lesson;
        int seed = randomSeed;
        int[] wIds = weights;

        if (lesson != null) {
            seed = lesson.quizItem == null ? -1 : (lesson.quizItem.session == null ? -1 : lesson.quizItem.session.getSeed());
            List<Integer> lst = (lesson.quizItem != null ? lesson.quizItem.session.getWordIds() : null);

            // Unboxed into an int[] to match getIntArray in onCreate; siWeights is written only
            // when some array exists.
            if (lst != null) {
                wIds = new int[lst.size()];
                for (int i = 0; i < lst.size(); i++) {
                    wIds[i] = lst.get(i);
                }
            }
        }
        outState.putInt("siRandSeed", seed);
        if (wIds != null) {
            outState.putIntArray("siWeights", wIds);
        }
    }

    /**
     * If the framework onStart throws, the error is reported and, unless a reload is pending, the
     * activity finishes with result 0.
     */
    @Override
    public void onStart() {
        try {
            super.onStart();
        } catch (Exception e) {
            AppUtils.trackException(e, false);

            if (!reloadPending) {
                StringUtils.finishWithResult(this, 0, this);
            }
        }

        AppUtils.presentActivityAd(this);

        // The pager and titles are bound on every start while data is ready, so a return from the
        // background re-binds them to the shared lesson.
        if (!reloadPending) {
            loadGameState();
        }

        // A pending AT_GAME tutorial disables content until setTutorialActive or onTutorialHidden
        // enables it again.
        if (AppComponents.getInstance().tutorialManager.hasPending(TutorialManager.TutorialScreen.AT_GAME)) {
            AppUtils.setContentEnabled(this, false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        boolean restored = reloadPending;

        // Prepares the activity ad and pauses the tracker on every stop, whatever the reload
        // state.
        AppUtils.prepareActivityAd(this);

        if (scoreTimer != null) {
            scoreTimer.pause();
        }
    }

    /**
     * Multi-touch events and every touch while the pager is disabled, as during the pause and end
     * panels, are consumed here and never reach the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            return true;
        }
        if (gameViewPager != null && !gameViewPager.isEnabled()) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Returns null when the layout has no view with that id; otherwise the button carries tag as
     * its action code, and clicks reach onTaggedButtonClick through the weak clickListener.
     */
    public final ImageButton setupButton(int id, int tag) {
        ImageButton btn = (ImageButton) findViewById(id);
        if (btn == null) return null;
        btn.setTag(tag);
        btn.setOnClickListener(clickListener);
        return btn;
    }

    /**
     * Applies the restored state first: paused shows the pause panel, ended the end panel,
     * anything else goes to play mode through resetContent; then buttons, background, ads and the
     * auto-play control are set up.
     */
    public final void initViews() {
        View currentView = null;

        if (paused) {
            showPauseMenu();
        } else if (ended) {
            showEndGame();
        } else {
            resetContent(false);
        }

        progressBar = (GProgressBar) findViewById(R.id.gpb_game);

        backgroundImage = (ImageView) findViewById(R.id.iv_sg_bk);

        TextView txtRating = (TextView) findViewById(R.id.textViewRating);
        TextView tvBestScore = (TextView)findViewById(R.id.textViewBestScore);
        TextView tvScore = (TextView)findViewById(R.id.textViewScore);

        tutorialLayout = findViewById(R.id.layout_tutorial);

        if (tutorialVisible) {
            tutorialLayout.setVisibility(View.VISIBLE);
        }

        // imageButtonPA and imageButtonEndH get REPEAT_END_PAUSE, which leaves the game, while
        // imageButtonEndPA gets REPEAT_PAUSE, which replays the lesson.
        currentView = setupButton(R.id.imageButtonPA, REPEAT_END_PAUSE);
        currentView = setupButton(R.id.imageButtonEndPA, REPEAT_PAUSE);

        currentView = setupButton(R.id.imageButtonEndNG, REPEAT_END_GAME);
        // A second tag under the key R.id.layout_tutorial carries a TutorialManager.ViewTag next
        // to the action code.
        currentView.setTag(R.id.layout_tutorial, TutorialManager.ViewTag.VT_NEXT_GAME);

        currentView = setupButton(R.id.imageButtonPlay, REPEAT_PLAY);
        currentView.setTag(R.id.layout_tutorial, TutorialManager.ViewTag.VT_PLAY);

        currentView = setupButton(R.id.fab_autoplay, REPEAT_PLAY_PAUSE);
        currentView.setTag(R.id.layout_tutorial, TutorialManager.ViewTag.VT_AUTO_PLAY);

        currentView = setupButton(R.id.imageButtonEndH, REPEAT_END_PAUSE);

        // Decoded at a tenth of the screen size in each dimension, e.g. a 1080x1920 screen
        // requests 108x192.
        Point p = AppUtils.getScreenSize(this);
        p.x /= 10;
        p.y /= 10;
        backgroundImage.setImageBitmap(AppUtils.decodeSampledBitmap(this, R.drawable.eg_bk, p, true));

        AppComponents.getInstance().adManager.setBannerListener(this);
        AppComponents.getInstance().adManager.init(this.getApplicationContext());

        DataListeners lesson = AppComponents.getInstance().session.lesson;

        autoPlayButton = (ImageButton) findViewById(R.id.fab_autoplay);

        // Auto-play exists only for vocabulary lessons: other types hide the button, vocabulary
        // queues the auto-play tutorial step, and the icon follows whether the lesson already
        // auto-plays.
        if (lesson != null) {
            if (lesson.getGameType() != GameData.GameType.GAMETYPE_VOCABULARY) {
                autoPlayButton.setVisibility(View.GONE);
            } else {
                AppComponents.getInstance().tutorialManager.queueTutorial(this, TutorialManager.TutorialScreen.AT_GAME, TutorialManager.ViewTag.VT_AUTO_PLAY);
            }

            if (lesson.autoPlaying) {
                autoPlayState = AUTO_PLAY_TO_PAUSE;
                autoPlayButton.setImageResource(R.drawable.autoplay_pause_16);
            } else {
                autoPlayState = AUTO_PLAY_INVALID;
                autoPlayButton.setImageResource(R.drawable.autoplay_pause_00);
            }
        } else {
            autoPlayState = AUTO_PLAY_INVALID;
        }

        // On the pause or end panel the button stays hidden whatever the game type.
        if (paused || ended) {
            autoPlayButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Finishes with result 0 when there is no lesson; otherwise binds this activity's pager to the
     * lesson and sets the action bar texts.
     */
    public final void loadGameState() {
        DataListeners lesson = AppComponents.getInstance().session.lesson;
        if (lesson == null) {
            StringUtils.finishWithResult(this, 0, this);
            return;
        }

        lesson.addListener(this);

        UserViewPager viewPager = gameViewPager;
        FragmentManager fragmentManager = getSupportFragmentManager();

        // A previous pager still referenced by the lesson loses all its page-change listeners
        // before this one is stored and subscribed, so its page events stop reaching the lesson.
        if (lesson.viewPagerRef != null && lesson.viewPagerRef.get() != null) {
            ((UserViewPager) lesson.viewPagerRef.get()).clearOnPageChangeListeners();
        }

        lesson.viewPagerRef = new WeakReference<>(viewPager);
        viewPager.addOnPageChangeListener(lesson);

        // The adapter is created once per pager; if setAdapter throws IllegalStateException the
        // setup carries on without one.
        if (viewPager.getAdapter() == null) {
            try {
                viewPager.setAdapter(new FragmentStatePager(fragmentManager, lesson));
            } catch (IllegalStateException e) {
            }
        }

        // Keeps one page on each side of the current one; the lesson also acts as page
        // transformer, with normal drawing order (reverse false).
        viewPager.setOffscreenPageLimit(1);
        viewPager.setPageTransformer(false, lesson);

        lesson.attachPager(viewPager);

        // Title is the description of the gameItems entry whose id equals the game type ordinal;
        // the subtitle is the category entry's description, followed by its name in parentheses
        // when the native language is not "fi" and the entry is not pending, e.g. "desc (name)".
        SnapshotEntry gameInfo = AppUtils.findByEntryId(gameItems, lesson.getGameType().ordinal());

        String title2 = gameInfo != null ? gameInfo.description : "";
        String title = "";

        int pos = lesson.category;

        CategoryLoader2 loader = AppComponents.getInstance().loaders.categoryLoader;

        if (loader != null && gameInfo != null) {
            SnapshotEntry entry = loader.loader.findItem(pos);
            if (entry != null) {
                title = entry.description;
                String lang = AppComponents.getInstance().preferences.getNativeLanguage();

                if (!lang.equals("fi") && !entry.pending) {
                    title = StringUtils.concat(StringUtils.concat(title, " ("), entry.name, ")");
                }

                // Only in landscape are description, name and game icon filled in separate views;
                // each view is null-checked, and a pending entry hides the name view.
                if (AppUtils.isLandscape(this)) {
                    TextView currentText = (TextView) findViewById(R.id.tv_nat);
                    TextView otherText = (TextView) findViewById(R.id.tv_trans);

                    gameIcon = (ImageView) findViewById(R.id.iv_game_ic);

                    if (currentText != null) {
                        currentText.setText(entry.description);
                    }

                    if (otherText != null) {
                        if (!entry.pending) {
                            otherText.setText(entry.name);
                        } else {
                            otherText.setVisibility(View.GONE);
                        }
                    }

                    if (gameIcon != null) {
                        int icon = 0;

                        // values()[key].ordinal() equals gameInfo.key itself, so this switches on
                        // the key; key 0 or any key without a case leaves icon at 0 and nothing is
                        // decoded.
                        switch (GameData.GameType.values()[gameInfo.key].ordinal()) {
                            case 1:
                                icon = R.drawable.gi_v;
                                break;
                            case 2:
                                icon = R.drawable.gi_fi;
                                break;
                            case 3:
                                icon = R.drawable.gi_cw;
                                break;
                            case 4:
                                icon = R.drawable.gi_lc;
                                break;
                            case 5:
                                icon = R.drawable.gi_mw;
                                break;
                            case 6:
                                icon = R.drawable.gi_lw;
                                break;
                            case 7:
                                icon = R.drawable.gi_ww;
                                break;
                            default:
                                break;
                        }

                        if (icon != 0) {
                            Point p = AppUtils.getScreenSize(this);
                            p.x /= 10;
                            p.y /= 10;
                            gameIcon.setImageBitmap(AppUtils.decodeSampledBitmap(GameActivity.this, icon, p, true));
                        }
                    }
                }
            }
        }

        // Empty strings leave the current title or subtitle unchanged.
        if (getSupportActionBar() != null) {
            if (!title2.isEmpty()) {
                getSupportActionBar().setTitle(title2);
            }

            if (!title.isEmpty()) {
                getSupportActionBar().setSubtitle(title);
            }
        }
    }

    public static void dispatchClick(GameActivity owner, View v) {
        owner.onTaggedButtonClick(v);
    }

    /**
     * true loads the real banner into layout_ads and hides the built-in default banner; false
     * fills the default banner through BannerHelper, makes it clickable and shows it.
     */
    @Override
    public void showBanner(boolean visible) {
        View defaultBanner = GameActivity.this.findViewById(R.id.default_banner_game);

        if (visible) {
            AppComponents.getInstance().adManager.loadBanner(R.id.layout_ads, this);
            defaultBanner.setVisibility(View.INVISIBLE);
        } else {
            BannerHelper.setupBanner(this, true, (ImageView) findViewById(R.id.iv_default_banner), (TextView) findViewById(R.id.tv_default_banner));
            defaultBanner.setOnClickListener(new BannerClickListener(this));
            defaultBanner.setVisibility(View.VISIBLE);
        }

    }

    public void onBannerReady() {
        DataListeners<?> lesson = AppComponents.getInstance().session.lesson;
    }

    /**
     * The view's tag must be an Integer action code as set by setupButton; codes without a case
     * are ignored.
     */
    public final void onTaggedButtonClick(View btn) {
        int tag = (int) btn.getTag();

        switch (tag) {
            // Records RESULT_OK after an ended game and RESULT_CANCELED otherwise, then finishes
            // the session and destroys the banner before closing.
            case REPEAT_END_PAUSE: {
                AppUtils.trackUserAction(ended ? EuaAction.EUA_BACK : EuaAction.EUA_CANCEL, "");
                setResult(ended ? Activity.RESULT_OK : Activity.RESULT_CANCELED);

                AppComponents.getInstance().session.finishSession();

                if (freeLayout != null) {
                    freeLayout.setVisibility(View.INVISIBLE);
                }

                AppComponents.getInstance().adManager.destroyBanner(R.id.layout_ads, this);

                GameActivity.this.finish();
                AppUtils.overrideOpenTransition(this);
                break;
            }
            // The result code tells the caller what follows: 3 when the session has another round,
            // 4 in word mode, otherwise RESULT_OK after the session is finished.
            case REPEAT_END_GAME: {
                if (AppComponents.getInstance().session.hasNextRound())
                    setResult(3);
                else if (AppComponents.getInstance().session.isWordMode())
                    setResult(4);
                else {
                    setResult(Activity.RESULT_OK);
                    AppComponents.getInstance().session.finishSession();
                }

                SessionHolder session = AppComponents.getInstance().session;
                int index = session.position;
                int next;
                GameData.GameType nextGame;

                // next = (SCREEN_ORDER[current type] + position + 1) mod the number of game types,
                // falling back to SCREEN_ORDER[current] + position when that slot's type is
                // GAMETYPE_INVALID; the slot is then mapped through SCREEN_ORDER again. With 8
                // types, SCREEN_ORDER[current] 2 and position 6 give (2 + 7) % 8 = 1.
                if (session.hasNextRound()) {
                    next = (GameData.SCREEN_ORDER[session.gameType.ordinal()] + (index + 1)) % GameData.GameType.values().length;

                    if (GameData.GameType.values()[next] == GameData.GameType.GAMETYPE_INVALID) {
                        next = (GameData.SCREEN_ORDER[session.gameType.ordinal()] + session.position) % GameData.GameType.values().length;
                    }

                    nextGame =  GameData.GameType.values()[GameData.SCREEN_ORDER[next]];
                    // The next game starts on the session's current word; nothing starts when
                    // there is none.
                    SnapshotEntry word = session.currentWord();

                    if (word != null) {
                        session.startLesson(nextGame, word.key, -1);
                    }
                } else {
                    // Otherwise, in word mode, the next word is offset + 1 places after the
                    // current one in the category's filtered list, wrapping: with 5 words, current
                    // at index 3 and offset 0, (3 + 1) % 5 = 4, and from index 4 it wraps to 0.
                    nextGame = GameData.GameType.GAMETYPE_VOCABULARY;
                    next = session.offset + 1;

                    if (session.isWordMode()) {
                        int categoryId = session.categoryId;
                        int sId = session.wordId;

                        List<SnapshotEntry> data = AppComponents.getInstance().loaders.categoryLoader.loader.getFilteredItems(categoryId, 2, true);

                        int index2 = 0;

                        while (index2 < data.size()) {
                            if (data.get(index2).key == sId) {
                                break;
                            }

                            index2++;
                        }

                        SnapshotEntry entry = null;

                        // index2 equals data.size() when the current word is not in the list or
                        // the list is empty, and then no lesson is started.
                        if (index2 != data.size()) {
                            entry = data.get((index2 + next) % data.size());
                        }

                        if (entry != null) {
                            session.startLesson(nextGame, entry.key, -1);
                        }
                    }
                }

                // Shows an ad and leaves; the caller acts on the result code set above.
                AppComponents.getInstance().adManager.showAd();
                AppUtils.trackUserAction(EuaAction.EUA_NEXT, "");

                AppComponents.getInstance().adManager.destroyBanner(R.id.layout_ads, this);

                GameActivity.this.finish();
                AppUtils.overrideOpenTransition(this);
                break;
            }

            case SWITCH_MUTE: {
                boolean active = !AppComponents.getInstance().preferences.isSoundEnabled();

                AppComponents.getInstance().preferences.setSound(active);
                break;
            }

            // Replays the lesson: progress reset to 0, auto-play stopped, the quiz round ended and
            // fresh stats built from the quiz item, and the lesson unpaused.
            case REPEAT_PAUSE: {
                DataListeners lesson = AppComponents.getInstance().session.lesson;

                if (lesson == null) {
                    StringUtils.finishWithResult(this, 0, this);
                } else {
                    viewPagerPos = 0;

                    onProgressChanged(0, progressSize);
                    lesson.stopAutoPlay();

                    AppComponents.getInstance().adManager.showAd();
                    lesson.quizItem.endRound();
                    lesson.stats = new DataListeners.LessonStats(lesson.quizItem);

                    lesson.setPaused(false);

                    // Detaching and reattaching the same adapter, with notifyDataSetChanged around
                    // it, makes the pager rebuild its pages before it jumps to page 0 and the
                    // lesson is told its position is 0.
                    ViewPager viewPager = lesson.getPager();
                    if (viewPager != null) {
                        PagerAdapter adapter = viewPager.getAdapter();

                        viewPager.removeAllViews();
                        viewPager.setAdapter(null);

                        adapter.notifyDataSetChanged();

                        viewPager.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        viewPager.setCurrentItem(0, false);
                        lesson.setPosition(0);
                    }

                    // viewPagerPos is already 0, so resetContent does not jump back to an earlier
                    // page while hiding the panel.
                    stopAutoPlay(false);
                    resetContent(false);
                    if (scoreTimer != null) {
                        scoreTimer.setGameType(lesson.getGameType());
                    }
                }

                AppUtils.trackUserAction(EuaAction.EUA_REPEAT, "");
                break;
            }

            case REPEAT_PLAY: {
                resetContent(false);
                break;
            }
            // From AUTO_PLAY_INVALID it starts the lesson's auto-play and plays the play-to-pause
            // animation; from AUTO_PLAY_TO_PAUSE it hands over to stopAutoPlay with animation.
            case REPEAT_PLAY_PAUSE: {
                if (autoPlayState == AUTO_PLAY_INVALID) {
                    DataListeners lesson = AppComponents.getInstance().session.lesson;

                    if (lesson != null) {
                        lesson.startAutoPlay();
                    }

                    int old = autoPlayState;
                    autoPlayState = AUTO_PLAY_TO_PAUSE;

                    if (autoPlayButton == null) {
                        return;
                    }

                    if (old != AUTO_PLAY_TO_PAUSE) {
                        autoPlayButton.setImageResource(R.drawable.fab_play_pause_anim);
                        ((AnimationDrawable) autoPlayButton.getDrawable()).start();
                    } else {
                        autoPlayButton.setImageResource(R.drawable.autoplay_pause_16);
                    }
                } else {
                    stopAutoPlay(true);
                }

                break;
            }

            default:
                break;
        }
    }

    /**
     * Lets other code toggle auto-play as if the button were clicked; nothing happens before
     * initViews has found the button.
     */
    public void onAutoPlayButtonClick() {
        if (autoPlayButton == null) {
            return;
        }

        onTaggedButtonClick(autoPlayButton);
    }

    /**
     * Always stops the lesson's auto-play and sets AUTO_PLAY_INVALID; the pause-to-play animation
     * runs only when animated is true and auto-play was on, otherwise the static image is set.
     */
    public final void stopAutoPlay(boolean animated) {
        DataListeners lesson = AppComponents.getInstance().session.lesson;
        if (lesson != null) {
            lesson.stopAutoPlay();
        }

        int old = autoPlayState;

        autoPlayState = AUTO_PLAY_INVALID;

        if (autoPlayButton == null) {
            return;
        }

        if (animated && old != AUTO_PLAY_INVALID) {
            autoPlayButton.setImageResource(R.drawable.fab_pause_play_anim);
            ((AnimationDrawable) autoPlayButton.getDrawable()).start();
        } else {
            autoPlayButton.setImageResource(R.drawable.autoplay_pause_00);
        }
    }

    /**
     * Shows the message as a MessageDialogFragment on this activity.
     */
    @Override
    public void showMessage(MessageDialogFragment.MessageType type, String title, String message) {
        MessageDialogFragment.show(this, type, title, message, -1);
    }

    @Override
    public void onResult(int action) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // With an OK result the screen is built now, because onCreate skipped initViews while
            // reloadPending was true.
            case RC_PAUSE:
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                reloadPending = false;

                if (!validatePosition()) {
                    return;
                }

                initViews();
                loadGameState();
                break;
            case RC_PS:
            // Starts GameLSActivity with this intent's game type and ids, the restored seed and
            // word ids, and startGame false, then waits for its RC_PAUSE result.
            case RC_RESTORE: {
                reloadPending = true;

                // A missing gType extra defaults to GAMETYPE_INVALID's ordinal.
                GameData.GameType gType = GameData.GameType.values()[getIntent().getIntExtra("gType", GameData.GameType.GAMETYPE_INVALID.ordinal())];
                int scID = getIntent().getIntExtra("scID", -1);
                int cID = getIntent().getIntExtra("cID", -1);

                Intent intent2 = new Intent(this, GameLSActivity.class);
                intent2.putExtra("gType", gType.ordinal());
                intent2.putExtra("scID", scID);
                intent2.putExtra("cID", cID);
                intent2.putExtra("startGame", false);
                intent2.putExtra("randSeed", randomSeed);
                intent2.putExtra("weights", weights);

                startActivityForResult(intent2, RC_PAUSE);
                break;
            }
            // Code 7 clears tutorialShown and returns without the result check at the end.
            case 7:
                this.tutorialShown = false;
                return;
            // The result is applied only when page 0 is a VocabFragment whose current page view is
            // a WordFragment; a repeat count of 0 marks the first attempt and is then set to 1.
            case RC_SPEECH: {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    ArrayList<String> textMatchList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (textMatchList != null && textMatchList.size() > 0) {
                        DataListeners lesson = AppComponents.getInstance().session.lesson;
                        if (lesson != null) {
                            BaseGameFragment fragment = lesson.getPage(0);
                            if (fragment instanceof VocabFragment) {
                                VocabFragment vFragment = (VocabFragment) fragment;
                                vFragment.speechEnabled = true;

                                WordFragment layout = vFragment.getCurrentPageView(vFragment.getCurrentPosition());

                                if (layout instanceof WordFragment) {
                                    int position = vFragment.getCurrentPosition();
                                    boolean firstAttempt = vFragment.repeatCounts.get(position) == 0;

                                    vFragment.repeatCounts.set(position, 1);

                                    // Masks a copy, leaving the recognizer's list as it was.
                                    ArrayList<String> lst = new ArrayList<>(textMatchList);

                                    try {
                                        if (vFragment.labels == null || vFragment.labels.size() == 0) {
                                            vFragment.labels = AppUtils.readSlangList(vFragment.getActivity());
                                        }

                                        // mask every listed word except its first letter
                                        for (String s : vFragment.labels) {
                                            for (int i = 0; i < lst.size(); i++) {
                                                String s1 = lst.get(i);

                                                // For a listed word "word" found in "say word", the
                                                // rest "ord" becomes "***" and the entry becomes
                                                // "say w***".
                                                if (s1.contains(s)) {
                                                    String pat = s.substring(1);
                                                    String clearWord = s.substring(0, 1) + pat.replaceAll(".", "*");
                                                    lst.set(i, s1.replaceAll(s, clearWord));
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }

                                    // The masked list is handed to the fragment 50 ms later
                                    // through SpeechResultTask, together with the first-attempt
                                    // flag.
                                    if (lst.size() > 0) {
                                        Handler h = new Handler();
                                        h.postDelayed(new SpeechResultTask(vFragment, layout, lst, firstAttempt), 50);
                                    }
                                }
                            }
                        }
                    }
                } else if (resultCode != Activity.RESULT_CANCELED) {
                    // Reached for any result other than OK and CANCELED, or OK with no data; a
                    // cancelled recognition shows nothing.
                    showMessage(MessageDialogFragment.MessageType.MDT_ERROR, getString(R.string.error_title), getString(R.string.vocab_speech_result_error));
                }
                return;
            }
            case 15:
                return;
        }

        // Reached only by RC_PAUSE, RC_RESTORE, RC_PS and codes not listed. Any result other than
        // OK ends the activity with RESULT_CANCELED, and GameLSActivity passes that on.
        if (resultCode != Activity.RESULT_OK) {
            StringUtils.finishWithResult(this, 0, this);
        }
    }

    /**
     * Returns true only when the loader exists, has finished and the lesson's quiz item has
     * finished. A missing loader resets positions and starts PhaseOneLSActivity for RC_PS; an
     * unfinished loader returns false without setting reloadPending here, which onCreate then
     * sets.
     */
    public final boolean ensureSession() {
        CategoryLoader2 loader = AppComponents.getInstance().loaders.categoryLoader;

        if (loader == null || loader.loader == null) {
            viewPagerPos = 0;
            progressPos = 0;
            reloadPending = true;

            Intent intent = new Intent(this, PhaseOneLSActivity.class);
            startActivityForResult(intent,RC_PS);

            return false;
        } else if (!loader.loader.isFinished) {
            return false;
        }

        DataListeners lesson = AppComponents.getInstance().session.lesson;

        if (lesson == null || !lesson.quizItem.isFinished) {
            reloadPending = true;

            return false;
        }

        return true;
    }

    /**
     * A position equal to the word count passes; only a larger one, e.g. 11 with 10 words,
     * finishes with result 9 and the category as scID. An unfinished quiz counts as 0 words, so
     * any positive position fails.
     */
    public final boolean validatePosition() {
        DataListeners lesson = AppComponents.getInstance().session.lesson;
        int size = 0;

        int pos = lesson.getPosition();

        if (lesson.quizItem.isFinished) {
            size = lesson.quizItem.session.words.size();
        }

        if (pos > size) {
            Intent data = new Intent();
            data.putExtra("scID", lesson.category);
            setResult(9, data);
            finish();
            AppUtils.overrideOpenTransition(this);
            return false;
        }

        return true;
    }

    /**
     * Before initViews has found the bar, the values are dropped and the stored fields keep their
     * old contents.
     */
    @Override
    public void onProgressChanged(int p, int max) {
        if (progressBar == null) {
            return;
        }

        progressBar.setMax(max);
        progressBar.setProgress(p);

        progressPos = p;
        progressSize = max;
    }

    @Override
    public void onActivityFinished() {
        // Lesson callback; switches to the end panel.
        showEndGame();
    }

    /**
     * Does nothing while tutorialShown is set; the slide-in plays only on the change into paused,
     * while visibility, auto-play stop, the disabled pager and the tracker pause are applied on
     * every call.
     */
    public final void showPauseMenu() {
        if (tutorialShown) {
            return;
        }

        if (autoPlayButton != null) {
            autoPlayButton.setVisibility(View.INVISIBLE);
        }

        endGameLayout.setVisibility(View.INVISIBLE);
        stopGameLayout.setVisibility(View.VISIBLE);
        pauseGameLayout.setVisibility(View.VISIBLE);

        if (!paused) {
            showWithAnimation(contentLayout, pauseView, freeLayout, true);
        }

        stopAutoPlay(false);
        paused = true;

        gameViewPager.setEnabled(false);

        if (scoreTimer != null) {
            scoreTimer.pause();
        }
    }

    /**
     * The end panel animates only on the change into ended; score display, lesson pause and
     * tracker credit run on every call when a lesson exists, and any exception inside ends the
     * method.
     */
    public final void showEndGame() {
        try {
            stopAutoPlay(false);

            if (autoPlayButton != null) {
                autoPlayButton.setVisibility(View.INVISIBLE);
            }

            pauseGameLayout.setVisibility(View.INVISIBLE);
            endGameLayout.setVisibility(View.VISIBLE);

            stopGameLayout.setVisibility(View.VISIBLE);
            gameViewPager.setEnabled(false);

            if (!ended) {
                showWithAnimation(contentView, endView, freeLayout, false);
            }

            DataListeners lesson = AppComponents.getInstance().session.lesson;

            if (lesson != null) {
                updateScore(lesson);
                lesson.setPaused(true);

                ended = true;

                // Moves elapsed time into totalTime, counts one round and adds the lesson's word
                // count (0 when the quiz is unfinished), then saves and reports.
                if (scoreTimer != null) {
                    Statistics.Tracker tracker = scoreTimer;
                    QuizItem quizItem = lesson.quizItem;
                    int wordCount = quizItem.isFinished ? quizItem.session.words.size() : 0;

                    tracker.pause();
                    tracker.totalTime += tracker.elapsed;
                    tracker.elapsed = 0L;
                    tracker.rounds++;
                    tracker.words += wordCount;
                    tracker.saveTime();
                    tracker.saveCounters();
                    tracker.report();
                }
            }
        } catch (Exception e) {
        }
    }

    public final void updateScore(DataListeners<? extends QuizItem> lesson) {
        int rDrawable[] = new int[]{
                R.string.rating_0,
                R.string.rating_1,
                R.string.rating_2,
                R.string.rating_3
        };
        int rating = 0;
        int levelIndex = AppComponents.getInstance().preferences.getCurrentLevel();

        if (lesson != null && lesson.stats != null) {
            TextView textView = (TextView) findViewById(R.id.textViewRating);
            TextView tvScore = (TextView) GameActivity.this.findViewById(R.id.textViewScore);
            TextView tvBestScore = (TextView) GameActivity.this.findViewById(R.id.textViewBestScore);

            TextView tvScoreText = (TextView) GameActivity.this.findViewById(R.id.tv_score_text);
            TextView tvScoreBest = (TextView) GameActivity.this.findViewById(R.id.tv_score_best);

            // difficulty * 3 / 1000, rounded and clamped to 1..3: 500 gives 1.5, rounded to 2; 100
            // gives 0.3, rounded to 0 and raised to 1; 2000 gives 6, capped at 3.
            rating = Math.max(1, Math.min(3, (int) Math.round(lesson.stats.difficulty * 3.0 / 1000.0)));

            textView.setText(getResources().getString(rDrawable[rating]));

            // Score texts are shown only for a positive difficulty; best is the larger of the
            // stored score and this difficulty.
            if (lesson.stats.difficulty > 0) {
                tvScore.setText(formatScore(lesson.stats.difficulty));
                tvBestScore.setText(formatScore(Math.max(lesson.stats.score, lesson.stats.difficulty)));
            } else {
                tvScore.setVisibility(View.INVISIBLE);
                tvBestScore.setVisibility(View.INVISIBLE);

                tvScoreText.setVisibility(View.INVISIBLE);
                tvScoreBest.setVisibility(View.INVISIBLE);
            }

            // Above-threshold categories hide the best score and pass a negative rating, which
            // setRatingStars draws with the review images.
            if (AppUtils.isAboveThreshold(lesson.category)) {
                tvBestScore.setVisibility(View.INVISIBLE);
                tvScoreBest.setVisibility(View.INVISIBLE);

                setRatingStars(-rating, levelIndex);
            } else {
                setRatingStars(rating, levelIndex);
            }
        }
    }

    public final String formatScore(int score) {
        // Formats with the app's current locale, so the digits follow it.
        return String.format(AppUtils.getCurrentLocale(), "%d", score);
    }

    /**
     * A negative rating -n lights the first n review stars and leaves the rest dim. Otherwise a
     * pair from mediumRatings is chosen at 2 * levelToIndex(level), dim first and lit second;
     * level index 1 with rating 2 lights stars 1 and 2 with rating_eg_int_e and leaves star 3
     * rating_eg_int_d.
     */
    public final void setRatingStars(int rating, int levelIndex) {
        ImageView imageViewRating1 = (ImageView) findViewById(R.id.imageViewRating1);
        ImageView imageViewRating2 = (ImageView) findViewById(R.id.imageViewRating2);
        ImageView imageViewRating3 = (ImageView) findViewById(R.id.imageViewRating3);

        if (rating < 0) {
            imageViewRating1.setImageResource(rating <= -1 ? R.drawable.review_endg_e : R.drawable.review_endg_d);
            imageViewRating2.setImageResource(rating <= -2 ? R.drawable.review_endg_e : R.drawable.review_endg_d);
            imageViewRating3.setImageResource(rating <= -3 ? R.drawable.review_endg_e : R.drawable.review_endg_d);
        } else {
            int mediumRatings[] = new int[]{
                R.drawable.rating_eg_beg_d,
                R.drawable.rating_eg_beg_e,
                R.drawable.rating_eg_int_d,
                R.drawable.rating_eg_int_e,
                R.drawable.rating_eg_adv_d,
                R.drawable.rating_eg_adv_e
            };

            levelIndex = 2 * AppUtils.levelToIndex(levelIndex);
            imageViewRating1.setImageResource(rating >= 1 ? mediumRatings[levelIndex + 1] : mediumRatings[levelIndex ]);
            imageViewRating2.setImageResource(rating >= 2 ? mediumRatings[levelIndex + 1] : mediumRatings[levelIndex ]);
            imageViewRating3.setImageResource(rating >= 3 ? mediumRatings[levelIndex + 1] : mediumRatings[levelIndex ]);
        }
    }

    /**
     * Grows contentView over 500 ms, from the right (mirrored for RTL) in landscape or from the
     * top in portrait, while the overlay fades in over the same time; ShowListener gets the panel,
     * the free layout and rates, which is true from showPauseMenu and false from showEndGame.
     */
    public final void showWithAnimation(View contentView, View pause, View freeLayout, boolean rates) {
        if (contentView == null || pause == null) {
            return;
        }

        // Puts the overlay above the pager so the panel draws on top of the pages.
        stopGameLayout.bringToFront();

        boolean landscape = AppUtils.isLandscape(this);
        boolean isRtl = AppUtils.isRtlView(contentView);

        Animation animation = AnimationUtils.loadAnimation(
            this,
            landscape ?
                isRtl ? R.anim.stop_game_grow_right_rtl : R.anim.stop_game_grow_right :
                R.anim.stop_game_grow_top);

        animation.setDuration(500l);
        animation.setAnimationListener(new ShowListener(this, pause, freeLayout, rates));

        if (gameViewPager != null) {
            gameViewPager.setEnabled(false);
        }

        contentView.startAnimation(animation);
        createBackgroundTransition().startTransition(500);

        if (freeLayout != null) {
            Animation animFree = AnimationUtils.loadAnimation(this, R.anim.view_grow);
            animFree.setDuration(500);

            freeLayout.startAnimation(animFree);
        }
    }

    /**
     * Reverse of showWithAnimation: the overlay is made visible so the fade-out can be seen, the
     * pager is enabled at once rather than when the animation ends, and HideListener gets the
     * overlay to act on afterwards.
     */
    public final void hideWithAnimation(final View contentView, View pause, View freeLayout) {
        if (contentView == null || pause == null) {
            return;
        }

        boolean landscape = AppUtils.isLandscape(this);
        boolean isRtl = AppUtils.isRtlView(contentView);
        final View root2 = this.stopGameLayout;
        root2.setVisibility(View.VISIBLE);
        stopGameLayout.bringToFront();

        Animation animation = AnimationUtils.loadAnimation(this,
                landscape ? (isRtl ? R.anim.stop_game_shrink_right_rtl : R.anim.stop_game_shrink_right) : R.anim.stop_game_shrink_top);

        animation.setDuration(500l);
        animation.setAnimationListener(new HideListener(this, pause, root2, freeLayout));

        if (gameViewPager != null) {
            gameViewPager.setEnabled(true);
        }

        contentView.startAnimation(animation);

        // When the background is not a TransitionDrawable, as after a recreation that restored the
        // pause panel without showWithAnimation running, a new one is jumped to its end with
        // startTransition(0) so reversing it fades from the stop colour to transparent.
        TransitionDrawable transition = null;

        try {
            transition = (TransitionDrawable) stopGameLayout.getBackground();
        } catch (ClassCastException e) {
        }

        if (transition == null) {
            transition = createBackgroundTransition();
            transition.startTransition(0);
        }

        transition.reverseTransition(500);

        if (freeLayout != null) {
            Animation animFree = AnimationUtils.loadAnimation(this, R.anim.view_shrink);
            animFree.setDuration(500);
            // Keeps freeLayout at its shrunk end state after the animation.
            animFree.setFillAfter(true);
            freeLayout.startAnimation(animFree);
        }
    }

    public static UserViewPager getViewPager(GameActivity fa) {
        return fa.gameViewPager;
    }

    public static boolean canUseFallback(GameActivity fa) {
        return fa.isFindImageFallback();
    }

    public final boolean isFindImageFallback() {
        DataListeners lesson = AppComponents.getInstance().session.lesson;

        // True only for find-image lessons on API level 18 or lower when the native language is
        // not "fi".
        return lesson != null && lesson.getGameType() == GameData.GameType.GAMETYPE_FIND_IMAGE && Build.VERSION.SDK_INT <= 18 && !"fi".equals(AppComponents.getInstance().preferences.getNativeLanguage());
    }

    /**
     * Returns from pause or end to play: hides whichever panel was up with animation, or removes
     * the overlay when neither was, then re-enables the pager, clears both flags, shows auto-play
     * for vocabulary and resumes the tracker; noBanner true first destroys the banner and
     * re-registers as banner listener.
     */
    public final void resetContent(boolean noBanner) {
        if (noBanner) {
            AppComponents.getInstance().adManager.destroyBanner(R.id.layout_ads, this);
            AppComponents.getInstance().adManager.setBannerListener(this);
        }

        if (paused) {
            hideWithAnimation(contentLayout, pauseView, freeLayout);
        } else if (ended) {
            hideWithAnimation(contentView, endView, freeLayout);
        } else {
            stopGameLayout.setVisibility(View.GONE);
        }

        gameViewPager.setEnabled(true);

        paused = false;
        ended = false;

        // viewPagerPos 3 with the pager at 0 jumps to page 3 with animation; a pager already past
        // page 0 is left where it is.
        if (viewPagerPos > 0 && gameViewPager.getCurrentItem() <= 0) {
            gameViewPager.setCurrentItem(viewPagerPos);
        }

        DataListeners lesson = AppComponents.getInstance().session.lesson;

        if (autoPlayButton != null && lesson != null && lesson.getGameType() == GameData.GameType.GAMETYPE_VOCABULARY) {
            autoPlayButton.setVisibility(View.VISIBLE);
        }

        if (scoreTimer != null) {
            scoreTimer.resume();
        }
    }

    /**
     * Re-enables content; when a pending tutorial had paused the lesson, unpauses it and passes
     * the fragment at lesson.position, not the pager's item, to the quiz item's onEvent.
     */
    @Override
    public void onTutorialHidden() {
        AppUtils.setContentEnabled(this, true);
        tutorialVisible = false;
        DataListeners lesson = AppComponents.getInstance().session.lesson;
        if (lesson != null && needsRestart) {
            needsRestart = false;
            lesson.setPaused(false);
            BaseGameFragment fragment = lesson.getPage(lesson.position);
            if (fragment != null) {
                QuizItem quizItem = lesson.quizItem;
                if (quizItem != null) {
                    quizItem.onEvent(fragment);
                }
            }
        }
    }
}
