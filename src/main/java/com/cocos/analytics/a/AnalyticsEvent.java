package com.cocos.analytics.a;

import org.json.JSONObject;

/**
 * Base of the analytics events: toJson gives the event as the JSON object that is stored and uploaded.
 */
public abstract class AnalyticsEvent {
    public abstract JSONObject toJson();
}
