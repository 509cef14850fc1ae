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
import com.taldario.android.privilege.R;
import com.taldario.backend.Backend;
import com.taldario.backend.Reply;
import com.unionpay.upomp.bypay.util.UPOMP;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The UnionPay screen, opened with the extras PayOffActivity gives it, against the plug-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class YlpayActTest {
    /** The backend replacement has no orders yet: until it serves get_orderinfo_xml, this test does. */
    private static void orderXml(Backend b) throws Exception {
        String path = RuntimeEnvironment.getApplication().getString(R.string.get_orderinfo_xml);
        HttpURLConnection c = (HttpURLConnection) new URL(b.base + path).openConnection();
        if (c.getResponseCode() != 404) return;
        b.pb(path, q -> Reply.ok(null).put("order_info",
                "<upomp><merchantOrderId>" + q.get("orderSn") + "</merchantOrderId></upomp>"));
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
        for (int i = 0; i < 60 && plugin == null; i++) {
            AppDriver.settle();
            plugin = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(plugin);
        ResolveInfo to = app.getPackageManager().resolveActivity(plugin, 0);
        assertNotNull(plugin.getAction(), to);
        yl.pause().stop();
        assertTrue(AppDriver.launch(Class.forName(to.activityInfo.name).asSubclass(Activity.class), plugin).isFinishing());
        assertTrue(UPOMP.getLastOrder(), UPOMP.getLastOrder().contains("T2-yl"));

        yl.restart().start().resume();
        AppDriver.settle();
        assertTrue(yl.get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
