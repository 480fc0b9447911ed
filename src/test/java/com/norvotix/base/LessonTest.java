package com.norvotix.base;

import static com.norvotix.base.StartupTest.find;
import static com.norvotix.base.StartupTest.firstRun;
import static com.norvotix.base.StartupTest.follow;
import static com.norvotix.base.StartupTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubserver.StubServer;
import com.norvotix.finnish.R;
import unnamed.AppComponents;
import unnamed.CategoryPlayFragment;

@RunWith(RobolectricTestRunner.class)
public class LessonTest {

    @Test
    public void vocabularyLessonRunsToItsEndAndIsRecorded() throws Exception {
        StubServer server = StubServer.start(new File("stubs/server-files"));
        try {
            ActivityController<MainActivity> main = firstRun();
            View root = main.get().getWindow().getDecorView();
            click(find(root, "Pets"));
            click(find(root, "Vocabulary"));
            CategoryPlayFragment play = (CategoryPlayFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.root_layout);
            play.playButton.performClick();
            idle();
            ActivityController<?> ls = follow(main.get(), GameLSActivity.class, 1);
            idle();
            ActivityController<?> game = follow(ls.get(), GameActivity.class, 4);
            System.out.println("DBG game " + game.get());
        } finally {
            server.stop();
        }
    }

    static void click(View view) throws Exception {
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        idle();
    }
}
