/*
 * Drives the app from its launch screen through the city chooser to the home screen, then taps
 * each label of the home tab bar in turn and checks which activity class each tap asks the system
 * to start. The server is set up before anything launches, and the application's next started
 * intent is read right after each tap, so each check sees only the intent from that tap.
 */
package com.taldario.android.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.taldario.android.privilege.activity.BrandTabActivity;
import com.taldario.android.privilege.activity.LogoActivity;
import com.taldario.android.privilege.activity.MainActivity;
import com.taldario.android.privilege.activity.MySpaceActivity;
import com.taldario.android.privilege.activity.NearListAct;
import com.taldario.android.privilege.activity.publish.PublishCoupouGuideAct;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TabBarTest {
    @Test
    public void theHomeScreensTabBarOpensEachTab() throws Exception {
        AppDriver.server();
        AppDriver.launch(LogoActivity.class, new Intent());
        Activity chooser = AppDriver.follow();
        AppDriver.click(chooser, "上海");
        Activity home = AppDriver.follow();
        assertTrue(home instanceof MainActivity);
        // Pairs each tab label with the class name its tap must start; the label also serves as
        // the assertion message, so a failure names the tab.
        String[][] tabs = {{"分类", BrandTabActivity.class.getName()}, {"附近", NearListAct.class.getName()},
                {"发布", PublishCoupouGuideAct.class.getName()}, {"我的", MySpaceActivity.class.getName()}};
        for (String[] tab : tabs) {
            assertTrue(tab[0], AppDriver.click(home, tab[0]));
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(tab[0], tab[1], started.getComponent().getClassName());
        }
    }
}
