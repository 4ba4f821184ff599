// Stand-in for Google Play's billing service, which is not rebuilt: the host's side (the README's
// example, tests) binds it for Checkout. It answers from a product catalogue that the host's side
// fills, as a store listing would. It never sells: every buy ends unpaid, as the user cancelling,
// so it holds no purchases.
package org.maifagame.host;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayBillingService extends IInAppBillingService.Stub {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    /** sku details JSON by product type, then product id. */
    private final Map<String, Map<String, String>> catalogue = new LinkedHashMap<>();

    public PlayBillingService(Context context) {
        this.context = context;
    }

    /** For the host's side: lists a product in the store. */
    public void addProduct(String sku, String type, String title, String description, long priceMicros,
                           String currency) throws JSONException {
        // The "price" field here is the currency code, a space and two decimals, so 1990000 micros
        // in USD gives "USD 1.99", whereas Play fills it with a price formatted for the user's
        // locale.
        JSONObject details = new JSONObject()
                .put("productId", sku)
                .put("type", type)
                .put("title", title)
                .put("description", description)
                .put("price", String.format(Locale.US, "%s %.2f", currency, priceMicros / 1e6))
                .put("price_amount_micros", priceMicros)
                .put("price_currency_code", currency);
        catalogue.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(sku, details.toString());
    }

    /** The store's answer to the last buy intent, for the host's side to deliver: unpaid. */
    public Instrumentation.ActivityResult buyResult() {
        return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED,
                new Intent().putExtra("RESPONSE_CODE", USER_CANCELED));
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private Map<String, String> listed(String type) {
        return catalogue.getOrDefault(type, Collections.emptyMap());
    }

    /**
     * Answers OK for every API version and product type, whereas Play answers billing unavailable
     * for a version or type it does not support.
     */
    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Map<String, String> listed = listed(type);
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (listed.containsKey(sku)) {
                details.add(listed.get(sku));
            }
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    /**
     * Unlike Play, this never answers that the item is already owned, because this service holds
     * no purchases.
     */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
        if (!listed(type).containsKey(sku)) {
            return response(ITEM_UNAVAILABLE);
        }
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        Bundle bundle = response(OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = response(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return ITEM_NOT_OWNED;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return BILLING_UNAVAILABLE;
    }

    /**
     * Play can return a buy intent that replaces subscriptions; this stub always answers billing
     * unavailable.
     */
    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
                                            String type, String payload) {
        return response(BILLING_UNAVAILABLE);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String payload,
                                          Bundle extraParams) {
        return getBuyIntent(apiVersion, packageName, sku, type, payload);
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken,
                                     Bundle extraParams) {
        return getPurchases(apiVersion, packageName, type, continuationToken);
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return OK;
    }

    @Override
    public Bundle getSubscriptionManagementIntent(int apiVersion, String packageName, String sku, String type,
                                                  Bundle extraParams) {
        return response(BILLING_UNAVAILABLE);
    }

    @Override
    public Bundle getPurchasesExtraParams(int apiVersion, String packageName, String type, String continuationToken,
                                          Bundle extraParams) {
        return getPurchases(apiVersion, packageName, type, continuationToken);
    }

    @Override
    public Bundle consumePurchaseExtraParams(int apiVersion, String packageName, String purchaseToken,
                                             Bundle extraParams) {
        return response(consumePurchase(apiVersion, packageName, purchaseToken));
    }

    @Override
    public Bundle getSkuDetailsExtraParams(int apiVersion, String packageName, String type, Bundle skusBundle,
                                           Bundle extraParams) {
        return getSkuDetails(apiVersion, packageName, type, skusBundle);
    }

    @Override
    public Bundle acknowledgePurchaseExtraParams(int apiVersion, String packageName, String purchaseToken,
                                                 Bundle extraParams) {
        return response(ITEM_NOT_OWNED);
    }
}
