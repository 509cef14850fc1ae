/*
 * Signs up by phone, opens My Space and checks that all nine entry labels are shown; tapping 我的订单
 * must then open MyOrderActivity.
 */
package com.taldario.android.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.taldario.android.privilege.activity.MyOrderActivity;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MySpaceEntriesTest {
    @Test
    public void mySpaceShowsItsEntriesAndTheOrdersWordOpensTheOrders() throws Exception {
        AppDriver.server();
        Activity home = AppDriver.home();
        AppDriver.signUpByPhone(home, "13900002468", "pw-2468");
        AppDriver.click(home, "我的");
        Activity space = AppDriver.follow();
        List<String> words = Arrays.asList("我的订单", "集花卡", "会员卡", "我的发布", "我的抽奖", "我的消息", "我的丁币",
                "我的口袋", "我的活动");
        // containsAll ignores order and extra texts; the full text list is the failure message.
        assertTrue(AppDriver.texts(space).toString(), AppDriver.texts(space).containsAll(words));
        assertTrue(AppDriver.click(space, "我的订单"));
        // The class is compared exactly, so a subclass would fail.
        assertEquals(MyOrderActivity.class, AppDriver.follow().getClass());
    }
}
