package org.maifagame.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.maifagame.host.AnalyticsServer;
import org.maifagame.host.PlayBillingService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part, under Robolectric: puts the Play billing and analytics stand-ins in place,
 * launches GameActivity, runs script calls and delivers the store's answers.
 */
public class Host {
    public final PlayBillingService billing;
    public final AnalyticsServer analytics;
    public final ActivityController<GameActivity> controller;
    public final GameActivity activity;
    private ShadowActivity.IntentSenderRequest answered = null;

    public Host() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        billing = newBilling(app);
        billing.addProduct("gems_100", "inapp", "100 gems", "A bag of gems", 990000, "USD");
        billing.addProduct("vip_month", "subs", "VIP", "A month of VIP", 4990000, "USD");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", PlayBillingService.class.getName()), billing);
        analytics = new AnalyticsServer(app.getString(R.string.analytics_upload_url));
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
    }

    /** The billing stand-in to bind; a test may give another. */
    protected PlayBillingService newBilling(Application app) {
        return new PlayBillingService(app);
    }

    /** Runs one script call, then lets the plug-ins' work settle. */
    public String call(String plugin, String method, String json) throws Exception {
        String result = GameActivity.callPlugin(plugin, method, json);
        await(() -> false, 300);
        return result;
    }

    /**
     * Idles the main looper until done holds or timeoutMillis pass, and delivers the store's
     * answer to each buy that the game starts. Returns done's last value.
     */
    public boolean await(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
            if (buy != null && buy != answered) {
                answered = buy;
                Instrumentation.ActivityResult answer = billing.buyResult();
                shadowOf(activity).callOnActivityResult(buy.requestCode, answer.getResultCode(), answer.getResultData());
            }
            if (done.getAsBoolean() || System.currentTimeMillis() > end) {
                return done.getAsBoolean();
            }
            Thread.sleep(10);
        }
    }

    public void close() {
        analytics.stop();
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }
}
