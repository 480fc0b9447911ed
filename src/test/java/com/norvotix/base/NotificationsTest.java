/*
 * Drives the word notification end to end under Robolectric, against a stub server and a first-run
 * app. The first test turns the Settings switch off and on and checks the day-ahead RTC alarm. It
 * then fires that alarm, reads the posted notification's tap intent and sends it back into the
 * running MainActivity, following GameLS and then Game to the notified word. The second test fires
 * fourteen alarms in a row, moving the clock to each one. It checks the gap between alarms and
 * that scheduling ends with the opt-out flag set.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import stubserver.StubServer;
import com.norvotix.finnish.R;
import unnamed.AppComponents;
import unnamed.GameData;
import unnamed.SessionHolder;
import unnamed.VocabFragment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow exposes the alarms the app schedules and lets the test fire them by hand instead
     * of waiting on real time.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void switchSetsTheAlarmWhoseWordNotificationOpensALessonForTheWord() throws Exception {
        // Stopped in the finally block, so a failing assertion still releases the server before
        // the next test starts one.
        StubServer server = StubServer.start(new File("stubs/server-files"));
        try {
            ActivityController<MainActivity> main = StartupTest.firstRun();
            main.get().onIndexChanged(1); // the drawer's Settings item
            ActivityController<?> settings = StartupTest.follow(main.get(), SettingsActivity.class, 5);
            SwitchCompat on = settings.get().findViewById(R.id.switch_notification);
            // Notifications are expected to be on after a first run, so the first click turns them
            // off.
            assertTrue(on.isChecked());
            on.performClick();
            // Turning the switch off must cancel the pending alarm, not just mark it disabled.
            assertNull(alarms.peekNextScheduledAlarm());
            on.performClick();
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            assertEquals(AlarmManager.RTC, alarm.type);
            // The one-minute tolerance covers the time the test itself takes between scheduling
            // and this read.
            assertEquals(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, alarm.triggerAtTime, 60000);

            // Android fires the alarm: the receiver posts a word of FELData.db and sets the next.
            alarms.fireAlarm(alarm);
            // Lets the receiver's posted work run before the notification is read.
            StartupTest.idle();
            Notification notice = shadowOf(notices).getNotification(1);
            assertNotNull(notice);
            Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
            // A -1 default makes a missing extra fail the checks below instead of passing
            // silently.
            int wid = tap.getIntExtra("wid", -1);
            assertEquals(8, tap.getIntExtra("rid", -1));
            // The notification title is the failure message, so a failure shows which word was
            // posted.
            assertTrue(notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString(), wid > 1000);
            assertNotNull(alarms.peekNextScheduledAlarm());

            // Tapping it brings MainActivity to the top with the intent, which opens the lesson.
            notice.contentIntent.send();
            // Hands the intent started by the tap to the existing MainActivity rather than
            // creating a new one, as bringing it to the top does.
            main.newIntent(shadowOf(app).getNextStartedActivity());
            // Opening the lesson from the tap must also clear notification 1.
            assertNull(shadowOf(notices).getNotification(1));
            ActivityController<?> game = StartupTest.follow(main.get(), GameLSActivity.class, 1);
            assertEquals(wid, game.get().getIntent().getIntExtra("fwID", -1));
            SessionHolder session = AppComponents.getInstance().session;
            assertEquals(GameData.GameType.GAMETYPE_VOCABULARY, session.gameType);
            assertEquals(tap.getIntExtra("sid", -1), session.scId);
            assertEquals(wid, session.wordId);
            assertFalse(game.get().isFinishing());
            // The words load on the app's threads before GameLS starts the game: its first page is the notified word.
            for (int i = 0; i < 20 && shadowOf(game.get()).peekNextStartedActivityForResult().requestCode != 4; i++) StartupTest.idle();
            StartupTest.follow(game.get(), GameActivity.class, 4);
            assertEquals(wid, ((VocabFragment) session.lesson.getPage(0)).controller.itemAt(0).key);
        } finally {
            server.stop();
        }
    }

    @Test
    public void alarmsGoWeeklyAfterSevenAndStopAtFourteen() throws Exception {
        // Starts the schedule directly, without going through the Settings screen.
        AppComponents.getInstance().notifications.reschedule();
        for (int sent = 0; sent < 14; sent++) {
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            assertNotNull("after " + sent, alarm);
            long wait = alarm.triggerAtTime - System.currentTimeMillis();
            // One-hour tolerance: sends 0 to 6 expect one day; sends 7 to 13 expect seven days,
            // for example about 604800000 ms after the seventh send.
            assertEquals("after " + sent, sent < 7 ? AlarmManager.INTERVAL_DAY : 7 * AlarmManager.INTERVAL_DAY, wait, 3600000);
            // The clock reaches the alarm, which Android delivers a little later.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait + 60000));
            // Fires after the clock has passed the trigger time, so the receiver computes the next
            // alarm from a later "now".
            alarms.fireAlarm(alarm);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the fourteenth send no alarm remains and the preferences record the opt-out.
        assertNull(alarms.peekNextScheduledAlarm());
        assertTrue(AppComponents.getInstance().preferences.isNotificationOptedOut());
    }
}
