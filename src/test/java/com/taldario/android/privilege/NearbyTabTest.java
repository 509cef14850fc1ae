package com.taldario.android.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import com.taldario.android.locationa.LocationHandler;
import com.taldario.android.privilege.activity.LogoActivity;
import com.taldario.android.privilege.activity.NearListAct;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NearbyTabTest {
    @Test
    public void theNearbyTabListsTheCitysCouponsNearestFirstAndPagesToTheEnd() throws Exception {
        AppDriver.server();
        // A fresh process: no location handler or fix yet (other tests in this JVM leave theirs behind).
        Field handler = LocationHandler.class.getDeclaredField("handler");
        handler.setAccessible(true);
        handler.set(null, null);
        LocationHandler.lastLocation = LocationHandler.staticLastKnowLocation = null;
        LocationHandler.locationcityid = 0;
        Context app = RuntimeEnvironment.getApplication();
        // A returning user in Hangzhou: the chosen city, and the located city that the location code saved.
        DdUtil.writePreferencesInt(app, "currentcityid", 31);
        DdUtil.writePreferences(app, "currentcityname", "杭州");
        DdUtil.writePreferencesInt(app, "localcityid", 31);
        // The device stands a little way from the western-food shop on Wensan Road, towards the cinema.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLongitude(120.1781);
        here.setLatitude(30.2925);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        AppDriver.launch(LogoActivity.class, new Intent());
        Activity home = AppDriver.follow();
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
