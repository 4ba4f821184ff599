package org.maifagame.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.maifagame.engine.ScriptEngine;
import org.maifagame.host.PlayBillingService;
import org.robolectric.RobolectricTestRunner;
import org.solovyev.android.checkout.ResponseCodes;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private static final String INIT = "{\"init_callfunc\":\"onInit\",\"purchase_callfunc\":\"onBuy\","
            + "\"products_id\":{\"gems_100\":\"inapp\",\"vip_month\":\"subs\"}}";
    private Host host;
    private final List<String> calls = new ArrayList<>();

    @After
    public void tearDown() {
        host.close();
    }

    /** Waits for the next script call to the game's function name and returns its JSON. */
    private JSONObject awaitCall(String name) throws Exception {
        assertTrue(name + " not called", host.await(() -> {
            calls.addAll(ScriptEngine.takeCalls());
            return calls.stream().anyMatch(c -> c.startsWith(name + "("));
        }, 10000));
        String call = calls.stream().filter(c -> c.startsWith(name + "(")).findFirst().get();
        calls.remove(call);
        return new JSONObject(call.substring(name.length() + 1, call.length() - 1));
    }

    private void start() throws Exception {
        if (host == null) {
            host = new Host();
        }
        ScriptEngine.takeCalls();
        GameActivity.callPlugin("GoogleIABHelp", "initSdk", INIT);
    }

    @Test
    public void initSdkSendsTheCataloguedProducts() throws Exception {
        start();
        JSONObject init = awaitCall("onInit");
        assertEquals("success", init.getString("result"));
        JSONObject gems = init.getJSONObject("products").getJSONObject("gems_100");
        assertEquals("100 gems", gems.getString("title"));
        assertEquals("USD", gems.getString("currency"));
        assertEquals(990000, gems.getLong("price"));
        assertEquals("USD 0.99", gems.getString("priceText"));
        assertTrue(init.getJSONObject("products").has("vip_month"));
        assertEquals("[]", GameActivity.callPlugin("GoogleIABHelp", "getRecordTransactions", "{}"));
    }

    @Test
    public void unpaidPurchaseComesBackAsCancel() throws Exception {
        start();
        awaitCall("onInit");
        GameActivity.callPlugin("GoogleIABHelp", "purchase",
                "{\"purchase_id\":\"gems_100\",\"purchase_type\":\"inapp\",\"extra\":{\"order\":\"o1\"}}");
        assertEquals("{\"result\":\"cancel\"}", awaitCall("onBuy").toString());
        // An unknown transaction does nothing.
        GameActivity.callPlugin("GoogleIABHelp", "purchasedFinish", "{\"transaction_id\":\"nope\"}");
        host.await(() -> false, 300);
        assertEquals(List.of(), ScriptEngine.takeCalls());
    }

    @Test
    public void unlistedProductFails() throws Exception {
        start();
        awaitCall("onInit");
        GameActivity.callPlugin("GoogleIABHelp", "purchase", "{\"purchase_id\":\"nope\"}");
        JSONObject failure = awaitCall("onBuy");
        assertEquals("failure", failure.getString("result"));
        assertEquals("sku not find!", failure.getString("errormsg"));
        assertEquals(-1, failure.getInt("errorcode"));
    }

    @Test
    public void paidPurchaseWithoutAValidSignatureFailsWithItsCode() throws Exception {
        host = new Host() {
            @Override
            protected PlayBillingService newBilling(Application app) {
                return new PlayBillingService(app) {
                    @Override
                    public Instrumentation.ActivityResult buyResult() {
                        String data = "{\"orderId\":\"GPA.1\",\"packageName\":\"org.maifagame.game\","
                                + "\"productId\":\"gems_100\",\"purchaseTime\":1,\"purchaseState\":0,"
                                + "\"developerPayload\":\"\",\"purchaseToken\":\"t1\"}";
                        return new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent()
                                .putExtra("RESPONSE_CODE", 0)
                                .putExtra("INAPP_PURCHASE_DATA", data)
                                .putExtra("INAPP_DATA_SIGNATURE", "unsigned"));
                    }
                };
            }
        };
        start();
        awaitCall("onInit");
        GameActivity.callPlugin("GoogleIABHelp", "purchase", "{\"purchase_id\":\"gems_100\"}");
        JSONObject failure = awaitCall("onBuy");
        assertEquals("failure", failure.getString("result"));
        int code = failure.getInt("errorcode");
        assertEquals(ResponseCodes.toString(code), failure.getString("errormsg"));
    }

    @Test
    public void destroyStopsCheckout() throws Exception {
        start();
        awaitCall("onInit");
        assertEquals(0, shadowOf(host.activity.getApplication()).getUnboundServiceConnections().size());
        host.close();
        assertEquals(1, shadowOf(host.activity.getApplication()).getUnboundServiceConnections().size());
    }
}
