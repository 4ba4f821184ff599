package com.cocos.analytics;

import android.content.Context;

import com.cocos.analytics.b.EventManager;

/**
 * The analytics agent: holds the context and the upload address, and the EventManager that
 * stores and uploads the events. One agent is live at a time.
 */
public final class CAAgent {
    private static volatile CAAgent instance = null;
    private final Context context;
    private final String uploadUrl;
    private final EventManager eventManager = new EventManager();

    private CAAgent(Context context, String uploadUrl) {
        this.context = context;
        this.uploadUrl = uploadUrl;
    }

    public static synchronized void init(Context context, String uploadUrl) {
        destroy();
        instance = new CAAgent(context.getApplicationContext(), uploadUrl);
        instance.eventManager.enableHeartbeat();
    }

    /**
     * Flushes the cached events to the database, stops the threads of its EventManager and ends
     * the agent.
     */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.eventManager.disableHeartbeat();
            instance.eventManager.destroy();
            instance = null;
        }
    }

    public static boolean isInited() {
        return instance != null;
    }

    public static CAAgent sharedInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public EventManager getEventManager() {
        return eventManager;
    }
}
