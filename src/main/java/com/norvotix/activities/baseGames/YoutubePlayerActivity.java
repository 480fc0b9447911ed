/*
 * Plays one video, named by the "url" intent extra, in the ytPlayer view and shows the
 * "subcategory" extra as the title. The screen closes on the back button, on the back key, or when
 * the player listener's d or f fires. onCreate stamps startTime and runs initPlayer, which stores
 * the player it receives in youTubePlayer. onPause keeps the player's b() value in savedPosition,
 * and onResume runs initPlayer again so the video restarts from there. onDestroy saves progress
 * for the category and subcategory only after a long enough stay, then posts a refresh event.
 */
package com.norvotix.activities.baseGames;

import ui.ClickHandler;
import ui.CacheWarmer;
import ui.ProgressTracker;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.norvotix.activities.Application;
import com.norvotix.finnish.R;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.android.youtube.player.a_2;
import com.google.android.youtube.player.b_2;
import com.google.firebase.perf.metrics.Trace;

import events.RefreshEvent;
import fragments.CacheStats;

public class YoutubePlayerActivity extends a_2 {
    /**
     * Read from the extras in onCreate (getInt gives 0 when the key is absent) and handed to
     * ProgressTracker in onDestroy.
     */
    public int categoryId;
    public int subcategoryId;

    /**
     * Set in onCreate; onDestroy measures the stay from this value.
     */
    public long startTime = 0;

    /**
     * Null until the setup callback delivers a player; onPause, onResume, onStop and onDestroy all
     * check it before use.
     */
    public b_2 youTubePlayer;
    /**
     * Filled from b() in onPause and passed to g together with the link, so a repeated setup
     * resumes from it; 0 on the first setup.
     */
    public int savedPosition = 0;

    // The player key is put together from several parts
    public final String getApiKey() {
        CacheWarmer cacheWarmer = new CacheWarmer();
        CacheStats cacheStats = new CacheStats();
        return cacheWarmer.getKeyStart() + cacheStats.getKeyMiddle() + "0mw";
    }

    public final void initPlayer() {
        // Requires an extras Bundle: a missing Bundle throws here, and a missing "url" entry
        // throws later at the replace call inside the callback.
        String url = getIntent().getExtras().getString("url");
        YouTubePlayerView playerView = findViewById(R.id.ytPlayer);

        // Only the second callback method acts: b receives the player and configures it, while a
        // just reads its arguments.
        playerView.v(getApiKey(), new b_2.b_3() {
            @Override
            public void a(b_2.f_2 provider, df.b_2 result) {
                result.toString();
                provider.toString();
            }

            @Override
            public void b(b_2.f_2 provider, b_2 player, boolean wasRestored) {
                // A null player leaves youTubePlayer untouched, so the lifecycle methods keep
                // behaving as before the callback.
                if (null == player) return;
                youTubePlayer = player;

                // Strips the short-link prefix, so the prefix followed by "abc123" yields
                // "abc123"; a URL in any other form passes through unchanged.
                String link = url.replace("https://youtu.be/", "");

                player.g(link, savedPosition);
                player.e(b_2.e_2.MINIMAL);
                player.d(false);
                player.u();

                // Of this listener only d and f do anything, and both close the activity.
                player.c(new b_2.d_2() {
                    @Override
                    public void a() {

                    }

                    @Override
                    public void b(String s) {

                    }

                    @Override
                    public void c() {

                    }

                    @Override
                    public void d() {
                        finish();
                    }

                    @Override
                    public void e() {

                    }

                    @Override
                    public void f(b_2.a_2 errorReason) {
                        finish();
                    }
                });

                player.f(new b_2.c_2() {
                    @Override
                    public void a(boolean b) {

                    }

                    @Override
                    public void b() {
                        String tmp = "onPaused: " + player.b();
                    }

                    @Override
                    public void c() {

                    }

                    @Override
                    public void d() {
                        String tmp = "onStopped: " + player.b();
                    }

                    @Override
                    public void e(int i) {
                        String tmp = "onSeekTo: " + player.b();
                    }
                });
            }
        });

        // The back key is acted on only when released, and it is consumed; every other key returns
        // false so normal handling continues.
        playerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The trace is stopped at the end of onCreate, so it covers layout, extras and player
        // setup.
        Trace myTrace = hj.c_2.f("MainActivity");
        super.onCreate(savedInstanceState);

        startTime = AppUtils.currentTimeMillis();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        setContentView(R.layout.activity_youtube_player_layout);

        categoryId = getIntent().getExtras().getInt("categoryID");
        subcategoryId = getIntent().getExtras().getInt("subcategoryID");
        String subcategory = getIntent().getExtras().getString("subcategory");

        TextViewCustom title = findViewById(R.id.title_selected);
        title.setText(subcategory);

        View backBtn = findViewById(R.id.backBtn);
        // The callback closes the screen; its false result is returned to ClickHandler.
        new ClickHandler(backBtn, true).setOnClickCallback(new ClickHandler.ClickCallback() {
            @Override
            public boolean onClick(View v) {
                finish();
                return false;
            }
        });

        initPlayer();
        myTrace.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (youTubePlayer != null)
            youTubePlayer.a();

        // Progress only counts once the player stayed open for at least 20 seconds
        if ((AppUtils.currentTimeMillis() - startTime) < 20000) return;

        ProgressTracker progressTracker = new ProgressTracker();
        progressTracker.saveProgress(this, categoryId, subcategoryId, true);

        // This Handler is created on the main thread, so RefreshEvent(105) is handed to
        // ip.c_2.c().l about 200 ms after the progress is saved.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ip.c_2.c().l(new RefreshEvent(105));
            }
        }, 200);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (youTubePlayer != null) {
            // Kept so the next initPlayer call starts the video at this value.
            savedPosition = youTubePlayer.b();
        }
    }

    @Override
    public void onResume() {
        // Done before super.onResume; InAppNotificationService compares the registered class name
        // against a list that includes this activity, and holds notifications back while it
        // matches.
        Application application = (Application) getApplication();
        if (application != null)
            application.setMainActivityClass(getClass());
        // Setup is repeated only once a player has been received; onCreate starts the first setup.
        if (youTubePlayer != null) {
            initPlayer();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        if (youTubePlayer != null) {
            youTubePlayer.a();
        }
        super.onStop();
    }
}
