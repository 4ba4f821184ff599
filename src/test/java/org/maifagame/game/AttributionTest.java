/*
 * Checks the AFHelper plug-in against the AppsFlyer library. It covers the dev key set at start,
 * how each trackEvent event_key becomes an AppsFlyer event with its values, and how login stores
 * the customer id and extra data. It also checks how the deep-link result reaches the game,
 * whichever of initSdk and the conversion callback comes first.
 */
package org.maifagame.game;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.appsflyer.AppsFlyerLibCore;
import com.appsflyer.AppsFlyerProperties;
import com.brasafen.plugin.appflyer.AFHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.maifagame.engine.ScriptEngine;

public class AttributionTest extends HostTest {
    private static final String WAITING = "{\"errormsg\":\"waiting af response\",\"result\":\"failure\"}";

    @Test
    public void startInitialisesAppsFlyerWithTheDevKey() {
        assertEquals("exampleDevKey", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));
    }

    @Test
    public void trackEventMapsEachEventKey() throws Exception {
        List<String> tracked = new ArrayList<>();
        AppsFlyerLibCore sdk = AppsFlyerLibCore.instance;
        // Sees what reaches the SDK, and hands it on.
        AppsFlyerLibCore.instance = new AppsFlyerLibCore() {
            @Override
            public void trackEvent(Context context, String name, Map<String, Object> values) {
                tracked.add(name + " " + new TreeMap<>(values));
                sdk.trackEvent(context, name, values);
            }
        };
        try {
            call("AFHelper", "trackEvent", "{\"event_key\":\"register\",\"account_type\":\"google\"}");
            call("AFHelper", "trackEvent", "{\"event_key\":\"register\"}");
            call("AFHelper", "trackEvent", "{\"event_key\":\"login\"}");
            call("AFHelper", "trackEvent", "{\"event_key\":\"purchase\",\"price\":1.5,\"recharge_id\":\"gems\"}");
            call("AFHelper", "trackEvent", "{\"event_key\":\"purchase\",\"currency\":\"USD\"}");
            call("AFHelper", "trackEvent", "{\"event_key\":\"finish_tutorial\"}");
            call("AFHelper", "trackEvent", "{\"event_key\":\"custom\",\"name\":\"level_up\",\"level\":3}");
            call("AFHelper", "trackEvent", "{\"event_key\":\"custom\",\"level\":3}");
        } finally {
            AppsFlyerLibCore.instance = sdk;
        }
        // Only five of the eight calls are tracked: register without account_type, purchase
        // without price and custom without name send nothing. A tracked purchase fills a missing
        // currency and content type with "unknown".
        assertEquals(List.of("af_complete_registration {af_registration_method=google}", "af_login {}",
                "af_purchase {af_content_id=gems, af_content_type=unknown, af_currency=unknown, af_revenue=1.5}",
                "af_tutorial_completion {}", "level_up {level=3}"), tracked);
    }

    @Test
    public void loginSetsTheCustomerIdAndAdditionalData() throws Exception {
        // login stores user_id as the customer id and keeps the extra fields, such as level,
        // together with user_id in the additional custom data.
        call("AFHelper", "login", "{\"user_id\":\"u7\",\"level\":3}");
        assertEquals("u7", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
        JSONObject data = new JSONObject(AppsFlyerProperties.getInstance()
                .getObject(AppsFlyerProperties.ADDITIONAL_CUSTOM_DATA).toString());
        assertEquals(3, data.getInt("level"));
        assertEquals("u7", data.getString("user_id"));
    }

    @Test
    public void deepLinkWithInitSdkFirst() throws Exception {
        assertEquals(WAITING, call("AFHelper", "getDeepLink", "{}"));
        call("AFHelper", "initSdk", "{\"deep_link_callfunc\":\"onDeepLink\"}");
        // initSdk alone calls nothing while no conversion result exists. The callback fires once
        // the result arrives, and getDeepLink then returns the same object.
        assertEquals(List.of(), ScriptEngine.takeCalls());
        // As the SDK delivers a conversion result.
        ((AFHelper) GameActivity.plugins.get("AFHelper")).onConversionDataSuccess(Map.of("af_status", "Organic"));
        // The conversion map is turned into a JSON string and nested as the deeplink value, hence
        // the escaped quotes.
        String link = "{\"deeplink\":\"{\\\"af_status\\\":\\\"Organic\\\"}\",\"result\":\"success\"}";
        assertEquals(List.of("onDeepLink(" + link + ")"), ScriptEngine.takeCalls());
        assertEquals(link, call("AFHelper", "getDeepLink", "{}"));
    }

    @Test
    public void deepLinkWithTheConversionResultFirst() throws Exception {
        ((AFHelper) GameActivity.plugins.get("AFHelper")).onConversionDataFail("offline");
        // A failure delivered before initSdk is held rather than sent, and it goes to the callback
        // as soon as initSdk names one, with the failure text as errormsg.
        assertEquals(List.of(), ScriptEngine.takeCalls());
        call("AFHelper", "initSdk", "{\"deep_link_callfunc\":\"onDeepLink\"}");
        assertEquals(List.of("onDeepLink({\"errormsg\":\"offline\",\"result\":\"failure\"})"), ScriptEngine.takeCalls());
    }
}
