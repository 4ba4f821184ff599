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
        ScriptEngine.evalString(event.callfunc + "(" + event + ")");
    }

    public void notify(String callfunc, Map result) {
        notify(callfunc, new JSONObject(result));
    }

    public void notify(String callfunc, JSONObject result) {
        ScriptEngine.evalString(callfunc + "(" + result + ")");
    }
}
