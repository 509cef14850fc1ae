package com.taldario.android.privilege;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.taldario.android.locationa.CityManager;
import com.taldario.android.privilege.activity.LogoActivity;
import com.taldario.android.privilege.activity.NearListAct;
import com.taldario.framework.entity.CommonProtoBufResult;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
