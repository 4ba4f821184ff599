/*
 * Tests the LocalNotification plug-in by calling it through the host and then reading what
 * Robolectric recorded: scheduled alarms from the shadow AlarmManager and posted notifications
 * from the shadow NotificationManager. Each test gets a fresh Host from HostTest, so alarms and
 * notifications start empty. Alarms are told apart by the "id" extra saved in their PendingIntent,
 * which carries the userdata id or a generated one.
 */
package org.maifagame.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class NotificationTest extends HostTest {
    /**
     * The shadow keeps the alarms the activity scheduled, so the tests can inspect them without
     * any real system scheduling.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * A missing "id" extra reads as -1. Sorting makes the comparisons independent of scheduling
     * order.
     */
    private List<Integer> alarmIds() {
        return alarms().getScheduledAlarms().stream()
                .map(a -> shadowOf(a.operation).getSavedIntent().getIntExtra("id", -1)).sorted()
                .collect(Collectors.toList());
    }

    @Test
    public void localNotificationSetsARepeatingAlarm() throws Exception {
        // Taken before the call so the trigger time can be checked: interval 60 is expected as now
        // + 60000 ms, so the interval is in seconds, and 5000 ms covers the time the call takes.
        long now = System.currentTimeMillis();
        call("LocalNotification", "localNotification",
                "{\"text\":\"Energy full\",\"interval\":60,\"repeat\":\"hour\",\"userdata\":{\"id\":5}}");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
        assertTrue(Math.abs(alarm.triggerAtTime - now - 60000) < 5000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // The JSON gives no title, so the plug-in is expected to supply this one itself.
        assertEquals("Maifa Game", intent.getStringExtra("title"));
        assertEquals("Energy full", intent.getStringExtra("message"));
        assertEquals(5, intent.getIntExtra("id", 0));
    }

    @Test
    public void localNotificationsStopAtABadEntryAndRemoveCancels() throws Exception {
        // The fourth entry is a bare string rather than an object, and "d" after it is expected
        // not to be scheduled, so processing stops at the bad entry instead of skipping it.
        call("LocalNotification", "localNotifications", "{\"data\":[{\"text\":\"a\",\"interval\":10,\"userdata\":{\"id\":1}},"
                + "{\"text\":\"b\",\"interval\":10,\"userdata\":{\"id\":2}},{\"text\":\"c\",\"interval\":10,\"userdata\":{\"id\":3}},"
                + "\"bad\",{\"text\":\"d\",\"interval\":10,\"userdata\":{\"id\":4}}]}");
        assertEquals(List.of(1, 2, 3), alarmIds());
        call("LocalNotification", "removeNotificationWithUserData", "{\"id\":2}");
        assertEquals(List.of(1, 3), alarmIds());
        // The plural form takes its userdata objects under "data" and cancels each one.
        call("LocalNotification", "removeNotificationsWithUserData", "{\"data\":[{\"id\":1},{\"id\":3}]}");
        assertEquals(List.of(), alarmIds());
    }

    @Test
    public void generatedIdsSkipSetAlarmsAndClearSweepsThem() throws Exception {
        // Id 1 is taken by explicit userdata, so the two calls without userdata are expected to
        // get 0 and then 2, skipping the id already in use.
        call("LocalNotification", "localNotification", "{\"text\":\"own\",\"interval\":10,\"userdata\":{\"id\":1}}");
        call("LocalNotification", "localNotification", "{\"text\":\"a\",\"interval\":10}");
        call("LocalNotification", "localNotification", "{\"text\":\"b\",\"interval\":10}");
        // Posted directly, not through the plug-in, yet the final count of 0 expects
        // clearLocalNotification to remove it as well.
        notifications().notify(9, new Notification());
        assertEquals(List.of(0, 1, 2), alarmIds());
        call("LocalNotification", "clearLocalNotification", "{}");
        assertEquals(List.of(), alarmIds());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void alarmShowsTheNotificationUnlessTheGameIsInFront() throws Exception {
        call("LocalNotification", "localNotification", "{\"text\":\"Come back\",\"interval\":1,\"userdata\":{\"id\":4}}");
        PendingIntent alarm = alarms().getNextScheduledAlarm().operation;
        // Sending the PendingIntent and idling the main looper runs the alarm's handling, while
        // the activity is still in front.
        alarm.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications()).size());
        // Once the activity is paused, the same alarm is expected to post a notification whose id
        // is the userdata id 4.
        host.controller.pause();
        alarm.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(notifications()).getNotification(4);
        assertEquals("Maifa Game", shadowOf(shown).getContentTitle());
        assertEquals("Come back", shadowOf(shown).getContentText());
    }
}
