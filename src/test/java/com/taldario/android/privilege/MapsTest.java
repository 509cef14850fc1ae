/*
 * Robolectric tests that drive the app's map screens through AppDriver against the test backend.
 * The first test checks the coupon map's overlays and opens a coupon by tapping a pin. The second
 * follows a coupon's nearest-shop button to a map whose route button starts a geo intent. The
 * third checks the place picker used while publishing. Each test starts the server, calls
 * standInPeoplesSquare to set a city id and a cached network fix, and opens the home screen before
 * the screen under test.
 */
package com.taldario.android.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.taldario.android.map.AmapMapActivity;
import com.taldario.android.map.MapCouponAct;
import com.taldario.android.privilege.activity.publish.AmapLocationActivity;
import com.taldario.android.privilege.activity.DetailAct;
import com.taldario.android.privilege.activity.NearListAct;
import com.taldario.android.util.DdUtil;
import java.util.HashSet;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    /** The device stands at the hot-pot shop on People's Square, Shanghai, and the app has located it there. */
    private static void standInPeoplesSquare() throws Exception {
        // Reset comes first, so the preference and fix set below are the only location state this
        // helper leaves.
        AppDriver.noFix();
        Context app = RuntimeEnvironment.getApplication();
        DdUtil.writePreferencesInt(app, "localcityid", 21);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLongitude(121.4837);
        here.setLatitude(31.2384);
        here.setTime(System.currentTimeMillis());
        // Robolectric's LocationManager shadow returns this fix from getLastKnownLocation for the
        // network provider; no location updates are pushed.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    /** No location handler or fix (this JVM's later tests start without one). */
    @After
    public void noFixLeft() throws Exception {
        AppDriver.noFix();
    }

    @Test
    public void theCouponMapMarksTheNearbyShopsAndATappedOneOpensItsCoupon() throws Exception {
        AppDriver.server();
        standInPeoplesSquare();
        AppDriver.home();
        // dfid is a static field and outlives one test, so it is set to empty before the map
        // activity is launched.
        NearListAct.dfid = "";
        Activity map = AppDriver.launch(MapCouponAct.class, new Intent());
        MapView view = map.findViewById(R.id.bmapView);
        // Where I stand, and the six coupons of the three shops within 3 km
        assertEquals(1 + 6, new HashSet<>(view.getOverlays()).size());
        assertEquals("1-6家", ((TextView) map.findViewById(R.id.txt_page)).getText().toString());

        // The cast fails if the overlay at index 1 is not an ItemizedOverlay.
        ItemizedOverlay<?> nearest = (ItemizedOverlay<?>) view.getOverlays().get(1);
        // The pin's map point is projected to pixels, and the tap lands 4 pixels above it before
        // being turned back into map coordinates.
        Point pin = view.getProjection().toPixels(nearest.getItem(0).getPoint(), null);
        nearest.onTap(view.getProjection().fromPixels(pin.x, pin.y - 4), view); // a tap on the pin's head
        // The last visible child of the map view is taken as the bubble; pop stays null if none is
        // visible, and the click below would then throw.
        View pop = null;
        for (int i = 0; i < view.getChildCount(); i++)
            if (view.getChildAt(i).getVisibility() == View.VISIBLE) pop = view.getChildAt(i);
        assertTrue(AppDriver.texts(map).toString(), AppDriver.texts(map).contains("[小肥羊]上海50元代金券\n上海黄浦区人民广场路10号"));
        pop.performClick(); // the coupon's bubble
        assertTrue(AppDriver.follow() instanceof DetailAct);
    }

    @Test
    public void aCouponsShopOpensOnTheMapWithItsRoute() throws Exception {
        AppDriver.server();
        standInPeoplesSquare();
        AppDriver.home();
        DetailAct detail = AppDriver.launch(DetailAct.class, new Intent().putExtra("id", "1001"));
        detail.findViewById(R.id.nearest_poi).performClick();
        Activity map = AppDriver.follow();
        assertTrue(map instanceof AmapMapActivity);
        assertTrue(AppDriver.click(map, "交通路线"));
        Intent route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The geo URI gives latitude before longitude, the reverse of the order the fix was set
        // in, and its query joins shop name and address with a dash.
        assertEquals("geo:31.2384,121.4837?q=小肥羊(人民广场店)-上海黄浦区人民广场路10号", route.getDataString());
    }

    @Test
    public void aTypedPlaceIsTakenForAPostAndAnEmptyOneRefused() throws Exception {
        AppDriver.server();
        standInPeoplesSquare();
        Activity home = AppDriver.home();
        AppDriver.signUp(home, "map_poster", "pw-mp1");
        AppDriver.click(home, "发布");
        AppDriver.click(AppDriver.follow(), "发布"); // the guide
        Activity publish = AppDriver.follow();
        publish.findViewById(R.id.location).performClick();
        Activity pick = AppDriver.follow();
        assertTrue(pick instanceof AmapLocationActivity);
        // Submitting with the keyword empty must raise a toast and leave the picker open.
        pick.findViewById(R.id.submit).performClick();
        assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());
        ((TextView) pick.findViewById(R.id.keyword)).setText("人民广场地铁站");
        pick.findViewById(R.id.submit).performClick();
        assertTrue(pick.isFinishing());
        // Robolectric does not pass results between activities by itself, so the picker's result
        // code and intent are delivered by hand, paired with the intent that publish started for a
        // result.
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent,
                shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertTrue(AppDriver.texts(publish).toString(), AppDriver.texts(publish).contains("优惠在：人民广场地铁站"));
    }
}
