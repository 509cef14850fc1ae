package com.taldario.android.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.taldario.android.locationa.LocationHandler;
import com.taldario.android.privilege.activity.DDService;
import com.taldario.android.privilege.activity.FirstChangeCityActivty;
import com.taldario.android.privilege.activity.MyOpinionActivity;
import com.taldario.android.privilege.activity.PriviliegeMoreActivity;
import com.taldario.android.privilege.activity.PriviliegeUserCenter;
import com.taldario.android.util.DdUtil;
import com.taldario.backend.Backend;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older (v1) screens against the legacy JSON endpoints. */
@RunWith(RobolectricTestRunner.class)
public class LegacyScreensTest {
    @Test
    public void theV1AccountScreensSignInShowPointsTakeFeedbackAndSwitchCity() throws Exception {
        Backend server = AppDriver.server();
        Map<String, String> user = user(server, "zhou_v1", "pw-2323", "120");
        PriviliegeMoreActivity more = AppDriver.launch(PriviliegeMoreActivity.class, new Intent());
        assertEquals("未登录", text(more, R.id.tv_my_username));
        more.findViewById(R.id.rl_mydd).performClick();
        Activity login = AppDriver.follow();
        ((EditText) login.findViewById(R.id.loginuseraccount)).setText("zhou_v1");
        ((EditText) login.findViewById(R.id.loginPassword)).setText("pw-2323");
        login.findViewById(R.id.login_new).performClick();
        AppDriver.settle();
        Activity center = AppDriver.follow();
        assertTrue(center instanceof PriviliegeUserCenter);
        assertEquals("zhou_v1", text(center, R.id.tv_my_username));
        assertEquals("120金币", text(center, R.id.tv_purse_show));
        center.findViewById(R.id.rl_mydd).performClick();
        Activity mydd = AppDriver.follow();
        assertEquals("120金币", text(mydd, R.id.tv_userCF));

        more.findViewById(R.id.rl_mysay).performClick();
        MyOpinionActivity opinion = (MyOpinionActivity) AppDriver.follow();
        opinion.findViewById(R.id.suggestion_btn).performClick(); // nothing written: refused on the spot
        AppDriver.settle();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) opinion.findViewById(R.id.suggestion)).setText("希望增加更多杭州的优惠");
        ((EditText) opinion.findViewById(R.id.communication_text)).setText("zhou@example.com");
        opinion.findViewById(R.id.suggestion_btn).performClick();
        AppDriver.settle();
        assertEquals("提交成功，感谢您的意见", ShadowToast.getTextOfLatestToast());
        assertEquals("希望增加更多杭州的优惠", server.state.find("feedback", "contact", "zhou@example.com").get("content"));

        // The v1 city picker lists the cities of the v1 settings; the user, located in Beijing, picks it.
        Context app = RuntimeEnvironment.getApplication();
        DdUtil.writePreferencesInt(app, "localcityid", 11);
        loadV1Settings(more);
        FirstChangeCityActivty picker = AppDriver.launch(FirstChangeCityActivty.class, new Intent());
        assertTrue(AppDriver.texts(picker).toString(), AppDriver.click(picker, "北京"));
        assertEquals(11, DdUtil.readPreferencesInt(app, "currentcityid", 0));
        assertEquals("北京", DdUtil.readPreferences(app, "currentcityname", ""));
        assertTrue(picker.isFinishing()); // the settings of the chosen city came back
    }

    /** The v1 settings load (DDService.upDate), which the v1 start ran off the main thread. */
    static void loadV1Settings(Activity a) throws Exception {
        LocationHandler handler = LocationHandler.instance(a);
        Thread t = new Thread(() -> DDService.upDate((com.taldario.android.privilege.activity.BaseActivity) a, handler));
        t.start();
        t.join();
        AppDriver.settle();
    }

    static Map<String, String> user(Backend server, String name, String password, String gold) {
        Map<String, String> u = new LinkedHashMap<>();
        u.put("userid", server.state.newId());
        u.put("username", name);
        u.put("password", password);
        u.put("nickname", name);
        u.put("gold", gold);
        server.state.rows("users").add(u);
        return u;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
