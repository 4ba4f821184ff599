/*
 * Builds the heartbeat event's JSON from two values fixed at construction: the app's package name
 * and the creation time in milliseconds.
 */
package com.cocos.analytics.a;

import android.content.Context;

import com.cocos.analytics.c.AnalyticsLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The heartbeat event: the app is still running at this time.
 */
public final class HeartbeatEvent extends AnalyticsEvent {
    private final String packageName;
    /**
     * The time is taken when the event is built, not when toJson runs, so a later flush still
     * reports the moment of the heartbeat.
     */
    private final long time = System.currentTimeMillis();

    public HeartbeatEvent(Context context) {
        this.packageName = context.getPackageName();
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("event", "heartbeat");
            json.put("package", packageName);
            json.put("time", time);
        } catch (JSONException ex) {
            AnalyticsLog.exception(ex);
        }
        return json;
    }
}
