/*
 * Connects game-side JSON calls to Google Play billing through the Checkout library. Calls must
 * come in order: the constructor stores the public key, start stores the Application, init builds
 * the ActivityCheckout and its purchase flow, and initSdk records callback names and product types
 * and loads the inventory. Three concurrent maps hold the shared state: product types, Sku
 * objects, and purchases in the PURCHASED state keyed by order id. Every Checkout request is
 * posted to the UI thread, and every outcome reaches the game through notify using the callback
 * names that initSdk stored.
 */
package com.brasafen.plugin.iab;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.brasafen.plugins.ApiResult;
import org.brasafen.plugins.PluginListener;
import org.brasafen.plugins.PluginPurchaseListener;
import org.maifagame.game.GameActivity;
import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.ResponseCodes;
import org.solovyev.android.checkout.Sku;

public class GoogleIABHelp extends PluginListener implements PluginPurchaseListener {
    private static String TAG = "[GoogleIABHelp]";

    /**
     * Static and empty until initSdk sets it, so any notify that runs before initSdk targets an
     * empty callback name.
     */
    static String mInitProductCallfunc = "";

    static String mPurchaseCallfunc = "";

    /**
     * Returned as the public key in the Billing configuration built in init.
     */
    private String mLicenseKey;

    private ActivityCheckout mCheckout;

    private Application mApp = null;

    /**
     * Product id to the raw type string from initSdk. purchasedFinish reads it to tell
     * subscriptions from consumables.
     */
    private Map<String, String> mSkusType = new ConcurrentHashMap<String, String>();
    /**
     * Sku objects keyed by their id code, filled from inventory loads, so that later purchases can
     * skip a reload.
     */
    private Map<String, Sku> mCachedSkus = new ConcurrentHashMap<>();
    /**
     * Purchases in the PURCHASED state keyed by order id. Entries stay here until purchasedFinish
     * removes a non-subscription, and getRecordTransactions lists them all.
     */
    private Map<String, Purchase> mCachedPurchase = new ConcurrentHashMap<>();

    public GoogleIABHelp(String licenseKey) {
        mLicenseKey = licenseKey;
    }

    /**
     * This must run before init, because init passes mApp into the Billing object.
     */
    public void start(Application app){
        mApp = app;
    }

    public void init(GameActivity activity, Context context, Bundle savedInstanceState) {
        super.init(activity,context, savedInstanceState);

        // the main object used to work with the Checkout
        mCheckout = Checkout.forActivity(activity, new Billing(mApp, new Billing.DefaultConfiguration() {
            @Override
            public String getPublicKey() {
                return mLicenseKey;
            }
        }));
        mCheckout.start();
        // The purchase(Sku, String) path hands this flow to Checkout through getPurchaseFlow. On
        // success the purchase is cached before the game is told, so a later purchasedFinish can
        // find it by order id.
        mCheckout.createPurchaseFlow(new EmptyRequestListener<Purchase>() {
            @Override
            public void onSuccess(Purchase purchase) {
                addPurchase(purchase);
                onBillingSuccess(purchase);
            }
            @Override
            public void onError(int response, Exception e) {
                onBillingError(response, e.toString());
            }
        });
    }

    /**
     * 获取商品列表
     */
    public void initSdk(JSONObject param){
        Log.d(TAG, "initProducts params:"+param);
        mInitProductCallfunc = param.optString("init_callfunc");
        mPurchaseCallfunc = param.optString("purchase_callfunc");
        JSONObject skuTypes = param.optJSONObject("products_id");
        // products_id maps each product id to a type. Only "subs" goes to the subscription list,
        // and every other value is loaded as in-app. For example, {"gem":"inapp","vip":"subs"}
        // gives inapp=[gem] and subs=[vip].
        Iterator<String> itor = skuTypes.keys();
        final ArrayList<String> inapp = new ArrayList<>();
        final ArrayList<String> subs = new ArrayList<>();
        while (itor.hasNext()) {
            String sku = itor.next();
            String type = skuTypes.optString(sku);
            if (type.equals(GoogleIABEvent.comSubs)) {
                subs.add(sku);
            }
            else {
                inapp.add(sku);
            }

            mSkusType.put(sku, type);
        }
        // The load runs on the UI thread. initPurchase then caches the Skus and owned purchases
        // and sends the product list to the init callback.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCheckout.loadInventory(Inventory.Request.create()
                                .loadAllPurchases()
                                .loadSkus(ProductTypes.IN_APP, inapp)
                                .loadSkus(ProductTypes.SUBSCRIPTION, subs),
                        new Inventory.Callback() {
                            @Override
                            public void onLoaded(@Nonnull Inventory.Products products) {
                                initPurchase(products);
                            }
                        });
            }
        });
    }

    /**
     * 商品购买
     */
    public void purchase(JSONObject param){
        Log.d(TAG, "purchase params:"+param);
        String payLoad = "";
        // The extra object is sent as the developer payload in text form. Without it the payload
        // is an empty string.
        if (param.has(GoogleIABEvent.comExtra)) {
            payLoad = param.optJSONObject(GoogleIABEvent.comExtra).toString();
        }
        final String purchase_id = param.optString(GoogleIABEvent.reqProductId);
        final String purchase_type = param.optString(GoogleIABEvent.reqProductType, ProductTypes.IN_APP);
        final String finalPayLoad = payLoad;
        // With a cached Sku the purchase starts at once. Otherwise only this product is loaded
        // first. A missing Sku is skipped by cacheSku and reported as a failure by purchase(Sku,
        // String).
        Sku sku = mCachedSkus.get(purchase_id);
        if (sku == null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCheckout.loadInventory(Inventory.Request.create()
                                    .loadSkus(purchase_type, purchase_id),
                            new Inventory.Callback() {
                                @Override
                                public void onLoaded(@Nonnull Inventory.Products products) {
                                    Sku sku = products.get(purchase_type).getSku(purchase_id);
                                    cacheSku(sku);
                                    purchase(sku, finalPayLoad);
                                }
                            });
                }
            });
        }
        else {
            purchase(sku, payLoad);
        }

    }

    /**
     * 消耗型商品二次确认
     */
    public void purchasedFinish(JSONObject params){
        // transaction_id is looked up as an order id in the purchase cache. An unknown id does
        // nothing and sends no callback.
        final Purchase purchase = getPurchase(params.optString(GoogleIABEvent.reqTransactionId, ""));
        final String purchaseType = purchase != null ? mSkusType.get(purchase.sku) : null;
        // Purchases whose recorded type equals ProductTypes.SUBSCRIPTION are neither removed nor
        // consumed, so getRecordTransactions keeps listing them.
        if (purchase != null && !ProductTypes.SUBSCRIPTION.equals(purchaseType)) {
            // The entry is removed before consumption is requested, so a failed consume, which is
            // only logged, still drops it from the record list.
            removePurchase(purchase.orderId);
            Sku sku = mCachedSkus.get(purchase.sku);
            if (sku == null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCheckout.loadInventory(Inventory.Request.create()
                                        .loadSkus(purchaseType, purchase.sku),
                                new Inventory.Callback() {
                                    @Override
                                    public void onLoaded(@Nonnull Inventory.Products products) {
                                        Sku sku = products.get(purchaseType).getSku(purchase.sku);
                                        cacheSku(sku);
                                        consume(sku, purchase);
                                    }
                                });
                    }
                });
            }
            else {
                consume(sku, purchase);
            }
        }
    }

    public String getRecordTransactions(JSONObject params){
        JSONArray results = new JSONArray();
        // Each cached purchase is written in the same form as a purchase callback. An empty cache
        // yields "[]".
        for (Purchase purchase : mCachedPurchase.values()) {
            results.put(toJsonObj(purchase));
        }
        return results.toString();
    }

    public void onDestroy() {
        if (mCheckout != null) {
            mCheckout.stop();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the billing result so that the purchase flow created in init can complete.
        // mCheckout must already exist.
        mCheckout.onActivityResult(requestCode, resultCode, data);
    }

    private void purchase(final Sku sku, final String payLoad) {
        if (sku == null) {
            // A missing Sku reports failure with error code -1 and the same text as both reason
            // and message.
            notify(mPurchaseCallfunc, new HashMap() {{
                put(GoogleIABEvent.repReason, "sku not find!");
                put(ApiResult.kErrorMsg, "sku not find!");
                put(ApiResult.kErrorCode, -1);
                put(ApiResult.kResult, ApiResult.failure);
            }});
            return;
        }

        onCheckoutReady(new Checkout.EmptyListener() {
            @Override
            public void onReady(@Nonnull BillingRequests requests) {
                // If an in-app product already has a cached PURCHASED purchase, that purchase is
                // reported again instead of starting a new flow, so the game can finish it through
                // purchasedFinish. Subscriptions always start a flow.
                Purchase purchase = getPurchaseWithProductId(sku.id.product);
                if (sku.isInApp() && purchase != null) {
                    onBillingSuccess(purchase);
                }
                else {
                    requests.purchase(sku, payLoad, mCheckout.getPurchaseFlow());
                }
            }
        });
    }

    public void consume(@Nullable final Sku sku, final Purchase purchase) {
        // Only in-app Skus are consumed. A null Sku or a subscription does nothing, and the
        // consume result is only logged, never sent to the game.
        if (sku != null
                && sku.isInApp()) {
            onCheckoutReady(new Checkout.EmptyListener() {
                @Override
                public void onReady(@Nonnull BillingRequests requests) {
                    requests.consume(purchase.token, new RequestListener<Object>() {
                        @Override
                        public void onSuccess(@Nonnull Object result) {
                            Log.d(TAG, result.toString());
                        }

                        @Override
                        public void onError(int response, @Nonnull Exception e) {
                            Log.d(TAG, "response:"+response);
                        }
                    });
                }
            });
        }
    }

    /**
     * Sends {"products":{code:info,...}} with a success result to the init callback, and caches
     * every owned purchase found in the inventory.
     */
    private void initPurchase(Inventory.Products products){
        JSONObject productsInfo = new JSONObject();

        for (Inventory.Product product : products) {
            for (Sku sku : product.getSkus()) {
                appendSku(productsInfo, sku);
            }
            for (Purchase purchase : product.getPurchases()) {
                addPurchase(purchase);
            }
        }
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.putOpt("products", productsInfo);
            jsonData.putOpt(ApiResult.kResult, ApiResult.successed);
            notify(mInitProductCallfunc, jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Produces entries such as {"id":"gem","title":..,"currency":..,"priceText":..,"price":..},
     * keyed by the Sku id code. priceText holds the formatted sku.price, and price holds
     * detailedPrice.amount.
     */
    private void appendSku(JSONObject productsInfo, Sku sku){
        cacheSku(sku);
        JSONObject info = new JSONObject();
        try {
            info.putOpt("id", sku.id.code);
            info.putOpt("title", sku.title);
            info.putOpt("description", sku.description);
            info.putOpt("currency", sku.detailedPrice.currency);
            info.putOpt("priceText", sku.price);
            info.putOpt("price", sku.detailedPrice.amount);
            productsInfo.putOpt(sku.id.code, info);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Null input is ignored, which lets callers pass the result of a getSku lookup straight in.
     */
    private void cacheSku(@Nullable Sku sku) {
        if (sku == null) {
            return;
        }

        mCachedSkus.put(sku.id.code, sku);
    }

    @Nullable
    private Purchase getPurchase(String orderId) {
        return mCachedPurchase.get(orderId);
    }

    @Nullable
    private Purchase getPurchaseWithProductId(String productId) {
        for (Purchase purchase : mCachedPurchase.values()) {
            // The first match is returned. ConcurrentHashMap iteration order is unspecified, so
            // with several matches which one comes back is not defined.
            if (purchase.sku.equals(productId) && purchase.state == Purchase.State.PURCHASED) {
                return purchase;
            }
        }
        return null;
    }

    private Purchase removePurchase(String orderId) {
        return mCachedPurchase.remove(orderId);
    }

    private void addPurchase(Purchase purchase) {
        // Only PURCHASED purchases are kept. An existing order id is not replaced, so the same
        // purchase arriving from both the flow and the inventory keeps its first entry.
        if (purchase.state == Purchase.State.PURCHASED) {
            if (!mCachedPurchase.containsKey(purchase.orderId)) {
                mCachedPurchase.put(purchase.orderId, purchase);
            }
        }
    }

    private JSONObject toJsonObj(final Purchase purchase) {
        // data, signature and payload are passed through unchanged under the rep and extra keys,
        // with a success result.
        Map<String, String> res = new HashMap<String, String>(){{
            put(ApiResult.kResult, ApiResult.successed);
            put(GoogleIABEvent.repMessage, purchase.data);
            put(GoogleIABEvent.repSignature, purchase.signature);
            put(GoogleIABEvent.repProductId, purchase.sku);
            put(GoogleIABEvent.repOrderid, purchase.orderId);
            put(GoogleIABEvent.comExtra, purchase.payload);
        }};

        return new JSONObject(res);
    }

    private void onBillingSuccess(final Purchase purchase){
        notify(mPurchaseCallfunc, toJsonObj(purchase));
    }

    private void onBillingError(final int errorCode, final String message){
        Log.e(TAG, errorCode + " " + message);
        // A user cancel sends only the cancel result, with no code or message.
        if (errorCode == ResponseCodes.USER_CANCELED) {
            notify(mPurchaseCallfunc, new HashMap<String, String>(){{
                put(ApiResult.kResult, ApiResult.cancel);
            }});
        }
        else {
            notify(mPurchaseCallfunc, new HashMap(){{
                put(ApiResult.kResult, ApiResult.failure);
                put(ApiResult.kErrorCode, errorCode);
                // Both the message and the reason come from ResponseCodes.toString. The message
                // argument is only logged.
                put(ApiResult.kErrorMsg, ResponseCodes.toString(errorCode));
                put(GoogleIABEvent.repReason, ResponseCodes.toString(errorCode));
            }});
        }
    }

    /**
     * Checkout requests are posted to the UI thread, and the listener runs once Checkout reports
     * that it is ready.
     */
    private void onCheckoutReady(final Checkout.EmptyListener listener){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCheckout.whenReady(listener);
            }
        });
    }

}
