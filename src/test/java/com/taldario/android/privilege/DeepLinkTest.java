/*
 * Checks the manifest's intent filters: two custom-scheme links resolve to their screens, and the
 * launcher intent names LogoActivity. Resolution goes through the package manager with
 * MATCH_DEFAULT_ONLY, so a filter that declares the scheme but lacks the DEFAULT category fails
 * here.
 */
package com.taldario.android.privilege;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import com.taldario.android.privilege.activity.discnt.DiscntInfoList;
import com.taldario.android.privilege.activity.LogoActivity;
import com.taldario.android.privilege.activity.OrderDetailAct;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    /** As startActivity does for an implicit intent: only filters with the DEFAULT category match. */
    private static String resolve(Intent it) {
        // Returns null when no activity matches, so assertEquals then reports the missing screen.
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(it, PackageManager.MATCH_DEFAULT_ONLY);
        return ri == null ? null : ri.activityInfo.name;
    }

    @Test
    public void linksAndTheLauncherOpenTheirScreens() {
        // BROWSABLE is added as a browser adds it, so the filter must also list that category to
        // match.
        Intent order = new Intent(Intent.ACTION_VIEW, Uri.parse("ddmapddcoupon://od?couponid=3&order_coupon_id=7"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(OrderDetailAct.class.getName(), resolve(order));
        // The keyname is percent-encoded UTF-8; intent filters match scheme and host, so the query
        // does not affect resolution.
        Intent search = new Intent(Intent.ACTION_VIEW, Uri.parse("couponapp://searchlist?isfrompush=1&keyname=%E7%BE%8E%E9%A3%9F"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(DiscntInfoList.class.getName(), resolve(search));
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        assertEquals(LogoActivity.class.getName(), launcher.getComponent().getClassName());
    }
}
