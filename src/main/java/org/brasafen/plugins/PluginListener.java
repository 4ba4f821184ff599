package org.brasafen.plugins;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;
import org.maifagame.engine.ScriptEngine;
import org.maifagame.game.GameActivity;

/**
 * Base of every plug-in. GameActivity calls start, then init, and hands on Android's lifecycle;
 * each hook does nothing here, so a plug-in overrides what it needs. Results reach the game's
 * script function named callfunc as JSON.
 */
public class PluginListener {
    protected GameActivity mActivity;
    protected Context mContext;

    public void start(Application application) {
    }

    public void init(GameActivity activity, Context context, Bundle savedInstanceState) {
        mActivity = activity;
        mContext = context;
    }

    public void initSdk(JSONObject params) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void notify(PluginEvent event) {
        send(event.callfunc, event.toString());
    }

    public void notify(String callfunc, Map result) {
        notify(callfunc, new JSONObject(result));
    }

    public void notify(String callfunc, JSONObject result) {
        send(callfunc, result.toString());
    }

    /** The one place that turns a result into the game's script call callfunc(json). */
    private static void send(String callfunc, String json) {
        ScriptEngine.evalString(callfunc + "(" + json + ")");
    }
}
