/*
 * Schedules local notifications as AlarmManager broadcasts to AlarmReceiver, and cancels them
 * again. Requests arrive as JSON, and single or batched adds run on the UI thread. Each entry
 * becomes an alarm whose request code is the notification id: either the caller's userdata id or
 * one taken from a shared counter. Removals rebuild a matching PendingIntent by id and cancel its
 * alarm, while a full clear also removes shown notifications and resets the counter. The static
 * isActive flag, toggled by onResume and onPause, lets AlarmReceiver skip notifications while the
 * app is in the foreground.
 */
package com.brasafen.plugin.notifiacation;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.brasafen.plugins.PluginListener;
import org.brasafen.plugins.PluginPushListener;

public class LocalNotification extends PluginListener implements PluginPushListener {

    public static String TAG = "LocalNotification";
    /**
     * Static so AlarmReceiver can read it without an instance; it is false until the first
     * onResume.
     */
    public static boolean isActive;

    private final int INIT_ID = -1;
    /**
     * Holds the last generated id, and -1 means none yet. incrementAndGet gives 0 first, then 1, 2
     * and so on.
     */
    private final AtomicInteger idCounter = new AtomicInteger(INIT_ID);

    @Override
    public void onResume() {
        isActive = true;
    }

    @Override
    public void onPause() {
        isActive = false;
    }

    @Override
    public void localNotification(final JSONObject params) {
        // The add runs later on the UI thread, so JSON errors are only logged there and never
        // reach the caller.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addNotification(params);
            }
        });
    }

    @Override
    public void localNotifications(final JSONObject params) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A bad entry throws out of the loop, so entries before it stay scheduled and
                    // the rest are skipped. A missing data key schedules nothing.
                    JSONArray arrList = params.getJSONArray("data");
                    for (int i=0; i < arrList.length(); i++){
                        JSONObject notiData = arrList.getJSONObject(i);
                        addNotification(notiData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     *  Example DATA TO CANCEL:
     *  js 部分 {
     *       "id": 1,
     *   }
     */
    @Override
    public void removeNotificationWithUserData(JSONObject params) {
        try {
            // A missing or non-numeric id is logged, and nothing is cancelled.
            int  id = params.getInt("id");
            removeNotificationWithId(id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeNotificationsWithUserData(JSONObject params) {
        try {
            JSONArray arrList = params.getJSONArray("data");
            for (int i = 0; i < arrList.length(); i++) {
                JSONObject notificationObj = arrList.getJSONObject(i);
                // The same stop-at-first-error rule applies here: ids before a bad entry are
                // cancelled, and later ones are not.
                int id = notificationObj.getInt("id");
                removeNotificationWithId(id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void clearLocalNotification(JSONObject params) {
        NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes notifications already shown; the alarm sweep below stops the ones not
        // yet fired.
        notificationManager.cancelAll();

        // With no generated ids, alarms 0 to 499 are swept. Otherwise the sweep runs from 0 up to
        // the counter value, the last generated id. The counter is then reset to 0, so generated ids
        // start again from 1.
        int beganId = 0;
        int endId = 0;
        if(idCounter.get()==INIT_ID){
            beganId = 0;
            endId = 500;
            idCounter.set(beganId);
        }else{
            beganId = 0;
            // A counter of 3 gives endId 4, so ids 0 to 3 are cancelled; a caller's own id above 3
            // is left scheduled.
            endId = idCounter.get() + 1;
            idCounter.set(beganId);
        }

        Log.w(TAG,"began:"+endId+">>>"+System.currentTimeMillis());
        for (int i = beganId; i < endId; i++) {
            removeNotificationWithId(i);
        }
        Log.w(TAG,"end:"+System.currentTimeMillis());
    }


    private void addNotification(JSONObject info) {
        try {
            String repeatInterval = "";
            // Without repeat, the empty string makes startAlarm set a one-shot alarm.
            if (info.has("repeat")) {
                repeatInterval = info.getString("repeat");
            }

            // An id of 0 tells startAlarm to generate an id, and a userdata id of 0 is treated the
            // same way.
            int id = 0;
            if (info.has("userdata")) {
                JSONObject userData = info.getJSONObject("userdata");
                id = userData.getInt("id");
            }
            // text and interval are required; if either is missing, the exception is logged and no
            // alarm is set. The title is always the app label.
            startAlarm(getAppName(), info.getString("text"), info.getInt("interval"), repeatInterval, id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean removeNotificationWithId(int id) {
        Intent intent = new Intent(mActivity, AlarmReceiver.class);
        // FLAG_NO_CREATE returns null instead of creating an intent, so only an id with a matching
        // PendingIntent is cancelled. Matching uses the request code and the intent's target
        // class, not its extras, so this bare intent matches one built in startAlarm.
        PendingIntent sender = PendingIntent.getBroadcast(mActivity, id, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (sender != null) {
            AlarmManager alarm = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(sender);
            return true;
        } else {
            return false;
        }
    }

    public String getAppName() {
        // The title comes from the string resource named by the application's label.
        int stringId = mContext.getApplicationInfo().labelRes;
        return mContext.getString(stringId);
    }

    private int getID() {
        return idCounter.incrementAndGet();
    }


    private void startAlarm(String title, String text, int interval, String repeat, int id) {
        Log.i(TAG, "startAlarm..." + title + "  " + text + "   " + interval);
        AlarmManager am = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mActivity, AlarmReceiver.class);

        // An id of 0 means auto-assign from the counter. Ids that still have an alarm, such as a
        // caller's own id, are skipped, so a generated id never replaces another alarm.
        if (id == 0) {
            do {
                id = getID();
            } while (PendingIntent.getBroadcast(mActivity, id, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null);
        }
        // Extras are attached after the probe and play no part in PendingIntent matching.
        // AlarmReceiver reads title, message and id.
        intent.putExtra("title", title);
        intent.putExtra("message", text);
        intent.putExtra("id", id);
        intent.putExtra("class", mActivity.getLocalClassName());

        // FLAG_UPDATE_CURRENT puts the new extras into an existing PendingIntent with this id, so
        // reusing an id replaces that alarm's text and time.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        PendingIntent sender = PendingIntent.getBroadcast(mActivity, id, intent, flags);
        Calendar calendar = Calendar.getInstance();
        // interval counts seconds from now, so 3600 first fires one hour after scheduling.
        calendar.add(Calendar.SECOND, interval);

        if (repeat.isEmpty()) {
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        } else {
            long intervalMillis = 0;
            // Each repeat name maps to a period in milliseconds; "weekday" repeats every seven
            // days.
            if (repeat.equals("day")) {
                intervalMillis = AlarmManager.INTERVAL_DAY;
            } else if (repeat.equals("hour")) {
                intervalMillis = AlarmManager.INTERVAL_HOUR;
            } else if (repeat.equals("minute")) {
                intervalMillis = 60 * 1000;
            } else if (repeat.equals("second")) {
                intervalMillis = 1000;
            } else if (repeat.equals("weekday")) {
                intervalMillis = AlarmManager.INTERVAL_DAY * 7;
            } else {
                Log.e(TAG, "Invalid repeat interval:" + repeat);
            }

            // Inexact repeating lets the system shift delivery times, starting from the computed
            // trigger time.
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intervalMillis, sender);
        }
    }

}
