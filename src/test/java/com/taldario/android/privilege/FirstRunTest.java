/*
 * Runs a first launch step by step: launcher, city chooser, 北京, home, then checks that home's
 * coupons belong to that city. It then signs up and relaunches, checking that a second start skips
 * the chooser and leaves the user signed in.
 */
package com.taldario.android.privilege;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import com.taldario.android.privilege.activity.ChangeCityActivty;
import com.taldario.android.privilege.activity.LogoActivity;
import com.taldario.android.privilege.activity.MainActivity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    @Test
    public void choosingACityOpensHomeWithThatCitysCoupons() throws Exception {
        AppDriver.server();
        AppDriver.launch(LogoActivity.class, new Intent());
        Activity chooser = AppDriver.follow();
        assertTrue(chooser instanceof ChangeCityActivty);
        assertTrue(AppDriver.click(chooser, "北京"));
        Activity home = AppDriver.follow();
        assertTrue(home instanceof MainActivity);
        // The coupons sit below the list's header views, so the list is scrolled to the first row
        // after them.
        ListView list = home.findViewById(R.id.home_listview);
        list.setSelection(list.getHeaderViewsCount()); // scrolled past the entrances to the coupons
        List<String> texts = AppDriver.texts(home);
        assertTrue(texts.toString(), texts.contains("北京50元代金券"));
        // The Shanghai coupon's absence shows the list is filtered by the picked city.
        assertFalse(texts.toString(), texts.contains("上海50元代金券"));

        AppDriver.signUp(home, "again_he", "pw-again"); // an account made here keeps no head picture
        AppDriver.launch(LogoActivity.class, new Intent()); // starting again signs in anew to fetch it
        // With a city already chosen, the launcher goes straight to home without the chooser.
        Activity again = AppDriver.follow();
        assertTrue(again instanceof MainActivity);
        // The user must still be signed in after the relaunch.
        assertTrue(com.taldario.android.util.DdUtil.isUserLogin(again));
    }
}
