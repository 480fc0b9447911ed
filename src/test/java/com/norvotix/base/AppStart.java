package com.norvotix.base;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import stubserver.StubServer;
import com.norvotix.base.ui.components.TutorialLayout;

/**
 * The start: runs the program under Robolectric as Android would. Robolectric creates
 * FELApplication from the manifest; this launches the launcher activity (or the activity named by
 * -Dstart.activity), then each activity that the running one starts, hands results back when one
 * finishes, and writes each screen to target/screens/ as a PNG with its visible text beside it.
 * The stand-in servers run on this machine meanwhile. -Dstart.input="English|OK|..." plays the
 * user: each time the running screen waits, it touches the middle of the next view showing that
 * text (in the dialog on top, if one shows, or whose description it is), presses back for "back",
 * starts the app again for "restart", drags the first scrolling view up by a screen for "scroll",
 * and types the text after "=" into the first field. The host's media player plays each sound for
 * its length.
 * Only the start profile runs it (see README); it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    private final File dir = new File("target/screens");
    private int shot;
    private View prepared;
    /** The visible text of the screen last written. */
    private String seen;
    /** The activity on top, and the display's frame that its screen is drawn into. */
    private static Activity shown;
    private static Bitmap frame;

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        // Frames come with the clock, as the display's vsync does, rather than at once.
        ShadowChoreographer.setPaused(true);
        StubServer server = StubServer.start(new File("stubs/server-files"));
        // The host's media player plays each sound it is handed for as long as the sound lasts:
        // a WAV page at its offset in a pack, or a file.
        DataSource.setFileDescriptorTransform((fd, offset) -> "wav:" + millis(new FileInputStream(fd).getChannel(), offset));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis(source), 0));
        // The host's Download Manager (Robolectric's) does nothing: it is left out, so the app's own
        // fallback (FileDownload) carries a level pack from the server.
        ((ShadowContextImpl) Shadow.extract(RuntimeEnvironment.getApplication().getBaseContext()))
                .removeSystemService(Context.DOWNLOAD_SERVICE);
        // The host grants storage as Android does once the user has allowed it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String first = System.getProperty("start.activity", "com.norvotix.base.MainActivity");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        launch.setClassName("com.norvotix.finnish", first);
        Deque<String> input = new ArrayDeque<>();
        for (String step : System.getProperty("start.input", "").split("\\|")) {
            if (!step.isEmpty()) input.add(step);
        }
        Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        // activities started without a request code hand no result back, as on Android
        Set<Activity> noResult = new HashSet<>();
        stack.push(launch(launch));
        int waits = 0;
        for (int step = 0; step < 100 && !stack.isEmpty(); step++) {
            Activity top = stack.peek().get();
            shown = top;
            ShadowActivity shadow = shadowOf(top);
            if (waits == 0) capture(top);
            ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                System.out.println("start: " + top.getClass().getSimpleName() + " starts "
                        + next.intent.getComponent().getShortClassName() + " [" + next.requestCode + "]");
                ActivityController<? extends Activity> parent = stack.peek();
                parent.pause();
                stack.push(launch(next.intent));
                if (next.requestCode < 0) noResult.add(stack.peek().get());
                parent.stop();
            } else if (next != null) {
                // another app (a browser, the store) opens over this one; the user comes back
                System.out.println("start: " + top.getClass().getSimpleName() + " opens " + next.intent.getData() + " outside the app; the user comes back");
                stack.peek().pause().stop().restart().resume();
                idle();
            } else if (top.isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop();
                System.out.println("start: " + top.getClass().getSimpleName() + " finishes with " + shadow.getResultCode());
                done.pause();
                if (!stack.isEmpty()) {
                    // as on a device: the parent starts again, gets the result, then resumes
                    stack.peek().restart();
                    if (!noResult.contains(top)) shadowOf(stack.peek().get()).receiveResult(top.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                    shown = stack.peek().get();
                    stack.peek().resume();
                    idle();
                }
                done.stop().destroy();
            } else if (play(screen(top), false)) {
                idle();
            } else if (waits < 8 && (input.isEmpty() || !input.peek().matches("back|restart|scroll") && find(screen(top), input.peek()) == null)) {
                // The screen may still be loading in the background (a lesson's words), or show
                // its controls after a pause: give it time.
                waits++;
                idle();
                // a screen that moves on by itself (auto play, a timer) is watched while it does
                if (!text(screen(top)).equals(seen)) waits = 0;
                continue;
            } else if (!input.isEmpty()) {
                String tap = input.poll();
                System.out.println("start: the user taps \"" + tap + "\" on " + top.getClass().getSimpleName());
                if (tap.equals("back")) {
                    top.onBackPressed();
                } else if (tap.equals("restart")) {
                    // the app starts again over the same storage, as a new process: its screens
                    // are gone, the application is created anew and the launcher starts
                    stack.clear();
                    RuntimeEnvironment.getApplication().onCreate();
                    stack.push(launch(launch));
                } else if (tap.equals("scroll")) {
                    View view = scrolling(screen(top));
                    if (view != null) scroll(screen(top), view);
                    else System.out.println("start: nothing scrolls further on screen");
                } else if (tap.startsWith("=")) {
                    field(screen(top)).setText(tap.substring(1));
                } else {
                    View target = find(screen(top), tap);
                    if (target == null && play(screen(top), true)) {
                        // a video still playing ends first; the tap waits for the next screen
                        input.push(tap);
                        idle();
                        continue;
                    }
                    if (target == null) {
                        System.out.println("start: no \"" + tap + "\" on screen");
                        break;
                    }
                    touch(screen(top), target);
                }
                idle();
            } else if (play(screen(top), true)) {
                idle();
            } else {
                System.out.println("start: " + top.getClass().getSimpleName() + " waits for the user");
                break;
            }
            waits = 0;
        }
        server.stop();
    }

    private ActivityController<? extends Activity> launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        shown = controller.get();
        idle();
        return controller;
    }

    /**
     * Runs the main looper until the app's background work has had time to post back. Its clock
     * moves on with the frames (see start), so a screen that lays itself out again each frame
     * draws a frame at a time, as on a device.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            draw();
            Thread.sleep(25);
        }
    }

    /**
     * The display draws the windows on top each frame at the frame's time, which runs what drawing
     * drives (a pager's scroll, a view's animation).
     */
    private static void draw() {
        if (shown == null) return;
        View window = shown.getWindow().getDecorView();
        if (window.getWidth() == 0 || window.getHeight() == 0) return;
        if (frame == null || frame.getWidth() != window.getWidth() || frame.getHeight() != window.getHeight()) {
            frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        }
        for (View root : new View[] {window, screen(shown)}) {
            Object attached = ReflectionHelpers.getField(root, "mAttachInfo");
            if (attached == null) continue;
            ReflectionHelpers.setField(attached, "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(new Canvas(frame));
        }
    }

    /** Writes the activity's window and any dialog shown over it. */
    private void capture(Activity activity) throws Exception {
        String name = String.format("%02d-%s", ++shot, activity.getClass().getSimpleName());
        write(activity.getWindow().getDecorView(), name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            write(dialog.getWindow().getDecorView(), name + "-dialog");
        }
        seen = text(screen(activity));
    }

    private static String text(View root) {
        StringWriter out = new StringWriter();
        texts(root, new PrintWriter(out));
        return out.toString();
    }

    private void write(View root, String name) throws Exception {
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter text = new PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
            texts(root, text);
        }
        System.out.println("start: wrote target/screens/" + name + ".png");
    }

    /** A tap as the device gives it: down and up at the middle of the view, handed to the window's root. */
    static void touch(View root, View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * A finger's drag up the scrolling view by its height, moving on the clock, that rests before it
     * lifts (so the view does not fling on): the content moves down one screen.
     */
    private static void scroll(View root, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() - 1;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x, y - view.getHeight() * i / 10f, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, x, y - view.getHeight(), 0));
    }

    /** The first view that scrolls down, depth first. */
    private static View scrolling(View view) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.canScrollVertically(1)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = scrolling(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** How long a sound plays: a WAV file's, or one sound's from the transform above. */
    private static int millis(DataSource source) {
        String name = ReflectionHelpers.getField(source, "dataSource");
        if (name.startsWith("wav:")) return Integer.parseInt(name.substring(4));
        try (FileInputStream in = new FileInputStream(Uri.parse(name).getPath())) {
            return millis(in.getChannel(), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A WAV's length from its header at offset: the data's size over its bytes per second. */
    private static int millis(FileChannel in, long offset) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        try {
            in.read(header, offset);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return (int) (header.getInt(40) * 1000L / header.getInt(28));
    }

    /** The dialog on top, if one shows, else the activity's window. */
    private static View screen(Activity top) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
    }

    /**
     * The host: a tutorial spotlight ends; and the media player: a video on screen gets ready, and
     * plays to its end once nothing else is left to do.
     */
    private boolean play(View view, boolean toEnd) {
        // Robolectric runs a view animation to its end but, unlike Android, calls no onAnimationEnd.
        if (view instanceof TutorialLayout && ((TutorialLayout) view).isAnimating() && view.getAnimation() == null) {
            ((TutorialLayout) view).onAnimationEnd();
            return true;
        }
        if (view instanceof VideoView) {
            ShadowVideoView video = shadowOf((VideoView) view);
            if (!toEnd && view != prepared && video.getOnPreparedListener() != null) {
                prepared = view;
                video.getOnPreparedListener().onPrepared(null);
                return true;
            }
            if (toEnd && video.getOnCompletionListener() != null) {
                System.out.println("start: the video plays to its end");
                video.getOnCompletionListener().onCompletion(null);
                return true;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (play(((ViewGroup) view).getChildAt(i), toEnd)) return true;
            }
        }
        return false;
    }

    /** The first visible view showing text, or labelled with it, depth first; one that takes a tap first. */
    private static View find(View view, String text) {
        View found = find(view, text, true);
        return found != null ? found : find(view, text, false);
    }

    private static View find(View view, String text, boolean tappable) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if ((view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || view.getContentDescription() != null && text.contentEquals(view.getContentDescription()))
                && (!tappable || tappable(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, tappable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the view or a parent of it takes a click. */
    private static boolean tappable(View view) {
        for (View at = view; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.isClickable()) return true;
        }
        return false;
    }

    /** The first field to type in, depth first. */
    private static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void texts(View view, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
