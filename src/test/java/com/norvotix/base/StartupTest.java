package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;
import com.norvotix.finnish.R;
import unnamed.AppComponents;
import unnamed.CategoryPlayFragment;
import unnamed.SnapshotEntry;
import unnamed.VideoTutorialDialog;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void firstRunGoesThroughLanguageAgeLoadingAndVideoBackToMain() throws Exception {
        StubServer server = StubServer.start(new File("stubs/server-files"));
        try {
            ActivityController<MainActivity> main = firstRun();
            assertTrue(AppComponents.getInstance().preferences.prefs.getBoolean("ivid", false));
            assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.root_layout) instanceof CategoryPlayFragment);
        } finally {
            server.stop();
        }
    }

    /**
     * The first run as a user makes it, from the launcher to the main screen with its strips; other
     * tests start from here. The stand-in server must run.
     */
    static ActivityController<MainActivity> firstRun() throws Exception {
        ShadowChoreographer.setPaused(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ActivityController<?> one = follow(main.get(), PhaseOneLSActivity.class, 3);
        tap("English");
        tap("OK");
        tap("No, 13 or older");
        ActivityController<?> two = follow(one.get(), PhaseTwoLSActivity.class, 2);
        ActivityController<?> video = follow(two.get(), VideoActivity.class, 19);

        // The categories come from FELData.db: the top ones plus the app's review category.
        List<String> names = new ArrayList<>();
        for (SnapshotEntry e : AppComponents.getInstance().loaders.categoryLoader.loader.dataSource.topCategories) {
            names.add(e.description);
        }
        assertTrue(names.toString(), names.contains("Animals") && names.contains("Food"));

        // The video plays to its end and each screen hands OK back down to MainActivity.
        VideoTutorialDialog dialog = (VideoTutorialDialog) ((FragmentActivity) video.get())
                .getSupportFragmentManager().findFragmentByTag("vtf");
        shadowOf(dialog.videoView).getOnCompletionListener().onCompletion(null);
        idle();
        back(video, two);
        back(two, one);
        back(one, main);
        return main;
    }

    /** Asserts that the activity started the next screen with the request code, and starts it. */
    static ActivityController<?> follow(Activity from, Class<? extends Activity> type, int request) throws Exception {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(type.getSimpleName() + " not started", next);
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        assertEquals(request, next.requestCode);
        ActivityController<?> started = Robolectric.buildActivity(type, next.intent).setup();
        idle();
        return started;
    }

    /** The finished child's result OK reaches the parent, as Android hands it back. */
    static void back(ActivityController<?> child, ActivityController<?> parent) throws Exception {
        assertTrue(child.get().getClass().getSimpleName(), child.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(child.get()).getResultCode());
        shadowOf(parent.get()).receiveResult(child.get().getIntent(), Activity.RESULT_OK, shadowOf(child.get()).getResultIntent());
        idle();
    }

    /** Taps the view showing the text in the dialog on top. */
    static void tap(String text) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The app's loaders run on real threads: the looper runs while they post back. */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
    }
}
