/*
 * Checks that cancelling a UnionPay payment closes YlpayAct without opening any further screen. An
 * unpaid order is seeded into the backend first, because the screen fetches that order's XML in
 * the background after launch. YlpayAct is then launched with the extras it reads, and the test
 * polls until the plug-in activity it starts appears. That plug-in is run to completion while
 * YlpayAct is stopped, and finally YlpayAct is resumed and must finish on its own.
 */
package com.taldario.android.ylpay;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import com.taldario.android.privilege.AppDriver;
import com.taldario.backend.Backend;
import com.unionpay.upomp.bypay.util.UPOMP;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The UnionPay screen, opened with the extras PayOffActivity gives it, against the plug-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class YlpayActTest {
    /** An unpaid order of the backend's orders table, for get_orderinfo_xml to hand over. */
    private static void orderXml(Backend b) {
        // The early return keeps a single row when tests share one backend, since a second add
        // would put a duplicate id into the orders table.
        if (b.state.find("orders", "id", "T2-yl") != null) return;
        Map<String, String> o = new LinkedHashMap<>();
        o.put("id", "T2-yl");
        o.put("paystatus", "0");
        o.put("total", "35.5");
        o.put("time", "2026-12-01 10:00:00");
        b.state.rows("orders").add(o);
    }

    @Test
    public void aCancelledPaymentClosesTheScreenWithoutTheSuccessPage() throws Exception {
        orderXml(AppDriver.server());
        Application app = RuntimeEnvironment.getApplication();
        Intent it = new Intent(app, YlpayAct.class);
        it.putExtra("orderid", "T2-yl");
        it.putExtra("body", "50元代金券");
        it.putExtra("price", "35.5");
        it.putExtra("cid", "7");
        it.putExtra("coupon_count", "1");
        ActivityController<YlpayAct> yl = Robolectric.buildActivity(YlpayAct.class, it).setup();

        // The order's XML comes over the network in the background: wait for the plug-in to be opened.
        Intent plugin = null;
        // Up to 60 settle rounds give the background fetch time to finish; the loop stops at the
        // first started activity.
        for (int i = 0; i < 60 && plugin == null; i++) {
            AppDriver.settle();
            plugin = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(plugin);
        ResolveInfo to = app.getPackageManager().resolveActivity(plugin, 0);
        // The intent's action is the failure message, so an intent that resolves to nothing names
        // what it asked for.
        assertNotNull(plugin.getAction(), to);
        // Pausing and stopping YlpayAct matches it going behind the plug-in, so the later restart
        // replays the lifecycle it sees on return.
        yl.pause().stop();
        assertTrue(AppDriver.launch(Class.forName(to.activityInfo.name).asSubclass(Activity.class), plugin).isFinishing());
        // The plug-in records the order it was handed, so finding T2-yl there shows the XML sent
        // was this order's.
        assertTrue(UPOMP.getLastOrder(), UPOMP.getLastOrder().contains("T2-yl"));

        yl.restart().start().resume();
        AppDriver.settle();
        assertTrue(yl.get().isFinishing());
        // Nothing further was started, so no success page follows the cancel.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
