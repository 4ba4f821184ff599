/*
 * Builds the six plug-ins from string resources, calls start on each and then init on each, and
 * then starts the analytics agent. Afterwards it hands resume, pause, destroy and activity results
 * to every plug-in, in the order they were added. The game's script calls come in through the
 * static callPlugin, which finds a plug-in by its class's simple name and invokes a method by
 * reflection. The plug-in map is static and shared by callPlugin and the lifecycle hooks, so it
 * holds the plug-ins of the most recently created activity.
 */
package org.maifagame.game;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.brasafen.plugin.aihelp.AIHelpHelper;
import com.brasafen.plugin.appflyer.AFHelper;
import com.brasafen.plugin.helpshift.HelpShiftHelper;
import com.brasafen.plugin.iab.GoogleIABHelp;
import com.brasafen.plugin.ironsrc.IronsrcHelper;
import com.brasafen.plugin.notifiacation.LocalNotification;
import com.cocos.analytics.CAAgent;

import java.util.LinkedHashMap;
import java.util.Map;

import org.brasafen.plugins.PluginListener;
import org.json.JSONObject;

/**
 * The game's activity: creates the plug-ins from the settings, hands them Android's lifecycle, and
 * takes the game's script calls through callPlugin.
 */
public class GameActivity extends Activity {
    static final Map<String, PluginListener> plugins = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application app = getApplication();
        // The static map outlives any one activity, so it is cleared to drop the plug-ins of an
        // earlier instance.
        plugins.clear();
        add(new AIHelpHelper(app, getString(R.string.aihelp_domain), getString(R.string.aihelp_app_id),
                getString(R.string.aihelp_app_key)));
        add(new AFHelper(getString(R.string.appsflyer_dev_key)));
        add(new HelpShiftHelper(app, getString(R.string.helpshift_api_key), getString(R.string.helpshift_domain),
                getString(R.string.helpshift_app_id)));
        add(new GoogleIABHelp(getString(R.string.play_license_key)));
        add(new IronsrcHelper(app, getString(R.string.ironsource_app_key)));
        add(new LocalNotification());
        // GoogleIABHelp needs start before init.
        for (PluginListener plugin : plugins.values()) {
            plugin.start(app);
        }
        for (PluginListener plugin : plugins.values()) {
            plugin.init(this, this, savedInstanceState);
        }
        // The agent starts only after every plug-in has been initialised. CAAgent.init destroys
        // any earlier agent first.
        CAAgent.init(this, getString(R.string.analytics_upload_url));
    }

    private static void add(PluginListener plugin) {
        // Plug-ins are keyed by simple class name. A second plug-in of the same class would
        // replace the first but keep the first one's position in the LinkedHashMap.
        plugins.put(plugin.getClass().getSimpleName(), plugin);
    }

    /**
     * The game's scripts call this: runs the public method named method, taking a JSONObject, of
     * the plug-in whose class is named plugin, and returns its String result ("" for a void one).
     */
    public static String callPlugin(String plugin, String method, String json) throws Exception {
        PluginListener target = plugins.get(plugin);
        if (target == null) {
            throw new IllegalArgumentException("no plug-in " + plugin);
        }
        // getMethod finds only public methods, declared or inherited, whose single parameter is a
        // JSONObject. A missing method throws NoSuchMethodException before the json is parsed,
        // malformed json throws JSONException, and an exception inside the plug-in arrives wrapped
        // in InvocationTargetException.
        Object result = target.getClass().getMethod(method, JSONObject.class).invoke(target, new JSONObject(json));
        return result == null ? "" : result.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (PluginListener plugin : plugins.values()) {
            plugin.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (PluginListener plugin : plugins.values()) {
            plugin.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Every plug-in gets onDestroy before the analytics agent ends, and both happen before
        // super.onDestroy.
        for (PluginListener plugin : plugins.values()) {
            plugin.onDestroy();
        }
        CAAgent.destroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (PluginListener plugin : plugins.values()) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }
}
