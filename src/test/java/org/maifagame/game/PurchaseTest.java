/*
 * Tests the GoogleIABHelp billing plug-in. initSdk registers the script callback names "onInit"
 * and "onBuy" and each product's type, and later results come back as calls to those names, which
 * awaitCall reads. The last test swaps in a Host whose billing service returns a crafted paid
 * purchase.
 */
package org.maifagame.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.maifagame.engine.ScriptEngine;
import org.maifagame.host.PlayBillingService;
import org.solovyev.android.checkout.ResponseCodes;

public class PurchaseTest extends HostTest {
    /**
     * Each product id maps to its type, "inapp" or "subs". Every test waits for onInit before
     * purchasing.
     */
    private void initSdk() throws Exception {
        call("GoogleIABHelp", "initSdk", "{\"init_callfunc\":\"onInit\",\"purchase_callfunc\":\"onBuy\","
                + "\"products_id\":{\"gems_100\":\"inapp\",\"vip_month\":\"subs\"}}");
    }

    @Test
    public void initSdkSendsTheCataloguedProducts() throws Exception {
        initSdk();
        JSONObject init = awaitCall("onInit");
        assertEquals("success", init.getString("result"));
        // Price is in millionths of the currency: 0.99 × 1,000,000 = 990000.
        assertEquals("{\"id\":\"gems_100\",\"title\":\"100 gems\",\"description\":\"A bag of gems\",\"currency\":\"USD\","
                        + "\"priceText\":\"USD 0.99\",\"price\":990000}",
                init.getJSONObject("products").getJSONObject("gems_100").toString());
        assertTrue(init.getJSONObject("products").has("vip_month"));
        // A fresh init is expected to have no recorded transactions.
        assertEquals("[]", call("GoogleIABHelp", "getRecordTransactions", "{}"));
    }

    @Test
    public void unpaidPurchaseComesBackAsCancel() throws Exception {
        initSdk();
        awaitCall("onInit");
        // The default billing service pays nothing, so the purchase is expected to come back as
        // cancel.
        call("GoogleIABHelp", "purchase", "{\"purchase_id\":\"gems_100\",\"purchase_type\":\"inapp\",\"extra\":{\"o\":1}}");
        assertEquals("{\"result\":\"cancel\"}", awaitCall("onBuy").toString());
        // An unknown transaction does nothing.
        call("GoogleIABHelp", "purchasedFinish", "{\"transaction_id\":\"nope\"}");
        assertEquals(List.of(), ScriptEngine.takeCalls());
    }

    @Test
    public void unlistedProductFails() throws Exception {
        initSdk();
        awaitCall("onInit");
        // A product missing from products_id is expected to fail with code -1 and this exact
        // message.
        call("GoogleIABHelp", "purchase", "{\"purchase_id\":\"nope\"}");
        JSONObject failure = awaitCall("onBuy");
        assertEquals("failure", failure.getString("result"));
        assertEquals(-1, failure.getInt("errorcode"));
        assertEquals("sku not find!", failure.getString("errormsg"));
    }

    @Test
    public void paidPurchaseWithoutAValidSignatureFailsWithItsCode() throws Exception {
        // launch() already made a Host. This closes it before the field is replaced, and the
        // @After close then closes the replacement.
        host.close();
        host = new Host() {
            @Override
            protected PlayBillingService newBilling(Application app) {
                return new PlayBillingService(app) {
                    @Override
                    public Instrumentation.ActivityResult buyResult() {
                        // A successful response for gems_100 whose signature is the plain string
                        // "unsigned".
                        String data = "{\"orderId\":\"GPA.1\",\"packageName\":\"org.maifagame.game\",\"productId\":"
                                + "\"gems_100\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"t1\"}";
                        return new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent()
                                .putExtra("RESPONSE_CODE", 0)
                                .putExtra("INAPP_PURCHASE_DATA", data)
                                .putExtra("INAPP_DATA_SIGNATURE", "unsigned"));
                    }
                };
            }
        };
        initSdk();
        awaitCall("onInit");
        call("GoogleIABHelp", "purchase", "{\"purchase_id\":\"gems_100\"}");
        // The placeholder licence key verifies no signature.
        JSONObject failure = awaitCall("onBuy");
        assertEquals("failure", failure.getString("result"));
        // The code is expected to be ResponseCodes.EXCEPTION, with its name as the message, and no
        // transaction is recorded.
        assertEquals(ResponseCodes.EXCEPTION, failure.getInt("errorcode"));
        assertEquals("EXCEPTION", failure.getString("errormsg"));
        assertEquals("[]", call("GoogleIABHelp", "getRecordTransactions", "{}"));
    }
}
