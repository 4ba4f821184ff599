package org.brasafen.plugins;

import org.json.JSONObject;

/**
 * A plug-in that sells the game's products.
 */
public interface PluginPurchaseListener {
    void purchase(JSONObject params);

    void purchasedFinish(JSONObject params);

    String getRecordTransactions(JSONObject params);
}
