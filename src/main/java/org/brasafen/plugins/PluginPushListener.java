package org.brasafen.plugins;

import org.json.JSONObject;

/**
 * A plug-in that schedules and removes the game's local notifications.
 */
public interface PluginPushListener {
    void localNotification(JSONObject params);

    void localNotifications(JSONObject params);

    void removeNotificationWithUserData(JSONObject params);

    void removeNotificationsWithUserData(JSONObject params);

    void clearLocalNotification(JSONObject params);
}
