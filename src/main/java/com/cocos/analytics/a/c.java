package com.cocos.analytics.a;

import org.json.JSONObject;

/**
 * Base of the analytics events: b gives the event as the JSON object that is stored and uploaded.
 */
public abstract class c {
    public abstract JSONObject b();
}
