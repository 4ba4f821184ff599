package org.brasafen.plugins;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A result for the game's script function callfunc. A plug-in declares the event's fields in an
 * anonymous subclass; toString gives them, with the result, as a JSON object.
 */
public class PluginEvent {
    public String callfunc;
    private String result;

    public PluginEvent(String callfunc) {
        this.callfunc = callfunc;
    }

    public PluginEvent putResult(String result) {
        this.result = result;
        return this;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // Captured variables and the outer instance are synthetic fields, not the event's.
            for (Field field : getClass().getDeclaredFields()) {
                if (!field.isSynthetic()) {
                    field.setAccessible(true);
                    json.put(field.getName(), field.get(this));
                }
            }
            json.put(ApiResult.kResult, result);
        } catch (JSONException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
