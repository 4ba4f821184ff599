package org.brasafen.plugins;

import org.json.JSONObject;

/**
 * A plug-in that reports the game's events to a tracking service.
 */
public interface PluginTrackListener {
    void trackEvent(JSONObject params);
}
