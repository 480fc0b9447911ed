/*
 * Loading screen that prepares a game round in the shared SessionHolder, then launches
 * GameActivity with request code 4 and reacts to what it returns. prepareGame picks what to start:
 * the next round of a continuing session, a restart at vocabulary, a reload, or a fresh game from
 * the intent extras. It then builds the quiz item on the returned listener, and finishes the
 * activity with RESULT_CANCELED if nothing could be created. onActivityResult turns GameActivity's
 * result code into the continueGame or reloadRequested flag, or ends the flow and passes the
 * result up. onResume posts a ResumeRunnable, delayed when the loading extra is set.
 */
package com.norvotix.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.norvotix.finnish.R;

import java.util.Arrays;

import unnamed.AppComponents;
import unnamed.ResumeRunnable;
import unnamed.SnapshotEntry;
import unnamed.SessionHolder;
import unnamed.AppUtils;
import unnamed.CategoryLoader2;
import unnamed.MessageDialogFragment;
import unnamed.AnalyticsEventBuilder;
import unnamed.DataListeners;
import unnamed.AnalyticsHitBuilder;
import unnamed.AnalyticsTracker;
import unnamed.GameData;
import unnamed.GameData.GameType;

public class GameLSActivity extends FragmentActivity implements DataListeners.DataListener, MessageDialogFragment.ResultHandler {
    /**
     * prepareGame does nothing while this is false. It is set false when GameActivity returns a
     * code that ends the flow.
     */
    public boolean gameActive;
    public View fabLayout;
    /**
     * Set when the activity finishes itself. onCreate returns early when it is already true.
     */
    public boolean exitRequested;
    /**
     * Comes from the "loading" intent extra. It decides whether the fab layout and loading
     * animation are used, and whether onResume waits 1000 ms or 0 ms.
     */
    public boolean loading;
    public ImageView loadingImage;
    /**
     * Both flags are set by onActivityResult and choose the branch in prepareGame. In this class
     * they are reset only in onCreate.
     */
    public boolean continueGame;
    public boolean reloadRequested;

    /**
     * Looked up only in loading mode, so it stays null otherwise.
     */
    public View fab;

    /**
     * The branches are checked in order: continueGame first, then reloadRequested, then a fresh
     * start from the intent.
     */
    public static void prepareGame(GameLSActivity activity) {
        if (!activity.gameActive)
            return;

        // This stays true unless a listener is obtained and has a quiz item. So any path that
        // yields no listener ends with RESULT_CANCELED.
        boolean requestFinish = true;

        DataListeners listener = null;

        if (activity.continueGame) {
            final SessionHolder holder = AppComponents.getInstance().session;
            if (holder.hasNextRound()) {
                // Advance to the next game type in the configured order
                holder.position++;
                // Example: with 5 types, a SCREEN_ORDER entry of 3 and position 4, index is
                // (3 + 4) % 5 = 2.
                int index = (GameData.SCREEN_ORDER[holder.gameType.ordinal()] + holder.position) % GameType.values().length;
                // When the computed slot is GAMETYPE_INVALID, position moves on one more step and
                // the index is recomputed. For example, if (3 + 4) % 5 = 2 is invalid, position
                // becomes 5 and the index becomes (3 + 5) % 5 = 3. The check is not repeated.
                if (GameType.values()[index] == GameType.GAMETYPE_INVALID) {
                    holder.position++;
                    index = (GameData.SCREEN_ORDER[holder.gameType.ordinal()] + holder.position) % GameType.values().length;
                }
                // The index is used again as a key into SCREEN_ORDER, whose entry is the ordinal of
                // the type to play.
                final GameType type = GameType.values()[GameData.SCREEN_ORDER[index]];
                // When there is no current word, no lesson starts and the activity finishes.
                final SnapshotEntry actItem = holder.currentWord();
                if (actItem != null) {
                    listener = holder.startLesson(type, actItem.key, -1);
                    SessionHolder.recordPlay(holder.categoryId, actItem.key, type);
                }
            } else {
                // With no next round, the session restarts at vocabulary, position 0, and counts
                // one more attempt. A lesson starts only in word mode; otherwise the listener
                // stays null and the activity finishes.
                holder.position = 0;
                holder.gameType = GameType.GAMETYPE_VOCABULARY;
                holder.attempts++;
                if (holder.isWordMode()) {
                    final SnapshotEntry actItem = holder.currentWord();
                    if (actItem != null) {
                        listener = holder.startLesson(holder.gameType, actItem.key, -1);
                        SessionHolder.recordPlay(holder.categoryId, actItem.key, holder.gameType);
                    }
                }
            }

            // The progress event is sent only when the continue branch started a lesson. The label
            // is the session's scId, and "&ec", "&ea" and "&el" are the event's category, action
            // and label fields.
            if (listener != null) {
                final String label = Integer.toString(AppComponents.getInstance().session.scId);
                final AnalyticsTracker tracker = AppUtils.analyticsTracker;
                if (tracker != null) {
                    AnalyticsHitBuilder<AnalyticsEventBuilder> event = new AnalyticsEventBuilder();
                    event.set("&ec", "user-progress");
                    event.set("&ea", "uprog-scat");
                    event.set("&el", label);
                    tracker.send(event.build());
                }
            }
        } else if (activity.reloadRequested) {
            final SessionHolder holder = AppComponents.getInstance().session;
            // A reload restarts the same session at vocabulary, position 0, without changing
            // attempts or recording a play.
            holder.position = 0;
            holder.gameType = GameType.GAMETYPE_VOCABULARY;
            final SnapshotEntry actItem = holder.currentWord();
            listener = holder.startLesson(holder.gameType, actItem.key, -1);
        } else {
            // A missing "gType" extra defaults to the GAMETYPE_INVALID ordinal. The "fwID" extra
            // is passed as startLesson's third argument only on this path; the other paths pass
            // -1.
            final int type = activity.getIntent().getIntExtra("gType", GameType.GAMETYPE_INVALID.ordinal());
            final int scid = activity.getIntent().getIntExtra("scID", -1);
            final int cid = activity.getIntent().getIntExtra("cID", -1);
            final int cat = activity.getIntent().getIntExtra("fwID", -1);
            SessionHolder holder = AppComponents.getInstance().session;
            holder.gameType = GameType.values()[type];
            holder.scId = scid;
            holder.categoryId = cid;
            holder.attempts = 0;
            holder.position = 0;

            listener = holder.startLesson(GameType.values()[type], scid, cat);
            SessionHolder.recordPlay(cid, scid, GameType.values()[type]);
        }

        if (listener != null) {
            // A missing "randSeed" extra gives -1. The int[] weights are boxed into a fixed-size
            // List<Integer>. When the extra is absent, listener.weights keeps whatever it held
            // before.
            final int randomSeed = activity.getIntent().getIntExtra("randSeed", -1);
            final int[] weights = activity.getIntent().getIntArrayExtra("weights");
            if (weights != null) {
                Integer[] arr = new Integer[weights.length];
                for (int i = 0; i < weights.length; ++i)
                    arr[i] = weights[i];
                listener.weights = Arrays.asList(arr);
            }
            listener.randomSeed = randomSeed;

            Point wsize = AppUtils.getScreenSize(activity);

            // If the listener already has a quiz item, nothing is rebuilt and created stays true,
            // so the activity stays open.
            boolean created = true;
            if (listener.quizItem == null) {
                // The listener gets the screen size first. Then the quiz item is created with the
                // seed, its session loads sounds using the weights, and its parentId is taken from
                // the session's wordId.
                listener.setScreenSize(wsize.x, wsize.y);
                try {
                    listener.quizItem = listener.createQuizItem(activity.getApplicationContext(), listener.randomSeed);
                    listener.quizItem.session.loadSoundFiles(listener.weights);
                    listener.quizItem.session.parentId = AppComponents.getInstance().session.wordId;
                } catch (Exception e) {
                    // An exception in creation or in restoring the word order skips attachSession
                    // and the controller. The activity then finishes.
                    created = false;
                }
                if (created) {
                    // The session is attached and the controller created only after every creation
                    // step succeeded.
                    listener.quizItem.attachSession(activity);
                    listener.controller = new DataListeners.Controller(listener.quizItem);
                }
            }

            requestFinish = !created;
        }

        if (requestFinish) {
            activity.setResult(RESULT_CANCELED);
            activity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 4 is the GameActivity started in onSuccess. OK, CANCELED and 9 end the flow
        // and pass the result through unchanged. 3 continues only if a session remains, 4 only if
        // the holder is valid, and 5 reloads. Any other code keeps gameActive true without setting
        // a flag.
        if (requestCode == 4) {
            gameActive = true;

            switch (resultCode) {
                case RESULT_OK:
                    gameActive = false;
                    break;

                case RESULT_CANCELED:
                    gameActive = false;
                    break;

                case 9:
                    gameActive = false;
                    break;

                case 3:
                    if (AppComponents.getInstance().session.hasNextRound())
                        continueGame = true;
                    break;

                case 4:
                    if (AppComponents.getInstance().session.isWordMode())
                        continueGame = true;
                    break;

                case 5:
                    reloadRequested = true;
                    break;
            }

            // When the flow ends, the game's result code and data are passed unchanged to this
            // activity's caller.
            if (!gameActive) {
                exitRequested = true;
                setResult(resultCode, data);
                finish();
            } else {
                // When the flow continues, the transition animation is suppressed and, in loading
                // mode, the fab is hidden.
                overridePendingTransition(0, 0);

                if (loading && fab != null) {
                    fab.setVisibility(View.INVISIBLE);
                }
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess() {
        // When "startGame" is false, the activity reports RESULT_OK to its caller without
        // launching a game.
        boolean playFullGame = getIntent().getBooleanExtra("startGame", true);

        if (!playFullGame) {
            setResult(RESULT_OK);
            finish();
            return;
        }

        final Intent src = getIntent();
        final Intent intent = new Intent(this, GameActivity.class);
        // Only gType, scID and cID are copied, and always from this activity's own intent, not
        // from the session's current type.
        intent.putExtra("gType", src.getIntExtra("gType", GameType.GAMETYPE_INVALID.ordinal()));
        intent.putExtra("scID", src.getIntExtra("scID", -1));
        intent.putExtra("cID", src.getIntExtra("cID", -1));
        // Request code 4 is the one onActivityResult checks for.
        startActivityForResult(intent, 4);
        AppUtils.overrideRtlOpenTransition(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (exitRequested)
            return;

        final CategoryLoader2 loader2 = AppComponents.getInstance().loaders.categoryLoader;
        // Without a category loader or its inner loader, the activity finishes cancelled before
        // any layout is set.
        if (loader2 == null || loader2.loader == null) {
            exitRequested = true;
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        setContentView(R.layout.activity_game_ls);

        AppUtils.applyLocale(this);

        exitRequested = false;
        gameActive = true;
        continueGame = false;
        reloadRequested = false;
        loading = getIntent().getBooleanExtra("loading", false);
        loadingImage = null;

        fabLayout = findViewById(R.id.l_fab);

        if (loading) {
            loadingImage = findViewById(R.id.iv_play_loading);
            fab = findViewById(R.id.fab);
        } else {
            fabLayout.setVisibility(View.GONE);
        }

        // && binds tighter than ||, so the ad area is hidden when the screen is small or smaller
        // in portrait, or when the user has any purchase, or when the rules are accepted.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_SMALL
                && !AppUtils.isLandscape(this)
                || AppComponents.getInstance().preferences.hasAnyPurchase()
                || AppComponents.getInstance().preferences.isAcceptedRules()) {
            // Ads
            View container = findViewById(R.id.l_ads);
            container.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new Handler on the main thread runs the ResumeRunnable after 1000 ms in loading mode,
        // or on the next message-loop pass otherwise.
        new Handler().postDelayed(new ResumeRunnable(this), loading ? 1000 : 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppUtils.presentActivityAd(this);
        final AnimationDrawable drawable = (AnimationDrawable) AppUtils.getDrawableCompat(this, R.drawable.loading_anim);
        // The animation runs only in loading mode, where loadingImage was found. setOneShot(false)
        // makes it loop.
        if (drawable != null && loadingImage != null) {
            loadingImage.setVisibility(View.VISIBLE);
            loadingImage.setImageDrawable(drawable);
            drawable.setOneShot(false);
            drawable.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AppUtils.prepareActivityAd(this);
    }

    @Override
    public void onResult(int result) {
        // onFatalError shows its dialog with 2 as the last argument. Any dialog result here ends
        // the activity with result code 2.
        setResult(2);
        finish();
    }

    @Override
    public void onFatalError(Exception e) {
        MessageDialogFragment.show(this, MessageDialogFragment.MessageType.MDT_ERROR, getResources().getString(R.string.error_title),
                getResources().getString(R.string.error_game_message) + e.getCause(), 2);

        AppUtils.trackException(e, true);
    }

    @Override
    public void onUpdateProgress(int percentage, int valuePct) {
    }
}
