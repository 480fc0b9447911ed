package com.norvotix.base;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import stubserver.StubServer;
import com.norvotix.base.ui.components.TutorialLayout;

/**
 * The start: runs the program under Robolectric as Android would. Robolectric creates
 * FELApplication from the manifest; this launches the launcher activity (or the activity named by
 * -Dstart.activity), then each activity that the running one starts, hands results back when one
 * finishes, and writes each screen to target/screens/ as a PNG with its visible text beside it.
 * The stand-in servers run on this machine meanwhile. -Dstart.input="English|OK|..." plays the
 * user: each time the running screen waits, it taps the next view showing that text (in the
 * dialog on top, if one shows, or whose description it is), presses back for "back", starts the
 * app again for "restart", and types the text after "=" into the first field.
 * Only the start profile runs it (see README); it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    private final File dir = new File("target/screens");
    private int shot;
    private View prepared;

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        // Frames come with the clock, as the display's vsync does, rather than at once.
        ShadowChoreographer.setPaused(true);
        StubServer server = StubServer.start(new File("stubs/server-files"));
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
            } else if (top.isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop();
                System.out.println("start: " + top.getClass().getSimpleName() + " finishes with " + shadow.getResultCode());
                done.pause();
                if (!stack.isEmpty()) {
                    if (!noResult.contains(top)) shadowOf(stack.peek().get()).receiveResult(top.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                    stack.peek().restart().resume();
                    idle();
                }
                done.stop().destroy();
            } else if (play(screen(top), false)) {
                idle();
            } else if (waits < 8 && (input.isEmpty() || !input.peek().matches("back|restart") && find(screen(top), input.peek()) == null)) {
                // The screen may still be loading in the background (a lesson's words), or show
                // its controls after a pause: give it time.
                waits++;
                idle();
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
                    while (!target.isClickable() && target.getParent() instanceof View
                            && !(target.getParent() instanceof AdapterView)) {
                        target = (View) target.getParent();
                    }
                    if (target.getParent() instanceof AdapterView) {
                        // a list row is tapped as the list hands it on
                        AdapterView<?> list = (AdapterView<?>) target.getParent();
                        int position = list.getPositionForView(target);
                        list.performItemClick(target, position, list.getItemIdAtPosition(position));
                    } else {
                        target.performClick();
                    }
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
            Thread.sleep(25);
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

    /** The first visible view showing text, or labelled with it, depth first. */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || view.getContentDescription() != null && text.contentEquals(view.getContentDescription())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
