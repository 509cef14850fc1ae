package com.taldario.android.privilege;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;
import com.taldario.android.locationa.CityManager;
import com.taldario.android.locationa.LocationHandler;
import com.taldario.android.locationa.MainLocation;
import com.taldario.android.privilege.activity.LogoActivity;
import com.taldario.android.privilege.activity.NearListAct;
import com.taldario.android.util.AndroidUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NearbyTabTest {
    /** No location fix left for this JVM's later tests. */
    @After
    public void noFixLeft() throws Exception {
        AppDriver.noFix();
    }

    @Test
    public void theNearbyTabListsTheCitysCouponsNearestFirstAndPagesToTheEnd() throws Exception {
        AppDriver.server();
        // A first run in Hangzhou: the device stands a little way from the western-food shop on Wensan Road, towards the cinema.
        AppDriver.locate(120.1781, 30.2925);

        AppDriver.launch(LogoActivity.class, new Intent());
        // The city picker's header names the city that the backend's lookup found for the location; a tap enters it.
        TextView located = AppDriver.follow().findViewById(R.id.nowcity);
        assertEquals("杭州", located.getText().toString());
        located.performClick();
        Activity home = AppDriver.follow();
        assertEquals("杭州", ((TextView) home.findViewById(R.id.runtext)).getText().toString());
        assertTrue(AppDriver.click(home, "附近"));
        NearListAct near = (NearListAct) AppDriver.follow();

        // Shops by distance: western food 0.4 km, cinema 0.9 km, hot pot 1.7 km, shopping 2.2 km; ten a page.
        assertEquals(Arrays.asList("[必胜客]杭州50元代金券", "[必胜客]杭州超值套餐", "[必胜客]杭州周末特惠",
                "[万达影城]杭州50元代金券", "[万达影城]杭州超值套餐", "[万达影城]杭州周末特惠",
                "[小肥羊]杭州50元代金券", "[小肥羊]杭州超值套餐", "[小肥羊]杭州周末特惠",
                "[屈臣氏]杭州50元代金券"), titles(near));

        ListView list = near.findViewById(R.id.list1);
        scrollToEnd(near, list);
        List<String> all = titles(near);
        assertEquals(Arrays.asList("[屈臣氏]杭州超值套餐", "[屈臣氏]杭州周末特惠"), all.subList(10, all.size()));
        // The last page closed the list: its footer is gone and scrolling on asks for nothing more.
        assertEquals(0, list.getFooterViewsCount());
        scrollToEnd(near, list);
        assertEquals(12, titles(near).size());
        // Far from every city (Chengdu), the lookup fails; LocationHandler passes the latitude first.
        assertArrayEquals(new String[] {"-1", "定位失败"}, CityManager.getCityByCoord(near, 30.6586, 104.0647));
    }

    @Test
    public void theInternationalBuildTakesAFixWestOfGreenwichAndSouthOfTheEquator() throws Exception {
        AppDriver.server();
        AppDriver.noFix();
        String channel = AndroidUtil.channelkey;
        AndroidUtil.channelkey = "INTL"; // the build for abroad, which asks the system for its fix
        LocationHandler handler = LocationHandler.instance(RuntimeEnvironment.getApplication());
        try {
            handler.doLocation();
            Location here = new Location(LocationManager.GPS_PROVIDER); // Buenos Aires
            here.setLatitude(-34.6037);
            here.setLongitude(-58.3816);
            here.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                    .simulateLocation(here);
            AppDriver.settle();
            assertEquals(-34.6037, LocationHandler.lastLocation.getLatitude(), 1e-9);
            assertEquals(-58.3816, LocationHandler.lastLocation.getLongitude(), 1e-9);
        } finally {
            handler.destory();
            AndroidUtil.channelkey = channel;
        }
    }

    @Test
    public void theLocationLogScreenLetsGoOfTheSharedHandlerWhenClosed() throws Exception {
        AppDriver.server();
        AppDriver.locate(121.4790, 31.2350);
        ActivityController<MainLocation> screen = Robolectric.buildActivity(MainLocation.class).setup();
        AppDriver.settle();
        LocationHandler handler = LocationHandler.instance(screen.get());
        assertTrue(handler.islocation);
        ListView rows = screen.get().findViewById(R.xml.searchable);
        screen.pause().stop().destroy();
        int shown = rows.getAdapter().getCount();
        handler.showMessage("关闭之后");
        assertEquals(shown, rows.getAdapter().getCount());
        assertFalse(handler.islocation);
    }

    /** Scrolls the list to its last row, as a user's fling would, and lets the app answer. */
    private static void scrollToEnd(Activity a, ListView list) throws Exception {
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        AppDriver.settle();
        AppDriver.layout(a);
        AppDriver.settle();
    }

    private static List<String> titles(NearListAct near) {
        List<String> out = new ArrayList<>();
        for (Object o : near.list) out.add(((CommonProtoBufResult.Map) o).get("title"));
        return out;
    }
}
