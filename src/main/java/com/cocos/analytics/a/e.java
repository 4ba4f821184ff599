package com.cocos.analytics.a;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The heartbeat event: the app is still running at this time.
 */
public final class e extends c {
    private final String packageName;
    private final long time = System.currentTimeMillis();

    public e(Context context) {
        this.packageName = context.getPackageName();
    }

    @Override
    public JSONObject b() {
        JSONObject json = new JSONObject();
        try {
            json.put("event", "heartbeat");
            json.put("package", packageName);
            json.put("time", time);
        } catch (JSONException ex) {
            com.cocos.analytics.c.b.a(ex);
        }
        return json;
    }
}
