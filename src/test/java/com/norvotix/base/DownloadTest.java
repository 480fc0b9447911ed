/*
 * Robolectric tests that the level-two pack is fetched from a local StubServer when
 * PhaseTwoLSActivity runs again at difficulty 2, and that a pack missing on the server leaves an
 * error fragment up to retry. Both tests go through restartAtLevelTwo, which does the first run,
 * removes the download system service, stores difficulty 2, restarts phase two, confirms the
 * download dialog and idles. The tests then check the files in the app's external files directory
 * and the state held by AppComponents. Each test starts its own server and stops it in finally, so
 * a failed assertion does not leave it running.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import stubserver.StubServer;
import com.norvotix.finnish.R;
import unnamed.AppComponents;

/**
 * A level pack downloads once PhaseTwo runs again at a difficulty whose pack is missing. The host
 * has no system Download Manager (as Robolectric's does nothing), so FileDownload's fallback
 * carries it from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Emptied after each test; it holds the copy of the server files that lacks one image.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Downloaded pack files land here, under idata for images and sdata for sounds.
     */
    private final File media = RuntimeEnvironment.getApplication().getExternalFilesDir(null);

    @Test
    public void levelTwoPackDownloadsWhenPhaseTwoRunsAgain() throws Exception {
        StubServer server = StubServer.start(new File("stubs/server-files"));
        try {
            ActivityController<?> two = restartAtLevelTwo();
            // More than 4 MiB (0x400000 bytes) shows that the whole file arrived, not an empty or
            // cut-off one.
            assertTrue(new File(media, "idata/data2_3.jpg").length() > 0x400000);
            assertTrue(new File(media, "sdata/data2_2.mp3").length() > 0x400000);
            assertTrue(AppComponents.getInstance().resourceLoader.getResult().isLevelAvailable(2));
            assertEquals(2, AppComponents.getInstance().preferences.getDifficulty());
            // PhaseTwo closes itself with RESULT_OK once the pack is in place.
            assertTrue(two.get().isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(two.get()).getResultCode());
        } finally {
            server.stop();
        }
    }

    @Test
    public void packMissingOnTheServerShowsTheErrorToRetry() throws Exception {
        // The server tree is copied file by file, so one file can be left out.
        Path root = new File("stubs/server-files").toPath();
        try (Stream<Path> files = Files.walk(root)) {
            // Casting the method reference to Iterable lets a for-each walk the stream, which
            // try-with-resources then closes.
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = temp.getRoot().toPath().resolve(root.relativize(file).toString());
                // Path.endsWith compares whole name elements, so only the image under Images is
                // skipped.
                if (Files.isDirectory(file)) Files.createDirectories(copy);
                else if (!file.endsWith("Images/data2_3.jpg")) Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Rooted at the copy, the server has no data2_3.jpg, so that request fails.
        StubServer server = StubServer.start(temp.getRoot());
        try {
            ActivityController<?> two = restartAtLevelTwo();
            FragmentManager fragments = ((FragmentActivity) two.get()).getSupportFragmentManager();
            assertNotNull(fragments.findFragmentByTag("MDFragment"));
            assertFalse(two.get().isFinishing());
            // A failed download writes nothing in place of the file.
            assertFalse(new File(media, "idata/data2_3.jpg").exists());
            // The stored difficulty stays at 2 even though the download failed.
            assertEquals(2, AppComponents.getInstance().preferences.getDifficulty());
        } finally {
            server.stop();
        }
    }

    /** First run (which downloads nothing), then level 2 stored and PhaseTwo run again; confirms the download. */
    private ActivityController<?> restartAtLevelTwo() throws Exception {
        // These two checks prove the starting state, so the later checks can only pass through the
        // download.
        ActivityController<MainActivity> main = StartupTest.firstRun();
        assertEquals(1, AppComponents.getInstance().preferences.getDifficulty());
        assertFalse(new File(media, "idata/data2_3.jpg").exists());
        ((ShadowContextImpl) Shadow.extract(RuntimeEnvironment.getApplication().getBaseContext()))
                .removeSystemService(Context.DOWNLOAD_SERVICE);
        // Stored before the restart so that PhaseTwo sees level 2 and its missing pack.
        AppComponents.getInstance().preferences.setDifficulty(2);
        main.get().restartPhaseTwo();
        ActivityController<?> two = StartupTest.follow(main.get(), PhaseTwoLSActivity.class, 2);
        ((FragmentActivity) two.get()).getSupportFragmentManager().findFragmentByTag("DownloadDialogFragment")
                .getView().findViewById(R.id.b_dialog_ok).performClick();
        // Five rounds give the fallback download and its callbacks time to finish before the
        // checks.
        for (int i = 0; i < 5; i++) StartupTest.idle();
        return two;
    }
}
