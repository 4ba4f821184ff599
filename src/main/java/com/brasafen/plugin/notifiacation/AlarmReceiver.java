/*
 * Receives the alarms scheduled by LocalNotification and posts the stored title, message and id as
 * a notification, unless the app is in the foreground.
 */
package com.brasafen.plugin.notifiacation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.brasafen.plugins.PluginNotification;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LocalNotification.TAG,"Alarm Recieved!"+LocalNotification.isActive);
        // isActive is true between onResume and onPause, so alarms that fire then are dropped.
        if (LocalNotification.isActive) return;
        Bundle bundle = intent.getExtras();
        String text = bundle.getString("message");
        PluginNotification.sendNotification(context, bundle.getString("title"), text, bundle.getInt("id"));
    }


}
